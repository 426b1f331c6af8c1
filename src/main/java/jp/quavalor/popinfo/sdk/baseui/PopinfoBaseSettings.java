/*
 * Settings screen for push and location consent. Two switches, found by resource name, start from
 * the stored preferences. Each change goes to onPreferenceChanged, which stores it, starts
 * location tracking when location is turned on, and sends the device state on a background thread.
 * Because the layout and views are looked up by name at runtime, the layout must define those
 * names.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.ResourceUtils;
import jp.quavalor.popinfo.sdk.location.LocationTracker;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * The push and location settings (layout popinfo_settings). Each toggle is stored, sent to the
 * Popinfo server and reported through onPreferenceChanged with the key "push_enabled" or
 * "location_enabled".
 */
public class PopinfoBaseSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceId(this, "popinfo_settings", "layout"));
		bindSwitch("popinfo_switch_push", "push_enabled", PopinfoPrefs.isPushEnabled(this));
		bindSwitch("popinfo_switch_location", "location_enabled", PopinfoPrefs.isLocationEnabled(this));
		findViewById(ResourceUtils.getResourceId(this, "popinfo_imgbtn_back", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindSwitch(String viewName, final String key, boolean checked) {
		CompoundButton button = (CompoundButton) findViewById(ResourceUtils.getResourceId(this, viewName, "id"));
		// The switch is set before its listener is attached, so the initial state does not trigger
		// onPreferenceChanged.
		button.setChecked(checked);
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onPreferenceChanged(key, isChecked);
			}
		});
	}

	/**
	 * An override that skips super stops the value being stored and sent to the server.
	 */
	protected void onPreferenceChanged(String key, boolean newValue) {
		if (key.equals("push_enabled")) {
			PopinfoPrefs.setPushAgreed(this, newValue);
		} else if (key.equals("location_enabled")) {
			PopinfoPrefs.setLocationAgreed(this, newValue);
			// Turning location off stores the choice but does not stop the tracker here.
			if (newValue) {
				LocationTracker.start(this);
			}
		}
		// Runs for every key, unknown ones included, and keeps updateDevice off the main thread.
		SdkManagerHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				SdkManagerHelper.updateDevice(PopinfoBaseSettings.this);
			}
		});
	}
}
