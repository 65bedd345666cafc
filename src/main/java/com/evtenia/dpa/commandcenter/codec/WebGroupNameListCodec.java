/*
 * Wraps a list of WebGroupVO objects. When built from an existing list it adds one
 * WebGroupNameCodec child per group; when built empty, the list grows through
 * createWebGroupElement.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebGroupVO;

import java.util.ArrayList;
import java.util.List;

public class WebGroupNameListCodec extends AbstractXMLBean {
    private static final String TAG_NAME = "webGroups";

    private List<WebGroupVO> webGroups = null;

    public WebGroupNameListCodec() {
        webGroups = new ArrayList<WebGroupVO>();
    }

    /**
     * Stores the caller's list itself rather than a copy; a null list throws NullPointerException
     * in the loop.
     */
    public WebGroupNameListCodec(List<WebGroupVO> webGroups) {
        this.webGroups = webGroups;
        for (WebGroupVO vo:webGroups) {
            WebGroupNameCodec codec = new WebGroupNameCodec(vo);
            children.add(codec);
        }
    }

    /**
     * Appends the new empty group to the list but does not add its codec to children.
     */
    public WebGroupNameCodec createWebGroupElement() {
        WebGroupNameCodec codec = new WebGroupNameCodec();
        webGroups.add(codec.getWrappedObject());
        return codec;
    }

    public List<WebGroupVO> getWrappedObject() {
        return webGroups;
    }

    public String getTagName() {
        return TAG_NAME;
    }
}
