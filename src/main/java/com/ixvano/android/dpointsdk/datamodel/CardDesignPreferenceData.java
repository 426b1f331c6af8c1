/*
 * Extends a card design entry with a local image file path, a group id and a "new disabled" flag,
 * each under its own JSON key. The constructor copies the basic design fields from a parsed entry,
 * and the extra fields are filled in later through setters. Two instances are equal when both the
 * design id and the group id match.
 */
package com.ixvano.android.dpointsdk.datamodel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * カードデザイン使用後のSharedPreferenceに保持する
 */

public class CardDesignPreferenceData extends BaseCardDesignData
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

	/** カードデザイン画像のダウンロード後のローカルアドレス (ダウンロード後にセットする) */
	@SerializedName("local_file_path") private String mFilePath = null;

	/** カードデザイングループID */
	@SerializedName("card_design_group_id") private String mGroupId = null;

	/** 新規着せ替え無効フラグ */
	@SerializedName("new_disabled")private boolean mDisableNew;

/**-----------------------------------------------------------------------------
     Constructor
------------------------------------------------------------------------------*/
	/**
	 * コンストラクタ<br>
	 * オブジェクトデータの複製をするメソッド<br>
	 * @param baseCardDesignData 別のオブジェクト
	 */
	public CardDesignPreferenceData(BaseCardDesignData baseCardDesignData)
	{
		// Copies only id, order, title, URL and last-modified date; the private device list is not
		// copied, so isAvailable on the copy returns true. File path, group id and the flag keep
		// their defaults until the setters are called.
		this.mId = baseCardDesignData.getId();
		this.mOrder = baseCardDesignData.getOrder();
		this.mTitle = baseCardDesignData.getTitle();
		this.mUrl = baseCardDesignData.getUrl();
		this.mLastModifiedDate = baseCardDesignData.getLastModifiedDate();
	}

/**-----------------------------------------------------------------------------
     Inner Class
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Accessor
------------------------------------------------------------------------------*/
	/**
	 * カードデザイン画像のダウンロード後のローカルアドレスを取得する
	 * @return カードデザイン画像のダウンロード後のローカルアドレス
	 */
	public String getFilePath()
	{
		return mFilePath;
	}

	/**
	 * カードデザイングループIDを返す
	 * @return カードデザイングループID
	 */
	public String getGroupId()
	{
		return mGroupId;
	}

	/**
	 * 新規無効フラグを返す
	 * @return 新規無効フラグ
	 */
	public boolean isNewDisabled()
	{
		return mDisableNew;
	}

	/**
	 * 比較対象の一致判定
	 * @param object 比較対象
	 * @return IDとgroup idの一致判定
	 */
	@Override
	public boolean equals(Object object)
	{
		// null, or a plain BaseCardDesignData with the same id, is never equal to this object.
		if (!(object instanceof CardDesignPreferenceData)) {
			return false;
		}
		final CardDesignPreferenceData data = (CardDesignPreferenceData)object;
		// TextUtils.equals treats two nulls as equal; for example, id "5" with a null group and id
		// "5" with group "2" are not equal, while the same id with both groups null are equal.
		return TextUtils.equals(this.getId(), data.getId())
				&& TextUtils.equals(this.getGroupId(), data.getGroupId());
	}
/**-----------------------------------------------------------------------------
     Accessor
------------------------------------------------------------------------------*/

	/**
	 * カードデザイン画像のダウンロード後のローカルアドレスをセットする
	 * @param filePath カードデザイン画像のダウンロード後のローカルアドレス
	 */
	public void setFilePath(String filePath)
	{
		this.mFilePath = filePath;
	}

	/**
	 * カードデザイングループIDをセットする
	 * @param groupId カードデザイングループID
	 */
	public void setGroupId(String groupId)
	{
		this.mGroupId = groupId;
	}

	/**
	 * 新規無効フラグをセットする
	 * @param disable 新規無効フラグ
	 */
	public void setDisableNew(boolean disable)
	{
		this.mDisableNew = disable;
	}

/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/

}
