/*
 * Holds one store's configuration as Gson reads it from JSON. Each field is bound to the key named
 * in its annotation. Each getter returns the stored value unchanged, except getNewIconPeriod,
 * which parses its text into a number. Yes/no settings stay strings, so callers compare them as
 * text. The nested lists and the resource info object are other models from this package, and some
 * of those carry their own isValid checks.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreData {

	/**
	 * Every field starts null and stays null when its key is absent from the JSON, so any getter
	 * may return null.
	 */
	@SerializedName(
			value = "last_modified_date"
	)
	private String mLastModifiedDate = null;
	@SerializedName(
			value = "partner_id"
	)
	private String mStoreId = null;
	/**
	 * The availability, dialog and permission flags are kept as received; nothing here checks or
	 * converts their values.
	 */
	@SerializedName(
			value = "is_available"
	)
	private String mIsStoreAvailable = null;
	@SerializedName(
			value = "is_display_description_dialog"
	)
	private String mIsDisplayDescriptionDialog = null;
	@SerializedName(
			value = "is_accessing_membership_number_allowed")
	private String mIsPossibleGetClubNo = null;
	@SerializedName(
			value = "is_accessing_pointcard_number_allowed"
	)
	private String mIsPossibleGetCardNo = null;
	@SerializedName(
			value = "is_accessing_pointcard_status_allowed"
	)
	private String mIsPossibleGetCardStatus = null;
	@SerializedName(
			value = "acceptance_mark_link"
	)
	private String mAcceptanceMarkLink = null;
	@SerializedName(
			value = "point_detail_link"
	)
	private String mPointDetailLink = null;
	@SerializedName(
			value = "is_display_minus_point_as_zero_point"
	)
	private String mIsDisplayMinusPointAsZeroPoint = null;
	/**
	 * An absent array key leaves null rather than an empty list, so callers must allow for both.
	 */
	@SerializedName(
			value = "banner_list"
	)
	private List<BaseStoreBannerData> mBannerList = null;
	@SerializedName(
			value = "scraping_conditions_list"
	)
	private List<StoreScrapingData> mScrapingConditionsList = null;
	@SerializedName(
			value = "procedure_complete_conditions"
	)
	private List<StoreProcedureData> mProcedureCompleteList = null;
	@SerializedName(
			value = "card_design_group_list"
	)
	private List<CardDesignGroupData> mCardDesignGroupDataList = null;
	@SerializedName(
			value = "is_display_poinco"
	)
	private String mIsDisplayPoinco = null;
	@SerializedName(
			value = "tos_url"
	)
	private String mTosUrl = null;
	@SerializedName(
			value = "dpoint_index_url"
	)
	private String mDpointIndexUrl = null;
	@SerializedName(
			value = "internal_webview_domain_list"
	)
	private List<String> mInternalWebViewDomainList = null;
	@SerializedName(
			value = "external_browser_url_list"
	)
	private List<String> mExternalBrowserUrlList = null;
	/**
	 * The key maps to one StoreResourceInfo object, whose isValid walks down to the Android
	 * resource entry.
	 */
	@SerializedName(
			value = "multilingual_list"
	)
	private StoreResourceInfo mStoreResourceData = null;
	@SerializedName(
			value = "new_icon_display_period"
	)
	private String mNewIconPeriod;

	public String getAcceptanceMarkLink() {
		return this.mAcceptanceMarkLink;
	}

	public List<BaseStoreBannerData> getBannerList() {
		return this.mBannerList;
	}

	public List<CardDesignGroupData> getCardDesignGroupDataList() {
		return this.mCardDesignGroupDataList;
	}

	public String getDpointIndexUrl() {
		return this.mDpointIndexUrl;
	}

	public List<String> getExternalBrowserUrlList() {
		return this.mExternalBrowserUrlList;
	}

	public List<String> getInternalWebViewDomainList() {
		return this.mInternalWebViewDomainList;
	}

	public String getIsDisplayDescriptionDialog() {
		return this.mIsDisplayDescriptionDialog;
	}

	public String getIsDisplayMinusPointAsZeroPoint() {
		return this.mIsDisplayMinusPointAsZeroPoint;
	}

	public String getIsDisplayPoinco() {
		return this.mIsDisplayPoinco;
	}

	public String getIsPossibleGetCardNo() {
		return this.mIsPossibleGetCardNo;
	}

	public String getIsPossibleGetCardStatus() {
		return this.mIsPossibleGetCardStatus;
	}

	public String getIsPossibleGetClubNo() {
		return this.mIsPossibleGetClubNo;
	}

	public String getLastModifiedDate() {
		return this.mLastModifiedDate;
	}

	/**
	 * Long.parseLong turns "30" into 30. An absent value, surrounding spaces, a decimal such as
	 * "1.5" or a number beyond the long range all throw NumberFormatException and come back as
	 * null, so null means missing or unparsable.
	 */
	public Long getNewIconPeriod() {
		try {
			return Long.parseLong(this.mNewIconPeriod);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getNewIconPeriodString() {
		return this.mNewIconPeriod;
	}

	public String getPointDetailLink() {
		return this.mPointDetailLink;
	}

	public List<StoreProcedureData> getProcedureCompleteList() {
		return this.mProcedureCompleteList;
	}

	public List<StoreScrapingData> getScrapingConditionsList() {
		return this.mScrapingConditionsList;
	}

	public String getStoreAvailable() {
		return this.mIsStoreAvailable;
	}

	public String getStoreId() {
		return this.mStoreId;
	}

	public StoreResourceInfo getStoreResourceData() {
		return this.mStoreResourceData;
	}

	public String getTosUrl() {
		return this.mTosUrl;
	}
}
