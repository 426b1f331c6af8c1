/*
 * A checked exception for a call whose arguments cannot be acted on, such as openUrl without a
 * message id or url.
 */
package jp.quavalor.popinfo.sdk.exception;

public class InvalidArgumentException extends Exception {

	public InvalidArgumentException(String message) {
		super(message);
	}
}
