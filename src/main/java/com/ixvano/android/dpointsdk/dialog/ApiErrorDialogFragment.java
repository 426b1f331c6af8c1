/*
 * Builds the API error text and shows it through MessageDialogFragment. Only WITH_CODE appends the
 * codes; for example, status 500 with result 1001 adds the line "(500 / 1001)".
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.error.ApiError;
import com.ixvano.android.dpointsdk.type.ErrorMessageType;

/**
 * Tells that the point API failed, with its codes when the message type asks for them. OK
 * closes the screen.
 */
public class ApiErrorDialogFragment extends MessageDialogFragment {
    public static ApiErrorDialogFragment newInstance(Context context, ApiError apiError, ErrorMessageType type) {
        String message = context.getString(R.string.dpoint_api_error_message);
        if (type == ErrorMessageType.WITH_CODE) {
            message += "\n(" + apiError.getHttpStatus() + " / " + apiError.getResultCode() + ")";
        }
        return withMessage(new ApiErrorDialogFragment(), message);
    }

    @Override
    void onPositiveClick() {
        // Finishing the activity leaves the failed screen, not just the dialog.
        requireActivity().finish();
    }
}
