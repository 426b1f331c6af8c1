/*
 * Configures and launches a runtime permission request and decides which dialogs the user sees
 * around it. RequestBuilder collects the activity, permissions and dialog settings, and build()
 * copies them into a PermissionRequest. After setCallback and setListener, start() hands
 * everything to PermissionHelper.requestPermissions. Callback and Listener are inner classes that
 * read a request's settings: Callback may show a rationale dialog before the request, and Listener
 * sorts the results and may show a dialog leading to app settings for permissions marked
 * never-ask-again.
 */
package jp.co.norvania.app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * パーミッション許可を得るためのリクエストクラス
 * */
@SuppressWarnings("WeakerAccess")
public final class PermissionRequest {
	private PermissionRequest.Listener listener;
	private PermissionRequest.Callback callback;
	private Activity activity;

	@Nullable
	private String[] permissions; //必要な許可をまとめて配列に

	private boolean showRationale;
	private String rationaleMessage;
	private String rationaleButton;

	private boolean showDenied;
	private String deniedMessage;
	private String deniedButton;
	private boolean openSettings;
	private int settingsRequestCode;


	/**
	 * * イニシャライザ */
	private PermissionRequest(RequestBuilder requestBuilder) {
		// Callback and listener do not come from the builder; they stay null until setCallback and
		// setListener are called.
		this.activity = requestBuilder.activity;
		this.permissions = requestBuilder.permissions;
		this.showRationale = requestBuilder.showRationale;
		this.rationaleMessage = requestBuilder.rationaleMessage;
		this.rationaleButton = requestBuilder.rationaleButton;
		this.showDenied = requestBuilder.showDenied;
		this.deniedMessage = requestBuilder.deniedMessage;
		this.deniedButton = requestBuilder.deniedButton;
		this.openSettings = requestBuilder.openSettings;
		this.settingsRequestCode = requestBuilder.settingsRequestCode;
	}

	/**
	 * *リクエストを開始する
	 * */
	public void start() {
		// Passes the callback and listener held at this moment, so both setters have to be called
		// before start.
		PermissionHelper.requestPermissions(this.activity, this.callback, this.listener, this.permissions);
	}

	// リクエスト実行後のコールバックセッター
	public void setCallback(PermissionRequest.Callback callback) {
		// Callback is a non-static inner class, so it reads the settings of the request that
		// created it (request.new Callback(){...}), which need not be this one.
		this.callback = callback;
	}

	// 取得結果別のリスナーセッター
	public void setListener(PermissionRequest.Listener listener) {
		// Like Callback, a Listener reads the dialog settings of the request that created it.
		this.listener = listener;
	}

	//=========================================================================================================
	// リクエスト実行後のコールバック
	//=========================================================================================================
	public abstract class Callback {
		/**
		 * 必要な許可がすべて取得済みで、許可取得のプロセスが必要ない場合のメソッド
		 */
		protected abstract void onSuccess();

