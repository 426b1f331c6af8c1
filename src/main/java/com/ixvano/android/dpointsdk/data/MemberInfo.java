/*
 * Reads and writes the SDK's persistent member and store state in one private SharedPreferences
 * file. Every write goes through commit, so it is on disk when the method returns. The two configs
 * are cached as fields and reloaded by refresh, while every other value, card designs included, is
 * read from preferences on each call. A config goes to the common or the local slot depending on
 * whether it names a store, and isInitialized needs both slots.
 */
package com.ixvano.android.dpointsdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.task.FileDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The member's and the store's persistent state, kept in the SDK's SharedPreferences: the two store
 * configs (common: without partner_id, local: the selected store's), the multilingual resource,
 * the card designs and the member's card numbers.
 */
public class MemberInfo {
    private static final String PREFS = "dpointsdk_member";
    private static final String KEY_COMMON_CONFIG = "common_config";
    private static final String KEY_LOCAL_CONFIG = "local_config";
    private static final String KEY_RESOURCE_DATE = "resource_last_modified_date";
    private static final String KEY_RESOURCE_FILE = "resource_file";
    private static final String KEY_CARD_DESIGNS = "card_designs";
    private static final String KEY_CARD_DESIGN_INITIALIZED = "card_design_initialized";
    private static final String KEY_CARD_DESIGN_MIGRATED = "card_design_migrated";
    private static final String KEY_SELECTED_DESIGN_GROUP = "selected_card_design_group";
    private static final String KEY_SELECTED_DESIGN = "selected_card_design";
    private static final String KEY_CLUB_NUMBER = "club_number";
    private static final String KEY_CARD_NUMBER = "card_number";
    private static final String KEY_CARD_NO_KIND = "card_no_kind";
    private static final String KEY_OTT = "ott";
    private static final String KEY_CERT_LEVEL = "cert_level";
    private static final String KEY_OTT_ACQUIRED = "ott_acquired";

    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;
    /**
     * Cached copies that change only in refresh, so a save made through another instance shows up
     * here only after refresh.
     */
    private StoreData commonConfig;
    private StoreData localConfig;

    public MemberInfo(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        refresh();
    }

    /** Reloads the stored configs. */
    public void refresh() {
        // A missing key gives null JSON, which Gson turns into a null config.
        commonConfig = GSON.fromJson(prefs.getString(KEY_COMMON_CONFIG, null), StoreData.class);
        localConfig = GSON.fromJson(prefs.getString(KEY_LOCAL_CONFIG, null), StoreData.class);
    }

    public void saveStoreData(StoreData data) {
        saveStoreData(data, true);
    }

    /**
     * Saves a config, as the local one when it names a partner, else as the common one.
     * @param refresh whether this object reloads the stored configs now
     */
    public void saveStoreData(StoreData data, boolean refresh) {
        // A null or empty store id selects the common slot. For example, a config with store id
        // "s1" overwrites the local one and leaves the common one as it was.
        final String key = TextUtils.isEmpty(data.getStoreId()) ? KEY_COMMON_CONFIG : KEY_LOCAL_CONFIG;
        prefs.edit().putString(key, GSON.toJson(data)).commit();
        // Passing false defers the reload, so the getters keep returning the old configs until
        // refresh is called.
        if (refresh) {
            refresh();
        }
    }

    /** @return true once both configs have been saved */
    public boolean isInitialized() {
        // Only the presence of the keys is checked, not whether the stored JSON parses to a usable
        // config.
        return prefs.contains(KEY_COMMON_CONFIG) && prefs.contains(KEY_LOCAL_CONFIG);
    }

    public StoreData getCommonConfig() {
        return commonConfig;
    }

    public StoreData getLocalConfig() {
        return localConfig;
    }

    /** @return true when the selected store's config says it is not available ("0") */
    public boolean isSelectedStoreUnavailable() {
        // With no local config loaded, the store reads as available; so does any value other than
        // "0".
        return localConfig != null && "0".equals(localConfig.getStoreAvailable());
    }

    public String getResourceLastModifiedDate() {
        return prefs.getString(KEY_RESOURCE_DATE, null);
    }

    public void saveStoreResource(String filePath, String lastModifiedDate) {
        prefs.edit().putString(KEY_RESOURCE_FILE, filePath)
                .putString(KEY_RESOURCE_DATE, lastModifiedDate).commit();
    }

    public String getStoreResourceFile() {
        return prefs.getString(KEY_RESOURCE_FILE, null);
    }

    public void clearStoreResource() {
        // The file is deleted first, then both keys are removed, so getStoreResourceFile and
        // getResourceLastModifiedDate return null afterwards.
        final String path = getStoreResourceFile();
        if (path != null) {
            new File(path).delete();
        }
        prefs.edit().remove(KEY_RESOURCE_FILE).remove(KEY_RESOURCE_DATE).commit();
    }

    /** Deletes the files that downloads left in the download folder. */
    public boolean deleteDownloadedFiles(Context context) {
        // listFiles gives null when the folder does not exist, which counts as success. Only
        // entries directly inside the folder are deleted.
        final File[] files = new File(context.getCacheDir(), FileDownloadTask.DOWNLOAD_DIR).listFiles();
        boolean deleted = true;
        if (files != null) {
            for (File file : files) {
                // The non-short-circuit &= keeps deleting after a failure, and a single failure
                // makes the result false.
                deleted &= file.delete();
            }
        }
        return deleted;
    }

    public List<CardDesignPreferenceData> getCardDesigns() {
        // Each call deserializes a new list, so edits to it are lost unless they are passed to
        // saveCardDesigns. With nothing stored, an empty list is returned, never null.
        final List<CardDesignPreferenceData> list = GSON.fromJson(prefs.getString(KEY_CARD_DESIGNS, null),
                new TypeToken<List<CardDesignPreferenceData>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void saveCardDesigns(Context context, List<CardDesignPreferenceData> designs) {
        prefs.edit().putString(KEY_CARD_DESIGNS, GSON.toJson(designs)).commit();
    }

    public boolean isCardDesignInitialized() {
        return prefs.getBoolean(KEY_CARD_DESIGN_INITIALIZED, false);
    }

    public void setCardDesignInitialized() {
        prefs.edit().putBoolean(KEY_CARD_DESIGN_INITIALIZED, true).commit();
    }

    public void setCardDesignMigrated() {
        prefs.edit().putBoolean(KEY_CARD_DESIGN_MIGRATED, true).commit();
    }

    public void saveSelectedCardDesign(String groupId, String designId) {
        // Group and design are written in one commit, so they are saved together.
        prefs.edit().putString(KEY_SELECTED_DESIGN_GROUP, groupId).putString(KEY_SELECTED_DESIGN, designId).commit();
    }

    public String getSelectedCardDesignId() {
        return prefs.getString(KEY_SELECTED_DESIGN, null);
    }

    public String getClubNumber() {
        return prefs.getString(KEY_CLUB_NUMBER, null);
    }

    public String getCardNumber() {
        return prefs.getString(KEY_CARD_NUMBER, null);
    }

    public String getCardNoKind() {
        return prefs.getString(KEY_CARD_NO_KIND, null);
    }

    /** Saves the card status that the point download read. */
    public void saveCardStatus(String clubNumber, String cardNoKind) {
        // The card number is left alone here; onClubNumberChanged is what removes it when the
        // member changes.
        prefs.edit().putString(KEY_CLUB_NUMBER, clubNumber).putString(KEY_CARD_NO_KIND, cardNoKind).commit();
    }

    public void saveCardNumber(String cardNumber) {
        prefs.edit().putString(KEY_CARD_NUMBER, cardNumber).commit();
    }

    /** Another member's club number came: the stored card number was not theirs. */
    public void onClubNumberChanged() {
        // Club number and card kind stay as they are; only the card number is dropped.
        prefs.edit().remove(KEY_CARD_NUMBER).commit();
    }

    /**
     * Saves the member's certification from the login check: 1 for a first login that still
     * needs the explanation, 2 once the card can be shown, else 0.
     */
    public void saveCertLevel(int level) {
        prefs.edit().putInt(KEY_CERT_LEVEL, level).commit();
    }

    public boolean hasFirstCert() {
        // An unset level counts as 0, so neither check holds before saveCertLevel, and the two
        // checks never hold at once.
        return prefs.getInt(KEY_CERT_LEVEL, 0) == 1;
    }

    public boolean hasSecondCert() {
        return prefs.getInt(KEY_CERT_LEVEL, 0) == 2;
    }

    /** The explanation was shown: the card can be shown from now on. */
    public void onExplained() {
        // Moves the level from 1 to 2, so hasFirstCert turns false and hasSecondCert turns true.
        saveCertLevel(2);
    }

    public String getOtt() {
        return prefs.getString(KEY_OTT, null);
    }

    public void saveOtt(String ott) {
        prefs.edit().putString(KEY_OTT, ott).commit();
    }

    public void onOttAcquired() {
        // Records the time in milliseconds under its own key; saveOtt does not update it.
        prefs.edit().putLong(KEY_OTT_ACQUIRED, System.currentTimeMillis()).commit();
    }
}
