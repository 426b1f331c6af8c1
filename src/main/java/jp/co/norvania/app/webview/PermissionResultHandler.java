/*
 * Answers a pending WebView geolocation prompt from a runtime permission outcome: allow on grant,
 * refuse on denial or never-ask-again. Every call passes false as the last argument, so the
 * WebView does not remember the answer for the origin.
 */
package jp.co.norvania.app.webview;

import android.webkit.GeolocationPermissions;

import jp.co.norvania.app.permission.PermissionRequest;

class PermissionResultHandler extends PermissionRequest.Listener {
    final GeolocationPermissions.Callback callback;
    final String origin;

    PermissionResultHandler(PermissionRequest request, GeolocationPermissions.Callback callback, String origin) {
        // Listener is an inner class of PermissionRequest, so request supplies the enclosing
        // instance.
        request.super();
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    protected void onGranted(String[] permissions) {
        callback.invoke(origin, true, false);
    }

    @Override
    protected void onDenied(String[] permissions) {
        callback.invoke(origin, false, false);
    }

    @Override
    protected void onNeverAskAgain(String[] permissions) {
        // Treated the same as a denial, so the page gets a refusal rather than no reply.
        callback.invoke(origin, false, false);
    }
}
