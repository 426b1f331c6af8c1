/*
 * Lists the stored card designs of one group and lets the member pick the one the card shows.
 * refresh rebuilds the whole list from MemberInfo on each call. Groups come from the common
 * config, then the local config, and a group is kept only if a stored design belongs to it. The
 * group button opens the picker through CardDesignSelectActivity; while the picker is open, the
 * selecting flag blocks taps until onGroupSelected or setSelecting(false) clears it. Taps save or
 * clear the selection and report to the activity, which must be a resumed
 * CardDesignSelectListener.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.CardDesignSelectActivity;
import com.ixvano.android.dpointsdk.activity.contract.CardDesignSelectListener;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.CardDesignGroupData;
import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.manager.SdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored card designs of one group (picked with CardDesignSelectFragment), each with its
 * image, the selected one marked and designs not yet seen marked new. Tapping a design sets it on
 * the card, tapping the selected one takes it off. Leaving marks the shown designs seen.
 */
public class CardDesignFragment extends Fragment {
    /**
     * Saved-state keys, so the user and the shown group survive recreation.
     */
    private static final String STATE_USER_ID = "user_id";
    private static final String STATE_GROUP = "group";
    private String userId;
    private String groupId;
    /**
     * Not saved, so it is false again after recreation.
     */
    private boolean selecting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the SDK's current user, so onResume can detect that the user
        // changed while the screen was away. With no saved state and no SdkManager, userId stays
        // null.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString(STATE_USER_ID);
            groupId = savedInstanceState.getString(STATE_GROUP);
        } else if (SdkManager.getInstance() != null) {
            userId = SdkManager.getInstance().getUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_design, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an SdkManager the stored user counts as current, so no change is reported.
        final String current = SdkManager.getInstance() == null ? userId : SdkManager.getInstance().getUserId();
        final CardDesignSelectListener listener = getListener();
        // When the user differs, control passes to the listener and refresh is skipped, so the
        // previous user's designs are never drawn. With no resumed listener it refreshes anyway.
        if (!TextUtils.equals(current, userId) && listener != null) {
            listener.onUserChanged(current);
        } else {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_USER_ID, userId);
        outState.putString(STATE_GROUP, groupId);
    }

    /**
     * Returns the activity only while it implements the listener and says its card design screen
     * is resumed; otherwise it returns null, which callers treat as "do nothing".
     */
    private CardDesignSelectListener getListener() {
        return getActivity() instanceof CardDesignSelectListener
                && ((CardDesignSelectListener) getActivity()).isCardDesignResumed()
                ? (CardDesignSelectListener) getActivity() : null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** While the group picker is open, taps on designs are ignored. */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /** The group titles of the stored configs by group id, in config order. */
    private Map<String, String> getGroupTitles(MemberInfo info) {
        // LinkedHashMap keeps config order. An id present in both configs keeps the common
        // config's position but takes the local title, because put replaces the value in place.
        final Map<String, String> titles = new LinkedHashMap<>();
        for (StoreData config : new StoreData[]{info.getCommonConfig(), info.getLocalConfig()}) {
            if (config != null && config.getCardDesignGroupDataList() != null) {
                for (CardDesignGroupData group : config.getCardDesignGroupDataList()) {
                    titles.put(group.getGroupId(), group.getGroupTitle());
                }
            }
        }
        return titles;
    }

    /** Shows the group with this title. */
    public void onGroupSelected(String title) {
        setSelecting(false);
        // There is no break, so if two groups share a title, the last in config order wins. An
        // unknown title leaves groupId as it was, and refresh then validates it.
        for (Map.Entry<String, String> group : getGroupTitles(new MemberInfo(requireContext())).entrySet()) {
            if (TextUtils.equals(group.getValue(), title)) {
                groupId = group.getKey();
            }
        }
        refresh();
    }

    /** Shows the stored designs again. */
    public void refresh() {
        final View view = getView();
        if (view == null) {
            return;
        }
        final MemberInfo info = new MemberInfo(requireContext());
        final List<CardDesignPreferenceData> designs = info.getCardDesigns();
        final Map<String, String> titles = getGroupTitles(info);
        // Drops groups that have no stored design. For example, titles {a, b} with designs only in
        // b leave {b}.
        titles.keySet().retainAll(groupIds(designs));
        // A missing or stale group falls back to the first remaining one. With no groups at all,
        // groupId becomes null, the button is blank and no design is listed.
        if (groupId == null || !titles.containsKey(groupId)) {
            groupId = titles.isEmpty() ? null : titles.keySet().iterator().next();
        }
        final Button groupButton = view.findViewById(R.id.dpoint_design_group);
        groupButton.setText(groupId == null ? "" : titles.get(groupId));
        // The click uses the titles of this refresh. selecting is set only when the activity
        // reports that it actually showed the picker.
        groupButton.setOnClickListener(v -> {
            if (getActivity() instanceof CardDesignSelectActivity && ((CardDesignSelectActivity) getActivity())
                    .showSelectFragment(new ArrayList<>(titles.values()), getString(R.string.dpoint_card_design_group),
                            titles.get(groupId))) {
                setSelecting(true);
            }
        });
        final LinearLayout list = view.findViewById(R.id.dpoint_design_list);
        // Cleared first, because each refresh rebuilds every item.
        list.removeAllViews();
        for (CardDesignPreferenceData design : designs) {
            if (!TextUtils.equals(design.getGroupId(), groupId)) {
                continue;
            }
            final TextView item = new TextView(requireContext());
            // Padding is in pixels.
            item.setPadding(0, 24, 0, 24);
            // The title is followed by the selected mark if this is the saved design, then by the
            // new mark until the design has been marked seen.
            item.setText(design.getTitle()
                    + (TextUtils.equals(design.getId(), info.getSelectedCardDesignId()) ? getString(R.string.dpoint_card_design_selected) : "")
                    + (design.isNewDisabled() ? "" : getString(R.string.dpoint_card_design_new)));
            // createFromPath gives null for a missing or unreadable file, which leaves the item
            // without an image.
            item.setCompoundDrawablesWithIntrinsicBounds(null, Drawable.createFromPath(design.getFilePath()), null, null);
            item.setOnClickListener(v -> onDesignTapped(info, design));
            list.addView(item);
        }
    }

    private static List<String> groupIds(List<CardDesignPreferenceData> designs) {
        final List<String> ids = new ArrayList<>();
        for (CardDesignPreferenceData design : designs) {
            ids.add(design.getGroupId());
        }
        return ids;
    }

    private void onDesignTapped(MemberInfo info, CardDesignPreferenceData design) {
        final CardDesignSelectListener listener = getListener();
        // Taps while the picker is open, or while no resumed listener exists, do nothing.
        if (selecting || listener == null) {
            return;
        }
        // A design whose file is gone is not selected: the listener shows an error and the saved
        // selection stays.
        if (design.getFilePath() == null || !new File(design.getFilePath()).exists()) {
            listener.onErrorMessage(getString(R.string.dpoint_card_design_missing));
        } else if (TextUtils.equals(design.getId(), info.getSelectedCardDesignId())) {
            info.saveSelectedCardDesign(null, null);
            listener.onCardDesignDisabled();
        } else {
            info.saveSelectedCardDesign(design.getGroupId(), design.getId());
            listener.onCardDesignEnabled();
        }
        // Redraws so that the selected mark moves to match what was saved.
        refresh();
    }

    /** The screen is left: the designs shown so far are no longer new. */
    public void notifyLeave() {
        // Marks every stored design seen, across all groups and not only the one on screen, then
        // writes the list back.
        final MemberInfo info = new MemberInfo(requireContext());
        final List<CardDesignPreferenceData> designs = info.getCardDesigns();
        for (CardDesignPreferenceData design : designs) {
            design.setDisableNew(true);
        }
        info.saveCardDesigns(requireContext(), designs);
    }
}
