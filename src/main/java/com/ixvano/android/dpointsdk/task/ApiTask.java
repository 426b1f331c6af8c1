/*
 * Builds on BaseTask's GET of card_number. fetch sets the result code and then calls onResponse on
 * the task's thread, which ignores any answer that isn't OK.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.jsonmodel.CardNumCommonJsonModel;

/**
 * Fetches the member's online card number (GET card_number, CardNumCommonJsonModel). On an OK
 * answer the number is handed to onCardNumberReceived, then saved.
 */
public class ApiTask extends BaseTask {
    public ApiTask(Context context) {
        super(context, "card_number");
    }

    @Override
    protected void onResponse(JsonObject body) {
        if (mApiResultCode != ApiResultCode.API_RESULT_OK) {
            return;
        }
        final CardNumCommonJsonModel model = new Gson().fromJson(body, CardNumCommonJsonModel.class);
        // When the answer has no data the number is null, and that null is still passed to the
        // hook and saved.
        final String number = model.getData() == null ? null : model.getData().getOnlineCardNo();
        onCardNumberReceived(number);
        new MemberInfo(mContext).saveCardNumber(number);
    }

    /**
     * Hook for subclasses, called before the save; the base version does nothing.
     */
    protected void onCardNumberReceived(String number) {
    }
}
