/*
 * Runs a first-run consent sequence for an activity. It can show an agreement prompt and a push
 * prompt, then makes a runtime location permission request and, when needed, a background location
 * step. It ends in AgreementHelper.complete and SdkManagerHelper.onInitComplete. attachToActivity
 * adds this headless fragment under the tag "DialogV23Fragment"; its onCreate starts the sequence
 * unless a permission prompt was already pending, and it receives the permission results. Each
 * dialog step is a new OptInDialogFragment shown under OPTIN_TAG, and its buttons call optInNext,
 * which removes the current dialog and shows the next code. The static hostActivity and
 * requestShowing are shared by all instances, so onAttach must set hostActivity before any step
 * runs.
 */
package jp.quavalor.popinfo.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.location.LocationTracker;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * ポップインフォの初期化処理を行うフラグメント
 */
public final class OptInFragment extends Fragment {
	/**
	 * Step codes: 0 is the agreement dialog, 1 the push dialog, 2 the fine location permission
	 * request (no dialog of its own) and 3 the background location dialog; resolveNextRequestCode
	 * uses OPTIN_AGREE - 1, that is -1, to mean no step is left.
	 */
	private static final int OPTIN_AGREE = 0;
	private static final int OPTIN_PUSH = 1;
	private static final int OPTIN_LOCATION = 2;
	private static final int OPTIN_LOCATION_BG = 3;
	/**
	 * showOptInDialogIfNeeded checks for a fragment under this tag so a second dialog is not
	 * stacked on one that already exists, for example one restored after recreation.
	 */
	private static final String OPTIN_TAG = "popinfo_optin_dialog";
	private static final String KEY_REQUEST_SHOWING = "request_showing";

	/**
	 * True while a system permission prompt started here is pending; onSaveInstanceState stores it
	 * and onCreate reads it back, so a recreated fragment does not start the sequence again
	 * underneath the prompt.
	 */
	private static boolean requestShowing;
	/**
	 * Static and overwritten by each onAttach, so every step, including ones run from a new
	 * OptInDialogFragment instance, works on the most recently attached activity.
	 */
	private static Activity hostActivity;

	/**
	 * 利用許諾確認ダイアログ
	 */
	public static class OptInDialogFragment extends DialogFragment {

		/**
		 * The step code travels in the arguments because onCreateDialog reads it from there,
		 * including when the framework recreates the dialog fragment from its saved arguments.
		 */
		private Bundle createArguments(int requestCode) {
			Bundle args = new Bundle();
			args.putInt("request_code", requestCode);
			return args;
		}

		/**
		 * Returns OPTIN_PUSH while needsPushAgreement is true, otherwise OPTIN_LOCATION while
		 * needsLocationAgreement is true, otherwise -1.
		 */
		private int resolveNextRequestCode() {
			if (needsPushAgreement()) {
				return OPTIN_PUSH;
			}
			if (needsLocationAgreement()) {
				return OPTIN_LOCATION;
			}
			return OPTIN_AGREE - 1;
		}

		private boolean isAgreementRequired() {
			// PopinfoConfig.isSkipInitAgreement defaults to true, so the agreement dialog appears
			// only when POPINFO_SKIP_INIT_AGREEMENT is set to false and at least one location
			// source is enabled.
			return !PopinfoConfig.isSkipInitAgreement(hostActivity) && PopinfoConfig.usesAnyLocation(hostActivity);
		}

		private boolean needsPushAgreement() {
			return PopinfoPrefs.needsPushAgreement(hostActivity);
		}

		private boolean needsLocationAgreement() {
			return PopinfoPrefs.needsLocationAgreement(hostActivity);
		}

