/*
 * Reads the app's manifest meta-data once into a static Bundle and answers SDK configuration
 * questions from it, each getter supplying its own default for a missing key. The location
 * switches combine a comma-separated POPINFO_LOCATION_SOURCES list, per-source override keys and
 * the single flags POPINFO_USES_LOCATION and POPINFO_USES_WIFI. isLocationSourceEnabled writes its
 * answer back into the cached Bundle, so a later lookup finds the per-source key already present.
 */
package jp.quavalor.popinfo.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * meta-dataに設定された値を読み込むクラス
 */
public final class PopinfoConfig {

	/**
	 * アプリに埋め込まれたmeta-dataを読み込む（一度読み込んだ値を保持する）
	 *
	 * @param	context		コンテキスト
	 * @return	meta-dataのBundle
	 */
	static Bundle loadMetaData(Context context)
	{
		try {
			// The Bundle is loaded only on the first call; after that every caller shares the same
			// instance, including the keys written into it later.
			if (metaData == null) {
				ApplicationInfo ai;
				PackageManager pm = context.getPackageManager();
				ai = pm.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				// An app without meta-data gets an empty Bundle, so getters never see null and
				// fall back to their defaults.
				metaData = ai.metaData != null ? ai.metaData : new Bundle();
			}
		} catch (final PackageManager.NameNotFoundException e) {
			// A failed package lookup is also cached as an empty Bundle, so later calls do not
			// retry and every value takes its default.
			metaData = new Bundle();
		}
		return metaData;
	}
	private static Bundle metaData;

	/**
	 * プラットフォームに埋め込まれたboolean値を読む
	 *
	 * @param	context		コンテキスト
	 * @param	key		キー
	 * @return	値
	 */
	public static boolean getBooleanMeta(Context context, String key)
	{
		// Bundle.getBoolean returns false for a missing key, so any flag read through here is off
		// unless set.
		return loadMetaData(context).getBoolean(key);
	}

	/**
	 * プラットフォームに埋め込まれたstring値を読む
	 *
	 * @param	context		コンテキスト
	 * @param	key		キー
	 * @return	値
	 */
	public static String getStringMeta(Context context, String key)
	{
		// Returns null when the key is absent.
		return loadMetaData(context).getString(key);
	}

	/**
	 * 初回起動時の許諾プロセスをスキップするか（デフォルトtrue）
	 * @param	context		コンテキスト
	 */
	public static boolean isSkipInitAgreement(Context context)
	{
		return loadMetaData(context)
				.getBoolean("POPINFO_SKIP_INIT_AGREEMENT", true);
	}

	/**
	 * 初回起動時のプッシュ通知の許諾プロセスをスキップするか
	 * @param	context		コンテキスト
	 */
	public static boolean isSkipPushAgreement(Context context)
	{
		return loadMetaData(context)
				.getBoolean("POPINFO_SKIP_PUSH_AGREEMENT", false);
	}

	private static boolean isLocationSourceEnabled(Context context, String name)
	{
		//	単純な名前から個別のキーに変換し、判定結果をmeta-dataのBundleに保存する

		String key;
		String locationSources;
		Bundle mdb;

		mdb = PopinfoConfig.loadMetaData(context);
		// Example: the name "Wi-Fi" gives the key "POPINFO_LOCATION_SOURCES_Wi-Fi".
		key = "POPINFO_LOCATION_SOURCES_" + name;

		//	個別のキーがあればそれを優先する
		if (mdb.containsKey(key)) {
			return mdb.getBoolean(key);
		}

		locationSources = mdb.getString("POPINFO_LOCATION_SOURCES");
		if (locationSources != null) {
			String[] array;

			// Matching is exact and case-sensitive with no trimming: with "GPS,iBeacon" both names
			// match, but with "GPS, iBeacon" the entry " iBeacon" does not equal "iBeacon".
			array = TextUtils.split(locationSources, ",");
			for (String s : array) {
				if (s.equals(name)) {
					//	見つかったのでキャッシュにTrueで保存
					mdb.putBoolean(key, true);
					return true;
				}
			}
		}

		//	該当なしなのでFalseを保存
		mdb.putBoolean(key, false);
		return false;
	}

