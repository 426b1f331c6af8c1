/*
 * Builds and shows the SDK's AlertDialogs from one integer-coded entry point, showDialog. Codes 0,
 * 1 and 2 form a chain in which each step either shows its dialog, whose buttons call showDialog
 * with the next code, or jumps straight to the next code. The last step records the location
 * answer and calls AgreementHelper.complete and SdkManagerHelper.onInitComplete. The other codes
 * are standalone error dialogs, progress spinners, the token view and the segment prompt. Because
 * skipped steps return the later step's result, the dialog returned for code 0 may belong to step
 * 1 or 2, or be null once initialization completes directly.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;

import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.location.LocationTracker;
import jp.quavalor.popinfo.sdk.manager.SdkManagerHelper;

/**
 * ダイアログ共通クラス
 */
public final class PopinfoDialogs {

	/**
	 * ダイアログを表示
	 *
	 * @param 	activity	アクティビティ
	 * @param	which		ダイアログのID
	 * 				0 初回起動時の利用許諾確認ダイアログ
	 * 				1 プッシュ通知設定確認ダイアログ
	 * 				2 位置情報設定確認ダイアログ
	 * 				3 セグメント設定確認ダイアログ
	 * 				4 受信中の待ち時間ダイアログ
	 * 				5 接続中の待ち時間ダイアログ
	 * 				6 ネットワーク通信エラー（閉じられる）
	 * 				7 ネットワーク通信エラー（アクティビティを終了）
	 * 				8 アプリが未設定のためエラー
	 * 				9 保存中の待ち時間ダイアログ
	 * 				10 保存失敗エラー表示
	 * 				11 アプリ未登録表示
	 * 				12 トークン表示
	 * 				13 WebView関連エラー（アクティビティを終了）
	 * 				14 初期化未完了表示
	 * @return	表示したダイアログ<br/>
	 * 			表示しない場合、または表示に失敗した場合はnull
	 */
	public static AlertDialog showDialog(final Activity activity, int which)
	{
		// A BadTokenException, which is raised when the activity's window can no longer host a
		// dialog, gives null; other exceptions propagate. An unknown code falls through the switch
		// and also gives null.
		try {
			switch (which) {
			case 0:
				return PopinfoDialogs.showInitAgreementDialog(activity);

			case 1:
				return PopinfoDialogs.showPushDialog(activity);

			case 2:
				return PopinfoDialogs.showLocationDialog(activity);

			case 3:
				return PopinfoDialogs.showSegmentDialog(activity);

			case 4:
				// ProgressDialog is a subclass of AlertDialog, so the spinner codes 4, 5 and 9 fit
				// the same return type.
				return ProgressDialog.show(activity, null, ResourceUtils.getString(activity, "popinfo_receiving"));

			case 5:
				return ProgressDialog.show(activity, null, ResourceUtils.getString(activity, "popinfo_message_connecting"));

			case 6:
				return PopinfoDialogs.showNetworkErrorDialog(activity);

			case 7:
				return PopinfoDialogs.showNetworkErrorAndFinish(activity);

			case 8:
				return PopinfoDialogs.showNotFoundDialog(activity);

			case 9:
				return ProgressDialog.show(activity, null, ResourceUtils.getString(activity, "popinfo_saving"));

			case 10:
				return PopinfoDialogs.showSavingFailedDialog(activity);

			case 11:
				return PopinfoDialogs.showNotRegisteredDialog(activity);

			case 12:
				return PopinfoDialogs.showTokenDialog(activity);

			case 13:
				return PopinfoDialogs.showWebViewErrorDialog(activity);

			case 14:
				return PopinfoDialogs.showNotInitializedDialog(activity);
			}
		} catch (final WindowManager.BadTokenException e) {
			// ignore, bad token
		}
		return null;
	}

