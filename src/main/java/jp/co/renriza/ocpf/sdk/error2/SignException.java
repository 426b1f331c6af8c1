/*
 * Checked exception with no message that signals a request signing failure.
 */
package jp.co.renriza.ocpf.sdk.error2;

public class SignException extends Exception {

	public SignException() {
		super();
	}

}
