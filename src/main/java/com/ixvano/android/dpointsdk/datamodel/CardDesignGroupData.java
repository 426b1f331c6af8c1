/*
 * Adds a list of card designs to a card design group. isValid passes only when the inherited group
 * checks pass, the list is non-empty and every design in it is valid. A failure inside the design
 * list is logged twice: first by the failing design, then once here.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.util.List;

/**
* カードデザイン種類毎のカードデザインデータを保持する
*/

public class CardDesignGroupData extends BaseCardDesignGroupData
{
/**-----------------------------------------------------------------------------
     Constant
------------------------------------------------------------------------------*/
	/** TAG */
	private static final String TAG = CardDesignGroupData.class.getSimpleName();

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/
	/** カードデザイン毎の情報リスト (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("card_design_list") private List<BaseCardDesignData> mCardDesignDataList = null;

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
	 * カードデザイン毎のパラメータのリストを返す
	 * @return カードデザイン毎のパラメータのリスト
	 */
	public List<BaseCardDesignData> getCardDesignDataList()
	{
		return mCardDesignDataList;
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
	@Override
	public boolean isValid()
	{
		// The base class has already logged its own reason, so no second warning is written here.
		if (!super.isValid()) {
			return false;
		}
		String errorMessage = null;
		// Both a missing list and an empty list make the group invalid; a group needs at least one
		// design.
		if (getCardDesignDataList() == null || getCardDesignDataList().isEmpty()) {
			errorMessage = "card design list is empty";
		} else {
			// Stops at the first invalid design; for example, with three designs where the second
			// has order "x", the third is never checked.
			for (BaseCardDesignData element : getCardDesignDataList()) {
				if (!element.isValid()) {
					errorMessage = "card design list is invalid";
					break;
				}
			}
		}

		if (errorMessage != null) {
			AppLog.logWarning(TAG, errorMessage);
			return false;
		}
		return true;
	}
}
