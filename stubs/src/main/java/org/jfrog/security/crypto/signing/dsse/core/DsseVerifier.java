/*
 * Stand-in for the signing library: verifies a DSSE envelope against signing strategies.
 */
package org.jfrog.security.crypto.signing.dsse.core;

import java.util.Base64;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.jfrog.security.crypto.signing.dsse.model.Envelope;
import org.jfrog.security.crypto.signing.dsse.model.VerifiedPayload;
import org.jfrog.security.crypto.signing.dsse.strategy.BaseSigningStrategy;

@UtilityClass
public class DsseVerifier {

    public static VerifiedPayload verify(Envelope envelope, List<BaseSigningStrategy> strategies) {
        byte[] pae = DsseSigner.pae(envelope.getPayloadType(), Base64.getDecoder().decode(envelope.getPayload()));
        List<String> signers = strategies.stream()
                .filter(s -> envelope.getSignatures().stream()
                        .anyMatch(sig -> s.verify(pae, Base64.getDecoder().decode(sig.getSig()))))
                .map(BaseSigningStrategy::getKeyId)
                .toList();
        return new VerifiedPayload(signers);
    }
}
