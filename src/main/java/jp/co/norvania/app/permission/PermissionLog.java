/*
 * Writes debug and error messages for the permission classes under one log tag; setting the public
 * enabled flag to false silences both.
 */
package jp.co.norvania.app.permission;

import android.util.Log;

/**
 * Permission関連のログクラス
 * 必要に応じて、メッセージを記録する。
 */
@SuppressWarnings("WeakerAccess")
public final class PermissionLog {
	// このクラスのログ出力の有無を制御する
	public static boolean enabled = true;

	static void debug(final String msg) {
		if (enabled) {
			Log.d("RuntimePermission", msg);
		}
	}

	static void error(final String msg) {
		if (enabled) {
			Log.e("RuntimePermission", msg);
		}
	}
}
