/*
 * Wraps a list of WebGroupVO objects with a full WebGroupVOCodec child per group when built from
 * an existing list; when built empty, groups are added through createWebGroupElement or add.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebGroupVO;

import java.util.ArrayList;
import java.util.List;

public class WebGroupVOListCodec extends AbstractXMLBean {
    private static final String TAG_NAME = "webGroups";

    private List<WebGroupVO> webGroups = null;

    public WebGroupVOListCodec() {
        webGroups = new ArrayList<WebGroupVO>();
    }

    /**
     * Stores the caller's list itself; a null list throws NullPointerException in the loop.
     */
    public WebGroupVOListCodec(List<WebGroupVO> webGroups) {
        this.webGroups = webGroups;
        for (WebGroupVO vo:webGroups) {
            WebGroupVOCodec codec = new WebGroupVOCodec(vo);
            children.add(codec);
        }
    }

    /**
     * Appends only the new group to the list; the codec is not added to children.
     */
    public WebGroupVOCodec createWebGroupElement() {
        WebGroupVOCodec codec = new WebGroupVOCodec();
        webGroups.add(codec.getWrappedObject());
        return codec;
    }

    /**
     * Appends to both the list and children, keeping the two in step.
     */
    public void add(WebGroupVOCodec codec){
        webGroups.add(codec.getWrappedObject());
        children.add(codec);
    }

    public List<WebGroupVO> getWrappedObject() {
        return webGroups;
    }

    public String getTagName() {
        return TAG_NAME;
    }
}