	/**
	 * ポップアップ通知を許可するか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesPopup(Context context)
	{
		final Bundle mdb;
		final String key;
		final boolean defaultValue;

		//	Android Q以上では POPINFO_USES_POPUP_ANDROID_Q_OR_HIGHER（デフォルトfalse）、
		//	それ以外では POPINFO_USES_POPUP（デフォルトtrue）を参照する

		mdb = PopinfoConfig.loadMetaData(context);

		if (ResourceUtils.isAndroidQOrHigher()) {
			key = "POPINFO_USES_POPUP_ANDROID_Q_OR_HIGHER";
			defaultValue = false;
		} else {
			key = "POPINFO_USES_POPUP";
			defaultValue = true;
		}

		// Example: on Android Q with no keys set, the result is false; on an older release with no
		// keys set, it is true.
		return mdb.getBoolean(key, defaultValue);
	}

	/**
	 * プッシュ通知のみ利用するか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesPushOnly(Context context)
	{
		return loadMetaData(context)
				.getBoolean("POPINFO_USES_PUSH_ONLY", false);
	}

	/**
	 * プッシュ通知を利用可能かどうか
	 * @param	context		コンテキスト
	 */
	public static boolean usesPush(Context context)
	{
		return loadMetaData(context)
				.getBoolean("POPINFO_USES_PUSH", true);
	}

	/**
	 * イベントトラッキングを行うかどうか
	 * @param	context		コンテキスト
	 */
	public static boolean usesEventTracking(Context context)
	{
		return loadMetaData(context)
				.getBoolean("POPINFO_USES_EVENT_TRACKING", true);
	}

	/**
	 * 何らかの方法で位置情報を取得するか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesAnyLocation(Context context)
	{
		// Evaluated left to right and stops at the first true; each call may store per-source keys
		// in the cached Bundle.
		return usesGpsLocation(context)
				|| usesWifiLocation(context)
				|| usesBeaconLocation(context);
	}

	/**
	 * GPSで取得した位置情報を使うか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesGpsLocation(Context context)
	{
		final Bundle mdb;

		mdb = loadMetaData(context);

		//	位置情報タイプ別に設定可能
		//	EX) POPINFO_LOCATION_SOURCES_GPS
		if (mdb.containsKey("POPINFO_LOCATION_SOURCES")) {
			return isLocationSourceEnabled(context, "GPS");
		}

		if (mdb.containsKey("POPINFO_USES_LOCATION")) { /*	KEYがなければ設定なし	*/
			// The legacy flag applies only when no source list is configured; if it is also
			// absent, GPS is off.
			return mdb.getBoolean("POPINFO_USES_LOCATION");
		}

		return false;
	}

	/**
	 * WiFiで取得した位置情報を使うかどうかのフラグを取得
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesWifiLocation(Context context)
	{
		final Bundle mdb;

		mdb = loadMetaData(context);

		//	位置情報タイプ別に設定可能
		//	EX) POPINFO_LOCATION_SOURCES_Wi-Fi
		if (mdb.containsKey("POPINFO_LOCATION_SOURCES")) {
			return isLocationSourceEnabled(context, "Wi-Fi");
		}

		// Without a source list this legacy flag decides, and a missing key reads as false.
		return mdb.getBoolean("POPINFO_USES_WIFI");
	}

	/**
	 * iBeaconを利用するかどうかのフラグを取得
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesBeaconLocation(Context context)
	{
		return isBeaconSourceEnabled(context);
	}

	/**
	 * iBeaconを利用するかどうかのフラグを取得
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean isBeaconSourceEnabled(Context context)
	{
		// Unlike GPS and Wi-Fi there is no legacy flag: iBeacon is on only through its per-source
		// key or through the list.
		return PopinfoConfig.isLocationSourceEnabled(context, "iBeacon");
	}

	/**
	 * analytics（自動計測）を使うか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean usesAnalytics(Context context)
	{
		// Off unless POPINFO_USES_ANALYTICS is set to true.
		return getBooleanMeta(context, "POPINFO_USES_ANALYTICS");
	}

	/**
	 * ロック画面ポップアップにするかどうか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean showOnLockScreen(Context context)
	{
		return getBooleanMeta(context, "POPINFO_SHOW_ON_LOCKSCREEN");
	}

	/**
	 * バックグランドロケーションの許可をスキップするか
	 *
	 * @param	context		コンテキスト
	 */
	public static boolean isSkipBackgroundLocation(Context context)
	{
		// Defaults to false, so OptInFragment offers the background location step unless this key
		// is set to true.
		return loadMetaData(context)
				.getBoolean("POPINFO_SKIP_INIT_BACKGROUND_LOCATION", false);
	}
}
