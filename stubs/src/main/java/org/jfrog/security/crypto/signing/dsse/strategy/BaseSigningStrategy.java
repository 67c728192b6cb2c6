/*
 * Stand-in for the signing library: one key that signs and verifies DSSE signatures.
 */
package org.jfrog.security.crypto.signing.dsse.strategy;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public abstract class BaseSigningStrategy {
    private final String keyId;

    public abstract byte[] sign(byte[] data);

    public abstract boolean verify(byte[] data, byte[] signature);
}
