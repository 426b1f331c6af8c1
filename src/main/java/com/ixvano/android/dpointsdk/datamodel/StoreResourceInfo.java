/*
 * Sits at the top of the multilingual resource chain, pairing a language with the per-OS resource
 * entries.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;

public class StoreResourceInfo {

	@SerializedName(
			value = "language"
	)
	private String mLanguage = null;
	@SerializedName(
			value = "multilingual_resource_list"
	)
	private StoreResourceOSInfo mStoreResourceOSInfo = null;

	public String getLanguage() {
		return this.mLanguage;
	}

	public StoreResourceOSInfo getStoreResourceOSInfo() {
		return this.mStoreResourceOSInfo;
	}

	/**
	 * Passes only when every level, from the language down to the Android URL and date, is
	 * non-null; empty strings count as present.
	 */
	public boolean isValid() {
		if (this.mLanguage == null) {
			return false;
		} else if (this.mStoreResourceOSInfo == null) {
			return false;
		} else {
			return this.mStoreResourceOSInfo.isValid();
		}
	}
}
