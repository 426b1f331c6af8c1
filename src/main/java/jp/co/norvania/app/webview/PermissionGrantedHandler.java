/*
 * Answers a pending WebView geolocation prompt with allow when the permission request reports
 * success. AlertWebChromeClient builds one per prompt, passing the request, the WebView callback
 * and the origin.
 */
package jp.co.norvania.app.webview;

import android.webkit.GeolocationPermissions;

import jp.co.norvania.app.permission.PermissionRequest;

class PermissionGrantedHandler extends PermissionRequest.Callback {
    final GeolocationPermissions.Callback callback;
    final String origin;

    PermissionGrantedHandler(PermissionRequest request, GeolocationPermissions.Callback callback, String origin) {
        // Callback is an inner class of PermissionRequest, so request supplies the enclosing
        // instance.
        request.super();
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    protected void onSuccess() {
        callback.invoke(origin, true, false);
    }
}
