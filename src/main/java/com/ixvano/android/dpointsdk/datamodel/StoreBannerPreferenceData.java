/*
 * Adds a hidden flag, stored under its own JSON key, to store banner data. isDeleted is true only
 * when the flag equals "1", so a missing flag means the banner is shown. setDeleted is the only
 * way the code sets the flag, and nothing clears it once set.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.google.gson.annotations.SerializedName;

/**
* ストアー系バナー情報を保持するデータ
*/

public class StoreBannerPreferenceData extends BaseStoreBannerData
{
/**-----------------------------------------------------------------------------
     Constant
------------------------------------------------------------------------------*/
	/** 非表示フラグ:true */
	private static final String STORE_BANNER_DELETED_FLAG = "1";

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/

	/** 非表示フラグ */
	@SerializedName("store_banner_delete_flg") private String mIsDeletedFlg = null;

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
	 * バナーが削除されているかどうかを返す
	 * @return バナー削除されているかどうか
	 */
	public boolean isDeleted()
	{
		// 無設定の場合未削除フラグとする
		return this.mIsDeletedFlg != null &&  this.mIsDeletedFlg.equals(STORE_BANNER_DELETED_FLAG);
	}

/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/

	/**
	 * バナーに対して削除フラグをセットする
	 */
	public void setDeleted()
	{
		// After this call, isDeleted returns true for this instance.
		this.mIsDeletedFlg = STORE_BANNER_DELETED_FLAG;
	}
}
