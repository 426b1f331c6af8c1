/*
 * Runs once per process before any activity is created. onCreate initialises the Popinfo SDK and
 * gives the universal image loader its default configuration, so both are ready before any screen
 * uses them. getTracker creates the analytics tracker lazily on the first call and is
 * synchronized, so concurrent callers share one instance.
 */
package jp.co.norvania.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * The application: starts the Popinfo SDK and the image loader, and holds the analytics tracker.
 */
public class MyApplication extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Popinfo.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
