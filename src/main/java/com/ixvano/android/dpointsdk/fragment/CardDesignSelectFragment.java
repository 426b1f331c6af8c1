/*
 * Shows the design group picker as a platform AlertDialog owned by a fragment with no view. The
 * names, title and current name arrive in the arguments. onCreate builds and shows the dialog, and
 * onDestroy dismisses it. A pick or a cancel goes through close, which updates the
 * CardDesignFragment found by its simple class name in the same fragment manager, then removes
 * this fragment.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The card design group picker: a list of the group names, the current one checked. Picking one
 * has the card design fragment show it; picking or cancelling closes the picker.
 */
public class CardDesignSelectFragment extends Fragment {
    private static final String ARG_NAMES = "names";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CURRENT = "current";
    private AlertDialog dialog;

    public static CardDesignSelectFragment newInstance(ArrayList<String> names, String searchSelectBonusName,
                                                       String currentBonusName) {
        final CardDesignSelectFragment fragment = new CardDesignSelectFragment();
        final Bundle args = new Bundle();
        args.putStringArrayList(ARG_NAMES, names);
        args.putString(ARG_TITLE, searchSelectBonusName);
        args.putString(ARG_CURRENT, currentBonusName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> names = requireArguments().getStringArrayList(ARG_NAMES);
        // indexOf gives -1 when the current name is not in the list, and then no item is checked.
        dialog = new AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString(ARG_TITLE))
                .setSingleChoiceItems(names.toArray(new String[0]), names.indexOf(requireArguments().getString(ARG_CURRENT)),
                        (d, which) -> close(names.get(which)))
                .setOnCancelListener(d -> close(null)).create();
        dialog.show();
    }

    /**
     * A null pick means a cancel and only clears the selecting flag; onGroupSelected clears it
     * too. If no CardDesignFragment is found under that tag, nothing is told, but the picker is
     * still removed.
     */
    private void close(String picked) {
        final Fragment designs = getParentFragmentManager().findFragmentByTag(CardDesignFragment.class.getSimpleName());
        if (designs instanceof CardDesignFragment) {
            if (picked != null) {
                ((CardDesignFragment) designs).onGroupSelected(picked);
            }
            ((CardDesignFragment) designs).setSelecting(false);
        }
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroy() {
        // Dismissed here because no DialogFragment owns the dialog, so otherwise it would stay on
        // screen after the fragment is gone.
        dialog.dismiss();
        super.onDestroy();
    }
}
