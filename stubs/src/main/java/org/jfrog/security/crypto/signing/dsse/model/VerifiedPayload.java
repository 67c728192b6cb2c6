/*
 * Stand-in for the signing library: the result of a DSSE verification.
 */
package org.jfrog.security.crypto.signing.dsse.model;

import java.util.List;

import lombok.Value;

@Value
public class VerifiedPayload {
    /** Key ids of the strategies whose signature checked. */
    List<String> recognizedSigners;
}
