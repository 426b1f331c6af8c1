/*
 * Maps a service order contract response and keeps its data block as an untyped Gson JsonObject.
 * That is the type ServiceOrderContractInfoJsonWrapper's constructor accepts for looking up keys
 * by name.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;

public class ServiceOrderContractInfoJsonModel {
	@SerializedName(
			value = "common"
	)
	private Common mCommon = null;
	@SerializedName(
			value = "data"
	)
	private JsonObject mContractInfo = null;

	public Common getCommon() {
		return this.mCommon;
	}

	public JsonObject getContractInfo() {
		return this.mContractInfo;
	}
}
