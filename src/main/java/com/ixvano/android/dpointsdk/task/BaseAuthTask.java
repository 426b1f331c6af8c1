/*
 * Sends the token in the POST body through BaseTask and records the outcome as one boolean.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;

/**
 * Authenticates the member's one-time token: POST auth {"ott": token}; mResult is true when the
 * answer's result code is OK.
 */
public class BaseAuthTask extends BaseTask {
    private final String token;
    /**
     * Stays false when no answer is read, because fetch then returns before calling onResponse. An
     * error HTTP status whose envelope says OK still counts as true.
     */
    protected boolean mResult;

    public BaseAuthTask(Context context, String token) {
        super(context, "auth");
        this.token = token;
    }

    @Override
    protected String getPostBody() {
        final JsonObject body = new JsonObject();
        body.addProperty("ott", token);
        return body.toString();
    }

    @Override
    protected void onResponse(JsonObject body) {
        mResult = mApiResultCode == ApiResultCode.API_RESULT_OK;
    }
}
