/*
 * Serializable holder of one barcode number string; CouponDetail keeps a list of these and
 * collects their numbers.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class CocokaraBarcode implements Serializable{

    /** Serializableバージョン */
    private static final long serialVersionUID = 2638952596929059194L;
    private String  cocokaraBarcodeNo;
    
    public String getCocokaraBarcodeNo() {
        return cocokaraBarcodeNo;
    }
    public void setCocokaraBarcodeNo(String cocokaraBarcodeNo) {
        this.cocokaraBarcodeNo = cocokaraBarcodeNo;
    }
}
