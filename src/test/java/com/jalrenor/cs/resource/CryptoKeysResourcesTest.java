/*
 * Runs the crypto service's /v2/keys HTTP endpoints end to end against a Spring Boot server on a
 * random port, loaded with the key pairs in src/test/resources/keys.json. Every request goes
 * through post, signDsse or verifyDsse, which all build their headers in headers(): a content type
 * plus HTTP Basic credentials for the user "admin". DSSE tests sign a payload, read the JSON reply
 * into an Envelope, then send that envelope, possibly altered, back to a verify path. JWS tests
 * work on the compact token as text. The tests check status codes and, for refusals, the reply
 * text.
 */
package com.jalrenor.cs.resource;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.bh.host.CryptoServiceHost;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jfrog.security.crypto.signing.dsse.model.Envelope;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = CryptoServiceHost.class, webEnvironment = WebEnvironment.RANDOM_PORT,
        properties = "crypto.keys-file=src/test/resources/keys.json")
class CryptoKeysResourcesTest {
    /**
     * A mapper with default settings, separate from the server's, turns a signing reply into an
     * Envelope and turns an Envelope back into the JSON that the verify path receives.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private TestRestTemplate rest;

    @Test
    void dsseEnvelopeVerifiesUntilItsPayloadChanges() throws Exception {
        // The same checks run for a PEM RSA key and a GPG key, both named in keys.json.
        for (String key : new String[] {"rsa", "gpg"}) {
            ResponseEntity<String> signed = signDsse(key, "hello");
            assertThat(signed.getStatusCode().value()).isEqualTo(200);
            Envelope envelope = mapper.readValue(signed.getBody(), Envelope.class);
            // The envelope must carry exactly one signature, and its keyid must be the key name
            // from the path, for example "rsa".
            assertThat(envelope.getSignatures()).singleElement().extracting(Envelope.Signature::getKeyid).isEqualTo(key);
            assertThat(verifyDsse(key, envelope).getStatusCode().value()).isEqualTo(200);

            // Only the payload is swapped, so the signature still covers the original "hello".
            // Verification must now answer 403, not 400. The text is ASCII, so the default charset
            // used by getBytes() makes no difference here.
            envelope.setPayload(Base64.getEncoder().encodeToString("changed".getBytes()));
            assertThat(verifyDsse(key, envelope).getStatusCode().value()).isEqualTo(403);
        }
    }

    @Test
    void dsseRefusesAnotherKeysEnvelopeUnknownKeysAndOtherTypes() throws Exception {
        Envelope rsaEnvelope = mapper.readValue(signDsse("rsa", "hello").getBody(), Envelope.class);
        // A valid envelope from the rsa key, posted to the gpg key's verify path, must also be
        // refused with 403.
        assertThat(verifyDsse("gpg", rsaEnvelope).getStatusCode().value()).isEqualTo(403);

        ResponseEntity<String> unknown = signDsse("nope", "hello");
        assertThat(unknown.getStatusCode().value()).isEqualTo(404);
        assertThat(unknown.getBody()).contains("nope");
        // "other" is a listed key (see CryptoServicesTest), yet DSSE signing with it must answer
        // 501 rather than 404.
        assertThat(signDsse("other", "hello").getStatusCode().value()).isEqualTo(501);
    }

    @Test
    void jwsVerifiesUntilItChanges() {
        // The body is declared as UTF-8, so é is sent as two bytes. The payload part of the token
        // must decode to exactly those bytes.
        MediaType utf8Text = new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8);
        ResponseEntity<String> signed = post("gpg/sign/jws", utf8Text, "h\u00e9llo", "admin-password");
        assertThat(signed.getStatusCode().value()).isEqualTo(200);
        // A compact JWS is header.payload.signature. split takes a regex, so the dot must be
        // escaped.
        String[] parts = signed.getBody().split("\\.");
        assertThat(parts).hasSize(3);
        // The build runs the tests with a non-UTF-8 default charset.
        assertThat(Base64.getUrlDecoder().decode(parts[1])).isEqualTo("h\u00e9llo".getBytes(StandardCharsets.UTF_8));
        assertThat(post("gpg/verify/jws", MediaType.TEXT_PLAIN, signed.getBody(), "admin-password").getStatusCode().value()).isEqualTo(200);

        // Keeps the original header and signature but swaps in the payload "other", base64url
        // without padding as JWS uses. Unlike DSSE, the refusal here must be 400 with exactly
        // "Invalid signature".
        String changed = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString("other".getBytes()) + "." + parts[2];
        ResponseEntity<String> refused = post("gpg/verify/jws", MediaType.TEXT_PLAIN, changed, "admin-password");
        assertThat(refused.getStatusCode().value()).isEqualTo(400);
        assertThat(refused.getBody()).isEqualTo("Invalid signature");
    }

    @Test
    void jwsRefusesRsaPemKeyButSignsWithExpiredGpgKey() {
        // The rsa key is refused for JWS with 400, while the expired GPG key must still sign with
        // 200.
        ResponseEntity<String> refused = post("rsa/sign/jws", MediaType.TEXT_PLAIN, "hello", "admin-password");
        assertThat(refused.getStatusCode().value()).isEqualTo(400);
        assertThat(refused.getBody()).contains("The signing key is not supported");
        assertThat(post("expired/sign/jws", MediaType.TEXT_PLAIN, "hello", "admin-password").getStatusCode().value()).isEqualTo(200);
    }

    @Test
    void requestsWithoutAdminCredentialsAreUnauthorized() {
        // Both a request with no Authorization header and one with a wrong password must get 401.
        assertThat(rest.postForEntity("/v2/keys/gpg/sign/jws", new HttpEntity<>("hello"), String.class)
                .getStatusCode().value()).isEqualTo(401);
        assertThat(post("gpg/sign/jws", MediaType.TEXT_PLAIN, "hello", "wrong").getStatusCode().value()).isEqualTo(401);
    }

    /**
     * Returns the raw reply, so callers can check the status before parsing the body as an
     * Envelope.
     */
    private ResponseEntity<String> signDsse(String key, String payload) {
        HttpHeaders headers = headers(MediaType.TEXT_PLAIN, "admin-password");
        headers.set("X-JFrog-Payload-Type", "text/plain");
        return rest.postForEntity("/v2/keys/" + key + "/sign/dsse", new HttpEntity<>(payload, headers), String.class);
    }

    private ResponseEntity<String> verifyDsse(String key, Envelope envelope) throws Exception {
        return post(key + "/verify/dsse", MediaType.APPLICATION_JSON, mapper.writeValueAsString(envelope), "admin-password");
    }

    /**
     * TestRestTemplate returns 4xx and 5xx replies as ResponseEntity rather than throwing, which
     * lets the tests assert on error statuses. Paths are relative to /v2/keys/.
     */
    private ResponseEntity<String> post(String path, MediaType type, String body, String password) {
        return rest.postForEntity("/v2/keys/" + path, new HttpEntity<>(body, headers(type, password)), String.class);
    }

    /**
     * The user is always "admin". Only the password varies, so a caller can pick whether sign-in
     * succeeds.
     */
    private static HttpHeaders headers(MediaType type, String password) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(type);
        headers.setBasicAuth("admin", password);
        return headers;
    }
}