	/**
	 * 利用許諾ダイアログを表示
	 */
	private static AlertDialog showInitAgreementDialog(final Activity activity)
	{
		// Prepare runs even when the agreement prompt is skipped, so it always happens before the
		// push step.
		AgreementHelper.prepare(activity);

		// Example: with POPINFO_SKIP_INIT_AGREEMENT missing (default true), the agreement text is
		// never shown and the result of step 1 is returned instead.
		if (PopinfoConfig.isSkipInitAgreement(activity)
				|| !PopinfoConfig.usesAnyLocation(activity)) {
			return showDialog(activity, 1);
		}

		final int id = PopinfoConfig.getBooleanMeta(activity, "POPINFO_USES_ANALYTICS") ?
				ResourceUtils.getResourceId(activity, "popinfo_init_agreement_message_analytics", "string")
				: ResourceUtils.getResourceId(activity, "popinfo_init_agreement_message", "string");

		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_information", "string"))
			.setMessage(id)
			.setCancelable(PopinfoConfig.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int w) {
					// Only a positive button exists, so the chain continues only through OK; a
					// cancel, when the dialog is cancelable, ends the chain without completing
					// init.
					showDialog(activity, 1);
				}
			})
			.show();
	}

	/**
	 * プッシュ通知利用確認ダイアログを表示
	 */
	private static AlertDialog showPushDialog(final Activity activity)
	{
		// The push prompt appears only while needsPushAgreement is true. Otherwise the chain
		// goes straight to the location step.
		if (!PopinfoPrefs.needsPushAgreement(activity)) {
			return showDialog(activity, 2);
		}

		// The popup message is chosen from the "popinfo_popup_enabled" pref, but usesPopup
		// returning false always forces the no-popup text.
		String name = PopinfoPrefs.getBoolean(activity, "popinfo_popup_enabled") ?
				"popinfo_init_push_message"
				: "popinfo_init_push_message_no_popup";
		if (!PopinfoConfig.usesPopup(activity)) {
			name = "popinfo_init_push_message_no_popup";
		}
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons record the choice and mark push as answered before the location
				// step is shown.
				PopinfoPrefs.setPushAgreed(activity, which == DialogInterface.BUTTON_POSITIVE);
				PopinfoPrefs.putBoolean(activity, "popinfo_agreement_push", true);
				PopinfoDialogs.showDialog(activity, 2);
			}
		};
		return new AlertDialog.Builder(activity)
				.setTitle(ResourceUtils.getResourceId(activity, "popinfo_init_push_title", "string"))
				.setMessage(ResourceUtils.getFormattedString(activity, name, new Object[]{ResourceUtils.getAppName(activity)}))
				.setCancelable(PopinfoConfig.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(ResourceUtils.getString(activity, "popinfo_init_dont_allow"), listener)
				.show();
	}

	/**
	 * 位置情報利用確認ダイアログを表示
	 */
	private static AlertDialog showLocationDialog(final Activity activity)
	{
		// This is the same gate as the push step: no dialog unless needsLocationAgreement is
		// true. Agreement and init are completed here directly, so code 2 returns null on this
		// path.
		if (!PopinfoPrefs.needsLocationAgreement(activity)) {
			AgreementHelper.complete(activity);
			SdkManagerHelper.onInitComplete(activity);
			return null;
		}

		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing by cancel calls neither button, so nothing is recorded and init is
				// not completed on that path.
				PopinfoPrefs.setLocationAgreed(activity, which == DialogInterface.BUTTON_POSITIVE);
				PopinfoPrefs.putBoolean(activity, "popinfo_agreement_location", true);
				PopinfoPrefs.putBoolean(activity, "popinfo_agreement_analytics",
						PopinfoConfig.getBooleanMeta(activity, "POPINFO_USES_ANALYTICS"));

				// Agreement is completed before LocationTracker starts, and onInitComplete comes
				// last whichever button was pressed.
				AgreementHelper.complete(activity);

				if (which == DialogInterface.BUTTON_POSITIVE) {
					LocationTracker.start(activity);
				}
				SdkManagerHelper.onInitComplete(activity);
			}
		};

		return new AlertDialog.Builder(activity)
				.setTitle(ResourceUtils.getResourceId(activity, "popinfo_init_location_title", "string"))
				.setMessage(ResourceUtils.getFormattedString(activity, "popinfo_init_location_message", new Object[]{ResourceUtils.getAppName(activity)}))
				.setCancelable(PopinfoConfig.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(ResourceUtils.getString(activity, "popinfo_init_dont_allow"), listener)
				.show();
	}

	/**
	 * セグメント設定確認ダイアログを表示
	 */
	private static AlertDialog showSegmentDialog(final Activity activity)
	{
		// The flag is written before the dialog is built, so it is set even if the user skips or
		// showing the dialog fails.
		PopinfoPrefs.putBoolean(activity, "popinfo_segment_initialized", true);

		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_init_segment_title", "string"))
			.setMessage(ResourceUtils.getFormattedString(activity,
					"popinfo_init_segment_message", new Object[]{ResourceUtils.getAppName(activity)}))
			.setCancelable(PopinfoConfig.getBooleanMeta(activity, "POPINFO_OPTIN_CANCELABLE"))
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PopinfoUiUtils.showSegmentSettings(activity);
				}
			})
			.setNegativeButton(ResourceUtils.getResourceId(activity, "popinfo_init_skip", "string"), null)
			.show();
	}

	/**
	 * ネットワークエラーダイアログを表示
	 */
	private static AlertDialog showNetworkErrorDialog(final Activity activity)
	{
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_error", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_message_error_network", "string"))
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * ネットワークエラーダイアログを表示してアクティビティを閉じる
	 */
	private static AlertDialog showNetworkErrorAndFinish(final Activity activity)
	{
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_error", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_message_error_network", "string"))
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.show();
	}

	/**
	 * アプリが未登録であることを伝えるダイアログを表示
	 *
	 * @param activity	アクティビティ
	 */
	private static AlertDialog showNotFoundDialog(final Activity activity)
	{
		// Same shape as the finishing network error, with the not-found message; OK closes the
		// activity.
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_error", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_message_not_found", "string"))
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.show();
	}

	/**
	 * 保存失敗エラーダイアログを表示
	 *
	 * @param activity	アクティビティ
	 */
	private static AlertDialog showSavingFailedDialog(final Activity activity)
	{
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_error", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_saving_failed", "string"))
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * アプリ未登録ダイアログを表示
	 *
	 * @param activity	アクティビティ
	 */
	private static AlertDialog showNotRegisteredDialog(final Activity activity)
	{
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_information", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_not_registered", "string"))
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * トークン確認ダイアログを表示
	 *
	 * @param activity	アクティビティ
	 */
	private static AlertDialog showTokenDialog(final Activity activity)
	{
		final EditText editText = new EditText(activity);
		// Shown in an EditText; the hint appears when the token text is empty.
		editText.setText(PopinfoPrefs.getToken(activity));
		editText.setHint(ResourceUtils.getResourceId(activity, "popinfo_about_no_token", "string"));

		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_about_token_title", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_about_token_message", "string"))
			.setPositiveButton(android.R.string.ok, null)
			.create();
		// The view is attached after create and before show, with 8 pixels of spacing on the left
		// and right and none above or below.
		dialog.setView(editText, 8, 0, 8, 0);
		dialog.show();
		return dialog;
	}

	/**
	 * WebViewエラーダイアログを表示してアクティビティを閉じる
	 */
	private static AlertDialog showWebViewErrorDialog(final Activity activity)
	{
		// Not cancelable; OK finishes the activity.
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_error", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_webview_error", "string"))
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.show();
	}

	/**
	 * 初期化未完了ダイアログを表示
	 *
	 * @param activity	アクティビティ
	 */
	private static AlertDialog showNotInitializedDialog(final Activity activity)
	{
		return new AlertDialog.Builder(activity)
			.setTitle(ResourceUtils.getResourceId(activity, "popinfo_information", "string"))
			.setMessage(ResourceUtils.getResourceId(activity, "popinfo_not_initialized", "string"))
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
