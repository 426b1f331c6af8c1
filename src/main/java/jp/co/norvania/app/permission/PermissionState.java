package jp.co.norvania.app.permission;

import android.util.Pair;

/**
 * ある権限のステータス(現在の権限状態)
 */
@SuppressWarnings("WeakerAccess")
public final class PermissionState extends Pair<Boolean,Boolean> {

	/**
	 * canAskAgain is stored as given. PermissionFragment passes the needsFirstRun result here.
	 */
	public PermissionState(boolean granted, boolean canAskAgain) {
		super(granted, canAskAgain);
	}

	public final boolean isGranted() {
		return first;
	}

	public final boolean canAskAgain() {
		return second;
	}
}
