/*
 * Stand-in for the host program's API: the key-store bridge that the host hands to the crypto
 * service module. The host stand-in implements it in com.jalrenor.bh.host.KeysFileConsumerBridge.
 */
package com.jalrenor.bh.acl.consumer.bridge;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.consumer.model.CryptoTrustedKey;

import java.util.List;

public interface CryptoArtifactoryConsumerBridge {

    List<CryptoKeyPair> getKeys();

    CryptoKeyPair getKeyPair(String keyPairName);

    CryptoKeyPair getOrCreateDefaultKeyPair();

    CryptoTrustedKey getPublicKeyByAlias(String alias);
}
