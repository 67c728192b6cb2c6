/*
 * Stand-in for the signing library: compact JWS signatures with armored OpenPGP keys.
 */
package org.jfrog.security.crypto.signing.jws;

public interface Jws {

    String createJwsSignature(byte[] payload, byte[] armoredSecretKey, String passphrase);

    boolean verifyJwsSignature(byte[] armoredPublicKey, String jws);
}