		/**
		 * 現時点での権限状態から、許可を求める前に理由を説明すべきか判断するメソッド
		 *
		 * @param fragment リクエストを行うFragment
		 * @param rationales 許可が取れていない権限の一覧
		 * @return trueを返すとそのままリクエストを続行し、
		 * falseを返すとリクエストを一時停止します。
		 */
		protected boolean onPermissionRationale(final PermissionFragment fragment, final List<PermissionRationale> rationales) {
			PermissionLog.debug("RuntimePermissionRequest.Callback: onPermissionRationale()");
			// Only permissions flagged by shouldShowRationale are named in the dialog, but
			// pressing OK passes the full rationales list on, so the others are requested as well.
			boolean showRationale = false;
			List<String> strings = new ArrayList<>();
			for (PermissionRationale rationale : rationales) {
				if (rationale.shouldShowRationale()) {
					// もう一度許可を求めるべきもの
					strings.add(rationale.getPermission());
					showRationale = true;
				}
			}

			// The dialog appears only when at least one permission needs a rationale, the request
			// enables it, the message is non-empty, and the fragment is attached to an activity;
			// otherwise true lets checkPermissions request at once.
			if (showRationale && PermissionRequest.this.showRationale &&
					!TextUtils.isEmpty(PermissionRequest.this.rationaleMessage) &&
					!fragment.isDetached() && fragment.getActivity()!=null) {

				// Example: the list "[a, b]" becomes "[a]\n[b]", one bracketed name per line.
				String permissions = strings.toString().replace(", ", "]\n[");
				// rationaleMessage is used as a String.format pattern whose %s receives the list,
				// so a literal percent sign in it must be written as %%.
				String message = String.format(PermissionRequest.this.rationaleMessage,permissions);

				new DialogHelper
						.DialogBuilder(fragment.getActivity())
						.setMessage(PermissionHelper.translatePermissionNames(message))
						.setPositiveText(PermissionRequest.this.rationaleButton)
						.setPositiveListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PermissionHelper.requestAll(fragment, rationales);
							}})
						.create().show();
				//ダイアログのOK押下後にリクエストを行う
				return false;
			} else {
				return true;
			}
		}

		/**
		 * リクエストを実行できなかった場合に呼ばれるメソッド
		 */
		protected void onFailure() {
			// Only logs by default; subclasses override it to react when the request could not
			// run, such as with a destroyed activity or a mismatched request code.
			PermissionLog.debug("RuntimePermissionRequest.Callback: onFailure()");
		}
	}


	// ====== Listener ===================================================================================================

	/**
	 * すべての権限に関して、許可情報が取得し終わったら呼ばれるメソッド。
	 * 具体的には onRequestPermissionsResult() が呼ばれると
	 * 必ず呼ばれることが保証されています。
	 */
	public abstract class Listener {
		/**
		 * Each of these receives a non-empty array, because onResult skips any list that is empty.
		 */
		protected abstract void onGranted(String[] permissions);

		protected abstract void onDenied(String[] permissions);

		protected abstract void onNeverAskAgain(String[] permissions);


		/**
		 * Each permission goes to exactly one list. Callbacks run in the order granted,
		 * denied, then never-ask-again. An empty map calls none of them.
		 */
		protected void onResult(final ArrayMap<String,PermissionState> result) {
			PermissionLog.debug("RuntimePermissionRequest.Listener: onRequestPermissionsResult()");
			List<String> goodList = new ArrayList<>();
			List<String> deniedList = new ArrayList<>();
			List<String> neverAskAgainList = new ArrayList<>();

			// isGranted is checked first, so the neverAskAgain flag matters only for permissions
			// that were not granted; each list follows the map's iteration order.
			for (Map.Entry<String, PermissionState> e : result.entrySet()) {
				String permission = e.getKey();
				boolean isGranted = e.getValue().isGranted();
				boolean neverAskAgain = e.getValue().isNeverAskAgain();
				if(isGranted){
					goodList.add(permission);
				}
				else if(neverAskAgain){
					// 許可されておらず、今後は尋ねられない場合
					neverAskAgainList.add(permission);
				} else {
					// まだ許可されていない場合
					deniedList.add(permission);
				}
			}

			if(goodList.size()>0) {
				onGranted(goodList.toArray(new String[goodList.size()]));
			}
			if(deniedList.size()>0) {
				onDenied(deniedList.toArray(new String[deniedList.size()]));
			}

			if(neverAskAgainList.size()>0) {
				// 許可されておらず、今後は尋ねられない場合
				if (showDenied && !TextUtils.isEmpty(deniedMessage) && activity!=null && !activity.isDestroyed()){
					String permissions = neverAskAgainList.toString().replace(", ", "]\n[");
					String message = String.format(deniedMessage,permissions);

					new DialogHelper
							.DialogBuilder(activity)
							.setMessage(PermissionHelper.translatePermissionNames(message))
							.setPositiveText(deniedButton)
							.setPositiveListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (openSettings) {
										PermissionHelper.openAppSettings(activity, settingsRequestCode);
									} else {
										onNeverAskAgain(neverAskAgainList.toArray(new String[neverAskAgainList.size()]));
									}
								}})
							.create().show();

				} else {
					onNeverAskAgain(neverAskAgainList.toArray(new String[neverAskAgainList.size()]));
				}
			}
		}
	}


	//=========================================================================================================
	// 権限リクエストのview設定ビルドメソッド群
	//=========================================================================================================
	public static class RequestBuilder {
		@NonNull
		private Activity activity;
		@Nullable
		private String[] permissions;

		private boolean showRationale;
		private String rationaleMessage;
		private String rationaleButton;

		private boolean showDenied;
		private String deniedMessage;
		private String deniedButton;
		private boolean openSettings;

		private int settingsRequestCode;

		/**
		 * Defaults: both dialogs on with OK buttons and %s message patterns, settings opening on,
		 * and 99 as the settings request code; permissions stay null until setPermissions.
		 */
		public RequestBuilder(@NonNull final Activity activity) {
			this.showRationale = true;
			this.rationaleMessage = "この機能を使用するために、下記権限の許諾が必要になります。\n\n%s";
			this.rationaleButton = "OK";

			this.showDenied = true;
			this.deniedMessage = "端末のアプリ設定より下記権限をONにしてください。\n\n%s";
			this.deniedButton = "OK";

			this.openSettings = true;

			this.settingsRequestCode = 99;
			this.activity = activity;
		}

		public RequestBuilder setOpenSettings(boolean bool) {
			this.openSettings = bool;
			return this;
		}

		/**
		 * Varargs, so calling it with no arguments stores an empty array, which
		 * PermissionFragment's check reports through onFailure.
		 */
		public RequestBuilder setPermissions(@NonNull final String... permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * Copies the settings, so builder calls made afterwards do not change the built request.
		 */
		public PermissionRequest build() {
			return new PermissionRequest(this);
		}
	}
}
