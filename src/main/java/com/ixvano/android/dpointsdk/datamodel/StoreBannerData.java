/*
 * Extends stored store-banner data with fields for banners that use bundled resources instead of
 * downloaded ones: an internal banner type plus image and text resource ids. The type is kept as
 * its int value and converted through InternalBannerType in both directions. The defaults, NONE
 * and -1, mark a banner that uses no internal resources.
 */
package com.ixvano.android.dpointsdk.datamodel;

import com.ixvano.android.dpointsdk.type.InternalBannerType;

/**
* ストアー系バナー情報を保持する
*/

public class StoreBannerData extends StoreBannerPreferenceData
{
/**-----------------------------------------------------------------------------
     Constant
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/

	/** バナーの種別。内部バナーであることを区別するために使用。 */
	private int mInternalBannerType = InternalBannerType.NONE.getValue();

	/** バナー画像のリソースID。バナーが内部リソースの画像である場合に使用 */
	private int mInternalBannerImageId = -1;

	/** バナーのテキスト用のリソースID。バナーが内部リソースの画像である場合に使用 */
	private int mInternalBannerStringId = -1;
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
	 * バナー画像のリソースID。バナーが内部リソースの画像である場合に使用。
	 * @return バナー画像のリソースID
	 */
	public int getInternalBannerImageId()
	{
		return mInternalBannerImageId;
	}

	/**
	 * バナーのテキスト用のリソースID。バナーが内部リソースの画像である場合に使用。
	 * @return バナーのテキスト用のリソースID
	 */
	public int getInternalBannerStringId()
	{
		return mInternalBannerStringId;
	}

	/**
	 * バナーの種別を返す
	 * @return バナーの種別
	 */
	public InternalBannerType getInternalBannerType() { return InternalBannerType.fromValue(this.mInternalBannerType); }

	/**
	 * バナーのテキスト用のリソースIDをセットする
	 * @param internalBannerStringId バナーのテキスト用のリソースID
	 */
	public void setInternalBannerStringId( int internalBannerStringId ) {
		this.mInternalBannerStringId = internalBannerStringId;
	}

	/**
	 * バナーの種別をセットする
	 * @param bannerType バナーの種別
	 */
	public void setInternalBannerType( InternalBannerType bannerType ) { this.mInternalBannerType = bannerType.getValue(); }

	/**
	 * バナー画像のリソースID。バナーが内部リソースの画像である場合に使用する。
	 * @param internalBannerImageId バナーの画像のリソースID
	 */
	public void setInternalImageId( int internalBannerImageId ) {
		this.mInternalBannerImageId = internalBannerImageId;
	}
/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/

}
