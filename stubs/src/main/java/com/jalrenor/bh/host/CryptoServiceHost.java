/*
 * Stand-in for the host program that loads the crypto service module: it hands the module its
 * key-store bridge, serves the module's resources through Jersey, signs users in with HTTP Basic
 * (one admin user from the settings) and turns BundleExceptions into HTTP statuses.
 */
package com.jalrenor.bh.host;

import com.jalrenor.bh.acl.consumer.bridge.CryptoArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.cs.config.CryptoServiceBeansConfig;
import com.jalrenor.cs.resource.CryptoDsseKeysResource;
import com.jalrenor.cs.resource.CryptoJwsKeysResource;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;

import java.io.IOException;
import java.nio.file.Path;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Imports the module's beans rather than scanning com.jalrenor.cs, which would define its
 * resources twice.
 */
@SpringBootApplication
@Import(CryptoServiceBeansConfig.class)
public class CryptoServiceHost {

    public static void main(String[] args) {
        SpringApplication.run(CryptoServiceHost.class, args);
    }

    @Bean
    public CryptoArtifactoryConsumerBridge cryptoArtifactoryConsumerBridge(@Value("${crypto.keys-file}") Path keysFile) throws IOException {
        return new KeysFileConsumerBridge(keysFile);
    }

    /** jersey-spring6 hands Jersey the resources that CryptoServiceBeansConfig defines. */
    @Bean
    public ResourceConfig jerseyConfig() {
        return new ResourceConfig(CryptoDsseKeysResource.class, CryptoJwsKeysResource.class,
                RolesAllowedDynamicFeature.class, BundleExceptionMapper.class);
    }

    /** Every request signs in; CSRF is off for a REST API. @RolesAllowed then reads the role. */
    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        return http.csrf(AbstractHttpConfigurer::disable)
                .authorizeHttpRequests(requests -> requests.anyRequest().authenticated())
                .httpBasic(Customizer.withDefaults())
                .build();
    }

    public static class BundleExceptionMapper implements ExceptionMapper<BundleException> {

        @Override
        public Response toResponse(BundleException e) {
            return Response.status(e.getStatus()).entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build();
        }
    }
}
