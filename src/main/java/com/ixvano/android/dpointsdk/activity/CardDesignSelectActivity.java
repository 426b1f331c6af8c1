/*
 * Runs the card design screen. A CardDesignFragment sits in the main container, and a
 * CardDesignSelectFragment is added on demand by showSelectFragment. hideFragments removes the
 * select fragment when back is pressed, a dialog or error is shown, or the user changes. Both
 * fragments are found by their class simple names used as tags. The activity keeps whether to
 * return to the card on leaving, plus the user id seen at first start, and both survive recreation
 * through the saved state. On destroy, if the current user id differs from that recorded one, it
 * starts the refresh service from SdkManager's launcher.
 */
package com.ixvano.android.dpointsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.contract.CardDesignSelectListener;
import com.ixvano.android.dpointsdk.analytics.AnalyticsTracker;
import com.ixvano.android.dpointsdk.dialog.CardDesignDialogFragment;
import com.ixvano.android.dpointsdk.dialog.MessageDialogFragment;
import com.ixvano.android.dpointsdk.fragment.CardDesignFragment;
import com.ixvano.android.dpointsdk.fragment.CardDesignSelectFragment;
import com.ixvano.android.dpointsdk.manager.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * design select screen
 */
public class CardDesignSelectActivity extends BaseActivity implements CardDesignSelectListener {

    private static final String TAG = "CardDesignSelectActivity";

    /**
     * back to card screen
     */
    public static final String EXTRA_BACK_TO_CARD = TAG + ".backToCard";

    /**
     * Saved-state key for previousUserId; backToCard is saved under the public extra key itself.
     */
    private static final String STATE_PREVIOUS_USER_ID = TAG + ".previousUserId";

    /**
     * Recorded on a fresh start, restored on recreation, and compared with the current user id in
     * onDestroy.
     */
    private String previousUserId;

    /**
     * Read from the intent on a fresh start (false when absent) and from saved state on
     * recreation. When true, leaving the screen asks SdkManager to return to the card.
     */
    private boolean backToCard;

    /**
     * True between onResume and onPause, reported through isCardDesignResumed.
     */
    private boolean resumed;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so a recreated screen keeps its values instead of
        // reading the extras again.
        if (savedInstanceState != null) {
            backToCard = savedInstanceState.getBoolean(EXTRA_BACK_TO_CARD);
            previousUserId = savedInstanceState.getString(STATE_PREVIOUS_USER_ID);
        } else if (getIntent() != null) {
            backToCard = getIntent().getBooleanExtra(EXTRA_BACK_TO_CARD,false);
        }

        setContentView(R.layout.activity_card_design_select);

        //setup toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar_card_design_select);
        toolbar.setNavigationIcon(R.drawable.icon_back);

        setSupportActionBar(toolbar);

        // Up navigation is enabled only when setSupportActionBar produced an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // On recreation the FragmentManager restores the fragments and previousUserId comes from
        // the saved state. Clearing and re-adding them below happens only on a fresh start, as
        // does recording previousUserId.
        if (savedInstanceState != null) {
            return;
        }

        // Removes whatever the manager already holds before adding a fresh CardDesignFragment, so
        // once the commits run the screen starts with only the design fragment.
        removeAllFragments();

        // Add CardDesignFragment
        final FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        final CardDesignFragment cardDesignFragment = new CardDesignFragment();
        tran.add(R.id.container, cardDesignFragment, CardDesignFragment.class.getSimpleName());
        tran.commit();

