/*
 * Holds one process-wide instance behind synchronized static methods; the instance keeps the
 * application context, one MemberInfo and one ServiceLauncher. Screens reach member data through
 * getMemberInfo, and onActivityDestroyed refreshes it so values saved by a closed screen show up.
 * startCard opens CardActivity in a new task; returnToCard and logout reuse it with clear-top.
 */
package com.ixvano.android.dpointsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.ixvano.android.dpointsdk.activity.CardActivity;

import com.ixvano.android.dpointsdk.data.MemberInfo;

/**
 * The SDK's entry point for its host app, one per process: the host creates it, the SDK's
 * screens and services reach the member's state through it, and release() drops it.
 */
public class SdkManager {
    private static SdkManager instance;
    private final Context context;
    private final MemberInfo memberInfo;
    private final ServiceLauncher serviceLauncher = new ServiceLauncher();

    private SdkManager(Context context) {
        // Only the application context is kept, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        this.memberInfo = new MemberInfo(this.context);
    }

    /** Creates the instance, or returns the one already created. */
    public static synchronized SdkManager create(Context context) {
        // A second call returns the existing instance and ignores the context it was given.
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    /** @return the instance, or null before create() and after release() */
    public static synchronized SdkManager getInstance() {
        return instance;
    }

    /** Drops this instance: getInstance() returns null until the host creates another. */
    public void release() {
        synchronized (SdkManager.class) {
            // Only the static reference is cleared; callers still holding this object can go on
            // using it.
            instance = null;
        }
    }

    /**
     * Opens the point card screen.
     * @param clearTop whether the SDK screens above an open card close
     */
    public void startCard(Context context, boolean clearTop) {
        // NEW_TASK is needed when the context is not an activity, as with the application context
        // passed by returnToCard. With clear-top, activities above a running card in its task are
        // closed.
        final Intent intent = new Intent(context, CardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /** Opens the card again, closing the SDK screens above it. */
    public void returnToCard() {
        startCard(context, true);
    }

    /**
     * Ends the member's web session of the settings pages (their cookies).
     * @param returnToCard whether the card is shown again
     */
    public void logout(Context context, boolean returnToCard) {
        // Removes every cookie of the app's WebView, not only those of one site; passing a null
        // callback means nothing waits for the removal to finish.
        CookieManager.getInstance().removeAllCookies(null);
        if (returnToCard) {
            startCard(context, true);
        }
    }

    /** @return the member's id: the d-point club number, or null before the first point download */
    public String getUserId() {
        return memberInfo.getClubNumber();
    }

    public ServiceLauncher getServiceLauncher() {
        return serviceLauncher;
    }

    /** An SDK screen closed: what it saved is read again. */
    public void onActivityDestroyed() {
        memberInfo.refresh();
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }
}
