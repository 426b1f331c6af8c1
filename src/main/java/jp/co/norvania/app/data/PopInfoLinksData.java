/*
 * Holds a list of PopInfoLink entries in a single field. The list is null until set, and unlike
 * PopInfoLink this wrapper is not Serializable.
 */
package jp.co.norvania.app.data;

import java.util.List;

public class PopInfoLinksData {

    private List<PopInfoLink> popInfoLinks;

    public List<PopInfoLink> getPopInfoLinks() {
        return popInfoLinks;
    }

    public void setPopInfoLinks(List<PopInfoLink> popInfoLinks) {
        this.popInfoLinks = popInfoLinks;
    }
}
