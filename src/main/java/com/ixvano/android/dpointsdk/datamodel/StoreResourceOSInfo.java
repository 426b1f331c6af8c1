/*
 * Wraps the per-OS resource entries, with only the "android" key mapped. isValid fails when that
 * entry is absent and otherwise defers to its own check.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;

public class StoreResourceOSInfo {
	@SerializedName(
			value = "android"
	)
	private StoreResourceData mAndroidResource = null;

	public StoreResourceData getAndroidResource() {
		return this.mAndroidResource;
	}

	boolean isValid() {
		return this.mAndroidResource != null && this.mAndroidResource.isValid();
	}
}
