package com.jalrenor.cs.resource;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.cs.service.CryptoDsseSignaturesService;

import jakarta.annotation.security.RolesAllowed;
import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import lombok.NonNull;

import org.jfrog.security.crypto.signing.dsse.model.Envelope;
import org.springframework.stereotype.Controller;

/**
 * Resource class for handling DSSE (Dead-Simple Signature Envelope) keys in crypto operations.
 *
 */
@Controller
@Path("v2/keys")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@RolesAllowed(value = "admin")
public class CryptoDsseKeysResource {

    /**
     * Shares the v2/keys path with the JWS resource. Routes stay apart only because these end in
     * /dsse and those in /jws.
     */
    private final CryptoDsseSignaturesService cryptoDsseSignaturesService;

    /**
     * Creates a new instance of CryptoDsseKeysResource.
     *
     * @param cryptoDsseSignaturesService The service for DSSE signatures.
     */
    @Inject
    public CryptoDsseKeysResource(@NonNull CryptoDsseSignaturesService cryptoDsseSignaturesService) {
        this.cryptoDsseSignaturesService = cryptoDsseSignaturesService;
    }

    /**
     * Creates a DSSE signature for the given payload using a key with the specified name.
     *
     * @param keyPairName The name of the key pair to be used for signing.
     * @param payloadType The type of the payload.
     * @param payload     The payload to be signed.
     * @return A JAX-RS response containing the DSSE signature envelope.
     * @throws BundleException if there's an error during the signature creation.
     */
    @POST
    @Path("/{keyPairName}/sign/dsse")
    @Consumes({MediaType.TEXT_PLAIN})
    public Response createSignature(@PathParam("keyPairName") @NonNull String keyPairName,
                                    @HeaderParam("X-JFrog-Payload-Type") @NonNull String payloadType,
                                    @NonNull String payload) throws BundleException {
        // This method accepts the raw text/plain body, overriding the class-level JSON. The
        // returned envelope is written as JSON. A missing X-JFrog-Payload-Type header or empty
        // body reaches here as null, and Lombok throws NullPointerException before the service is
        // called.
        Envelope envelope = cryptoDsseSignaturesService.createSignature(keyPairName, payloadType, payload);

        return Response.status(Response.Status.OK).entity(envelope).build();
    }

    /**
     * Verifies a DSSE signature for the given envelope using a key with the specified name.
     *
     * @param keyPairName The name of the key pair to be used for verification.
     * @param envelope    The DSSE signature envelope to be verified.
     * @return A JAX-RS response indicating the success of the verification operation.
     * @throws BundleException if there's an error during the verification process.
     */
    @POST
    @Path("/{keyPairName}/verify/dsse")
    public Response verifySignature(@PathParam("keyPairName") @NonNull String keyPairName,
                                    @NonNull Envelope envelope) throws BundleException {
        // Success means this call returned. A failed check surfaces as a BundleException from the
        // service.
        cryptoDsseSignaturesService.verifySignature(keyPairName, envelope);

        // An empty 200 response is the only sign that verification passed.
        return Response.status(Response.Status.OK).build();
    }
}
