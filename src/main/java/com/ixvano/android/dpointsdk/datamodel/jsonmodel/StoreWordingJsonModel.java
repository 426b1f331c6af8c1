/*
 * Maps the store wording JSON: its wording list goes into StoreWordingInfo, which the only getter
 * returns, alongside a last modified date string.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording.StoreWordingInfo;

public class StoreWordingJsonModel {

	@SerializedName(
			value = "last_modified_date"
	)
	private String mStoreWordingLastModified = null;
	@SerializedName(
			value = "wording_list"
	)
	private StoreWordingInfo mStoreWordingInfo = null;

	public StoreWordingInfo getStoreWordingInfo() {
		return this.mStoreWordingInfo;
	}

}
