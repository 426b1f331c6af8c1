/*
 * Holds the fields of one error, set and read through plain accessors with no checks or
 * conversion.
 */
package jp.co.renriza.ocpf.sdk.data;

/**
 * Details of one error: the HTTP-like code, its message, the message id, the details text and
 * the date the error was stamped.
 */
public class ErrorDetail {

	/**
	 * Stays 0 when it is never set.
	 */
	private int code;

	private String message;

	private String msgId;

	private String details;

	/**
	 * Kept as the text it was given. Nothing here parses it or checks its format.
	 */
	private String date;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
