/*
 * Overrides four methods named a from its superclass. Two store the registration id and the push
 * and location flags in AppPrefs, then tell SplashScreen. One finishes the activity with result
 * 999 when the WebView URL's file name is end.html. The last saves a changed push or location flag
 * and then sends the settings to the server through DeviceSyncTask.
 */
package jp.co.norvania.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;

import jp.co.norvania.app.task.DeviceSyncTask;
import jp.co.norvania.app.prefs.AppPrefs;

public class PopinfoCallback extends jp.quavalor.popinfo.sdk.p {

        @Override
        public void a(Context context, String registrationid) {
            //Process token
            AppPrefs.setRegistrationId(context, registrationid);            
            SplashScreen.onTokenReceived(context);
        }

        @Override
        public void a(Context context, boolean isPushEnabled, boolean isLocationEnabled) {
            //Process device attribute
            AppPrefs.setPushEnabled(context, isPushEnabled);
            AppPrefs.setLocationEnabled(context, isLocationEnabled);
            // The received flag is saved before SplashScreen is notified, so it is already set
            // when that callback runs.
            AppPrefs.setDeviceAttributesReceived(context, true);

            SplashScreen.onDeviceAttributesReceived(context);
        }

        @Override
        public boolean a(Activity activity, WebView webview, String url) {
            try {
                String path = (url != null ? new File(url).getName() : null);
                if(path.equals("end.html")) {
                    SplashScreen.onEndPageReached(activity);
                    // The result code is set before finish so the starting activity receives 999.
                    activity.setResult(999);

                    activity.finish(); // stop this activity
                }
            } catch (Exception e) {
                Log.w("NORVANIA", e);
            }
            // Returns true for every URL, whether it matched, did not match or threw.
            return true;
        }

        @Override
        public void a(final Context context, String key, Object val) {
            // val is cast to Boolean for these two keys; any other key stores nothing locally.
            if(key.equals("push_enabled")) AppPrefs.setPushEnabled(context, (Boolean)val);
            if(key.equals("location_enabled")) AppPrefs.setLocationEnabled(context, (Boolean)val);
            
            // Send the changed settings to the server
            DeviceSyncTask sync = new DeviceSyncTask(context, new DeviceSyncTask.DeviceSyncListener() {
                
                @Override
                public void complete(boolean result) {
                }
            });
            sync.start();
        }

}
