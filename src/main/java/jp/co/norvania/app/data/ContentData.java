/*
 * Wraps one ContentDetail; the accessors are named ContentDetail while the field is named content.
 */
package jp.co.norvania.app.data;

public class ContentData {

    private ContentDetail content;

    public ContentDetail getContentDetail() {
        return content;
    }
    public void setContentDetail(ContentDetail content) {
        this.content = content;
    }
}
