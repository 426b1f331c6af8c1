/*
 * Wraps a token that may be null, and isSuccess is just a null test on it.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;

import com.ixvano.android.dpointsdk.data.MemberInfo;

/**
 * The one-time token of an OTT request. A fresh result holds none: its token is the one saved by
 * the last acquisition.
 */
public class OttResult {
    private final String token;

    public OttResult() {
        this(null);
    }

    public OttResult(String token) {
        this.token = token;
    }

    public boolean isSuccess() {
        return token != null;
    }

    public String getToken(Context context) {
        // Without a token, each call reads the saved token again through a new MemberInfo.
        return token != null ? token : new MemberInfo(context).getOtt();
    }
}
