/*
 * Pairs an information id with a tag type id. Both are primitive longs, so an id that was never
 * set reads as 0.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class InformationTagType implements Serializable {

    private long infoId;
    private long tagTypeId;

    public long getInfoId() {
        return infoId;
    }


    public long getTagTypeId() {
        return tagTypeId;
    }


    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public void setTagTypeId(long tagTypeId) {
        this.tagTypeId = tagTypeId;
    }

}
