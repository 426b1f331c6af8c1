/*
 * Maps a limit point response: Gson reads the common block and parses the data block into
 * LimitPointInfo. Either is left null when its key is absent.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.limitPoint.LimitPointInfo;

public class LimitPointJsonModel {

	@SerializedName(
			value = "common"
	)
	private Common mCommon = null;
	@SerializedName(
			value = "data"
	)
	private LimitPointInfo mLimitPointInfo = null;

	public Common getCommon() {
		return this.mCommon;
	}

	public LimitPointInfo getLimitPointInfo() {
		return this.mLimitPointInfo;
	}

}
