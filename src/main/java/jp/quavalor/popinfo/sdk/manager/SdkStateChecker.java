/*
 * Reports opt-in readiness by deferring to AgreementHelper; SdkInitializer sets alarms at start
 * only when it holds.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;

import jp.quavalor.popinfo.sdk.common.AgreementHelper;

public class SdkStateChecker {

	/**
	 * True once opt-in has ended on this device.
	 */
	public static boolean isReady(Context context) {
		return AgreementHelper.isCompleted(context);
	}
}
