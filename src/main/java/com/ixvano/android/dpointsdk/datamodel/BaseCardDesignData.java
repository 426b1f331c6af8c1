/*
 * Holds one card design entry whose fields Gson fills from the JSON keys named in the annotations.
 * isAvailable filters the entry by the device model, and isValid checks that the required fields
 * are present and well formed. The non-private fields can be set directly by
 * CardDesignPreferenceData's copy constructor in the same package. The device list is private and
 * stays unset there.
 */
package com.ixvano.android.dpointsdk.datamodel;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.util.List;

/**
* カードデザイン毎のパラメータを保持する
*/

public class BaseCardDesignData
{
/**-----------------------------------------------------------------------------
     Constant
------------------------------------------------------------------------------*/

	private static final String TAG = BaseCardDesignData.class.getSimpleName();

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/
	/** 固有ID (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("card_design_id") String mId = null;

	/** 画面上の表示順 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("order") String mOrder = null;

	/** カード名称 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("card_design_title") String mTitle = null;

	/** 画像のURL (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("card_design_image_url") String mUrl = null;

	/** 画像最終更新日時 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("last_modified_date") String mLastModifiedDate = null;

	/** 表示可能な端末名の一覧(jsonのオブジェクトそのもの)*/
	@SerializedName("applicable_model") private List<String> mApplicableDeviceList = null;

/**-----------------------------------------------------------------------------
     Constructor
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Inner Class
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Accessor
------------------------------------------------------------------------------*/
	/**
	 * 固有IDを返す
	 * @return 固有ID
	 */
	public String getId()
	{
		return mId;
	}

	/**
	 * 画像最終更新日時を返す
	 * @return 画像最終更新日時
	 */
	public String getLastModifiedDate()
	{
		return mLastModifiedDate;
	}

	/**
	 * 画面上の表示順を返す
	 * @return 画面上の表示順
	 */
	public String getOrder()
	{
		return mOrder;
	}

	/**
	 * カード名称を返す
	 * @return カード名称
	 */
	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * 画像のURLを返す
	 * @return 画像のURL
	 */
	public String getUrl()
	{
		return mUrl;
	}

	/**
	 *　表示可能な端末名が一致するかを返す。表示可能な端末名の一覧が空の場合は常にtrueを返す
	 * @return 表示可能な端末名が一致するかの結果
	 */
	public boolean isAvailable()
	{
		// The match is an exact, case-sensitive string comparison: with the list ["X1","X2"], a
		// device whose Build.MODEL is "X2" returns true and "x2" returns false.
		if (mApplicableDeviceList == null || mApplicableDeviceList.isEmpty()) {
			// 一覧を持たない場合常にtrueを返す
			return true;
		}
		// MODELが一覧に含まれていれば対応していると判断
		return mApplicableDeviceList.contains(Build.MODEL);
	}


/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/

	/** 自インスタンスのパラメータがすべて有効かどうかを返す
	 * @return indicate if all parameters are present */
	public boolean isValid()
	{
		// The checks run in order and stop at the first failure, so only one warning is logged
		// even when several fields are bad.
		String errorMessage = null;
		// Only null is rejected for id, title, url and last-modified date; an empty string still
		// passes.
		if (getId() == null) {
			errorMessage = "card design id is empty";
		} else if (TextUtils.isEmpty(getOrder())) {
			errorMessage = "card design order is invalid";
		} else if (!TextUtils.isDigitsOnly(getOrder())) {
			errorMessage = "card design order is not digit";
		} else if (getTitle() == null) {
			errorMessage = "card design title invalid";
		} else if (getUrl() == null) {
			errorMessage = "card design url is empty";
		} else if (getLastModifiedDate()  == null) {
			errorMessage = "card design last modified date is empty";
		}

		if (errorMessage != null) {
			// Failures are logged as warnings and never thrown, so callers just drop the entry.
			AppLog.logWarning(TAG, errorMessage);
			return false;
		}
		return true;
	}

}
