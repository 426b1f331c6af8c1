package jp.co.renriza.ocpf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.error2.SignException;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.RequestHeaders;

/** The X-OCPF-Sign-Key rule: hex(HMAC-SHA256(nonce + secret, payload + path from /api/)) + nonce. */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    static class CapturingClient extends HttpRequestClient {
        final Map<String, String> headers = new HashMap<>();

        @Override
        public void addHeader(String key, String value) {
            headers.put(key, value);
        }
    }

    private static ConfigParams config() {
        ConfigParams params = new ConfigParams();
        params.setOcpfAuthToken("secret-token");
        params.setOcpfCompanyId("company");
        return params;
    }

    static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signKeyIsHmacOfPayloadAndApiPathFollowedByNonce() throws Exception {
        CapturingClient client = new CapturingClient();
        RequestHeaders.addSignKey(client, config(), "https://host.example/base/api/v1/mstAppUsers", "{\"a\":1}");

        String key = client.headers.get("X-OCPF-Sign-Key");
        assertEquals(96, key.length());
        String nonce = key.substring(64);
        assertEquals(hmac(nonce + "secret-token", "{\"a\":1}/api/v1/mstAppUsers"), key.substring(0, 64));

        CapturingClient again = new CapturingClient();
        RequestHeaders.addSignKey(again, config(), "https://host.example/base/api/v1/mstAppUsers", "{\"a\":1}");
        assertNotEquals("a new nonce each time", nonce, again.headers.get("X-OCPF-Sign-Key").substring(64));
    }

    @Test(expected = SignException.class)
    public void urlWithoutApiPathCannotBeSigned() throws Exception {
        RequestHeaders.addSignKey(new CapturingClient(), config(), "https://host.example/v1/mstAppUsers", "");
    }
}
