package jp.co.renriza.ocpf.sdk.error2;

import java.util.Map;

import jp.co.renriza.ocpf.sdk.error.ErrorCodes;

/**
 * This class is the root exception for OCPF client.
 * 
 */
public abstract class OcpfException extends Exception {
  
  /** Messages IDs and details associated with the exception */
  protected String[] msgIds = null;
  protected Map<String,String> details = null;
  
  /**
   * Create OcpfException object with default fields.
   */
  public OcpfException() {
    // Defaults to the unknownError array by reference, not a copy, so changing its entries affects
    // every such exception.
    msgIds = ErrorCodes.unknownError; 
  }
	
  /**
   * Create OcpfException with message.
   * 
   * @param message
   */
  public OcpfException(String message) {
    super(message);
    msgIds = ErrorCodes.unknownError; 
  }
	
  /**
   * Create OcpfException with message and message Id's
   * 
   * @param message
   * @param msgIds
   */
	public OcpfException(String message, String[] msgIds) {
      super(message);
      // May store null; fillDetail then throws when the result is built.
      this.msgIds = msgIds;
	}
	
	/**
	 * Set Message Ids
	 * @param msgIds
	 */
	public void setMsgIds(String[] msgIds) {
		this.msgIds = msgIds; 
	}
	
	/**
	 * Get Message Ids 
	 * @return msgIds
	 */
	public String[] getMsgIds() {
		return msgIds;
	}
	
}
