/*
 * Adds the headers every task request needs: user id, company id and JSON content type, plus a
 * signature built from the auth token, the payload and the URL path.
 */
package jp.co.renriza.ocpf.sdk.util;

import android.content.Context;
import android.util.Log;

import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.error2.SignException;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.http.RequestSigner;

public class RequestHeaders {
    private static String trimToApiPath(final String url) {
        return url.substring(url.indexOf("/api/"));
    }

    public static void addSignKey(final HttpRequestClient client,
            final ConfigParams configParams, final String url, final String payload)
            throws SignException {
        String signKey = null;
        // Any failure while building the key is logged and replaced by a SignException with no
        // message.
        try {
            final String secret = configParams.getOcpfAuthToken();
            final String apiPath = trimToApiPath(url);
            signKey = new RequestSigner(secret, payload, apiPath).build();
        } catch (final Exception e) {
            Log.d("OCPF SDK", "Sign key creation exception", e);
            throw new SignException();
        }
        // A null key, or one shorter than 96 characters, is rejected the same way.
        if (signKey == null || signKey.length() < 96) {
            throw new SignException();
        }        
        client.addHeader("X-OCPF-Sign-Key", signKey);
    }

    public static void addUserHeaders(HttpRequestClient request, Context ctx,
            ConfigParams configParams) {
        // An unset user id is sent as an empty header value.
        request.addHeader("X-OCPF-User-Id", PreferenceHelper.getUserId(ctx));
        request.addHeader("X-OCPF-Company-Id", configParams.getOcpfCompanyId());
        request.addHeader("Content-type", "application/json; charset=utf-8");
    }
}
