/*
 * Gson-bound holder for a single route-auth password string. isInvalid checks only that the key
 * was present, and logs under the class name when it was not.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.limitPoint;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

public class RouteAuthPasswordInfo {
    private static final String TAG = RouteAuthPasswordInfo.class.getSimpleName();

    /**
     * routeauthpswd
     * 迂回認証パスワード
     */
    @SerializedName("routeauthpswd")
    private String mRouteAuthPassword = null;

    /**
     * 迂回認証パスワード(routeauthpswd)を取得する
     *
     * @return 迂回認証パスワード（routeAuthPassword）
     */
    public String getRouteAuthPassword() {
        return mRouteAuthPassword;
    }

    /**
     * 受け取ったデータを検証する<br>
     * 迂回認証パスワードが無い場合は不正とする
     *
     * @return 不正の場合にはtrue
     */
    public boolean isInvalid() {
        // Only null is rejected; an empty string counts as valid here.
        if (mRouteAuthPassword == null) {
            AppLog.log(TAG, "does not contain routeAuthPasswordInfo or invalid data");
            return true;
        }

        return false;
    }
}
