/*
 * Hosts the point card screen. On a fresh start, onCreate adds a PointCardFragment to the card
 * container under a fixed tag. Later calls look that fragment, the error fragment and the explain
 * dialog up again by their tags rather than keeping references. A CardHostPresenter built with
 * this activity is handed out through getHost. The lifecycle callbacks keep a resumed flag and the
 * last pause time, and a timeout since that pause finishes the activity on resume. Touch dispatch
 * drops multi-pointer events and any new gesture that starts within 500 ms of the last accepted
 * one.
 */
package com.ixvano.android.dpointsdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.contract.CardHost;
import com.ixvano.android.dpointsdk.activity.contract.CardHostPresenter;
import com.ixvano.android.dpointsdk.dialog.ExplainDialogFragment;
import com.ixvano.android.dpointsdk.fragment.PointCardFragment;
import com.ixvano.android.dpointsdk.fragment.ProgressFragment;
import com.ixvano.android.dpointsdk.log.AppLog;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.utils.SessionTimeoutChecker;

import java.util.List;

/**
 * This contains a {@link com.ixvano.android.dpointsdk.fragment.PointCardFragment}.<br/>
 * This can be also launched without SdkManager,
 * so if it has been removed in onCreate,
 * just finish it.<br/>
 *
 */
public class CardActivity extends FragmentActivity {

    /**
     * Also the prefix of the extra key and of the fragment tags below, so changing it changes
     * every key and tag built from it.
     */
    private static final String TAG = "CardActivity";

    /**
     * extra: card type
     */
    public static final String EXTRA_CARD_TYPE = TAG + "_002";

    private static final String CARD_FRAGMENT_TAG = TAG + "_003";

    private static final String EXPLAIN_DIALOG_TAG = TAG + "_004";

    private static final String ERROR_FRAGMENT_TAG = TAG + "_005";

    /**
     * Created with the activity itself and kept for the life of this instance; getHost returns
     * this same object on every call.
     */
    private final CardHost host = new CardHostPresenter(this);
    /**
     * true: resumed
     */
    private boolean resumed;
    /**
     * Set in onPause and read in the next onResume; it stays 0 until the first pause, so the first
     * resume's timeout check is built from 0.
     */
    private long lastPauseTime;
    /**
     * Down time of the last gesture let through dispatchTouchEvent; a swallowed gesture leaves it
     * unchanged.
     */
    private long lastTouchTime = 0L;

    //---------------- Lifecycle Methods ----------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.traceStart(TAG, ".onCreate: State:" + savedInstanceState + " :");
        setContentView(R.layout.activity_sdk_card);

        // Only a fresh start adds the card fragment. On recreation the FragmentManager restores
        // it, and if SdkManager has no instance by then, the screen is closed instead.
        if (savedInstanceState == null) {
            showCardFragment();
        } else if (SdkManager.getInstance() == null) {
            AppLog.warn(TAG, "sdk was removed");
            finish();
        }

