/*
 * Stand-in for the signing library: reads armored OpenPGP keys.
 */
package org.jfrog.security.crypto.signing.gpg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.experimental.UtilityClass;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.bc.BcPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

@UtilityClass
public class PGPKeyParser {

    /** Returns the master public key of the first key ring. */
    public static PGPPublicKey pgpPublicKeyParse(byte[] armoredPublicKey) {
        try {
            return new BcPGPPublicKeyRingCollection(decode(armoredPublicKey)).getKeyRings().next().getPublicKey();
        } catch (IOException | PGPException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Returns the master secret key of the first secret key ring, unlocked with the passphrase. */
    public static PGPPrivateKey pgpPrivateKeyParse(byte[] armoredSecretKey, String passphrase) {
        try {
            BcPGPObjectFactory factory = new BcPGPObjectFactory(decode(armoredSecretKey));
            for (Object object = factory.nextObject(); object != null; object = factory.nextObject()) {
                if (object instanceof PGPSecretKeyRing ring) {
                    char[] password = passphrase == null ? new char[0] : passphrase.toCharArray();
                    return ring.getSecretKey().extractPrivateKey(
                            new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(password));
                }
            }
        } catch (IOException | PGPException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        throw new IllegalArgumentException("No private key found!");
    }

    private static InputStream decode(byte[] armored) throws IOException {
        return PGPUtil.getDecoderStream(new ByteArrayInputStream(armored));
    }
}
