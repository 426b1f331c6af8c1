/*
 * Has no view; it starts a point info download for CardActivity and waits for the result. On
 * creation it registers a receiver for the point info update broadcast on the application context,
 * then starts PointInfoDownloadService. When the broadcast arrives, it asks the activity to remove
 * the error fragment and to refresh the card fragment. onDestroy unregisters the receiver.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

/**
 * The card screen's headless error fragment: while the card has no point info it starts the
 * point refresh, and when the refresh reports, it has the card shown again and leaves.
 */
public class ProgressFragment extends Fragment {
    /**
     * Any broadcast with this action triggers the refresh; the intent's contents are never read.
     */
    private static final String ACTION_UPDATE = "com.ixvano.android.dpointsdk.action.pointInfoUpdate";
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() instanceof CardActivity) {
                final CardActivity activity = (CardActivity) getActivity();
                activity.removeErrorFragment();
                if (activity.getCardFragment() != null) {
                    activity.getCardFragment().refresh();
                }
            }
        }
    };

    public static ProgressFragment newInstance() {
        return new ProgressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = requireContext().getApplicationContext();
        // Registered before the service starts, so a fast reply is not missed.
        context.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
        context.startService(new Intent(context, PointInfoDownloadService.class));
    }

    @Override
    public void onDestroy() {
        // Must be the same application context the receiver was registered on, or unregistering
        // fails.
        requireContext().getApplicationContext().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
