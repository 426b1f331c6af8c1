/*
 * Holds a card design group's fields, which Gson fills from the annotated JSON keys. isValid
 * requires a group id, a non-empty all-digit order and a title. It also requires a contract URL
 * whenever contract parameters are present. CardDesignGroupData overrides isValid, calls this
 * version first and then checks the group's design list.
 */
package com.ixvano.android.dpointsdk.datamodel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.util.List;

/**
* カードデザイン種類毎のパラメータを保持する
*/

public class BaseCardDesignGroupData
{
/**-----------------------------------------------------------------------------
     Constant
------------------------------------------------------------------------------*/
	/** TAG */
	private static final String TAG = BaseCardDesignGroupData.class.getSimpleName();

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/
	/** カードデザイングループ毎の固有ID (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("card_design_group_id") private String mGroupId = null;

	/** 画面上の表示順 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("group_order") private String mGroupOrder = null;

	/** カードデザイングループ毎の名称 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("group_title") private String mGroupTitle = null;

	/** 可変置換文字列配列 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("contract_parameter") private List<String> mContractParameter;

	/** リンクURL (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("contract_url") private String mContractUrl;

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
	 * リンク用の可変置換文字列配列を返す
	 * @return 可変置換文字列配列
	 */
	public List<String> getContractParameter()
	{
		return mContractParameter;
	}

	/**
	 * リンクURLを返す
	 * @return リンクURL
	 */
	public String getContractUrl()
	{
		return mContractUrl;
	}

	/**
	 * カードデザイングループ毎の固有IDを返す
	 * @return カードデザイングループ毎の固有ID
	 */
	public String getGroupId()
	{
		return mGroupId;
	}

	/**
	 * 画面上の表示順を返す
	 * @return 画面上の表示順
	 */
	public String getGroupOrder()
	{
		return mGroupOrder;
	}

	/**
	 * カードデザイングループ毎の名称を返す
	 * @return カードデザイングループ毎の名称
	 */
	public String getGroupTitle()
	{
		return mGroupTitle;
	}

/**-----------------------------------------------------------------------------
     Accessor
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/

	/**
	 * 自インスタンスのパラメータがすべて有効かどうかを返す
	 * @return indicate if all parameters are present
	 */
	boolean isValid()
	{
		// Only the first failing check sets a message, so at most one warning is logged.
		String errorMessage = null;
		if (getGroupId() == null) {
			errorMessage = "card design group id is empty";
		} else if (TextUtils.isEmpty(getGroupOrder())) {
			errorMessage = "card design group order is empty";
		} else if (!TextUtils.isDigitsOnly(getGroupOrder())) {
			errorMessage = "card design group order is not digit";
		} else if (getGroupTitle() == null) {
			errorMessage = "card design group title is empty";
		} else if (getContractParameter() != null && !getContractParameter().isEmpty()) {
			// 可変置換文字列がある場合はリンクURLが必要(ログは出力しない)
			if (getContractUrl() == null) {
				// This failure returns at once and logs no warning, unlike the other checks.
				return false;
			}
		}

		if (errorMessage != null) {
			AppLog.logWarning(TAG, errorMessage);
			return false;
		}
		return true;
	}

}
