package jp.co.renriza.ocpf.sdk.error2;

/**
 * Exception when any client error happens on the SDK.
 * 
 */
public class ClientException extends OcpfException {

	/**
	 * ClientException with msgIds.
	 * @param msg
	 * @param msgIds
	 */
	public ClientException(String msg, String[] msgIds) {
		// Reported with code 400; ids are required since there is no default.
		super(msg, msgIds);
	}	
}
