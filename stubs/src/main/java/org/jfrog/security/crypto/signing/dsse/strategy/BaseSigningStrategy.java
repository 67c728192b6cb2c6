/*
 * Stand-in for the signing library: one key that signs and verifies DSSE signatures. Without a
 * private key it still verifies.
 */
package org.jfrog.security.crypto.signing.dsse.strategy;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class BaseSigningStrategy {
    @Getter
    private final String keyId;
    protected final String publicKey;
    protected final String privateKey;
    protected final String passphrase;

    public abstract byte[] sign(byte[] data);

    public abstract boolean verify(byte[] data, byte[] signature);
}
