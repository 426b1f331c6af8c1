/*
 * Callback base whose three methods do nothing until a subclass overrides them.
 */
package jp.co.norvania.app.callback;

public class ResponseCallback {
    public void onResponse(Object result, Object error, String status) {}
    public void onResult(String response) {}
    public void onCancel() {}
}
