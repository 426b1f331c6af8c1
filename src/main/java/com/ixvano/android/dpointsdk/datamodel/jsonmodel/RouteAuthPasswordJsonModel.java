/*
 * Maps a route auth password response: the common block, plus a data block that Gson parses into
 * RouteAuthPasswordInfo. A missing key leaves the matching field null, so callers check both
 * getters.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.limitPoint.RouteAuthPasswordInfo;

public class RouteAuthPasswordJsonModel {

	@SerializedName(
			value = "common"
	)
	private Common mCommon = null;
	@SerializedName(
			value = "data"
	)
	private RouteAuthPasswordInfo mRouteAuthPasswordInfo = null;

	public Common getCommon() {
		return this.mCommon;
	}

	public RouteAuthPasswordInfo getRouteAuthPasswordInfo() {
		return this.mRouteAuthPasswordInfo;
	}

}
