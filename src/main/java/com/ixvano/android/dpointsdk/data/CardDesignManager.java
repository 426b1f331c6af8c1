/*
 * Builds the list of card designs from the stored common and local configs, keeping only the
 * available designs of valid groups and tagging each with its group id. createDownloadTasks
 * compares that list with the designs MemberInfo has stored to decide which images to fetch. Once
 * the downloads finish, mergeCardDesigns combines their results with the stored list and returns
 * the list to keep; it saves nothing itself. migrateCardDesign reads only the stored list, so it
 * finds nothing until designs have been saved.
 */
package com.ixvano.android.dpointsdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.datamodel.BaseCardDesignData;
import com.ixvano.android.dpointsdk.datamodel.CardDesignGroupData;
import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.task.GifDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The card designs of the stored configs: which images to download, the merge of the downloaded
 * designs into the stored list, and the take-over of the design a host app had selected.
 */
public class CardDesignManager {
    private final MemberInfo memberInfo;

    public CardDesignManager(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    /** The valid designs of the valid groups in both configs that this device may show. */
    private List<CardDesignPreferenceData> getConfiguredDesigns() {
        final List<CardDesignPreferenceData> designs = new ArrayList<>();
        // The common config is read before the local one, so its designs come first, and a design
        // present in both configs appears twice.
        for (StoreData config : new StoreData[]{memberInfo.getCommonConfig(), memberInfo.getLocalConfig()}) {
            if (config == null || config.getCardDesignGroupDataList() == null) {
                continue;
            }
            for (CardDesignGroupData group : config.getCardDesignGroupDataList()) {
                if (!group.isValid()) {
                    continue;
                }
                for (BaseCardDesignData design : group.getCardDesignDataList()) {
                    if (design.isAvailable()) {
                        final CardDesignPreferenceData data = new CardDesignPreferenceData(design);
                        data.setGroupId(group.getGroupId());
                        designs.add(data);
                    }
                }
            }
        }
        return designs;
    }

    /**
     * Matching uses indexOf, so it depends on CardDesignPreferenceData's equals. The first equal
     * entry wins, and null means there is no match.
     */
    private static CardDesignPreferenceData find(List<CardDesignPreferenceData> list, CardDesignPreferenceData design) {
        final int index = list.indexOf(design);
        return index < 0 ? null : list.get(index);
    }

    /** One task for each configured design whose image is not stored for its last-modified date. */
    public List<GifDownloadTask> createDownloadTasks(Context context) {
        final List<CardDesignPreferenceData> stored = memberInfo.getCardDesigns();
        final List<GifDownloadTask> tasks = new ArrayList<>();
        for (CardDesignPreferenceData design : getConfiguredDesigns()) {
            final CardDesignPreferenceData old = find(stored, design);
            // A download is needed when the design was never stored, its file path is missing, the
            // file was deleted, or the last-modified date changed. For example, stored date A and
            // configured date B give a task, while two null dates count as equal under
            // TextUtils.equals.
            if (old == null || old.getFilePath() == null || !new File(old.getFilePath()).exists()
                    || !TextUtils.equals(old.getLastModifiedDate(), design.getLastModifiedDate())) {
                tasks.add(new GifDownloadTask(context, design));
            }
        }
        return tasks;
    }

    /**
     * The configured designs that have an image: the downloaded one, else the stored one. A
     * stored design keeps its new-disabled flag.
     */
    public List<CardDesignPreferenceData> mergeCardDesigns(List<CardDesignPreferenceData> downloaded) {
        final List<CardDesignPreferenceData> stored = memberInfo.getCardDesigns();
        final List<CardDesignPreferenceData> merged = new ArrayList<>();
        for (CardDesignPreferenceData design : getConfiguredDesigns()) {
            CardDesignPreferenceData data = find(downloaded, design);
            final CardDesignPreferenceData old = find(stored, design);
            // A failed or missing download falls back to the stored copy. A fresh download takes
            // the stored new-disabled flag in place of the one it came with.
            if (data == null || data.getFilePath() == null) {
                data = old;
            } else if (old != null) {
                data.setDisableNew(old.isNewDisabled());
            }
            // Designs with no image either way are dropped. Stored designs that are no longer in
            // the configs are dropped too, since only configured designs are visited. For example,
            // configured A and B, with A downloaded and B neither downloaded nor stored, give [A].
            if (data != null && data.getFilePath() != null) {
                merged.add(data);
            }
        }
        return merged;
    }

    /**
     * Takes over the design the host app had selected, when it is one of the stored designs.
     * @return true when it was taken over
     */
    public boolean migrateCardDesign(String designId) {
        // designId must not be null, as its equals is called. The first stored design with that id
        // sets both the selected group and the selected design.
        for (CardDesignPreferenceData design : memberInfo.getCardDesigns()) {
            if (designId.equals(design.getId())) {
                memberInfo.saveSelectedCardDesign(design.getGroupId(), design.getId());
                return true;
            }
        }
        return false;
    }
}
