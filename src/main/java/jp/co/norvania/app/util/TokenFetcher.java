/*
 * Builds the signed `token` for the /api/1.0/token request. It reads the app secret, user ID and
 * auth token from preferences, joins the ID and token into a query string, and has RequestSigner
 * sign that query string together with the path.
 */
package jp.co.norvania.app.util;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.renriza.ocpf.sdk.http.RequestSigner;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/**
 * 各WebAPI v1.0 要求の `token` を作成するクラス
 *
 */
public class TokenFetcher {
    public static String fetchToken(Context ctx){
        // アプリ固有のトークン
        String secret = AppPrefs.getMkAuthToken(ctx);
        // The ID and token go into the query string unencoded, and a null value becomes the text
        // "null".
        String userId = PreferenceHelper.getUserId(ctx);
        String appToken = PreferenceHelper.getAuthToken(ctx);

        // リクエストURL(/api/1.0/token)に渡すクエリパラメータ
        String queryParam = "uid=" + userId + "&key=" + appToken;

        // signatureに署名して発行するトークンのaccessPath
        String accessPath = "/api/1.0/token";
        RequestSigner signer = new RequestSigner(secret, queryParam, accessPath);

        try {
            // Each call gives a new token, because build() makes a fresh nonce every time.
            return signer.build();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when signing throws, so callers must handle a null token.
        return null;
    }
}
