/*
 * Stand-in for the signing library: a DSSE envelope, written and read as JSON.
 */
package org.jfrog.security.crypto.signing.dsse.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Envelope {
    /** The signed body, base64. */
    private String payload;
    private String payloadType;
    private List<Signature> signatures;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Signature {
        private String keyid;
        /** The signature over the PAE, base64. */
        private String sig;
    }
}
