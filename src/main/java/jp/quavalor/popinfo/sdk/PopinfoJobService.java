/*
 * Background job service that queues work under a job id read from a string resource. Each intent
 * it receives is logged and then handed to JobWorkHandler.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.ResourceUtils;
import jp.quavalor.popinfo.sdk.manager.JobWorkHandler;

public final class PopinfoJobService extends JobIntentService {

	public static void enqueueWorkStart(Context context, Intent intent) {
		int jobId;
		try {
			String strJobId = ResourceUtils.getStringResource(context, "popinfo_job_id");
			// Integer.valueOf throws NumberFormatException for a null or non-numeric string, and
			// that case falls back to 9000. Any other exception from the resource lookup
			// propagates to the caller.
			jobId = Integer.valueOf(strJobId);
		} catch(NumberFormatException e) {
			PLog.d("[PopinfoJobService] JobID value is invalied. Using Default JobID 9000.");
			jobId = 9000;
		}
		PLog.d("[PopinfoJobService] enqueueWork JobID: " + jobId);
		enqueueWork(context, PopinfoJobService.class, jobId, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		PLog.d("[PopinfoJobService] onHandleWork()");
		PLog.i("[PopinfoJobService] Intent: " + intent.getAction());
		// Every extra is logged verbatim, but only when the debug check passes.
		if (PLog.isDebugSdk(this)) {
			Bundle intentBundle = intent.getExtras();
			if (intentBundle != null) {
				for (String key : intentBundle.keySet()) {
					Object value = intentBundle.get(key);
					PLog.v(key + ": " + value);
				}
			}
		}
		JobWorkHandler.handleJobWork(this, PopinfoJobService.class, intent);
	}
}
