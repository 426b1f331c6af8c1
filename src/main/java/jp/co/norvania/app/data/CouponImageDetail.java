/*
 * Serializable record of one coupon image: its type, path and barcode number. CouponDetail
 * compares getCouponImageType with == against the TYPE_ constants to pick thumbnail (1), detail
 * (2) or barcode (3) entries. A type with any other value is matched by none of those helpers.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class CouponImageDetail implements Serializable {

    /** Serializableバージョン */
    private static final long serialVersionUID = 2638952596929059194L;

    /** クーポン詳細画像 */
    public final static long TYPE_DETAIL = 2L;

    /** クーポン一覧用画像(小) */
    public final static long TYPE_THUMBNAIL = 1L;

    /** クーポンバーコード画像 */
    public final static long TYPE_BARCODE = 3L;

    /** イメージタイプ */
    private long couponImageType;
    /** パス */
    private String couponImagePath;
    /** バーコードNo */
    private String couponBarcodeNo;

    /**
     *
     * @return バーコードナンバー
     */
    public String getCouponBarcodeNo() {
        // CouponDetail.getBarcodeNumber reads this only for entries of TYPE_BARCODE.
        return couponBarcodeNo;
    }

    /**
     *
     * @return imagePath
     */
    public String getCouponImagePath() {
        // CouponDetail's path helpers return this for the first thumbnail or detail entry.
        return couponImagePath;
    }

    /**
     *
     * @return couponImageType
     */
    public long getCouponImageType() {
        return couponImageType;
    }

    /**
     *
     * @param couponBarcodeNo
     */
    public void setCouponBarcodeNo(String couponBarcodeNo) {
        this.couponBarcodeNo = couponBarcodeNo;
    }

    /**
     *
     * @param couponImagePath
     */
    public void setCouponImagePath(String couponImagePath) {
        this.couponImagePath = couponImagePath;
    }

    /**
     *
     * @param couponImageType
     */
    public void setCouponImageType(long couponImageType) {
        this.couponImageType = couponImageType;
    }
}
