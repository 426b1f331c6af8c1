/*
 * Routes the action bar's home button (android.R.id.home) to onBackClicked, which by default
 * finishes the screen. Subclasses override onBackClicked to do something else, and all other menu
 * items go to AppCompatActivity as usual.
 */
package com.ixvano.android.dpointsdk.activity;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens with an action bar: its home (back) button goes to onBackClicked.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The action bar's back button was tapped; closes the screen.
     * @return true when handled
     */
    public boolean onBackClicked() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return onBackClicked();
        }
        return super.onOptionsItemSelected(item);
    }
}
