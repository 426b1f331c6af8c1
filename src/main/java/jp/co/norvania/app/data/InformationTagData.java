/*
 * Groups two lists: links between information items and tag types, and default tag images. Because
 * the class is Serializable, every element in both lists must also be Serializable when the object
 * is written.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;
import java.util.List;

public class InformationTagData implements Serializable {

    private List<InformationTagType> informTagTypes;
    private List<TagDefaultImage> tagDefaultImages;


    public List<InformationTagType> getInformTagTypes() {
        return informTagTypes;
    }

    public List<TagDefaultImage> getTagDefaultImages() {
        return tagDefaultImages;
    }

    public void setInformTagTypes(List<InformationTagType> informTagTypes) {
        this.informTagTypes = informTagTypes;
    }

    public void setTagDefaultImages(List<TagDefaultImage> tagDefaultImages) {
        this.tagDefaultImages = tagDefaultImages;
    }
}
