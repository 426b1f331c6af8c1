/*
 * Popinfo settings screen with a back button that returns to the main activity. On every
 * preference change it first lets the base class handle the change. It then copies the push and
 * location flags into AppPrefs and sends a user update through UserSync. If that update answers
 * with any status other than OK, a failure flag is saved.
 */
package jp.co.norvania.app.popinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.co.norvania.app.R;
import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.web.UserSync;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseSettings;

public class NorvaniaSettings extends PopinfoBaseSettings {

    private void setupBackButton() {
        // The layout must contain popinfo_imgbtn_back; otherwise imgBack is null and
        // setOnClickListener throws.
        ImageButton imgBack = (ImageButton) findViewById(R.id.popinfo_imgbtn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopinfoUiUtils.goToMainActivity(NorvaniaSettings.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the button lookup needs the base class's view
        // hierarchy in place.
        setupBackButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPreferenceChanged(final String key, boolean newValue) {
        super.onPreferenceChanged(key, newValue);
        if (key.equals("push_enabled")) {
            AppPrefs.setPushEnabled(this, newValue);
        }
        if (key.equals("location_enabled")) {
            AppPrefs.setLocationEnabled(this, newValue);
        }
        // The update is sent for every key, including keys other than the two copied above.
        new UserSync(this, new ResponseCallback() {
            @Override
            public void onResponse(Object result, Object error, String statusCode) {
                // Only failure is recorded here; an OK response does not set the flag back to
                // true. statusCode must be non-null, or equals throws.
                if (!statusCode.equals("OK"))
                    AppPrefs.setOcpfUpdateSuccess(NorvaniaSettings.this, false);
            }
        }).sendUserUpdate();
    }
}
