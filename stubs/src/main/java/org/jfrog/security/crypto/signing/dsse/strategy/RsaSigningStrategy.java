/*
 * Stand-in for the signing library: SHA256withRSA over PEM keys.
 */
package org.jfrog.security.crypto.signing.dsse.strategy;

import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.Signature;

import lombok.Builder;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class RsaSigningStrategy extends BaseSigningStrategy {
    private static final String ALGORITHM = "SHA256withRSA";
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    @Builder
    private RsaSigningStrategy(String publicKey, String privateKey, String passphrase, String keyId) {
        super(keyId, publicKey, privateKey, passphrase);
    }

    @Override
    public byte[] sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(new JcaPEMKeyConverter().getPrivateKey(privateKeyInfo()));
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException | IOException | OperatorCreationException | PKCSException e) {
            throw new IllegalStateException("RSA signing failed: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean verify(byte[] data, byte[] signatureBytes) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo) readPem(publicKey)));
            signature.update(data);
            return signature.verify(signatureBytes);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("RSA verification failed: " + e.getMessage(), e);
        }
    }

    /** PKCS#8, plain or encrypted with the passphrase, or PKCS#1. */
    private PrivateKeyInfo privateKeyInfo() throws IOException, OperatorCreationException, PKCSException {
        Object pem = readPem(privateKey);
        if (pem instanceof PKCS8EncryptedPrivateKeyInfo encrypted) {
            return encrypted.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(PROVIDER)
                    .build(passphrase == null ? new char[0] : passphrase.toCharArray()));
        }
        return pem instanceof PEMKeyPair pkcs1 ? pkcs1.getPrivateKeyInfo() : (PrivateKeyInfo) pem;
    }

    private static Object readPem(String pem) throws IOException {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            return parser.readObject();
        }
    }
}
