package com.jalrenor.cs.resource;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.cs.service.CryptoJwsSignaturesService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import lombok.NonNull;

import org.springframework.stereotype.Controller;

/**
 * Resource class for handling JWS (JSON Web Signature) keys in crypto operations.
 *
 */
@Controller
@Path("v2/keys")
@Consumes(MediaType.TEXT_PLAIN)
@Produces(MediaType.TEXT_PLAIN)
@RolesAllowed(value = "admin")
public class CryptoJwsKeysResource {

    /**
     * Every endpoint here both consumes and produces text/plain. The payload and the JWS travel as
     * raw strings, not JSON.
     */
    private final CryptoJwsSignaturesService cryptoJwsSignaturesService;

    /**
     * Creates a new instance of CryptoJwsKeysResource.
     *
     * @param cryptoJwsSignaturesService The service for JWS signatures.
     */
    @Inject
    public CryptoJwsKeysResource(@NonNull CryptoJwsSignaturesService cryptoJwsSignaturesService) {
        this.cryptoJwsSignaturesService = cryptoJwsSignaturesService;
    }

    /**
     * Creates a JWS signature for the given payload using a key with the specified name.
     *
     * @param keyPairName The name of the key pair to be used for signing.
     * @param payload     The payload to be signed.
     * @return A JAX-RS response containing the JWS signature.
     * @throws BundleException if there's an error during the signature creation.
     */
    @POST
    @Path("/{keyPairName}/sign/jws")
    public Response createSignature(@PathParam("keyPairName") @NonNull String keyPairName,
                                    @NonNull String payload) throws BundleException {
        // A null body fails Lombok's null check before the service is reached. The JWS string is
        // returned as the plain-text entity.
        String jws = cryptoJwsSignaturesService.createSignature(keyPairName, payload);

        return Response.status(Response.Status.OK).entity(jws).build();
    }

    /**
     * Verifies a JWS signature for the given signature string using a key with the specified name.
     *
     * @param keyPairName The name of the key pair to be used for verification.
     * @param signature   The JWS signature to be verified.
     * @return A JAX-RS response indicating the success of the verification operation.
     * @throws BundleException if there's an error during the verification process.
     */
    @POST
    @Path("/{keyPairName}/verify/jws")
    public Response verifySignature(@PathParam("keyPairName") @NonNull String keyPairName,
                                    @NonNull String signature) throws BundleException {
        // No result is returned. Reaching the next line means the signature verified, and any
        // failure propagates as a BundleException.
        cryptoJwsSignaturesService.verifySignature(keyPairName, signature);

        // An empty 200 response is the only sign that verification passed.
        return Response.status(Response.Status.OK).build();
    }
}
