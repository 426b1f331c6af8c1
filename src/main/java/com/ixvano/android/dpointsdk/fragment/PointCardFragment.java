/*
 * Draws the point card for CardActivity from stored data, each time the fragment resumes or
 * refresh is called. Member data comes from the SDK's MemberInfo when the SDK is initialized,
 * otherwise from a new MemberInfo. Points and stages come from PointInfoStore, and the card face
 * from the saved card design. Missing point info switches the host to its error state. A member
 * with a pending first certification gets the explanation dialog instead of the card.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.activity.contract.CardHost;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.CommonStageInfo;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.store.PointInfoStore;

/**
 * The point card: card type, the member's card number, points and current stage from the stored
 * point info, on the selected card design's image (the plain face when none is selected). Without
 * point info it has the host fetch it; a member who still needs the explanation gets it first.
 */
public class PointCardFragment extends Fragment {
    private static final String ARG_CARD_TYPE = "card_type";

    public static PointCardFragment newInstance(int cardType) {
        final PointCardFragment fragment = new PointCardFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_CARD_TYPE, cardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_point_card, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Shows the stored point info again. */
    public void refresh() {
        final View view = getView();
        // With no view yet, or a host other than CardActivity, there is nothing to draw into, so
        // refresh does nothing.
        if (view == null || !(getActivity() instanceof CardActivity)) {
            return;
        }
        final CardHost host = ((CardActivity) getActivity()).getHost();
        final MemberInfo info = SdkManager.getInstance() != null
                ? SdkManager.getInstance().getMemberInfo() : new MemberInfo(requireContext());
        // Returns before any field is set, so the card keeps its previous content until a later
        // refresh.
        if (info.hasFirstCert()) {
            host.showExplainDialog();
            return;
        }
        ((TextView) view.findViewById(R.id.dpoint_card_type)).setText(String.valueOf(requireArguments().getInt(ARG_CARD_TYPE)));
        Drawable face = null;
        // The last design with the selected id wins. No selection, or no matching design, leaves
        // face null.
        for (CardDesignPreferenceData design : info.getCardDesigns()) {
            if (TextUtils.equals(design.getId(), info.getSelectedCardDesignId())) {
                face = Drawable.createFromPath(design.getFilePath());
            }
        }
        // A null drawable, including one from an unreadable file, falls back to the plain card
        // color.
        if (face != null) {
            view.setBackground(face);
        } else {
            view.setBackgroundResource(R.color.dpoint_card_background);
        }
        final PointInfoUnit unit = PointInfoStore.getPointInfo();
        // Without point info the host shows its error, and the number, points and stage keep
        // whatever they showed before.
        if (unit == null) {
            host.showError();
            return;
        }
        host.hideError();
        ((TextView) view.findViewById(R.id.dpoint_card_number)).setText(info.getCardNumber());
        ((TextView) view.findViewById(R.id.dpoint_card_points)).setText(
                getString(R.string.dpoint_points_format, unit.getDPointInfo().getTotalDPoint()));
        // Only a current-term stage is shown. If there are several, the last one wins; if there
        // are none, the stage text is left as it was.
        for (CommonStageInfo stage : unit.getStageInfo().getCommonStageInfoList()) {
            if (stage.getStageDivision() == CommonStageInfo.StageInfoDivision.CURRENT_TERM) {
                ((TextView) view.findViewById(R.id.dpoint_card_stage)).setText(
                        getString(R.string.dpoint_stage_format, stage.getStageCode().getStage()));
            }
        }
    }
}
