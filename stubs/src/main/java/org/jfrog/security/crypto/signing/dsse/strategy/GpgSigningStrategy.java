/*
 * Stand-in for the signing library: binary detached OpenPGP signatures over armored keys.
 */
package org.jfrog.security.crypto.signing.dsse.strategy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.Builder;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.bc.BcPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.jfrog.security.crypto.signing.gpg.PGPKeyParser;

public class GpgSigningStrategy extends BaseSigningStrategy {

    @Builder
    private GpgSigningStrategy(String publicKey, String privateKey, String passphrase, String keyId) {
        super(keyId, publicKey, privateKey, passphrase);
    }

    @Override
    public byte[] sign(byte[] data) {
        PGPPrivateKey key = PGPKeyParser.pgpPrivateKeyParse(privateKey.getBytes(StandardCharsets.UTF_8), passphrase);
        try {
            PGPSignatureGenerator generator = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(
                    key.getPublicKeyPacket().getAlgorithm(), HashAlgorithmTags.SHA256));
            generator.init(PGPSignature.BINARY_DOCUMENT, key);
            generator.update(data);
            return generator.generate().getEncoded();
        } catch (IOException | PGPException e) {
            throw new IllegalStateException("GPG signing failed: " + e.getMessage(), e);
        }
    }

    /** Finds the public key by the signature's key id; a signature by another key does not verify. */
    @Override
    public boolean verify(byte[] data, byte[] signatureBytes) {
        try {
            PGPSignature signature = ((PGPSignatureList) new BcPGPObjectFactory(signatureBytes).nextObject()).get(0);
            PGPPublicKey key = new BcPGPPublicKeyRingCollection(PGPUtil.getDecoderStream(
                    new ByteArrayInputStream(publicKey.getBytes(StandardCharsets.UTF_8)))).getPublicKey(signature.getKeyID());
            if (key == null) {
                return false;
            }
            signature.init(new BcPGPContentVerifierBuilderProvider(), key);
            signature.update(data);
            return signature.verify();
        } catch (IOException | PGPException e) {
            throw new IllegalStateException("GPG verification failed: " + e.getMessage(), e);
        }
    }
}