        // startServiceIfChanged compares this value with the user id at destroy time.
        previousUserId = SdkManager.getInstance().getUserId();
    }

    @Override
    public boolean onBackClicked() {
        // An open select fragment is closed first and the screen stays. Only when none is open is
        // the back click sent to analytics and the screen left.
        if (handleBack()) {
            return true;
        }
        AnalyticsTracker.sendEvent("SDK_CardDesignSetting", "Click", "Back");
        finish();
        // finish() does not destroy the activity at once, so the design fragment is still found by
        // its tag when notified.
        onLeaveCardDesign();
        return true;
    }

    /**
     * @return true can handle
     */
    private boolean handleBack() {
        // Only the presence of the select fragment decides; hideFragments then also clears the
        // design fragment's selecting flag.
        final CardDesignSelectFragment fragment = findSelectFragment();
        if (fragment == null) {
            return false;//nothing to handle
        }
        hideFragments();
        return true;
    }

    @Override
    public void onCardDesignEnabled() {
        // Enabling and disabling both close any selection and then show CardDesignDialogFragment;
        // the two differ only in its boolean argument.
        hideFragments();
        CardDesignDialogFragment.newInstance(getApplicationContext(), true)
                .show(getSupportFragmentManager(), CardDesignDialogFragment.class.getSimpleName());
    }

    @Override
    public void onCardDesignDisabled() {
        hideFragments();
        CardDesignDialogFragment.newInstance(getApplicationContext(), false)
                .show(getSupportFragmentManager(), CardDesignDialogFragment.class.getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // Same flow as onBackClicked but without the analytics event; super.onBackPressed runs
        // before onLeaveCardDesign.
        if (handleBack()) {
            return;
        }
        super.onBackPressed();
        onLeaveCardDesign();
    }

    @Override
    public boolean isCardDesignResumed() {
        return resumed;
    }

    @Override
    public void onErrorMessage(String errorMessage) {
        hideFragments();
        // Show message in Dialog
        MessageDialogFragment.newInstance(getApplicationContext(), errorMessage)
                .show(getSupportFragmentManager(), MessageDialogFragment.class.getSimpleName());
    }

    /**
     * Returns false and adds nothing when a select fragment already exists. Otherwise it adds one
     * without a container id, tagged by its class simple name, and returns true.
     */
    public boolean showSelectFragment(
            final ArrayList<String> names, final String searchSelectBonusName, final String currentBonusName) {

        if (findSelectFragment() != null) {
            return false;//already exists
        }

        final CardDesignSelectFragment selectFragment =
                CardDesignSelectFragment.newInstance(names, searchSelectBonusName,currentBonusName);
        getSupportFragmentManager().beginTransaction()
                .add(selectFragment, selectFragment.getClass().getSimpleName())
                .commit();
        return true;
    }

    @Override
    public void onUserChanged(String userId) {//reset design select state
        // Drops any open selection and reloads the design fragment for the new id. previousUserId
        // is left as recorded, so onDestroy still sees the change.
        this.hideFragments();//hide design select
        //refresh card design
        final CardDesignFragment cardDesignFragment = findCardDesignFragment();
        if (cardDesignFragment != null) {
            cardDesignFragment.setUserId(userId);
            cardDesignFragment.refresh();
        }
    }

    /**
     * hide design select
     * (CardDesignFragment / CardDesignSelectFragment)
     */
    private void hideFragments() {
        // hide card design
        final CardDesignFragment cardDesignFragment = findCardDesignFragment();
        if (cardDesignFragment != null) {
            // Cleared even when no select fragment is open, so the design fragment always leaves
            // selecting mode.
            cardDesignFragment.setSelecting(false);
        }

        // hide card design select
        final CardDesignSelectFragment selectFragment = findSelectFragment();
        if (selectFragment != null){
            getSupportFragmentManager().beginTransaction().remove(selectFragment).commit();
        }
    }

    @Nullable
    private CardDesignSelectFragment findSelectFragment() {
        final Fragment f = findFragment(CardDesignSelectFragment.class.getSimpleName());
        return (f instanceof CardDesignSelectFragment)? (CardDesignSelectFragment)f : null;
    }

    @Nullable
    private CardDesignFragment findCardDesignFragment() {
        final Fragment f = findFragment(CardDesignFragment.class.getSimpleName());
        return (f instanceof CardDesignFragment)? (CardDesignFragment)f : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores both from these keys when savedInstanceState is not null.
        outState.putBoolean(EXTRA_BACK_TO_CARD, backToCard);
        outState.putString(STATE_PREVIOUS_USER_ID, previousUserId);
    }

    @Override
    protected void onDestroy() {
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().onActivityDestroyed();
        }
        // Runs after SdkManager is told of the destruction and before super.onDestroy.
        startServiceIfChanged();
        super.onDestroy();
    }

    @Nullable
    private Fragment findFragment(String fragmentClassName) {
        return getSupportFragmentManager().findFragmentByTag(fragmentClassName);
    }

    /**
     * start service manually for refresh, when the user has changed.
     */
    private void startServiceIfChanged() {
        if (SdkManager.getInstance() == null) {
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null recorded id with a null current id
        // starts nothing. A recorded id of "A" against a current "B" goes on to the launcher
        // checks.
        if (TextUtils.equals(previousUserId, SdkManager.getInstance().getUserId())) {
            return;
        }
        if (SdkManager.getInstance().getServiceLauncher() == null) {
            return;
        }
        // No service starts when there is no launcher or it creates no intent.
        final Intent intent = SdkManager.getInstance().getServiceLauncher().createIntent(this);
        if (intent == null) {
            return;
        }
        startService(intent);
    }

    /**
     * remove previous fragments
     */
    private void removeAllFragments() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction tran = fm.beginTransaction();
        final List<Fragment> allFragments = fm.getFragments();
        // Null entries in the fragment list are skipped, and all removals are committed in one
        // transaction.
        for (int i = 0; i < allFragments.size(); i++) {
            final Fragment fragment = allFragments.get(i);
            if(fragment != null) {
                tran.remove(fragment);
            }
        }
        tran.commit();
    }

    private void onLeaveCardDesign() {
        notifyCardDesignFragment();
        if (backToCard) {
            // Calls SdkManager's instance directly, so one is expected to exist whenever
            // backToCard is true.
            SdkManager.getInstance().returnToCard();
        }
    }

    /**
     * notify CardDesignFragment
     */
    private void notifyCardDesignFragment() {
        // Does nothing when no CardDesignFragment is registered under its class name.
        final Fragment f = getSupportFragmentManager().findFragmentByTag(CardDesignFragment.class.getSimpleName());
        if (!(f instanceof CardDesignFragment)) {
            return;
        }
        ((CardDesignFragment) f).notifyLeave();
    }
}
