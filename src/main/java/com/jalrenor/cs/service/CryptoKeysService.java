/*
 * Wraps the Artifactory consumer bridge to list keys, fetch a key pair by name or the default
 * pair, and check whether a GPG key has expired. Listing maps each bridge key through
 * CryptoKeyPairRequestMapper into a name model. The expiry check parses the public key, treats
 * zero valid seconds as never expiring, and otherwise compares creation time plus the validity
 * period with the current time. An expired key either raises a forbidden error or is only logged,
 * as the caller's flag chooses.
 */
package com.jalrenor.cs.service;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleForbiddenException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.cs.mapper.CryptoKeyPairRequestMapper;
import com.jalrenor.cs.model.CryptoKeyPairName;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.jfrog.security.crypto.signing.gpg.PGPKeyParser;

@Slf4j
@RequiredArgsConstructor
public class CryptoKeysService {
    private final CryptoArtifactoryConsumerBridge bridgeToArtifactory;

    /**
     * Returns all keys
     */
    public @NonNull List<CryptoKeyPairName> getKeys() throws BundleException {
        // Each key pair from the bridge is mapped one to one, so an empty bridge list gives an
        // empty result.
        return bridgeToArtifactory.getKeys()
                .stream()
                .map(CryptoKeyPairRequestMapper::mapCryptoKeyPair)
                .toList();
    }

    /**
     * Returns signing key
     */
    @NonNull
    public CryptoKeyPairName getKey(@NonNull String keyPairName) throws BundleException {
        return CryptoKeyPairRequestMapper.mapCryptoKeyPair(bridgeToArtifactory.getKeyPair(keyPairName));
    }

    /**
     * Returns the default signing key
     */
    @NonNull
    public CryptoKeyPair getOrCreateDefaultKeyPair() {
        return bridgeToArtifactory.getOrCreateDefaultKeyPair();
    }

    /**
     * Returns signing key
     */
    @NonNull
    public CryptoKeyPair getKeyPair(@NonNull String keyPairName) throws BundleException {
        return bridgeToArtifactory.getKeyPair(keyPairName);
    }

    /**
     * Validates keys expiration date
     */
    public void validateKeyPair(@NonNull String keyPairName, boolean blockIfExpired) throws BundleException {
        CryptoKeyPair keyPair = bridgeToArtifactory.getKeyPair(keyPairName);
        validateKeyExpiration(keyPair, blockIfExpired);
    }

    /**
     * Validates keys expiration date
     */
    public void validateKeyExpiration(@NonNull CryptoKeyPair keyPair, boolean blockIfExpired) throws BundleException {
        // The comparison is exact and case-sensitive; any other type, including a lower-case
        // "gpg", returns without any check.
        if ("GPG".equals(keyPair.getType())) {
            PGPPublicKey pk = PGPKeyParser.pgpPublicKeyParse(keyPair.getPublicKey().getBytes());
            long validSeconds = pk.getValidSeconds();
            if (validSeconds == 0) {
                return; // key has a lifetime of infinity
            }

            // For a key created at time T with 86400 valid seconds, it counts as expired once the
            // current time is later than T plus one day.
            if (isKeyExpired(pk.getCreationTime(), validSeconds)) {
                if (blockIfExpired) {
                    throw new BundleForbiddenException("GPG key was expired.");
                }
                log.warn("GPG key: {} was expired.", keyPair.getName());
            }
        }
    }

    private boolean isKeyExpired(Date creationDate, long validSeconds) {
        // isBefore is strict, so a key whose expiry instant equals the current instant is not yet
        // treated as expired.
        return Instant.ofEpochMilli(creationDate.getTime()).plusSeconds(validSeconds).isBefore(Instant.now());
    }
}
