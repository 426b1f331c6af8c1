/*
 * Maps a point info response whose data block Gson parses into PointInfoUnit, unlike the legacy
 * model, and pairs it with the common block. Either may be null.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;

public class PointInfoJsonModel {

	@SerializedName(
			value = "common"
	)
	private Common mCommon = null;
	@SerializedName(
			value = "data"
	)
	private PointInfoUnit mPointInfoUnit = null;

	public Common getCommon() {
		return this.mCommon;
	}

	public PointInfoUnit getPointInfo() {
		return this.mPointInfoUnit;
	}

}
