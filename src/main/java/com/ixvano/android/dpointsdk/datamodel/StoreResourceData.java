/*
 * Holds the Android entry of a store's multilingual resources: a resource URL and its last
 * modified date.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;

public class StoreResourceData {

	@SerializedName(
			value = "multilingual_resource"
	)
	private String mStoreResourceUrl = null;
	@SerializedName(
			value = "last_modified_date"
	)
	private String mLastModifiedDate = null;

	public String getLastModifiedDate() {
		return this.mLastModifiedDate;
	}

	public String getStoreResourceUrl() {
		return this.mStoreResourceUrl;
	}

	/**
	 * Reached through StoreResourceOSInfo.isValid. Only null is rejected, so empty strings pass.
	 */
	boolean isValid() {
		return this.mStoreResourceUrl != null && this.mLastModifiedDate != null;
	}
}
