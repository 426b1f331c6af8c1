/*
 * Pairs a scraping target URL with the CSS to apply there. Both are kept as raw strings with no
 * validation, so either may be null.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;

public class StoreScrapingData {

	@SerializedName(
			value = "target_url"
	)
	private String mScrapingTargetUrl = null;
	@SerializedName(
			value = "apply_CSS"
	)
	private String mScrapingApplyCss = null;

	public String getScrapingApplyCss() {
		return this.mScrapingApplyCss;
	}

	public String getScrapingTargetUrl() {
		return this.mScrapingTargetUrl;
	}
}
