package jp.co.norvania.app.webview;

import android.webkit.GeolocationPermissions;

import jp.co.norvania.app.permission.PermissionRequest;

/**
 * Maps each permission outcome onto the WebView's geolocation callback.
 */
class PermissionResultHandler extends PermissionRequest.Listener {
    final GeolocationPermissions.Callback callback;
    final String url;

    PermissionResultHandler(PermissionRequest request, GeolocationPermissions.Callback callback, String url) {
        // This listener is an inner class of PermissionRequest, so it needs the request as its
        // enclosing instance.
        request.super();
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void onGranted(String[] permissions) {
        callback.invoke(url, true, false);
    }

    @Override
    protected void onDenied(String[] permissions) {
        // Both denial paths refuse without retaining the decision, so the page may ask again.
        callback.invoke(url, false, false);
    }

    @Override
    protected void onNeverAskAgain(String[] permissions) {
        callback.invoke(url, false, false);
    }
}
