package com.jalrenor.cs.mapper;

import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.cs.model.CryptoKeyPairName;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Utility class for converting CryptoKeyPair objects to CryptoKeyPairName objects for HTTP requests.
 *
 */
@UtilityClass
public class CryptoKeyPairRequestMapper {

    /**
     * Converts a CryptoKeyPair object to a CryptoKeyPairName object as a part of HTTP request.
     *
     * @param keyPair The CryptoKeyPair object to be converted.
     * @return A CryptoKeyPairName object with the same key details.
     * @throws NullPointerException If the provided keyPair is null.
     */
    @NonNull
    public static CryptoKeyPairName mapCryptoKeyPair(@NonNull CryptoKeyPair keyPair) {
        // Carries only name, alias and type. Public key, private key and passphrase are never
        // copied into the request object.
        return CryptoKeyPairName
                .builder()
                .name(keyPair.getName())
                .alias(keyPair.getAlias())
                .type(keyPair.getType())
                .build();
    }
}
