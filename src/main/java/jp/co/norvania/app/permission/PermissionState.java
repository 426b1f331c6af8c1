package jp.co.norvania.app.permission;

import android.util.Pair;

/**
 * ある権限のステータス(現在の権限状態)
 */
@SuppressWarnings("WeakerAccess")
public final class PermissionState extends Pair<Boolean,Boolean> {

	/**
	 * neverAskAgain is stored as given. PermissionFragment passes the isNeverAskAgain result here.
	 */
	public PermissionState(boolean granted, boolean neverAskAgain) {
		super(granted, neverAskAgain);
	}

	public final boolean isGranted() {
		return first;
	}

	public final boolean isNeverAskAgain() {
		return second;
	}
}
