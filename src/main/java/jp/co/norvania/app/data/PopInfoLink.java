/*
 * Holds one info id. It is a primitive long, so an unset id reads as 0. The class is Serializable.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class PopInfoLink implements Serializable {

    private long infoId;

    public long getInfoId() {
        return infoId;
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

}
