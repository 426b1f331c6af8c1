/*
 * A plain holder with public fields and no accessors. Unset longs read as 0 and unset references
 * read as null.
 */
package jp.co.norvania.app.data;

import java.util.List;

public class MKUserInstData {
    public String status;
    public List<CouponDetail> timeLimitedCoupons;
    public long nowDate;
    public long instDate;
    public long welcomeLimitdateTo;
    public long welcomeDisplaydateTo;
}
