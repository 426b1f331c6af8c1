package jp.co.norvania.app.webview;

import android.webkit.GeolocationPermissions;

import jp.co.norvania.app.permission.PermissionRequest;

/**
 * Grants the origin's location request once PermissionRequest reports success.
 */
class PermissionGrantedHandler extends PermissionRequest.Callback {
    final GeolocationPermissions.Callback callback;
    final String url;

    PermissionGrantedHandler(PermissionRequest request, GeolocationPermissions.Callback callback, String url) {
        // This callback is an inner class of PermissionRequest, so it needs the request as its
        // enclosing instance.
        request.super();
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void onSuccess() {
        callback.invoke(url, true, false);
    }
}
