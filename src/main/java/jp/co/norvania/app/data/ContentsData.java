/*
 * Holds the list of ContentData entries; the getter returns the stored list itself, so changes
 * made through it are seen here.
 */
package jp.co.norvania.app.data;

import java.util.List;

public class ContentsData {

    private List<ContentData> contents;

    public List<ContentData> getContentData() {
        return contents;
    }
    public void setContentData(List<ContentData> data) {
        this.contents = data;
    }
}
