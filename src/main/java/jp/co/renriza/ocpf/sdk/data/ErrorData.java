/*
 * Wraps a single ErrorDetail, which stays null until setError is called.
 */
package jp.co.renriza.ocpf.sdk.data;

/**
 * The error part of a result: the server's error body ({"error": {...}}) or the SDK's own error.
 */
public class ErrorData {

	private ErrorDetail error;

	public ErrorDetail getError() {
		return error;
	}

	public void setError(ErrorDetail error) {
		this.error = error;
	}
}
