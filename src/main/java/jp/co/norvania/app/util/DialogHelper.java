/*
 * Builds AlertDialogs. showDialog shows a message that cannot be cancelled and whose OK button
 * finishes the calling Activity. showErrorDialog chooses a server-error or connection-error
 * message from the error code.
 */
package jp.co.norvania.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.norvania.app.R;
import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.data.ErrorDetail;

public final class DialogHelper {

    private DialogHelper() {
        // do nothing
    }

    public static final void showDialog(final Context context, final String title, final String message) {
        // The context must be an Activity, or the cast throws. A finishing Activity gets no
        // dialog, because showing a window for it can fail.
        if (((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back and outside taps cannot dismiss the dialog, so OK is the only way out, and OK
        // always finishes the Activity.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
        // The result of create is discarded; show builds and shows a dialog of its own.
        builder.create();
        builder.show();
    }

    public static final void showErrorDialog(Context context, ErrorData errorData) {
        AlertDialog.Builder builder;
        int message;
        ErrorDetail error = errorData.getError();
        // Code 500 maps to the connection-error text and every other code to the server-error
        // text; for example, 404 shows error_dialog_server_error.
        if (error.getCode() != 500) {
            builder = new AlertDialog.Builder(context);
            message = R.string.error_dialog_server_error;
        } else {
            builder = new AlertDialog.Builder(context);
            message = R.string.error_dialog_connection_error;
        }
        builder.setMessage(context.getString(message));
        // A null listener just dismisses the dialog when OK is pressed.
        builder.setPositiveButton("OK", null);
        builder.create();
        builder.show();
    }
}
