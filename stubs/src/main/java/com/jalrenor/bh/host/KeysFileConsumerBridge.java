/*
 * Stand-in for the host's key store behind the bridge: key pairs and trusted keys read from a JSON
 * keys file, {"keyPairs": [...], "trustedKeys": [...]}; a missing file is an empty store.
 */
package com.jalrenor.bh.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.consumer.model.CryptoTrustedKey;
import com.jalrenor.bh.acl.error.base.BundleException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class KeysFileConsumerBridge implements CryptoArtifactoryConsumerBridge {
    private static final String DEFAULT_KEY_PAIR_NAME = "default";
    private final Map<String, CryptoKeyPair> keyPairs = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<CryptoTrustedKey> trustedKeys;

    record KeysFile(List<CryptoKeyPair> keyPairs, List<CryptoTrustedKey> trustedKeys) {
    }

    public KeysFileConsumerBridge(Path keysFile) throws IOException {
        KeysFile keys = Files.exists(keysFile) ? new ObjectMapper().readValue(keysFile.toFile(), KeysFile.class)
                : new KeysFile(null, null);
        Objects.requireNonNullElse(keys.keyPairs(), List.<CryptoKeyPair>of()).forEach(k -> keyPairs.put(k.getName(), k));
        trustedKeys = Objects.requireNonNullElse(keys.trustedKeys(), List.of());
    }

    @Override
    public List<CryptoKeyPair> getKeys() {
        synchronized (keyPairs) {
            return new ArrayList<>(keyPairs.values());
        }
    }

    @Override
    public CryptoKeyPair getKeyPair(String keyPairName) {
        return Optional.ofNullable(keyPairs.get(keyPairName))
                .orElseThrow(() -> notFound("Key pair not found: " + keyPairName));
    }

    /** The pair named default; without one, an RSA 2048 pair is made once and kept under that name. */
    @Override
    public CryptoKeyPair getOrCreateDefaultKeyPair() {
        return keyPairs.computeIfAbsent(DEFAULT_KEY_PAIR_NAME, name -> {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair keyPair = generator.generateKeyPair();
                return CryptoKeyPair.builder().name(name).alias(name).type("RSA")
                        .publicKey(pem("PUBLIC KEY", keyPair.getPublic().getEncoded()))
                        .privateKey(pem("PRIVATE KEY", keyPair.getPrivate().getEncoded()))
                        .build();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public CryptoTrustedKey getPublicKeyByAlias(String alias) {
        return trustedKeys.stream().filter(k -> alias.equals(k.getAlias())).findFirst()
                .orElseThrow(() -> notFound("Trusted key not found: " + alias));
    }

    private static BundleException notFound(String message) {
        return new BundleException(404, message, null);
    }

    private static String pem(String type, byte[] der) {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
        return "-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n";
    }
}
