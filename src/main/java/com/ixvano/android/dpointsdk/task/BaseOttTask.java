/*
 * Runs on the AsyncTask background thread and makes the call itself, synchronously, through an
 * anonymous BaseTask's fetch. Only an OK answer with data is read, and its token is saved through
 * MemberInfo. Any other case returns an empty OttResult, whose getToken then falls back to the
 * saved token.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.data.MemberInfo;

/**
 * Acquires a new one-time token (POST ott {"retry": isRetry}, answer data {ott}) and saves it.
 * The result is unsuccessful when the call fails.
 */
public class BaseOttTask extends AsyncTask<Void, Void, OttResult> {
    private final Context context;
    private final boolean isRetry;

    public BaseOttTask(Context context, boolean isRetry) {
        this.context = context;
        this.isRetry = isRetry;
    }

    @Override
    protected OttResult doInBackground(Void... params) {
        final BaseTask call = new BaseTask(context, "ott") {
            @Override
            protected String getPostBody() {
                final JsonObject body = new JsonObject();
                body.addProperty("retry", isRetry);
                return body.toString();
            }
        };
        final JsonObject body = call.fetch();
        // fetch sets an OK code only after it has parsed a body, so body is not null once the
        // first test passes.
        if (call.mApiResultCode != ApiResultCode.API_RESULT_OK || !body.has("data")) {
            return new OttResult();
        }
        final String ott = body.getAsJsonObject("data").get("ott").getAsString();
        new MemberInfo(context).saveOtt(ott);
        return new OttResult(ott);
    }
}
