/*
 * Stand-in for the host program's API: a named key pair from the host's key store.
 */
package com.jalrenor.bh.acl.consumer.model;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
public class CryptoKeyPair {
    String name;
    String alias;
    String type;
    String publicKey;
    String privateKey;
    String passphrase;
}
