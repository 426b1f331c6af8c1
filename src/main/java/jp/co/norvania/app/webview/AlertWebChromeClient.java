/*
 * Handles page callbacks from a WebView. Console messages are swallowed, and geolocation prompts
 * are answered after an Android runtime permission request. JavaScript alert calls appear as a
 * native dialog with one OK button. Subclasses supply the Activity through getActivity, which both
 * the location path and the alert path need.
 */
package jp.co.norvania.app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.norvania.app.permission.PermissionRequest;

public class AlertWebChromeClient extends WebChromeClient {

    // Set when the alert was closed with OK, so the dismiss listener does not cancel it.
    protected boolean alertConfirmed = false;

    // Subclasses must supply the host activity.
    protected Activity getActivity() {
        // Reached whenever a subclass does not override. Both the alert and location paths then
        // fail here with this exception.
        throw new IllegalStateException("this didn't override");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so the WebView does not pass it on to its
        // default logging.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Before Android 6.0 there are no runtime permission prompts, so the origin is allowed at
        // once. The false third argument tells the WebView not to remember the answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.invoke(origin, true, false);
            return;
        }
        // Asks only for fine location, and setOpenSettings(false) is passed to the builder for
        // this request.
        PermissionRequest request = new PermissionRequest.RequestBuilder(getActivity())
                .setPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"})
                .setOpenSettings(false)
                .build();
        // The callback answers only on success, while the listener answers on grant, denial and
        // never-ask-again. This way a refusal still gives the page a reply.
        request.setCallback(new PermissionGrantedHandler(request, callback, origin));
        request.setListener(new PermissionResultHandler(request, callback, origin));
        request.start();
    }

    @Override
    public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
        // The flag is a field reused by every alert, so it is cleared before each new dialog.
        alertConfirmed = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertConfirmed = true;
                result.confirm();
            }
        });
        Dialog dialog = builder.create();
        // Clicking OK also dismisses the dialog, so this runs after a click too, and the flag
        // keeps it from cancelling a result already confirmed. Any other dismissal, such as the
        // back key, cancels the result so the page's alert call returns.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!alertConfirmed) {
                    result.cancel();
                }
            }
        });
        dialog.show();

        // True tells the WebView the alert is handled here, so it shows no dialog of its own and
        // waits for confirm or cancel.
        return true;
    }

}
