/*
 * Answers contract questions by key lookup. The constructor copies the Gson JsonObject into an
 * org.json JSONObject, getKeyValue reads one key as a string or null, and the two public checks
 * build on that. If the copy fails, the map stays null, so every lookup yields null.
 */
package com.ixvano.android.dpointsdk.datamodel.jsonmodel;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrderContractInfoJsonWrapper {
	private static final String CONTRACT_STATUS_OK = "1";
	private static final String COUNTRY_OF_RESIDENCE = "dprofile_COUNTRY_OF_RESIDENCE";
	private static final String JAPANESE_COUNTRY_CODE = "392";
	private static final String TAG = "dpoint " + ServiceOrderContractInfoJsonWrapper.class.getSimpleName();
	private JSONObject mContractInfo;

	/**
	 * Converts between the two libraries by way of the JSON text. The argument must not be null,
	 * since toString is called on it.
	 */
	public ServiceOrderContractInfoJsonWrapper(JsonObject serviceOrderContractInfo) {
		try {
			this.mContractInfo = new JSONObject(serviceOrderContractInfo.toString());
		} catch (JSONException e) {
			AppLog.error(TAG, "Fail to create JSONObject" + serviceOrderContractInfo, e);
		}

	}

	/**
	 * Returns null when there is no map, or when getString throws on a missing key.
	 */
	private String getKeyValue(String key) {
		if (this.mContractInfo == null) {
			return null;
		} else {
			String value = null;

			try {
				value = this.mContractInfo.getString(key);
			} catch (JSONException e) {
				AppLog.warn(TAG, "Fail to get info");
			}

			return value;
		}
	}

	/**
	 * Every listed key must map to the string "1", and the first key that does not makes the
	 * result false. For example, {"a":"1","b":"0"} with keys a and b fails at b. An empty list
	 * gives true, even when there is no map. The list itself must not be null.
	 */
	public boolean checkContractStatus(List<String> contractStatusList) {
		if (!contractStatusList.isEmpty()) {
			Iterator<String> iterator = contractStatusList.iterator();

			while (iterator.hasNext()) {
				String status = iterator.next();
				if (!TextUtils.equals(CONTRACT_STATUS_OK, this.getKeyValue(status))) {
					AppLog.debug(TAG, ".checkContractStatus() : result->false with:" + status + " is " + this.getKeyValue(status));
					return false;
				}
			}
		}

		AppLog.debug(TAG, ".checkContractStatus() : result->true");
		return true;
	}

	/**
	 * Any present value other than the Japanese code gives false.
	 */
	public boolean isJapaneseUser() {
		String countryCode = this.getKeyValue(COUNTRY_OF_RESIDENCE);
		// A missing country of residence counts as Japan (code 392).
		return countryCode == null || TextUtils.equals(JAPANESE_COUNTRY_CODE, countryCode);
	}
}
