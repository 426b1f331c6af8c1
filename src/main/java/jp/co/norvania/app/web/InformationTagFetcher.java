/*
 * Posts a request to the SDK's "informTagTypes" endpoint and passes the parsed outcome to the
 * callback. fetchInformTagTypes starts an AsyncTask with four positional arguments. The background
 * step reads the base URL, company id and auth token from SDK preferences, then builds the URL and
 * headers. It then serializes the given data to JSON, signs it, posts it, and turns the reply into
 * a ResultData typed as InformationTagData. A missing setting or any exception produces an error
 * ResultData instead, which is delivered the same way.
 */
package jp.co.norvania.app.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.data.InformationTagData;
import jp.co.norvania.app.data.PopInfoLinksData;
import jp.co.renriza.ocpf.sdk.error.ErrorCodes;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import jp.co.renriza.ocpf.sdk.util.RequestHeaders;
import jp.co.renriza.ocpf.sdk.util.ResultFactory;
import jp.co.renriza.ocpf.sdk.util.StringUtils;
import jp.co.renriza.ocpf.sdk.util.UrlBuilder;
import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.data.ResultData;

public class InformationTagFetcher {

    /**
     * Task of the latest fetchInformTagTypes call; each call replaces it.
     */
    private AsyncTask<Object,Object,ResultData> task;
    private Context context;
    private ResponseCallback listener;

    public InformationTagFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchInformTagTypes(PopInfoLinksData data) {

        task = new AsyncTask<Object, Object, ResultData>() {

            @Override
            protected ResultData doInBackground(Object... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ResultData resultData) {
                deliverResult(resultData);
            }

            /**
             * Executing request in background.
             * 非同期的にRequestを実行
             *
             * @param params
             */
            protected ResultData requestInBackground(Object... params) {
                // Arguments are read by position, so they must match the order passed to execute:
                // context, result class, URL suffix, request body.
                Context ctx = (Context) params[0];

                @SuppressWarnings("unchecked")
                Class<Object> dataClass = (Class<Object>) params[1];

                String urlSuffix = (String) params[2];
                Object data = params[3];

                ResultData result = null;
                try {
                    // config setting
                    ConfigParams confParams = new ConfigParams();
                    String apiBaseUrl = PreferenceHelper.getApiBaseUrl(ctx);
                    // Each of the three settings is required. The first one found empty ends the
                    // request with its own error code, before any network work.
                    if (StringUtils.isEmpty(apiBaseUrl)) {
                        return ResultFactory.errorResultFromMsgIds(
                                ErrorCodes.baseUrlConfigEmpty);
                    }
                    confParams.setOcpfApiBaseUrl(apiBaseUrl);

                    String companyId = PreferenceHelper.getCompanyId(ctx);
                    if (StringUtils.isEmpty(companyId)) {
                        return ResultFactory.errorResultFromMsgIds(
                                ErrorCodes.companyIdConfigEmpty);
                    }
                    confParams.setOcpfCompanyId(companyId);

                    String authToken = PreferenceHelper.getAuthToken(ctx);
                    if (StringUtils.isEmpty(authToken)) {
                        return ResultFactory.errorResultFromMsgIds(
                                ErrorCodes.authTokenConfigEmpty);
                    }
                    confParams.setOcpfAuthToken(authToken);
                    // Build request URL
                    String url = UrlBuilder.buildUrl(confParams.getOcpfApiBaseUrl(), urlSuffix);

                    HttpRequestClient httpClient = new HttpRequestClient();

                    // Add Request Headers.
                    RequestHeaders.addUserHeaders(httpClient, ctx, confParams);

                    // Convert data to json-string
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(data);

                    try {
                        // The sign key is computed from the final URL and the exact JSON text
                        // posted next, so neither may change after this call.
                        RequestHeaders.addSignKey(httpClient, confParams, url, jsonString);

                        if (isCancelled()) {
                            Log.d("OCPF SDK", "Create task has been cancelled already");
                            // A cancelled AsyncTask calls onCancelled rather than onPostExecute,
                            // so deliverResult never receives this null.
                            return null;
                        }

                        httpClient.post(url, jsonString);
                        int code = httpClient.getStatusCode();
                        Log.d("OCPF SDK", "Reponse Status Code : " + String.valueOf(code));
                        // HTTP_OK is passed as the expected status together with the received
                        // code, body and result class; ResultFactory decides how a mismatch is
                        // reported.
                        result = ResultFactory.buildResultFromJson(HttpURLConnection.HTTP_OK,
                                code, httpClient.getBody(), dataClass);

                    } catch (Exception e) {
                        // A failure during signing, posting or parsing becomes an unknown-error
                        // result that carries the exception.
                        return ResultFactory.errorResultWithMessages(e,
                                ErrorCodes.unknownError);
                    }
                }catch (Exception e){ result = ResultFactory.errorResultWithMessages(e, ErrorCodes.unknownError); }
                return result;
            }

            /**
             * Done
             * 結果を反映する
             *
             * @param result
             */
            protected void deliverResult(ResultData result) {
                // Splits the ResultData into the three-argument callback on the main thread.
                listener.onResponse(result.getSuccessData(), result.getErrorData(), result.getStatus());
            }

        };

        // The application context is sent as the first argument instead of the constructor's
        // context.
        task.execute(context.getApplicationContext(),
                InformationTagData.class,
                "informTagTypes",
                data);
    }
}
