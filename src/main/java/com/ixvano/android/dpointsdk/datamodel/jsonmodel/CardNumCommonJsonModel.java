/*
 * Maps a card number response made of a common block and a data block that holds the online and
 * regular card numbers. Gson leaves null for any missing key.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;

public class CardNumCommonJsonModel extends Common {
	@SerializedName(
			value = "common"
	)
	private Common mCommon = null;
	@SerializedName(
			value = "data"
	)
	private Data mData = null;

	public Common getCommon() {
		return this.mCommon;
	}

	public Data getData() {
		return this.mData;
	}

	public static class Data {
		@SerializedName(
				value = "d_pt_online_card_no"
		)
		private String mCardOnlineNo = null;
		/**
		 * Both numbers stay strings exactly as the JSON carries them, with no numeric parsing.
		 */
		@SerializedName(
				value = "d_pt_card_no"
		)
		private String mCardNo = null;

		public String getCardNo() {
			return this.mCardNo;
		}

		public String getOnlineCardNo() {
			return this.mCardOnlineNo;
		}
	}
}
