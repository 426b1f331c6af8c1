/*
 * One id and value pair from a generic list in the response, bound by Gson.
 * GeneralResponseInfoParser collects these into a map keyed by id, so a value has meaning only
 * together with its id.
 */
package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import com.google.gson.annotations.SerializedName;

public class GeneralResponseInfo {
    /**
     * generalid
     * 情報ID
     */
    @SerializedName("generalid")
    private String          mGeneralId          = null;

    /**
     * generalvalue
     * 情報値
     */
    @SerializedName("generalvalue")
    private String          mGeneralValue       = null;

    /**
     * 情報ID(generalid)を取得する
     * @return 情報ID(generalId)
     */
    public String getGeneralId() {
        return mGeneralId;
    }

    /**
     * 情報値(generalvalue)を取得する
     * @return 情報値(generalValue)
     */
    public String getGeneralValue() {
        return mGeneralValue;
    }


}
