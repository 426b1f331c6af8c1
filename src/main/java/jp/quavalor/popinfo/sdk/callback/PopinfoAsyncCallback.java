/*
 * Single-method callback that receives an untyped result the caller must cast.
 */
package jp.quavalor.popinfo.sdk.callback;

/**
 * The result of an asynchronous SDK query, delivered on the main thread.
 */
public interface PopinfoAsyncCallback {

	void onResponse(Object data);
}