		private Dialog createPushDialog() {
			// Example: with the "popinfo_popup_enabled" pref true and usesPopup true, the message
			// is "popinfo_init_push_message"; if usesPopup is false, the no-popup text is used
			// whatever the pref says.
			String messageName = PopinfoPrefs.getBoolean(hostActivity, "popinfo_popup_enabled") ?
					"popinfo_init_push_message"
					: "popinfo_init_push_message_no_popup";
			if (!PopinfoConfig.usesPopup(hostActivity)) {
				messageName = "popinfo_init_push_message_no_popup";
			}
			final OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons share this listener: the push choice depends on which button
					// was pressed, "popinfo_agreement_push" records that the question was
					// answered, and the sequence moves on.
					PopinfoPrefs.setPushAgreed(hostActivity, which == DialogInterface.BUTTON_POSITIVE);
					PopinfoPrefs.putBoolean(hostActivity, "popinfo_agreement_push", true);
					optInNext(resolveNextRequestCode());
				}
			};

			return new AlertDialog.Builder(hostActivity)
					.setTitle(ResourceUtils.getResourceId(hostActivity, "popinfo_init_push_title", "string"))
					.setMessage(ResourceUtils.getFormattedString(hostActivity, messageName, new Object[]{ResourceUtils.getAppName(hostActivity)}))
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(ResourceUtils.getString(hostActivity, "popinfo_init_dont_allow"), listener)
					.create();
		}

		private void requestLocation() {
			requestLocationPermission();
		}

		public void showOptInDialogIfNeeded() {
			final FragmentManager fm = hostActivity.getFragmentManager();
			if (fm.findFragmentByTag(OPTIN_TAG) != null) {
				return;
			}

			// Resolved even when the agreement dialog is shown instead, because that dialog's OK
			// resolves the next step again itself.
			final int next = resolveNextRequestCode();

			showOptInDialog(isAgreementRequired() ? OPTIN_AGREE : next );
		}

		public void showOptInDialog(int requestCode) {
			PLog.i("[OPTIN] showOptInDialog(): requestCode=" + requestCode);

			// The -1 case finishes without writing any location prefs and without starting
			// LocationTracker, unlike finishOptIn.
			if (requestCode == OPTIN_AGREE - 1) {
				AgreementHelper.complete(hostActivity);
				SdkManagerHelper.onInitComplete(hostActivity);
			} else if (requestCode == OPTIN_LOCATION) {
				// Step 2 is a system permission request, so this OptInDialogFragment instance is
				// never shown; the result arrives in onRequestPermissionsResult.
				requestLocation();

			} else {
				setArguments(createArguments(requestCode));
				// getBooleanMeta returns false for a missing key, so the dialog is not cancelable
				// unless POPINFO_OPTIN_CANCELABLE is set to true.
				setCancelable(PopinfoConfig.getBooleanMeta(hostActivity, "POPINFO_OPTIN_CANCELABLE"));
				show(hostActivity.getFragmentManager(), OPTIN_TAG);
			}
		}

		protected Dialog createAgreementDialog() {
			// AgreementHelper.prepare runs before the dialog is built; its OK only advances the
			// sequence and records nothing itself.
			AgreementHelper.prepare(hostActivity);
			final int id = PopinfoConfig.getBooleanMeta(hostActivity, "POPINFO_USES_ANALYTICS") ?
					ResourceUtils.getResourceId(hostActivity, "popinfo_init_agreement_message_analytics", "string")
					: ResourceUtils.getResourceId(hostActivity, "popinfo_init_agreement_message", "string");
			return new AlertDialog.Builder(hostActivity)
					.setTitle(ResourceUtils.getResourceId(hostActivity, "popinfo_information", "string"))
					.setMessage(id)
					.setPositiveButton(android.R.string.ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							optInNext(resolveNextRequestCode());
						}
					})
					.create();
		}

		protected Dialog createBackgroundLocationDialog() {
			int id = ResourceUtils.getResourceId(hostActivity, "popinfo_background_location_dialog", "layout");
			LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(id, null);

			// The positive view dismisses the dialog first and then starts the background
			// permission request with code 2.
			view.findViewById(ResourceUtils.getResourceId(hostActivity, "popinfo_background_location_positive", "id")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					requestBackgroundLocationPermission();
				}
			});

			int negativeId = ResourceUtils.getResourceId(hostActivity, "popinfo_background_location_negative", "id");
			// The negative view is wired only when its id resolves to a non-zero value. Declining
			// here still finishes with location agreed true, because this dialog is reached only
			// after fine location was granted.
			if (negativeId != 0) {
				view.findViewById(negativeId).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog().dismiss();
						finishOptIn(true);
					}
				});
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
			builder.setView(view);
			return builder.create();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			PLog.i("[OPTIN] onAttach():DialogFragment");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			PLog.i("[OPTIN] onCreateDialog():DialogFragment");

			Dialog dialog = null;
			final Bundle args = getArguments();
			final int requestCode = args.getInt("request_code");
			// Codes 2 and -1 never reach here because showOptInDialog handles them without showing
			// the fragment; any other unmatched code leaves the dialog null.
			switch (requestCode) {
				case OPTIN_AGREE:
					dialog = createAgreementDialog();
					break;
				case OPTIN_PUSH:
					dialog = createPushDialog();
					break;
				case OPTIN_LOCATION_BG:
					dialog = createBackgroundLocationDialog();
					break;
			}
			return dialog;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			PLog.i("[OPTIN] onDetach():DialogFragment");
		}
	}

	/**
	 * Does nothing when no activity has attached yet; otherwise it removes the fragment under the
	 * tag, if there is one, in its own transaction.
	 */
	private static void removeFragmentByTag(String tag) {
		FragmentManager fm;
		if (hostActivity != null) {
			fm = hostActivity.getFragmentManager();
		} else {
			return;	//	防御
		}

		final Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commit();
		}
	}

	private static void optInNext(int requestCode) {
		PLog.i("[OPTIN] optInNext: " + requestCode);

		// The old dialog is removed before the next one is shown under the same tag, so only one
		// OptInDialogFragment stays registered under OPTIN_TAG.
		removeFragmentByTag(OPTIN_TAG);

		new OptInDialogFragment().showOptInDialog(requestCode);
	}

	private void setActivity(Activity activity) {
		hostActivity = activity;
	}

	private static void detachFragmentByTag(String tag) {
		FragmentManager fm;
		if (hostActivity != null) {
			fm = hostActivity.getFragmentManager();
		} else {
			return;	//	防御
		}

		final Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			fm.beginTransaction().detach(fragment).commit();
		}
	}

	private void setRequestShowing(boolean requestShowing) {
		OptInFragment.requestShowing = requestShowing;
	}

	/**
	 * Saves the location answer, marks the location question as answered, stores the analytics
	 * agreement as the POPINFO_USES_ANALYTICS meta-data value, starts LocationTracker only for a
	 * granted result, and then completes initialization.
	 */
	private static void finishOptIn(boolean result) {
		PopinfoPrefs.setLocationAgreed(hostActivity, result);
		PopinfoPrefs.putBoolean(hostActivity, "popinfo_agreement_location", true);
		PopinfoPrefs.putBoolean(hostActivity, "popinfo_agreement_analytics",
				PopinfoConfig.getBooleanMeta(hostActivity, "POPINFO_USES_ANALYTICS"));

		if (result) {
			LocationTracker.start(hostActivity);
		}
		AgreementHelper.complete(hostActivity);
		SdkManagerHelper.onInitComplete(hostActivity);
	}


	private void clearRequestShowing() {
		requestShowing = false;
	}

	private static void requestLocationPermission() {
		PLog.i("[OPTIN] requestPermissionLocation");

		// Set before the prompt appears so that a save during the prompt records it and the
		// recreated fragment does not call startOptIn.
		requestShowing = true;

		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

		//  Android 10, Android 11
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
				|| (Build.VERSION.SDK_INT == Build.VERSION_CODES.R
						&& ResourceUtils.targetSdkVersion(hostActivity) < Build.VERSION_CODES.R)) {
			permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}

		String[] requestPermissions = permissions.toArray(new String[permissions.size()]);
		// The fragment that attachToActivity registered under this tag makes the request, so its
		// onRequestPermissionsResult receives the result with request code 1.
		Fragment fragment = hostActivity.getFragmentManager().findFragmentByTag("DialogV23Fragment");
		fragment.requestPermissions(requestPermissions, 1);
	}

	private static void requestBackgroundLocationPermission() {
		PLog.i("[OPTIN] requestPermissionBackgroundLocation");

		// Set as for fine location, so a recreation while this prompt is up skips startOptIn.
		requestShowing = true;

		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

		String[] requestPermissions = permissions.toArray(new String[permissions.size()]);
		Fragment fragment = hostActivity.getFragmentManager().findFragmentByTag("DialogV23Fragment");
		// Request code 2 tells onRequestPermissionsResult to judge the result by the current
		// background and fine location state.
		fragment.requestPermissions(requestPermissions, 2);
	}

	/**
	 * Both tags are detached and then removed, each in a separate committed transaction.
	 */
	public void removeFragments() {
		PLog.i("[OPTIN] endTransaction()");
		detachFragmentByTag(OPTIN_TAG);
		detachFragmentByTag("DialogV23Fragment");
		removeFragmentByTag(OPTIN_TAG);
		removeFragmentByTag("DialogV23Fragment");
	}

	public void attachToActivity(Activity activity) {
		if (activity != null) {
			FragmentManager fm = activity.getFragmentManager();
			Fragment fragment = fm.findFragmentByTag("DialogV23Fragment");
			// Adds this instance only when no fragment already uses the tag, so repeated calls do
			// not register a second receiver of permission results.
			if (fragment == null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(this, "DialogV23Fragment").commit();
			}
		}
	}

	public void startOptIn() {
		new OptInDialogFragment().showOptInDialogIfNeeded();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		PLog.i("[OPTIN] onAttach(Context context)");

		// Cleared on every attach; onCreate runs later and restores the saved value, so only a
		// fresh attach with no saved state starts the sequence.
		clearRequestShowing();
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			setActivity(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PLog.i("[OPTIN] onCreate()");

		if (savedInstanceState != null) {
			setRequestShowing(savedInstanceState.getBoolean(KEY_REQUEST_SHOWING));
			PLog.d("[OPTIN] restore data: request_showing=" + requestShowing);
		}

		if (!requestShowing) {
			startOptIn();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		PLog.i("[OPTIN] onDetach()");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PLog.i("[OPTIN] onRequestPermissionsResult()");

		boolean result = false;

		// Only a granted code 1 (fine location) enters this branch; a denied or empty result
		// leaves result false.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) {
			/* ACCESS_FINE_LOCATION */
			//  Android 11以上 且つ バックグラウンドロケーションの確認をスキップしない 且つ Target SDK 30以上
			if (ResourceUtils.isAndroidROrHigher() && !PopinfoConfig.isSkipBackgroundLocation(hostActivity)
					&& ResourceUtils.targetSdkVersion(hostActivity) >= Build.VERSION_CODES.R) {
				// Example: on Android 11 or later with target SDK 30 or higher and the skip flag
				// off, the background dialog is shown next. requestShowing is cleared because no
				// system prompt is pending during that dialog.
				optInNext(OPTIN_LOCATION_BG);
				requestShowing = false;
				return;
			}
			result = true;
		}
		// For code 2 the grantResults array is not used; the result is true only when background
		// location is allowed and fine location is still granted.
		if (requestCode == 2) {
			/* ACCESS_BACKGROUND_LOCATION */
			result = ResourceUtils.isBackgroundLocationAllowed(hostActivity)
					&& (hostActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		}
		PLog.d("[OPTIN] location app permission: " + requestCode + "," + result);

		// Every path that does not return early ends here, so a denial or an unexpected request
		// code finishes with location agreed false.
		finishOptIn(result);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PLog.i("[OPTIN] onSaveInstanceState()");

		PLog.d("[OPTIN] save data: request_showing=" + requestShowing);
		outState.putBoolean(KEY_REQUEST_SHOWING, requestShowing);
	}

}
