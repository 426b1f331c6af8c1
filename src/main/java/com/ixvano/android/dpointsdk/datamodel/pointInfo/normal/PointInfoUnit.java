package com.ixvano.android.dpointsdk.datamodel.pointInfo.normal;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.util.List;

/**
 * Response unit filled by Gson from JSON. Any key missing from the response leaves its field null,
 * so callers should run isInvalid before trusting the getters.
 */
public class PointInfoUnit {
    /**
     * TAG
     */
    private static final String TAG = PointInfoUnit.class.getSimpleName();
    /**
     * Guidance code
     */
    @SerializedName("guidance_code")
    private String mGuidanceCode;

    /**
     * Nickname
     */
    @SerializedName("myd_nickname")
    private String mNickname;

    /**
     * Point use reject info
     */
    @SerializedName("pt_use_reject_info")
    private PointUseRejectInfo mPointUseRejectInfo;

    /**
     * d POINT CLUB NUMBER INFO
     */
    @SerializedName("d_pt_club_info")
    private DPointClubInfo mDPointClubInfo;

    /**
     * LINE INFO
     */
    @SerializedName("line_info")
    private LineInfo mLineInfo;

    /**
     * DPOINT INFO
     */
    @SerializedName("d_pt_info")
    private DPointInfo mDPointInfo;

    /**
     * Stage info
     */
    @SerializedName("stg_info")
    private StageInfo mStageInfo;

    /**
     * General Response Info
     */
    @SerializedName("generalresponseinfo_list")
    private List<GeneralResponseInfo> mGeneralResponseInfo;

    /**
     * Return Pattern Code
     */
    @SerializedName("ret_ptn_code")
    private String mReturnPatternCode;

    /**
     * User info display flag
     */
    @SerializedName("user_info_disp_flg")
    private String mUserInfoDisplayFlag;

    /***
     * Get d Point club info.
     *
     * @return the d Point club info
     */
    public DPointClubInfo getDPointClubInfo() {
        return mDPointClubInfo;
    }

    /**
     * Get d Point info.
     *
     * @return the d Point info
     */
    public DPointInfo getDPointInfo() {
        return mDPointInfo;
    }

    /***
     * Get general Response info.
     *
     * @return the general Response info
     */
    public List<GeneralResponseInfo>getGeneralResponseInfo() {
        return mGeneralResponseInfo;
    }

    /***
     * Get guidance code.
     *
     * @return the guidance code
     */
    public String getGuidanceCode() {
        return mGuidanceCode;
    }

    /***
     * Get line info.
     *
     * @return the line info
     */
    public LineInfo getLineInfo() {
        return mLineInfo;
    }

    /***
     * Get NickName.
     *
     * @return the nickname
     */
    public String getNickname() {
        return mNickname;
    }

    /***
     * Get Point use reject info.
     *
     * @return the point use reject info
     */
    public PointUseRejectInfo getPointUseRejectInfo() {
        return mPointUseRejectInfo;
    }

    /***
     * Get return pattern code.
     *
     * @return the return pattern code
     */
    public String getReturnPatternCode() {
        return mReturnPatternCode;
    }

    /***
     * Get Stage info.
     *
     * @return the stage info
     */
    public StageInfo getStageInfo() {
        return mStageInfo;
    }

    /***
     * Get user info display flag.
     *
     * @return the user info display flag
     */
    public String getUserInfoDisplayFlag() {
        return mUserInfoDisplayFlag;
    }

    /***
     * Return whether PointInfoUnit is valid or not.
     * @return false if valid, otherwise true.
     */
    public boolean isInvalid() {
        // check d POINT CLUB NUMBER INFO
        if (mDPointClubInfo == null) {
            // Checks run in a fixed order and the first failure logs and returns true. A null club
            // info and an empty club number are logged apart. TextUtils.isEmpty rejects both a
            // null and an empty number.
            AppLog.log(TAG, "does not contain d_pt_club_info");
            return true;
        } else if (TextUtils.isEmpty(mDPointClubInfo.getDPointClubNo())) {
            AppLog.log(TAG, "club number was invalid");
            return true;
        }
        // check dpoint info
        if (mDPointInfo == null || mDPointInfo.isInvalid()) {
            // Both point info and stage info are required, and each must also pass its own
            // isInvalid.
            AppLog.log(TAG, "does not contain dpointInfo or invalid data");
            return true;
        }
        // check stage info
        if (mStageInfo == null || mStageInfo.isInvalid()) {
            AppLog.log(TAG, "does not contain stageInfo or invalid data");
            return true;
        }
        // check generalResponseInfo
        if (mGeneralResponseInfo != null && new GeneralResponseInfoParser(mGeneralResponseInfo).isInvalid()) {
            AppLog.log(TAG, "does not contain generalResponseInfo or invalid data");
            return true;
        }
        // check user info display flag
        if (mUserInfoDisplayFlag == null) {
            AppLog.log(TAG, "does not contain user info display flag");
            return true;
        }

        // Every required part is present and valid.
        return false;
    }
}
