/*
 * Maps an account info response made of a common block and a data block. Of the data block's
 * fields, only the masked ID has a getter.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.datamodel.Common;

public class DAccountInfoJsonModel extends Common {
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

		/**
		 * Both IDs are read as plain strings exactly as the JSON carries them; no masking or
		 * unmasking happens here.
		 */
		@SerializedName(
				value = "maskdocomoid"
		)
		private String mMaskedDocomoId = null;

		@SerializedName(
				value = "mask_chkd_id"
		)
		private String mUnMaskedDocomoId = null;

		public String getMaskedDocomoId() {
			return this.mMaskedDocomoId;
		}

	}

}
