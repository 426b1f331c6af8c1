/*
 * Runs one runtime permission request from inside a headless fragment. startRequest stores the
 * permissions, callback and listener and adds the fragment under a fixed tag. The platform then
 * calls onAttach, which saves the context, and onCreate, which runs checkPermissions. Permissions
 * not yet granted go to the callback's onPermissionRationale, which either lets the request
 * proceed through requestPermissionList or pauses it. The platform answers in
 * onRequestPermissionsResult, which builds a PermissionState per permission and passes the map to
 * the listener.
 */
package jp.co.norvania.app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 実際に権限リクエストを行う処理
 */
@SuppressWarnings("WeakerAccess")
public final class PermissionFragment extends Fragment {
	/**
	 * アクセス権限のコンテキスト
	 */
	private Context context;

	/**
	 * リクエスト実行後のコールバック
	 */
	private PermissionRequest.Callback callback;

	/**
	 * 必要な権限リスト
	 */
	@Nullable
	private String[] permissions;

	/**
	 * リクエスト結果のlisener
	 */
	private PermissionRequest.Listener listener;


	/**
	 * Runs from onCreate, so startRequest must have set permissions and callback before the
	 * fragment is added. A null or empty list reports onFailure. If everything is granted,
	 * onSuccess is called and nothing is requested.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermissions() {
		if ((permissions == null) || (permissions.length <= 0)) {
			PermissionLog.error("RuntimePermissionFragment: Do not need Runtime Permission Request. Length-invalid.");
			callback.onFailure();
			return;
		}

		// Each entry pairs a permission that is not granted with its
		// shouldShowRequestPermissionRationale value; granted ones are left out and so are never
		// requested. Example: with CAMERA granted and LOCATION not, the list holds only LOCATION.
		final List<PermissionRationale> rationales = new ArrayList<>();
		for (String permission : this.permissions) {
			if(PermissionHelper.isPermissionGranted(this.context, permission)) {
				//現在の許可状況がGRANTEDの場合
			} else {
				//許可が取れていない場合
				PermissionLog.debug("RuntimePermissionFragment: Need Request Permission And isRationale: " + permission + " - " + shouldShowRequestPermissionRationale(permission));
				rationales.add(new PermissionRationale(permission, shouldShowRequestPermissionRationale(permission)));
			}
		}

		//許可を求める必要のある権限がない場合
		if (rationales.size() <= 0) {
			PermissionLog.debug("RuntimePermissionFragment: Do not need Runtime Permission Request. All GRANTED.");
			this.callback.onSuccess();
			return;
		}
		// A false return leaves the request waiting; the callback must then resume it itself, as
		// PermissionRequest's default does by calling PermissionHelper.requestAll from its
		// dialog's OK button.
		if(!this.callback.onPermissionRationale(PermissionFragment.this, rationales)) {
			//リクエストを一時停止する
			PermissionLog.debug("RuntimePermissionFragment: Runtime Permission Request pause.");
			return;
		}
		//処理を続ける
		requestPermissionList(rationales);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissionsNow(@NonNull final String[] permissions) {
		// An empty array is only logged; neither the callback nor the listener is called, so the
		// caller gets no answer.
		if(permissions.length<=0) {
			PermissionLog.error("RuntimePermissionFragment: Runtime Permission Request failed.");
			return;
		}

		// The code from PermissionHelper.getRequestCode() is the same one
		// onRequestPermissionsResult compares against, so both calls must yield the same value.
		PermissionLog.debug("RuntimePermissionFragment: Runtime Permission Request start.");
		//Permission実行
		this.requestPermissions(permissions, PermissionHelper.getRequestCode());
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	void startRequest(Activity activity,
								PermissionRequest.Callback callback,
								PermissionRequest.Listener listener,
								@NonNull String... permission){
		PermissionLog.debug("RuntimePermissionFragment: start");

		// A null or destroyed activity is reported through onFailure, and no fragment is added.
		if(activity==null || activity.isDestroyed()) {
			PermissionLog.error("RuntimePermissionFragment: Activity is Destoryed");
			callback.onFailure();
			return;
		}

		FragmentManager fragmentManager = activity.getFragmentManager();
		if(fragmentManager==null){
			PermissionLog.error("RuntimePermissionFragment: FragmentManager is null" );
			callback.onFailure();
			return;
		}

		//Fragmentをactivityにaddします。
		if (fragmentManager.findFragmentByTag("RuntimePermissionFragment") != null) {
			// A fragment left under the same tag is removed first, so only one request fragment
			// stays attached. The removal and the add below are separate commits that the manager
			// runs later, in commit order.
			PermissionLog.debug("RuntimePermissionFragment: Recycle RuntimePermissionFragment");
			fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("RuntimePermissionFragment")).commit();
		}
		//権限をFragmentのMemberにセットし、Fragmentを生成します。
		this.permissions = permission;
		this.callback = callback;
		this.listener = listener;
		// The fields are set before the add because commit() runs asynchronously, and onCreate,
		// which reads them, runs only once the transaction executes.
		fragmentManager.beginTransaction().add(this, "RuntimePermissionFragment").commit();
	}

	void requestPermissionList(List<PermissionRationale> rationales) {
		// Converts the rationale pairs into permission names through
		// PermissionHelper.toStringArray and requests them.
		String[] permissions = PermissionHelper.toStringArray(rationales);
		this.requestPermissionsNow(permissions);
	}

	//=========================================================================================================
	// Fragmentのライフサイクルメソッド
	//=========================================================================================================
	@Override
	public void onAttach(@NonNull final Context context) {
		super.onAttach(context);
		PermissionLog.debug("RuntimePermissionFragment: onAttach()");
		// Stored here because onAttach runs before onCreate, and both checkPermissions and
		// onRequestPermissionsResult read it.
		this.context = context;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PermissionLog.debug("RuntimePermissionFragment: onCreate()");

		// Retaining the instance keeps the stored callback, listener and permissions across
		// configuration changes, so the result can still be delivered.
		this.setRetainInstance(true);

		//Fragmentが生成されると、直ちに権限チェックが走ります。
		//システムが再生成した場合はstartRequestを経ておらずコールバックがないため、外します。
		if (this.callback == null) {
			// The return stops checkPermissions, which would otherwise call through the null
			// callback.
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		this.checkPermissions();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		PermissionLog.debug("RuntimePermissionFragment: onDetach()");
	}

	//=========================================================================================================
	// callback結果の取得
	// 権限許可が終わると自動的に呼び出されるメソッド
	//=========================================================================================================
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(
			final int requestCode,
			@NonNull final String[] permissions,
			@NonNull final int[] grantResults) {
		PermissionLog.debug("onRequestPermissionsResult()");
		final ArrayMap<String,PermissionState> result = new ArrayMap<>();
		// A request code other than PermissionHelper.getRequestCode() is reported through
		// onFailure, and the listener is not called.
		if(PermissionHelper.getRequestCode() != requestCode) {
			PermissionLog.error("onRequestPermissionsResult(): Do not match requestcode.");
			this.callback.onFailure();
			return;
		}

		// An empty result array, which the platform gives after an interrupted or cancelled
		// request, leaves the map empty; the listener still receives it.
		if (grantResults.length > 0) {

			// grantResults[i] belongs to permissions[i], since the platform returns both arrays in
			// matching order.
			for (int i = 0; i < permissions.length; i++) {
				//権限をもう不許可にするのかの情報を取得します。
				boolean neverAskAgain = PermissionHelper.isNeverAskAgain(this.context,
						permissions[i],
						this.shouldShowRequestPermissionRationale(permissions[i]));
				boolean granted = PermissionHelper.isGrantedResult(grantResults[i]);

				// The map is keyed by permission name, so a name listed twice keeps the state from
				// its last position.
				result.put(permissions[i], new PermissionState(granted, neverAskAgain));
				PermissionLog.debug("onRequestPermissionsResult(): Permission : RequestResult : Never Ask Again = "
						+ permissions[i] + " : " + granted + " : " + neverAskAgain);

				// isNeverAskAgain above is evaluated before this mark, so on the first result it
				// still sees the unmarked state.
				if(!PermissionHelper.isFirstFinished(this.context,permissions[i])) {
					PermissionHelper.markFirstFinished(this.context,permissions[i]);
				}
			}
		}
		//コールバックで処理を行います。
		this.listener.onResult(result);
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		PermissionLog.debug("RuntimePermissionFragment onSaveInstanceState()");
	}

}
