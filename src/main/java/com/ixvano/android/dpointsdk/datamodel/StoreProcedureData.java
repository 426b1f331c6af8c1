/*
 * Describes one procedure completion condition from the store JSON, made of a target URL, a
 * judgement tag and a judgement string. isValid decides whether the entry is complete enough to
 * use.
 */
package com.ixvano.android.dpointsdk.datamodel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

public class StoreProcedureData {
	private static final String TAG = StoreProcedureData.class.getSimpleName();
	@SerializedName(
			value = "target_url"
	)
	private String mStoreProcedureTargetUrl = null;
	@SerializedName(
			value = "judgement_tag"
	)
	private String mStoreProcedureTag = null;
	@SerializedName(
			value = "judgement_string"
	)
	private String mStoreProcedureString = null;

	public String getStoreProcedureString() {
		return this.mStoreProcedureString;
	}

	public String getStoreProcedureTag() {
		return this.mStoreProcedureTag;
	}

	public String getStoreProcedureTargetUrl() {
		return this.mStoreProcedureTargetUrl;
	}

	/**
	 * The checks stop at the first failure and log only that reason. The URL must be non-empty,
	 * while the tag and string only need to be non-null, so an empty tag passes.
	 */
	public boolean isValid() {
		if (TextUtils.isEmpty(this.getStoreProcedureTargetUrl())) {
			AppLog.debug(TAG, "procedure data target url is empty");
			return false;
		} else if (this.getStoreProcedureTag() == null) {
			AppLog.debug(TAG, "procedure data tag is null");
			return false;
		} else if (this.getStoreProcedureString() == null) {
			AppLog.debug(TAG, "procedure data string is null");
			return false;
		} else {
			return true;
		}
	}
}
