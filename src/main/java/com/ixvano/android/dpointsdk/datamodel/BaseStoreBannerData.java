/*
 * Holds one store banner's fields, which Gson fills from the annotated JSON keys. getBannerType
 * reduces the raw type to null, text or banner, and isBannerTypeText and isBannerTypeValid build
 * on that. isValid requires an id, a click URL, a valid type, a target list, an erasable flag and
 * a publish start date. The image URL and close date are not checked. Text banners must also have
 * text. Subclasses add flags kept only on the device and resource-based banner data.
 */
package com.ixvano.android.dpointsdk.datamodel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.util.List;

/**
* ストアー系バナー情報を保持する
*/

public class BaseStoreBannerData
{

/**-----------------------------------------------------------------------------
     Constant
------------------------------------------------------------------------------*/
	/** TAG */
	private static final String TAG = BaseStoreBannerData.class.getSimpleName();
	/** 表示種別 バナー */
	private static final String DISPLAY_TYPE_BANNER = "banner";
	/** 表示種別 テキスト */
	private static final String DISPLAY_TYPE_TEXT = "text";

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/

	/** バナー毎のID (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("id") private String mBannerId = null;

	/** バナー種別 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("type") private String mBannerType = null;

	/** バナーの画像のURL (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("image") private String mImageUrl = null;

	/** バナーテキスト (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("text") private String mBannerText = null;

	/** クリック時の遷移先URL (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("url") private String mBannerUrl = null;

	/** ターゲットSDKバージョン (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("target") private List<String> mBannerTarget = null;

	/** ユーザによるバナーを非表示可能かどうか (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("is_erasable") private String mBannerIsErasable = null;

	/** 公開期間開始時刻 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("published_date") private String mBannerStartDate = null;

	/** 公開期間終了時刻 (ネットワークレスポンス結果から取得した値をセットする) */
	@SerializedName("close_date") private String mBannerEndDate = null;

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
	 * 表示種別テキストのみかどうかを返す
	 * @return 表示種別テキストのみかどうか
	 */
	public boolean isBannerTypeText()
	{
		// getBannerType returns only null, text or banner, so this is true only when the raw type
		// is exactly "text"; "TEXT" and other values count as banner.
		return !TextUtils.isEmpty(getBannerType()) && DISPLAY_TYPE_TEXT.equals(getBannerType());
	}

	/**
	 * 表示種別を返す。定義外の値の場合はバナーを返す
	 * @return 表示種別
	 */
	private String getBannerType() {
		// 表示種別が想定外の場合はバナーと認識
		if (mBannerType == null) {
			return null;
		}
		// Any non-null value other than "text" becomes banner; for example "video" is treated as
		// banner.
		return DISPLAY_TYPE_TEXT.equals(mBannerType) ? DISPLAY_TYPE_TEXT : DISPLAY_TYPE_BANNER;
	}

	/**
	 * バナー毎のIDを返す
	 * @return バナー毎のID
	 */
	public String getBannerId()
	{
		return mBannerId;
	}

	/**
	 * ユーザによるバナーを非表示可能かを返す
	 * @return ユーザによるバナーを非表示可能か
	 */
	public String getBannerIsErasable()
	{
		return mBannerIsErasable;
	}

	/**
	 * 公開期間開始時刻を返す
	 * @return 公開期間開始時刻
	 */
	public String getBannerStartDate()
	{
		return mBannerStartDate;
	}

	/**
	 * ターゲットSDKバージョンを返す
	 * @return ターゲットSDKバージョン
	 */
	public List<String> getBannerTarget()
	{
		return mBannerTarget;
	}

	/**
	 * バナーテキストを返す
	 * @return バナーテキスト
	 */
	public String getBannerText()
	{
		return mBannerText;
	}

	/**
	 * クリック時の遷移先URLを返す
	 * @return クリック時の遷移先URL
	 */
	public String getBannerUrl()
	{
		return mBannerUrl;
	}

	/**
	 * バナーの画像のURLを返す
	 * @return バナーの画像のURL
	 */
	public String getImageUrl()
	{
		return mImageUrl;
	}

/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/
	/**
	 * 公開期間終了時刻を返す
	 * @return 公開期間終了時刻
	 */
	public String getBannerEndDate()
	{
		return mBannerEndDate;
	}

	/** 自インスタンスのパラメータがすべて有効かどうかを返す
	 * @return indicate if all parameters are present */
	public boolean isValid() {
		String errorMessage = null;
		// The checks run in order and stop at the first failure, so only one warning is logged per
		// call.
		if (getBannerId() == null) {
			errorMessage = "banner id is empty";
		} else if (getBannerUrl() == null) {
			errorMessage = "banner image is invalid";
		} else if (!isBannerTypeValid()) {
			errorMessage = "banner type is invalid";
		} else if (getBannerTarget() == null) {
			errorMessage = "banner target is empty";
		} else if (getBannerIsErasable() == null) {
			errorMessage = "banner is_erasable is empty";
		} else if (getBannerStartDate() == null) {
			errorMessage = "banner published_date is empty";
		}

		if (errorMessage != null) {
			AppLog.logWarning(TAG, errorMessage);
			return false;
		}
		return true;
	}

	/** 表示種別で必要なパラメータが設定されているかを返す
	 * @return indicate if parameters about banner type is present */
	private boolean isBannerTypeValid() {
		String bannerType = getBannerType();
		String errorMessage = null;

		// A missing type fails, and a text banner with null text fails; a banner-type entry needs
		// no text.
		if (bannerType == null) {
			errorMessage = "banner type is null";
		} else if (DISPLAY_TYPE_TEXT.equals(bannerType) && getBannerText() == null) {
			errorMessage = "banner text is empty";
		}

		if (errorMessage != null) {
			// Logged here, and isValid then logs its own "banner type is invalid", so an invalid
			// type produces two warnings.
			AppLog.logWarning(TAG, errorMessage);
			return false;
		}
		return true;
	}

	/** バナーURLを設定する
	 * @param bannerUrl バナーURL */
	public void setBannerUrl( String bannerUrl ) {
		// Replaces the click URL that isValid checks, so an entry can become valid or invalid
		// after parsing.
		mBannerUrl = bannerUrl;
	}

}
