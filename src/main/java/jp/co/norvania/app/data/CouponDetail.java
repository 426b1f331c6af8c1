/*
 * Serializable coupon record. Its image helpers scan couponImages and match each entry's type
 * against the CouponImageDetail TYPE_ constants: path helpers take the first match, and barcode
 * helpers take every match. A separate CocokaraBarcode list feeds the null-safe Cocokara barcode
 * helpers. Equality and hash code both depend only on couponId, so in sets and maps the record
 * acts as one key per coupon. copyTimeLimitFrom carries the four date bounds over from another
 * record only when that record is time-limited.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponDetail implements Serializable {

    /** Serializableバージョン */
    private static final long        serialVersionUID = 5841860072617527606L;
    /** 制限あり */
    public static String       COUNT_LIMIT_FLG_HAS_LIMIT = "1";
    /** 制限なし */
    public static String       COUNT_LIMIT_FLG_NO_LIMIT = "0";
    private long                companyId;
    private boolean             deleteFlag;
    private long                couponId;
    private long                couponTypeId;
    private String              couponName;
    private String              countLimitFlag;
    private String              description;
    private String              comment;
    private char                couponStatus;
    /** 位置情報フラグ */
    private char                gpsFlag;
    private String              freeOption1;
    private String              freeOption2;
    private String              freeOption3;
    private String              freeText1;
    private String              freeText2;
    private String              freeText3;
    /**
     * A short, so the count can hold only values from -32768 to 32767.
     */
    private short               useCount;
    /**
     * copyTimeLimitFrom sets this to true when its source is time-limited; only the setter can
     * turn it back to false.
     */
    private boolean             timeLimited;
    /**
     * This bound and the next three are copied as a group by copyTimeLimitFrom; they are longs,
     * while createDate and updateDate are Strings.
     */
    private long                limitdateFrom;
    private long                limitdateTo;
    private long                displaydateFrom;
    private long                displaydateTo; 
    private String              createDate;
    private long                createUserId;
    private String              updateDate;
    private long                updateUserId;
    private MstCouponTypeDetail mstCouponType;
    /**
     * Must be non-null before any image or barcode helper other than the Cocokara ones is called,
     * since they iterate it without a null check; an empty list makes them return false, 0, null
     * or an empty list.
     */
    private List<CouponImageDetail>      couponImages;
    /**
     * May be null: getCocokaraBarcodeCount and getCocokaraBarcodeNumber treat null the same as an
     * empty list.
     */
    private List<CocokaraBarcode>      cocokaraBarcode;
    
    /**
     * Stops at the first TYPE_DETAIL (2) entry; for images of types 1, 3, 3 it scans all three and
     * returns false.
     */
    public boolean containsDetailImage() {
        boolean contains = false;
        for (CouponImageDetail image : this.getCouponImages()) {
           if (image.getCouponImageType() == CouponImageDetail.TYPE_DETAIL ) {
               contains = true;
               break;
           }
        }
        return contains;
    }

    /**
     * Same as containsDetailImage but for TYPE_THUMBNAIL; couponImages must be non-null.
     */
    public boolean containsThumbnailImage() {
        boolean contains = false;
        for (CouponImageDetail image : this.getCouponImages()) {
           if (image.getCouponImageType() == CouponImageDetail.TYPE_THUMBNAIL ) {
               contains = true;
               break;
           }
        }
        return contains;
    }

    /**
     *
     * @param from
     */
    public void copyTimeLimitFrom(CouponDetail from) {
        // When the source is not time-limited nothing changes, so this record keeps its own bounds
        // and its own timeLimited value, which is never reset to false here. For example, a
        // time-limited source with limitdateTo 500 overwrites this record's limitdateTo with 500.
        if (from.timeLimited) {
            this.limitdateFrom   = from.limitdateFrom;
            this.limitdateTo     = from.limitdateTo;
            this.displaydateFrom = from.displaydateFrom;
            this.displaydateTo   = from.displaydateTo;
            this.timeLimited     = true;
        }
    }

    /**
     * クーポンIDで比較
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CouponDetail)) {
            return false;
        } else {
            CouponDetail f = (CouponDetail)o;
            // Only couponId is compared, so two records with the same id but different names,
            // images or dates are equal.
            if (f.couponId != this.couponId) {
                return false;
            }
        }
        return true;
    }

    /**
     * クーポンIDから算出（equalsと揃える）
     */
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids always get
        // equal hashes. For example, couponId 5 gives 5, and couponId 4294967296 gives (4294967296
        // ^ 1) cast to int, which is 1.
        return (int) (couponId ^ (couponId >>> 32));
    }

    /**
     * バーコード数を返却
     * @return count
     */
    public int getBarcodeCount() {
        // Counts every TYPE_BARCODE (3) entry rather than stopping at the first; types 3, 1, 3
        // give 2.
        List<CouponImageDetail> images = this.getCouponImages();
        int count  = 0;
        for (CouponImageDetail image : images) {
            if (image.getCouponImageType() == CouponImageDetail.TYPE_BARCODE) {
                count++;
            }
        }

        return count;
    }
    /**
     * Returns a new list of the barcode numbers of TYPE_BARCODE images in list order, so its size
     * equals getBarcodeCount; an entry whose number is unset adds null.
     */
    public List<String> getBarcodeNumber() {
        List<CouponImageDetail> images = this.getCouponImages();
        List<String> barcodes = new ArrayList<String>();
        for (CouponImageDetail image : images) {
            if (image.getCouponImageType() == CouponImageDetail.TYPE_BARCODE) {
                barcodes.add(image.getCouponBarcodeNo());
            }
        }
        return barcodes;
    }

    public List<CocokaraBarcode> getCocokaraBarcode() {
        return cocokaraBarcode;
    }
    
    /**
     * バーコード数を返却
     * @return count
     */
    public int getCocokaraBarcodeCount() {
        // A null or empty list gives 0; otherwise the count is the list size, one per
        // CocokaraBarcode entry.
        List<CocokaraBarcode> images = this.getCocokaraBarcode(); 
        int count  = 0;
        if (images != null && images.size() > 0) {
            count  = images.size();
        } else {
            count = 0;
        }
    
        return count;
    }
    
    /**
     * Builds a new list on each call. It is empty when the Cocokara list is null or empty;
     * otherwise it holds one number per entry in order, with null where an entry has none.
     */
    public List<String> getCocokaraBarcodeNumber() {
        List<CocokaraBarcode> images = this.getCocokaraBarcode(); 
        List<String> barcodes = new ArrayList<String>();
        if (images != null && images.size() > 0) {
            for (CocokaraBarcode image : images) {
                barcodes.add(image.getCocokaraBarcodeNo());
            }
        }
        return barcodes;
    }

    public String getComment() {
        return comment;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCountLimitFlag() {
        return countLimitFlag;
    }

    /**
     * クーポンコードを返却
     * @return クーポンコード
     */
    public String getCouponCode() {
        // The coupon code is the freeText2 value itself, so setFreeText2 also changes what this
        // returns, and getFreeText2 returns the same string.
        return this.freeText2;
    }

    public long getCouponId() {
        return couponId;
    }

    public List<CouponImageDetail> getCouponImages() {
        return couponImages;
    }

    public String getCouponName() {
        return couponName;
    }

    public char getCouponStatus() {
        return couponStatus;
    }

    public long getCouponTypeId() {
        return couponTypeId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public String getDescription() {
        return description;
    }

    /**
     * クーポン詳細画像パスを返却
     * @return クーポン詳細画像パス
     */
    public String getDetailImagePath() {
        // Returns the path of the first TYPE_DETAIL entry, or null when there is none, which
        // matches containsDetailImage being false; a detail entry whose path is unset also gives
        // null.
        List<CouponImageDetail> images = this.getCouponImages();
        String detailImagePath = null;
        for (CouponImageDetail image : images) {
            if (image.getCouponImageType() == CouponImageDetail.TYPE_DETAIL) {
                detailImagePath = image.getCouponImagePath();
                break;
            }
        }

        return detailImagePath;
    }

    public long getDisplaydateFrom() {
        return displaydateFrom;
    }

    public long getDisplaydateTo() {
        return displaydateTo;
    }

    public String getFreeOption1() {
        return freeOption1;
    }

    public String getFreeOption2() {
        return freeOption2;
    }

    public String getFreeOption3() {
        return freeOption3;
    }

    public String getFreeText1() {
        return freeText1;
    }

    public String getFreeText2() {
        return freeText2;
    }

    public String getFreeText3() {
        return freeText3;
    }

    public char getGpsFlag() {
        return gpsFlag;
    }

    public long getLimitdateFrom() {
        return limitdateFrom;
    }

    public long getLimitdateTo() {
        return limitdateTo;
    }

    public MstCouponTypeDetail getMstCouponType() {
        return mstCouponType;
    }

    /**
     * Same scan as getDetailImagePath but for TYPE_THUMBNAIL (1): returns the first thumbnail's
     * path, or null when the list has no thumbnail entry.
     */
    public String getThumbnailImagePath() {
        List<CouponImageDetail> images = this.getCouponImages();
        String thumbnailImagePath = null;
        for (CouponImageDetail image : images) {
            if (image.getCouponImageType() == CouponImageDetail.TYPE_THUMBNAIL) {
                thumbnailImagePath = image.getCouponImagePath();
                break;
            }
        }

        return thumbnailImagePath;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public long getUpdateUserId() {
        return updateUserId;
    }

    public short getUseCount() {
        return useCount;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public void setCocokaraBarcode(List<CocokaraBarcode> cocokaraBarcode) {
        this.cocokaraBarcode = cocokaraBarcode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCountLimitFlag(String countLimitFlag) {
        this.countLimitFlag = countLimitFlag;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setCouponImages(List<CouponImageDetail> couponImages) {
        this.couponImages = couponImages;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponStatus(char couponStatus) {
        this.couponStatus = couponStatus;
    }

    public void setCouponTypeId(long couponTypeId) {
        this.couponTypeId = couponTypeId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplaydateFrom(long displaydateFrom) {
        this.displaydateFrom = displaydateFrom;
    }

    public void setDisplaydateTo(long displaydateTo) {
        this.displaydateTo = displaydateTo;
    }

    public void setFreeOption1(String freeOption1) {
        this.freeOption1 = freeOption1;
    }

    public void setFreeOption2(String freeOption2) {
        this.freeOption2 = freeOption2;
    }

    public void setFreeOption3(String freeOption3) {
        this.freeOption3 = freeOption3;
    }

    public void setFreeText1(String freeText1) {
        this.freeText1 = freeText1;
    }

    public void setFreeText2(String freeText2) {
        this.freeText2 = freeText2;
    }

    public void setFreeText3(String freeText3) {
        this.freeText3 = freeText3;
    }

    public void setGpsFlag(char gpsFlag) {
        this.gpsFlag = gpsFlag;
    }

    public void setLimitdateFrom(long limitdateFrom) {
        this.limitdateFrom = limitdateFrom;
    }

    public void setLimitdateTo(long limitdateTo) {
        this.limitdateTo = limitdateTo;
    }

    public void setMstCouponType(MstCouponTypeDetail mstCouponType) {
        this.mstCouponType = mstCouponType;
    }

    public void setTimeLimited(boolean timeLimited) {
        this.timeLimited = timeLimited;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdateUserId(long updateUserId) {
        this.updateUserId = updateUserId;
    }

    public void setUseCount(short useCount) {
        this.useCount = useCount;
    }
}
