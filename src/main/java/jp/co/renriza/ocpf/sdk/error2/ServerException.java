package jp.co.renriza.ocpf.sdk.error2;

/**
 * Exception when any server error happens on the SDK.
 * 
 */
public class ServerException extends OcpfException {
	
	/**
	 * ServerException Constructor
	 * @param msg
	 */
	public ServerException(String msg) {
		// Keeps the default unknownError ids; buildErrorResult reports it with code 500.
		super(msg);
	}

	/**
	 * ServerException with custom msgIds.
	 * @param msg
	 * @param msgIds
	 */
	public ServerException(String msg, String[] msgIds) {
		super(msg, msgIds);
	}	
}
