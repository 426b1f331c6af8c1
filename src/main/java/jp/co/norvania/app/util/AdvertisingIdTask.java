/*
 * Looks up the Google Play services advertising ID on a background thread. Back on the UI thread,
 * it stores the ID in AppPrefs and reports it to Popinfo as an event. The result is an empty
 * string when there is no context, when Play services is unavailable, when limited ad tracking is
 * on, or when one of the caught lookup exceptions occurs. An empty result is still stored but is
 * not tracked.
 */
package jp.co.norvania.app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.norvania.app.prefs.AppPrefs;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    private Context context;



    public AdvertisingIdTask(Context ctx) {
        this.context = ctx;
    }



    private void trackAdvertisingId(Context ctx, String advertisingId) {
        ArrayList<PopinfoEventItem> items = new ArrayList<>();
        // Sends a single item keyed advertising_id under the advertising_event name.
        items.add(new PopinfoEventItem("advertising_id", advertisingId));
        Popinfo.trackEvent(ctx, "advertising_event", items);
    }

    @Override
    protected String doInBackground(Void... params) {
        if (this.context == null)
            return "";

        try {
            String advertisingId = "";
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
                // getAdvertisingIdInfo blocks while it contacts Play services, which is why it
                // must run here and not on the main thread.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                boolean isLat = advertisingIdInfo.isLimitAdTrackingEnabled();
                // With limited ad tracking on, the ID stays empty.
                if(!isLat) {
                    advertisingId = advertisingIdInfo.getId();
                }
            }
            return advertisingId;
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException e) {
        }

        return "";
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        // Runs even for an empty result, so an empty ID is passed to AppPrefs when the lookup gave
        // nothing.
        if (context != null ) {
            AppPrefs.setAdvertisingId(context, advertisingId);
        }
        if (this.context != null && !TextUtils.isEmpty(advertisingId)) {
            trackAdvertisingId(this.context, advertisingId);
        }

    }
}
