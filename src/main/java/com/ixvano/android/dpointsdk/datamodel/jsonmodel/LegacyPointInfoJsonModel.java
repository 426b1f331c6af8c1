/*
 * Maps a point info response in the legacy layout: the common block, plus a data block parsed into
 * PointInfoUnitLegacy. Either is left null when its key is missing.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.legacy.PointInfoUnitLegacy;

public class LegacyPointInfoJsonModel {

	@SerializedName(
			value = "common"
	)
	private Common mCommon = null;
	@SerializedName(
			value = "data"
	)
	private PointInfoUnitLegacy mPointInfoUnit = null;

	public Common getCommon() {
		return this.mCommon;
	}

	public PointInfoUnitLegacy getPointInfo() {
		return this.mPointInfoUnit;
	}

}
