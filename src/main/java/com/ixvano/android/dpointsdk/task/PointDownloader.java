/*
 * Makes the two calls one after the other on the given executor, then hands their raw answers to
 * finish on the main thread. finish decides what to save and which callback fires. It checks the
 * point answer first for member errors, then for an HTTP or envelope error or unusable point data.
 * Only a good answer is saved, to PointInfoStore and MemberInfo.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.constant.CardNoKind;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.jsonmodel.CardNumCommonJsonModel;
import com.ixvano.android.dpointsdk.datamodel.jsonmodel.PointInfoJsonModel;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;
import com.ixvano.android.dpointsdk.error.ApiError;
import com.ixvano.android.dpointsdk.store.PointInfoStore;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

/**
 * Downloads the member's points (GET point, PointInfoJsonModel) and card status (GET card_number:
 * a plastic card number means a registered card) on the executor, saves them, and tells the
 * listener on the main thread, through exactly one of: onMemberStatus (no member or business
 * member), onCardStatus (points and a first online card number saved; whether the club number or
 * the card kind changed), or onDownloadComplete with the error.
 */
public class PointDownloader {
    public interface DownloadListener {
        void onCardStatus(boolean cardNumberChanged, boolean cardKindChanged);

        boolean isEnabled();

        void onMemberStatus(boolean isNonMember);

        void onDownloadComplete(ApiError apiError, boolean isPointExpired);
    }

    private final Context context;
    private final DownloadListener listener;
    private final Executor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PointDownloader(Context context, DownloadListener listener, boolean contractCheckNeeded,
                           Executor executor) {
        // The application context keeps a queued download from holding on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.executor = executor;
    }

    public void start() {
        executor.execute(() -> {
            final BaseTask pointCall = new BaseTask(context, "point");
            final JsonObject point = pointCall.fetch();
            final BaseTask cardCall = new BaseTask(context, "card_number");
            // The card number is fetched only when the point call's result code is OK; otherwise
            // card stays null.
            final JsonObject card = pointCall.mApiResultCode == ApiResultCode.API_RESULT_OK ? cardCall.fetch() : null;
            mainHandler.post(() -> finish(pointCall, point, card));
        });
    }

    private void finish(BaseTask pointCall, JsonObject point, JsonObject card) {
        // A disabled listener drops the results: nothing is saved and no callback fires.
        if (!listener.isEnabled()) {
            return;
        }
        final ApiResultCode code = pointCall.mApiResultCode;
        // These codes are checked before the HTTP status, so they reach onMemberStatus even when
        // sent with an error status. The flag is true for no member and false for business
        // premium.
        if (code == ApiResultCode.ERR_NO_MEMBER || code == ApiResultCode.ERR_BUSINESS_PREMIUM) {
            listener.onMemberStatus(code == ApiResultCode.ERR_NO_MEMBER);
            return;
        }
        final PointInfoUnit unit = point == null ? null
                : new Gson().fromJson(point, PointInfoJsonModel.class).getPointInfo();
        if (pointCall.mHttpResultCode != HttpURLConnection.HTTP_OK || code != ApiResultCode.API_RESULT_OK
                || unit == null || unit.isInvalid()) {
            // The HTTP status, -1 when none was read, and the result code, null when none was
            // parsed, go into ApiError; isPointExpired is false here.
            listener.onDownloadComplete(new ApiError(pointCall.mHttpResultCode, code), false);
            return;
        }
        PointInfoStore.savePointInfo(unit);
        final CardNumCommonJsonModel.Data cardData = card == null ? null
                : new Gson().fromJson(card, CardNumCommonJsonModel.class).getData();
        // The card counts as registered only when the card answer holds a non-empty card number; a
        // failed or missing card answer counts as not registered.
        final String kind = cardData != null && !TextUtils.isEmpty(cardData.getCardNo())
                ? CardNoKind.REGISTERED.getValue() : CardNoKind.NON_REGISTERED.getValue();
        final String clubNumber = unit.getDPointClubInfo() == null ? null : unit.getDPointClubInfo().getDPointClubNo();
        final MemberInfo info = new MemberInfo(context);
        // An empty saved club number counts as no change. Saved empty and downloaded "A" gives
        // false; saved "A" and downloaded "B" gives true, as does a downloaded null against a
        // saved "A".
        final boolean numberChanged = !TextUtils.isEmpty(info.getClubNumber())
                && !info.getClubNumber().equals(clubNumber);
        // In the same way, a kind saved for the first time is never counted as a change.
        final boolean kindChanged = info.getCardNoKind() != null && !info.getCardNoKind().equals(kind);
        // The comparisons above read the old values, so they must run before this save.
        info.saveCardStatus(clubNumber, kind);
        // The service's online card number download never counts a first number as a change, and
        // its update broadcast goes out before that number is saved: the first one is saved here.
        if (CardNoKind.NON_REGISTERED.getValue().equals(kind) && !numberChanged
                && TextUtils.isEmpty(info.getCardNumber()) && cardData != null) {
            info.saveCardNumber(cardData.getOnlineCardNo());
        }
        listener.onCardStatus(numberChanged, kindChanged);
    }
}
