/*
 * Handles Popinfo SDK callbacks. When an ID is assigned, it is saved and segment settings are
 * shown. When opt-in ends, the user's choices are saved and app initialization starts. Both paths
 * need AppInitializer.getInstance() to be non-null, or requireNonNull throws NullPointerException.
 */
package jp.co.norvania.app.popinfo;

import android.content.Context;

import java.util.Objects;

import jp.co.norvania.app.AppInitializer;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;

public class PopinfoCallback extends PopinfoBaseCallback {

    private static final String TAG = PopinfoCallback.class.getName();


    @Override
    public void onGotPopinfoId(Context context, String popinfoId) {
        AppPrefs.setPopinfoId(context, popinfoId);
        Objects.requireNonNull(AppInitializer.getInstance()).showSegmentSettings(context);
    }

    //  お知らせ配信・位置情報取得のユーザの選択結果を保存して初期化を開始する
    @Override
    public void onOptInEnded(final Context context, boolean allowReceiveNews, boolean allowAcquireLocation) {
        AppPrefs.setPushEnabled(context, allowReceiveNews);
        AppPrefs.setLocationEnabled(context, allowAcquireLocation);
        // All three prefs are written before startInitialization is called, so they are already
        // stored by then.
        AppPrefs.setOptinEnded(context, true);

        Objects.requireNonNull(AppInitializer.getInstance()).startInitialization(context);
    }
}
