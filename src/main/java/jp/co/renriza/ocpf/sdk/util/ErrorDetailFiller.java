package jp.co.renriza.ocpf.sdk.util;

import jp.co.renriza.ocpf.sdk.data.ErrorDetail;
import jp.co.renriza.ocpf.sdk.error2.OcpfException;

/**
 * Utility class to fill ErrorDetail objects.
 *
 */
public class ErrorDetailFiller {
	
	/**
	 * Extract detail message from the Message id array.
	 * @param errorMsgIds
	 */
	public static String getDetail(String[] errorMsgIds) {
		// The array must hold at least two entries; index 1 is the detail text.
		return errorMsgIds[1];
	}
	
	/**
	 * Fill up ErrorDetail object from the given OcpfException object
	 * @param ocpfex
	 */
	public static void fillDetail(OcpfException ocpfex, ErrorDetail errorDetail) {
		// Index 0 of the message ids becomes the id and index 1 the details, so a shorter array
		// throws. The date is restamped on every fill.
		errorDetail.setMsgId(ocpfex.getMsgIds()[0]);
		errorDetail.setDetails(ocpfex.getMsgIds()[1]);
		errorDetail.setDate(DateUtils.currentDate());
	}	

	/**
	 * Fill up ErrorDetail object from the given MsgIds object which is a 
	 * <code>String</code> array. MsgId and detail errorDetail will be given
	 * in the string array.
	 * @param msgIds
	 */
	public static void fillDetail(String[] msgIds, ErrorDetail errorDetail) {
		errorDetail.setMsgId(msgIds[0]);
		errorDetail.setDetails(msgIds[1]);
		errorDetail.setDate(DateUtils.currentDate());
	}	

}
