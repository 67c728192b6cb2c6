/*
 * Stand-in for the host program's API: a trusted public key from the host's key store.
 */
package com.jalrenor.bh.acl.consumer.model;

import lombok.Getter;

@Getter
public class CryptoTrustedKey {
    private String alias;
    private String type;
    private String publicKey;
}
