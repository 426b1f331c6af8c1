/*
 * Plain holder for one content item: an image path, two parameters and a URL, plus a
 * couponUserDetail field exposed directly.
 */
package jp.co.norvania.app.data;

public class ContentDetail {
    
    private String  contentImagePath;               /* ContentImagePath                            */
    private String  contentParameter1;              /* ContentParameter1                           */
    private String  contentParameter4;
    private String  contentUrl;
    
    public String getContentImagePath() {
        return contentImagePath;
    }
    public String getContentParameter1() {
        return contentParameter1;
    }
    public String getContentParameter4() {
        return contentParameter4;
    }
    public String getContentUrl() {
        return contentUrl;
    }
    public void setContentImagePath(String contentImagePath) {
        this.contentImagePath = contentImagePath;
    }
    public void setContentParameter1(String contentParameter1) {
        this.contentParameter1 = contentParameter1;
    }
    public void setContentParameter4(String contentParameter4) {
        this.contentParameter4 = contentParameter4;
    }
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Unlike the private fields above, this one is public with no getter or setter, so callers
     * read and assign it directly, and it starts out null.
     */
    public CouponUserDetail couponUserDetail;
}
