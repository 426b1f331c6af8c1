/*
 * Checks how ResultFactory turns a non-JSON error body into an NG result that keeps the HTTP
 * status.
 */
package jp.co.renriza.ocpf.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.data.ResultData;
import jp.co.renriza.ocpf.sdk.util.ResultFactory;

/** How a response becomes an OK or NG result. */
public class ResultFactoryTest {

    @Test
    public void undecodableErrorBodyKeepsTheStatusAsJsonConvertError() {
        // Of the two numbers passed, the second, 502, becomes the error code; the HTML body cannot
        // be read as JSON, so the message id is SDK-00-01.
        ResultData result = ResultFactory.buildResultFromJson(200, 502, "<html>Bad gateway</html>", Object.class);
        assertEquals("NG", result.getStatus());
        ErrorData error = (ErrorData) result.getErrorData();
        assertEquals(502, error.getError().getCode());
        assertEquals("SDK-00-01", error.getError().getMsgId());
    }
}
