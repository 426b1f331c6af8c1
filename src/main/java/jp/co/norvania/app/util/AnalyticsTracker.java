/*
 * Sends Google Analytics screen views and events through the Tracker held by MyApplication. Every
 * hit carries the same three custom dimensions: the tracker's &cid value, the saved advertising
 * ID, and PreferenceHelper.getUserId. Any exception while building or sending a hit is caught, so
 * analytics failures never reach callers.
 */
package jp.co.norvania.app.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.norvania.app.MyApplication;
import jp.co.norvania.app.prefs.AppPrefs;

public class AnalyticsTracker {

    /**
     * Custom dimension indices, mapped the same way in both send methods.
     */
    private static final int ANALYTICS_CD_1 = 1;
    private static final int ANALYTICS_CD_2 = 2;
    private static final int ANALYTICS_CD_3 = 3;

    public static void sendScreenView(Context context, String screen) {
        try {
            // If the application class is not MyApplication, the cast throws ClassCastException,
            // which the catch below absorbs.
            MyApplication application = (MyApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker();

            String uid = jp.co.renriza.ocpf.sdk.util.PreferenceHelper.getUserId(context);
            String advertisingId = AppPrefs.getAdvertisingId(context);
            // &cid reads the client ID that the tracker itself attaches to hits.
            String cid = tracker.get("&cid");

            // The screen name is set on the shared tracker, so it stays there and also goes with
            // later hits from this tracker.
            tracker.setScreenName(screen);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            builder.setCustomDimension(ANALYTICS_CD_1, cid);
            builder.setCustomDimension(ANALYTICS_CD_2, advertisingId);
            builder.setCustomDimension(ANALYTICS_CD_3, uid);
            tracker.send(builder.build());
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker();

            String uid = jp.co.renriza.ocpf.sdk.util.PreferenceHelper.getUserId(context);
            String advertisingId = AppPrefs.getAdvertisingId(context);
            String cid = tracker.get("&cid");

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            builder.setLabel(label);
            builder.setCustomDimension(ANALYTICS_CD_1, cid);
            builder.setCustomDimension(ANALYTICS_CD_2, advertisingId);
            builder.setCustomDimension(ANALYTICS_CD_3, uid);
            tracker.send(builder.build());
        } catch (Exception e) {
            // Unlike sendScreenView, failures here are logged under the GA tag instead of being
            // ignored.
            Log.e("GA", e.getMessage());
        }
    }
}