        // The portrait lock is requested on every API level except 8.0 (O); on 8.0 no orientation
        // is requested here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppLog.traceEnd(TAG,".onCreate:");
    }

    @Override
    protected void onDestroy() {
        // SdkManager may have been removed while this screen was open, so it is told of the
        // destruction only if an instance still exists.
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().onActivityDestroyed();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Wall-clock time, taken after super.onPause, for the timeout check in the next onResume.
        lastPauseTime = System.currentTimeMillis();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the checker built from the last pause time reports a timeout, the screen is closed;
        // resumed is still set to true below.
        if (new SessionTimeoutChecker(lastPauseTime).isTimeout()) {
            finish();
        }
        resumed = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A second finger (pointer count above 1) consumes the event here without dispatching it
        // to any view.
        if (ev.getPointerCount() > 1) {
            AppLog.debug(TAG, "this event multi tap:");
            return true;
        }
        // ignore a second tap within 500 ms
        if (ev.getDownTime() != lastTouchTime && (ev.getDownTime()- lastTouchTime) < 500) {
            AppLog.debug(TAG, "this event mey be mistake");
            return true;
        }
        // All events of one gesture share a down time, so MOVE and UP events of an accepted
        // gesture pass the check above. For example, with the last accepted down at 10000 ms, a
        // new down at 10300 ms is swallowed (300 < 500), while one at 10600 ms passes and becomes
        // the new reference.
        lastTouchTime = ev.getDownTime();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return host interface
     */
    public CardHost getHost() {
        return host;
    }

    private void showCardFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CARD_FRAGMENT_TAG);

        // A fragment already registered under the card tag is reused and only shown; otherwise a
        // new one is created from the intent's card type.
        boolean isNewFragment = fragment == null;
        if (isNewFragment) {
            // Falls back to card type 300 when there is no intent or the extra is missing.
            final int cardType = getIntent() != null
                    ? getIntent().getIntExtra(EXTRA_CARD_TYPE, 300)
                    : 300;
            fragment = PointCardFragment.newInstance(cardType);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if (isNewFragment) {
            AppLog.debug(TAG, ".showCardFragment: isNewFragment.");
            transaction.add(R.id.dpoint_card_container, fragment, CARD_FRAGMENT_TAG);
            // Turns off the transition animation when the card fragment is first added.
            overridePendingTransition(0, 0);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    /**
     *  show explain dialog.
     *  if the member has no first cert, finish screen.
     */
    public void showExplainDialog(){
        // Reads member info from the current SdkManager instance. Without the first cert, the
        // screen closes with no animation and no fragment is changed.
        final MemberInfo memberInfo = SdkManager.getInstance().getMemberInfo();

        if(!memberInfo.hasFirstCert()){
            AppLog.debug(TAG, "finish card activity");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag(EXPLAIN_DIALOG_TAG);
        final List<Fragment> list = fm.getFragments();

        final FragmentTransaction transaction = fm.beginTransaction();

        // Every fragment other than an ExplainDialogFragment, the card fragment included, is
        // removed in the same transaction that shows the dialog.
        for (Fragment f : list) {
            if (f != null && !(f instanceof ExplainDialogFragment)) {
                transaction.remove(f);
            }
        }

        // DialogFragment.show(transaction, tag) adds the dialog and commits this transaction; when
        // the dialog already exists, only the removals are committed.
        if (fragment == null) {
            ExplainDialogFragment.newInstance().show(transaction, EXPLAIN_DIALOG_TAG);
        } else {
            AppLog.debug(TAG, "already exits explain dialog fragment");
            transaction.commit();
        }
    }

    /**
     * @return card fragment, or null
     */
    public PointCardFragment getCardFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment f = fm.findFragmentByTag(CARD_FRAGMENT_TAG);
        // The instanceof test also yields null when a fragment of another type sits under the tag.
        if (f instanceof PointCardFragment) {
            return (PointCardFragment) f;
        }
        return null;
    }

    /**
     * <br/>
     * add new error fragment if none exists
     *
     */
    public void addErrorFragment() {
        // Only one error fragment at a time: a call while one is registered does nothing.
        if (getErrorFragment() != null) {
            return;
        }
        ProgressFragment f = ProgressFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        // Added without a container id, under the tag that getErrorFragment and
        // removeErrorFragment look up.
        t.add(f, ERROR_FRAGMENT_TAG).commit();
    }

    /**
     * <br/>
     * remove error fragment if exists
     */
    public void removeErrorFragment() {
        ProgressFragment f = getErrorFragment();
        if (f == null) {
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction t = fm.beginTransaction();
        t.remove(f).commit();
    }

    /**
     * True between onResume and the next onPause, as set by those callbacks.
     */
    public boolean isCardResumed() {
        return resumed;
    }

    /**
     * @return error fragment, or null
     */
    public ProgressFragment getErrorFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment f = fm.findFragmentByTag(ERROR_FRAGMENT_TAG);
        if (f instanceof ProgressFragment) {
            return (ProgressFragment) f;
        }
        return null;
    }
}
