/*
 * An immutable row of the messages table, built by MessageRepository from its columns. read is the
 * stored 0 or 1 flag turned into a boolean, and sentTime is in milliseconds.
 */
package jp.quavalor.popinfo.sdk.data;

/**
 * One received message, as the message store keeps it.
 */
public class PopinfoMessage {

	/**
	 * The msg_id from the push, which is the table's primary key.
	 */
	private final long id;
	private final String title;
	private final String content;
	private final String contentType;
	private final String url;
	private final long sentTime;
	/**
	 * False until MessageRepository.markRead sets the row's read column to 1.
	 */
	private final boolean read;

	public PopinfoMessage(long id, String title, String content, String contentType, String url,
			long sentTime, boolean read) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.contentType = contentType;
		this.url = url;
		this.sentTime = sentTime;
		this.read = read;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * "text/plain", "text/html" or empty.
	 */
	public String getContentType() {
		return contentType;
	}

	public String getUrl() {
		return url;
	}

	public long getSentTime() {
		return sentTime;
	}

	public boolean getRead() {
		return read;
	}
}
