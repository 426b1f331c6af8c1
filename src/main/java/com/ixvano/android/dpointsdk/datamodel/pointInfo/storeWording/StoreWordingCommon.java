package com.ixvano.android.dpointsdk.datamodel.pointInfo.storeWording;

import com.google.gson.annotations.SerializedName;

/**
 * Wording for one dialog: body text plus up to three button labels. The getters are private, so
 * other code reads the fields only through StoreWordingCommonType.
 */
public class StoreWordingCommon {
    /**
     * message value: text
     */
    @SerializedName("text")
    private String mTextMessage;

    /**
     * button message: positive
     */
    @SerializedName("positive")
    private String mPositiveButtonMessage;

    /**
     * button message: negative
     */
    @SerializedName("negative")
    private String mNegativeButtonMessage;

    /**
     * button message: natural
     */
    @SerializedName("natural")
    private String mNeutralButtonMessage;

    /***
     * Get message of negative button.
     *
     * @return the negative button message
     */
    private String getNegativeButtonMessage() {
        return mNegativeButtonMessage;
    }

    /***
     * Get message of neutral button.
     *
     * @return the neutral button message
     */
    private String getNeutralButtonMessage() {
        return mNeutralButtonMessage;
    }

    /***
     * Get message of positive button.
     *
     * @return the positive button message
     */
    private String getPositiveButtonMessage() {
        return mPositiveButtonMessage;
    }

    /***
     * Get text message.
     *
     * @return the text message
     */
    private String getTextMessage() {
        return mTextMessage;
    }

    /**
     * Response item type enum for parsing
     */
    public enum StoreWordingCommonType {
        /**
         * Each constant reads one field, which lets a caller choose a field by type. A null info
         * gives null instead of throwing, and so does a field absent from the JSON.
         */
        TEXT {
            @Override
            public String parseValue(final StoreWordingCommon info) {
                return info != null ? info.getTextMessage() : null;
            }
        },
        POSITIVE {
            @Override
            public String parseValue(final StoreWordingCommon info) {
                return info != null ? info.getPositiveButtonMessage() : null;
            }
        },
        NEGATIVE {
            @Override
            public String parseValue(final StoreWordingCommon info) {
                return info != null ? info.getNegativeButtonMessage() : null;
            }
        },
        NEUTRAL {
            @Override
            public String parseValue(final StoreWordingCommon info) {
                return info != null ? info.getNeutralButtonMessage() : null;
            }
        };

        /**
         * New constants must implement this. They should return null for a null info to match the
         * existing ones.
         */
        abstract public String parseValue(StoreWordingCommon info);
    }
}
