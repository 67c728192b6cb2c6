/*
 * Wires the crypto signing services and their REST resources as Spring beans. The bridge arrives
 * through the Lombok-generated constructor and is handed to the key service and the DSSE signature
 * service. The JWS signature service is built on the key service, and each resource is built on
 * its matching signature service, so Spring must create those dependencies first.
 */
package com.jalrenor.cs.config;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.cs.resource.CryptoDsseKeysResource;
import com.jalrenor.cs.resource.CryptoJwsKeysResource;
import com.jalrenor.cs.service.CryptoDsseSignaturesService;
import com.jalrenor.cs.service.CryptoJwsSignaturesService;
import com.jalrenor.cs.service.CryptoKeysService;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class to define and configure Crypto Service beans.
 *
 */
@Configuration
@AllArgsConstructor
public class CryptoServiceBeansConfig {

    /**
     * The key service and the DSSE signature service receive this same instance.
     */
    private final CryptoArtifactoryConsumerBridge bridgeToArtifactory;

    @Bean
    public CryptoKeysService cryptoKeysService() {
        return new CryptoKeysService(bridgeToArtifactory);
    }

    @Bean
    public CryptoDsseSignaturesService cryptoDsseSignaturesService() {
        return new CryptoDsseSignaturesService(bridgeToArtifactory);
    }

    @Bean
    public CryptoJwsSignaturesService cryptoJwsSignaturesService(@NonNull CryptoKeysService cryptoKeysService) {
        return new CryptoJwsSignaturesService(cryptoKeysService);
    }

    @Bean
    public CryptoDsseKeysResource cryptoDsseKeysResource(@NonNull CryptoDsseSignaturesService signaturesService) {
        return new CryptoDsseKeysResource(signaturesService);
    }

    @Bean
    public CryptoJwsKeysResource cryptoJwsKeysResource(@NonNull CryptoJwsSignaturesService signaturesService) {
        return new CryptoJwsKeysResource(signaturesService);
    }
}
