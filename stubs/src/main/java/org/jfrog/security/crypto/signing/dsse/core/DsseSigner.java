/*
 * Stand-in for the signing library: signs a payload into a DSSE envelope.
 */
package org.jfrog.security.crypto.signing.dsse.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.jfrog.security.crypto.signing.dsse.model.Envelope;
import org.jfrog.security.crypto.signing.dsse.strategy.BaseSigningStrategy;

@UtilityClass
public class DsseSigner {

    public static Envelope sign(byte[] payload, String payloadType, List<BaseSigningStrategy> strategies) {
        byte[] pae = pae(payloadType, payload);
        List<Envelope.Signature> signatures = strategies.stream()
                .map(s -> new Envelope.Signature(s.getKeyId(), Base64.getEncoder().encodeToString(s.sign(pae))))
                .toList();
        return new Envelope(Base64.getEncoder().encodeToString(payload), payloadType, signatures);
    }

    /** "DSSEv1" SP LEN(type) SP type SP LEN(body) SP body, lengths in bytes as decimal ASCII. */
    static byte[] pae(String payloadType, byte[] payload) {
        byte[] type = payloadType.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("DSSEv1 " + type.length + " ").getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(type);
        out.writeBytes((" " + payload.length + " ").getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(payload);
        return out.toByteArray();
    }
}
