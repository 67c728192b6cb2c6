package com.jalrenor.cs.service;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.consumer.model.CryptoTrustedKey;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.cs.factory.CryptoSigningStrategyFactory;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jfrog.security.crypto.signing.dsse.core.DsseSigner;
import org.jfrog.security.crypto.signing.dsse.core.DsseVerifier;
import org.jfrog.security.crypto.signing.dsse.model.Envelope;
import org.jfrog.security.crypto.signing.dsse.model.VerifiedPayload;
import org.jfrog.security.crypto.signing.dsse.strategy.BaseSigningStrategy;

/**
 * Creates and verifies DSSE envelopes. Keys are looked up by name or trusted-key alias on every
 * call, and nothing is cached between calls.
 */
@RequiredArgsConstructor
public class CryptoDsseSignaturesService {
    private final CryptoArtifactoryConsumerBridge bridgeToArtifactory;

    /**
     * Returns an Envelope object
     *
     * @param keyPairName The key pair for signature creation
     * @param payloadType Part of the protocol for keeping track of the correct DSSE implementers
     * @param payload     Data to be signed
     */
    @NonNull
    public Envelope createSignature(@NonNull String keyPairName, @NonNull String payloadType, @NonNull String payload) throws BundleException {
        // Encodes as UTF-8 so the signed bytes do not depend on the platform charset. Verifiers
        // must decode the payload the same way.
        byte[] rawPayload = payload.getBytes(StandardCharsets.UTF_8);
        return createSignature(keyPairName, payloadType, rawPayload);
    }

    /**
     * Returns an Envelope object
     *
     * @param keyPairName The key pair for signature creation
     * @param payloadType Part of the protocol for keeping track of the correct DSSE implementers
     * @param rawPayload  Data to be signed
     */
    @NonNull
    public Envelope createSignature(@NonNull String keyPairName, @NonNull String payloadType, byte @NonNull [] rawPayload) throws BundleException {
        CryptoKeyPair keyPair = bridgeToArtifactory.getKeyPair(keyPairName);
        // The strategy is built from whatever key type the lookup returns.
        BaseSigningStrategy strategy = CryptoSigningStrategyFactory.buildSigningStrategy(keyPair);
        return createSignatureByStrategy(strategy, payloadType, rawPayload);
    }

    /**
     * Returns the key pair with the given name
     *
     * @param keyPairName The key pair name
     */
    @NonNull
    public CryptoKeyPair getKeyPair(@NonNull String keyPairName) {
        return bridgeToArtifactory.getKeyPair(keyPairName);
    }

    /**
     * Verifies the provided envelope's signature.
     *
     * @param keyPairName The key pair for signature verification
     * @param envelope    DSSE envelope
     */
    public void verifySignature(@NonNull String keyPairName, @NonNull Envelope envelope) throws BundleException {
        CryptoKeyPair keyPair = bridgeToArtifactory.getKeyPair(keyPairName);
        verifySignature(keyPair, envelope);
    }

    /**
     * Verifies the provided envelope's signature.
     *
     * @param keyPair  The key pair for signature verification
     * @param envelope DSSE envelope
     */
    public void verifySignature(@NonNull CryptoKeyPair keyPair, @NonNull Envelope envelope) throws BundleException {
        BaseSigningStrategy strategy = CryptoSigningStrategyFactory.buildSigningStrategy(keyPair);
        VerifiedPayload verifiedPayload = verifySignatureByStrategy(strategy, envelope);
        // Verification can return without throwing. An empty list of recognised signers means no
        // signature matched this key, so this check is what rejects it.
        if (verifiedPayload.getRecognizedSigners().isEmpty()) {
            throw BundleExceptionFactory.buildForbiddenException("Failed to verify the signature using key: %s", keyPair.getName());
        }
    }

    @NonNull
    private static Envelope createSignatureByStrategy(@NonNull BaseSigningStrategy strategy, @NonNull String payloadType, byte @NonNull [] rawPayload) {
        try {
            // Uses exactly one strategy, so the envelope carries a single signature from the named
            // key pair.
            return DsseSigner.sign(rawPayload, payloadType, List.of(strategy));
        } catch (RuntimeException e) {
            // Runtime failures from the signer become internal server errors, with the cause kept.
            throw BundleExceptionFactory.buildInternalServerException(e, "Failed to create the signature");
        }
    }

    @NonNull
    private static VerifiedPayload verifySignatureByStrategy(@NonNull BaseSigningStrategy strategy, @NonNull Envelope envelope) {
        try {
            return DsseVerifier.verify(envelope, List.of(strategy));
        } catch (RuntimeException e) {
            // Runtime failures while verifying map to forbidden, the same status as a signature no
            // signer recognised.
            throw BundleExceptionFactory.buildForbiddenException(e, "Failed to verify the signature");
        }
    }

    /**
     * Verifies the provided envelope's signature.
     *
     * @param envelope DSSE envelope
     * @param keyAlias The key alias for signature verification
     */
    public void verifySignature(@NonNull Envelope envelope, @NonNull String keyAlias) {
        // Verifies with a trusted public key rather than a stored key pair.
        CryptoTrustedKey trustedKey = bridgeToArtifactory.getPublicKeyByAlias(keyAlias);
        // Builds a key pair without setting a private key. The alias is also used as the name, so
        // the failure message reports the alias.
        verifySignature(CryptoKeyPair.builder()
                        .publicKey(trustedKey.getPublicKey())
                        .alias(trustedKey.getAlias())
                        .type(trustedKey.getType())
                        .name(trustedKey.getAlias())
                .build(), envelope);
    }
}
