/*
 * Checks that RequestHeaders.addSignKey throws SignException when the URL's path has no /api/
 * part. It passes a fresh HttpRequestClient and a ConfigParams holding only a token and a company
 * id.
 */
package jp.co.renriza.ocpf.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.error2.SignException;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.RequestHeaders;

/** The X-OCPF-Sign-Key signs the path from /api/ (the stand-in server checks every signature). */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    /**
     * Only the token and the company id are set; no other field is filled.
     */
    private static ConfigParams config() {
        ConfigParams params = new ConfigParams();
        params.setOcpfAuthToken("secret-token");
        params.setOcpfCompanyId("company");
        return params;
    }

    /**
     * The URL uses /v1/ where /api/ would be, and the last argument is empty.
     */
    @Test(expected = SignException.class)
    public void urlWithoutApiPathCannotBeSigned() throws Exception {
        RequestHeaders.addSignKey(new HttpRequestClient(), config(), "https://host.example/v1/mstAppUsers", "");
    }
}
