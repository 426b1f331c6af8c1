/*
 * Maps a few common HTTP status codes to their standard reason phrases.
 */
package jp.co.renriza.ocpf.sdk.http;

/**
 * The reason text of an HTTP status code.
 */
public class StatusMessages {

	public static String forCode(int httpStatus) {
		switch (httpStatus) {
			case 200: return "OK";
			case 201: return "Created";
			case 400: return "Bad Request";
			case 401: return "Unauthorized";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 500: return "Internal Server Error";
			case 503: return "Service Unavailable";
			// Any other code gets a generic label. For example, 418 gives "HTTP 418".
			default: return "HTTP " + httpStatus;
		}
	}
}
