/*
 * Calls the crypto module's key service and DSSE service directly as Spring beans, without HTTP,
 * using the same host and keys file as the resource test. OutputCaptureExtension injects the
 * captured console output, so a test can check what validation logs. The tests cover key lookup
 * and its JSON form, reuse of the default key pair, blocking and non-blocking validation of an
 * expired GPG key, and verification against trusted key aliases.
 */
package com.jalrenor.cs.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.bh.acl.consumer.model.CryptoKeyPair;
import com.jalrenor.bh.acl.error.BundleForbiddenException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.host.CryptoServiceHost;
import com.jalrenor.cs.model.CryptoKeyPairName;

import org.jfrog.security.crypto.signing.dsse.model.Envelope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@SpringBootTest(classes = CryptoServiceHost.class, webEnvironment = WebEnvironment.RANDOM_PORT,
        properties = "crypto.keys-file=src/test/resources/keys.json")
@ExtendWith(OutputCaptureExtension.class)
class CryptoServicesTest {

    @Autowired
    private CryptoKeysService keysService;

    @Autowired
    private CryptoDsseSignaturesService dsseService;

    @Test
    void keysListNamesAliasesAndTypesThatReadBackFromJson() throws Exception {
        // contains rather than containsExactly, because a "default" pair made by another test in
        // the same context may also be listed.
        assertThat(keysService.getKeys()).extracting(CryptoKeyPairName::getName).contains("rsa", "gpg", "expired", "other");
        CryptoKeyPairName key = keysService.getKey("gpg");
        assertThat(key).extracting(CryptoKeyPairName::getAlias, CryptoKeyPairName::getType).containsExactly("gpg-alias", "GPG");

        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(key);
        // The recursive comparison checks field by field, so it needs no equals on
        // CryptoKeyPairName. It shows that Jackson can both write the key and read it back.
        assertThat(mapper.readValue(json, CryptoKeyPairName.class)).usingRecursiveComparison().isEqualTo(key);
    }

    @Test
    void defaultKeyPairIsTheSameOnEachCallAndSigns() {
        CryptoKeyPair first = keysService.getOrCreateDefaultKeyPair();
        // isSameAs checks identity: the second call must return the very same object, not an equal
        // copy.
        assertThat(keysService.getOrCreateDefaultKeyPair()).isSameAs(first);

        // Signing and verifying look the pair up by name, so the default pair must be reachable by
        // its name as well. The test passes if verifySignature returns without throwing.
        Envelope envelope = dsseService.createSignature(first.getName(), "text/plain", "hello");
        dsseService.verifySignature(first.getName(), envelope);
    }

    @Test
    void expiredGpgKeyIsRefusedOnlyWhenBlocking(CapturedOutput output) {
        // With blocking set, the expired key must throw a 403 error. Without it, validation must
        // only log the message checked below. The valid gpg and rsa keys pass even when blocking.
        assertThatThrownBy(() -> keysService.validateKeyPair("expired", true)).isInstanceOf(BundleForbiddenException.class);
        keysService.validateKeyPair("expired", false);
        assertThat(output).contains("GPG key: expired was expired.");
        keysService.validateKeyPair("gpg", true);
        keysService.validateKeyPair("rsa", true);
    }

    @Test
    void envelopeVerifiesWithTrustedKeyAlias() {
        // This overload takes the envelope first and verifies against a trusted key alias from
        // keys.json, not against a key pair name.
        dsseService.verifySignature(dsseService.createSignature("rsa", "text/plain", "hello"), "trusted-rsa");

        Envelope gpgEnvelope = dsseService.createSignature("gpg", "text/plain", "hello");
        // A GPG envelope checked against the RSA trusted key must give 403. An unknown alias must
        // give a BundleException with status 404, and only that status is asserted, not the
        // subclass.
        assertThatThrownBy(() -> dsseService.verifySignature(gpgEnvelope, "trusted-rsa")).isInstanceOf(BundleForbiddenException.class);
        assertThatThrownBy(() -> dsseService.verifySignature(gpgEnvelope, "nope"))
                .isInstanceOfSatisfying(BundleException.class, e -> assertThat(e.getStatus()).isEqualTo(404));
    }
}
