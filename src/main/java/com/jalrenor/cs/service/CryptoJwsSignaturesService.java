/*
 * Creates and checks JWS signatures for key pairs looked up by name through CryptoKeysService.
 * Signing fetches the pair, runs an expiration check that only warns, then signs the UTF-8 bytes
 * of the payload with the private key and its passphrase. Verification fetches the same pair and
 * signs nothing; it hands the public key and signature to the JWS library. Library runtime
 * failures become bad-request or internal-server errors depending on whether they look like an
 * unsupported key.
 */
package com.jalrenor.cs.service;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jfrog.security.crypto.signing.jws.Jws;
import org.jfrog.security.crypto.signing.jws.JwsImpl;

@RequiredArgsConstructor
public class CryptoJwsSignaturesService {
    private final CryptoKeysService keysService;
    private final Jws jws = new JwsImpl();

    /**
     * Returns a JWS signature
     *
     * @param keyPairName The key pair for signature creation
     * @param payload     Data to be signed
     */
    @NonNull
    public String createSignature(@NonNull String keyPairName, @NonNull String payload) throws BundleException {

        CryptoKeyPair keyPair = keysService.getKeyPair(keyPairName);
        // Passing false means an expired GPG key is only logged, so signing still goes ahead.
        keysService.validateKeyExpiration(keyPair, false);
        return createJws(keyPair, payload);
    }

    /**
     * Verifies the provided signatures
     *
     * @param keyPairName The key pair for signature verification
     * @param signature   JWS signature
     */
    public void verifySignature(@NonNull String keyPairName, @NonNull String signature) throws BundleException {

        CryptoKeyPair keyPair = keysService.getKeyPair(keyPairName);
        // A false result means the signature did not match and is reported as a bad request, while
        // a library exception inside verifyJws becomes an internal server error instead.
        if (!verifyJws(keyPair, signature)) {
            throw BundleExceptionFactory.buildBadRequestException("Invalid signature");
        }
    }

    @NonNull
    private String createJws(@NonNull CryptoKeyPair keyPair, @NonNull String payload) {
        // The %s placeholder is left unformatted here; the exception factory receives the key pair
        // name as its argument.
        String message = "Failed to create the signature for the signing key %s,";
        try {
            byte[] rawPrivateKey = keyPair.getPrivateKey().getBytes();
            return jws.createJwsSignature(payload.getBytes(StandardCharsets.UTF_8), rawPrivateKey, keyPair.getPassphrase());
        } catch (RuntimeException e) {
            if (isUnsupportedKeyException(e)) {

                // Formatting keeps the placeholder, giving "Failed to create the signature for the
                // signing key %s, The signing key is not supported. ", so the key name is still
                // filled in later.
                String badRequestMessage = String.format("%s The signing key is not supported. ", message);
                if (e.getMessage().contains("curve is not supported")) {
                    // For curve failures the cause's message is appended to give the caller the
                    // specific reason.
                    badRequestMessage = badRequestMessage.concat(e.getCause().getMessage());
                }
                throw BundleExceptionFactory.buildBadRequestException(e, badRequestMessage, keyPair.getName());
            }
            throw BundleExceptionFactory.buildInternalServerException(e, message, keyPair.getName());
        }
    }

    private boolean verifyJws(@NonNull CryptoKeyPair keyPair, @NonNull String signature) {
        try {
            byte[] rawPublicKey = keyPair.getPublicKey().getBytes();
            return jws.verifyJwsSignature(rawPublicKey, signature);
        } catch (RuntimeException e) {
            throw BundleExceptionFactory.buildInternalServerException(e, "Failed to verify the signature");
        }
    }

    /**
     * A null message contributes false through the empty Optional, so only the
     * NullPointerException cause can match then.
     */
    private static boolean isUnsupportedKeyException(@NonNull final RuntimeException e) {
        return e.getCause() instanceof NullPointerException ||
                Optional.ofNullable(e.getMessage()).stream()
                        .anyMatch(message -> message.endsWith("No private key found!")
                                || message.endsWith("invalid armor header")
                                || message.contains("curve is not supported"));
    }
}
