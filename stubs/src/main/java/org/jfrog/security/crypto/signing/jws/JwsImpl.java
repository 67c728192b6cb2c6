/*
 * Stand-in for the signing library: JWS on nimbus-jose-jwt. OpenPGP RSA keys sign RS256, ECDSA
 * keys on P-256, P-384 and P-521 sign ES256, ES384 and ES512.
 */
package org.jfrog.security.crypto.signing.jws;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.Curve;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.Map;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.bcpg.ECPublicBCPGKey;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyPacket;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyConverter;
import org.jfrog.security.crypto.signing.gpg.PGPKeyParser;

public class JwsImpl implements Jws {
    private static final Map<ASN1ObjectIdentifier, JWSAlgorithm> CURVES = Map.of(
            SECObjectIdentifiers.secp256r1, JWSAlgorithm.ES256,
            SECObjectIdentifiers.secp384r1, JWSAlgorithm.ES384,
            SECObjectIdentifiers.secp521r1, JWSAlgorithm.ES512);
    private final JcaPGPKeyConverter converter = new JcaPGPKeyConverter();

    @Override
    public String createJwsSignature(byte[] payload, byte[] armoredSecretKey, String passphrase) {
        PGPPrivateKey pgpKey = PGPKeyParser.pgpPrivateKeyParse(armoredSecretKey, passphrase);
        JWSAlgorithm algorithm = algorithm(pgpKey.getPublicKeyPacket());
        try {
            PrivateKey key = converter.getPrivateKey(pgpKey);
            JWSObject jws = new JWSObject(new JWSHeader(algorithm), new Payload(payload));
            jws.sign(JWSAlgorithm.RS256.equals(algorithm) ? new RSASSASigner(key)
                    : new ECDSASigner(key, Curve.forJWSAlgorithm(algorithm).iterator().next()));
            return jws.serialize();
        } catch (PGPException | JOSEException e) {
            throw new IllegalStateException("JWS signing failed: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean verifyJwsSignature(byte[] armoredPublicKey, String jws) {
        try {
            PublicKey key = converter.getPublicKey(PGPKeyParser.pgpPublicKeyParse(armoredPublicKey));
            return JWSObject.parse(jws).verify(key instanceof RSAPublicKey rsa ? new RSASSAVerifier(rsa)
                    : new ECDSAVerifier((ECPublicKey) key));
        } catch (PGPException | JOSEException | ParseException e) {
            throw new IllegalStateException("JWS verification failed: " + e.getMessage(), e);
        }
    }

    private static JWSAlgorithm algorithm(PublicKeyPacket packet) {
        if (packet.getKey() instanceof ECPublicBCPGKey ec) {
            ASN1ObjectIdentifier oid = ec.getCurveOID();
            return Optional.ofNullable(CURVES.get(oid)).orElseThrow(() -> new IllegalArgumentException(
                    "The signing key's curve is not supported", new IllegalArgumentException("Unsupported curve: "
                    + Optional.ofNullable(ECNamedCurveTable.getName(oid)).orElse(oid.getId()))));
        }
        if (packet.getAlgorithm() == PublicKeyAlgorithmTags.RSA_GENERAL || packet.getAlgorithm() == PublicKeyAlgorithmTags.RSA_SIGN) {
            return JWSAlgorithm.RS256;
        }
        throw new IllegalArgumentException("Unsupported key algorithm: " + packet.getAlgorithm());
    }
}
