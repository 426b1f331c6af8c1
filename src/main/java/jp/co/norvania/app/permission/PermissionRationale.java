/*
 * Pairs a permission name, kept as first, with whether its rationale should be shown, kept as
 * second; both getters just read those Pair fields.
 */
package jp.co.norvania.app.permission;

import android.util.Pair;

/**
 * ある権限とRationale(許可理由の説明)を表示すべきかどうかの組
 */
@SuppressWarnings("WeakerAccess")
public final class PermissionRationale extends Pair<String,Boolean> {
	public PermissionRationale(String permission, boolean shouldShowRationale) {
		super(permission, shouldShowRationale);
	}

	public final String getPermission() {
		return first;
	}
	public final boolean shouldShowRationale() {
		return second;
	}
}
