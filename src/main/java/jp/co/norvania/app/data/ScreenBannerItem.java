/*
 * Holds one banner's display data: an image URL, an int image resource (0 until set), a link, a
 * date string and a parameter string, each read and written through plain getters and setters with
 * no checks.
 */
package jp.co.norvania.app.data;

/**
 * 画面に表示されるバナーの情報を保持するデータクラスです。
 */
public class ScreenBannerItem {
    private String imageUrl;
    private String link;
    private String date;
    private String parameter;
    /**
     * Public and without accessors, so callers read and write it directly; it stays null until
     * assigned.
     */
    public CouponUserDetail couponUserDetail;
    private int imageResource;

    public String getDate() {
        return date;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getParameter() {
        return parameter;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
