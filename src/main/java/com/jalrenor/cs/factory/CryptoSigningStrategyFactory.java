package com.jalrenor.cs.factory;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleNotImplementedException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.jfrog.security.crypto.signing.dsse.strategy.BaseSigningStrategy;
import org.jfrog.security.crypto.signing.dsse.strategy.GpgSigningStrategy;
import org.jfrog.security.crypto.signing.dsse.strategy.RsaSigningStrategy;

/**
 * Factory class for creating signing strategies in the Crypto module.
 * Supports RSA and GPG key types and builds corresponding signing strategies.
 *
 */
@UtilityClass
public class CryptoSigningStrategyFactory {

    /**
     * Used as switch case labels, so these must stay compile-time constants.
     */
    public static final String KEY_TYPE_RSA = "RSA";
    public static final String KEY_TYPE_GPG = "GPG";
    /**
     * Accepted only as an alias of GPG and kept private, so callers see just RSA and GPG.
     */
    private static final String KEY_TYPE_PGP = "PGP";

    /**
     * Builds a signing strategy based on the type of the provided key pair.
     * Supported types are RSA, GPG, and PGP.
     *
     * @param keyPair The key pair for which the signing strategy is to be created.
     * @return The created signing strategy.
     * @throws BundleNotImplementedException If the provided key type is unsupported.
     * @throws NullPointerException          If the provided keyPair is null.
     */
    @NonNull
    public static BaseSigningStrategy buildSigningStrategy(@NonNull CryptoKeyPair keyPair) {
        // Matching is exact and case-sensitive, so "rsa" falls to the default branch. A null type
        // makes the string switch throw NullPointerException.
        return switch (keyPair.getType()) {
            case KEY_TYPE_RSA -> buildRsaSigningStrategy(keyPair);
            // Both labels produce the same GPG strategy. The key name becomes the strategy key id.
            case KEY_TYPE_GPG, KEY_TYPE_PGP -> buildGpgSigningStrategy(keyPair);
            // Any other type is rejected here rather than signed with a guessed strategy.
            default -> throw buildUnsupportedTypeException(keyPair);
        };
    }

    /**
     * Builds an RSA signing strategy using the provided key pair.
     *
     * @param keyPair The key pair for RSA signing.
     * @return The created RSA signing strategy.
     * @throws NullPointerException If the provided keyPair is null.
     */
    @NonNull
    private static RsaSigningStrategy buildRsaSigningStrategy(@NonNull CryptoKeyPair keyPair) {
        // Build RsaSigningStrategy using the provided keyPair
        return RsaSigningStrategy.builder().publicKey(keyPair.getPublicKey()).privateKey(keyPair.getPrivateKey()).passphrase(keyPair.getPassphrase()).keyId(keyPair.getName()).build();
    }

    /**
     * Builds a GPG signing strategy using the provided key pair.
     *
     * @param keyPair The key pair for GPG signing.
     * @return The created GPG signing strategy.
     * @throws NullPointerException If the provided keyPair is null.
     */
    @NonNull
    private static GpgSigningStrategy buildGpgSigningStrategy(@NonNull CryptoKeyPair keyPair) {
        // Build GpgSigningStrategy using the provided keyPair
        return GpgSigningStrategy.builder().publicKey(keyPair.getPublicKey()).privateKey(keyPair.getPrivateKey()).passphrase(keyPair.getPassphrase()).keyId(keyPair.getName()).build();
    }

    /**
     * Builds an exception for an unsupported key type.
     *
     * @param keyPair The key pair with an unsupported type.
     * @return The created BundleNotImplementedException.
     * @throws NullPointerException If the provided keyPair is null.
     */
    @NonNull
    private static BundleNotImplementedException buildUnsupportedTypeException(@NonNull CryptoKeyPair keyPair) {
        // Build an unsupported key type exception
        return BundleExceptionFactory.buildNotImplementedException("Unsupported key type: %s", keyPair.getType());
    }
}
