package jp.co.norvania.app.callback;

/**
 * All methods are no-ops, so subclasses override only the callbacks they need.
 */
public class ResponseCallback {
    public void onResponse(Object entity, Object response, String error) {}
    public void onResult(String response) {}
    public void onCancel() {}
}
