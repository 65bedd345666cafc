/*
 * Exposes only the name of a WebGroupVO through an accessor pair that reads and writes the wrapped
 * object directly, and reports the tag name webGroup.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebGroupVO;

public class WebGroupNameCodec extends AbstractXMLBean {
    private static final String TAG_NAME = "webGroup";

    private WebGroupVO webGroup = null;

    public WebGroupNameCodec() {
        webGroup = new WebGroupVO();
    }

    /**
     * Keeps the given group object itself, so name changes made here show up in it.
     */
    public WebGroupNameCodec(WebGroupVO webGroup) {
        this.webGroup = webGroup;
    }

    //accessors
    public String getNameElement() {
        return webGroup.getName();
    }

    public void setNameElement(String name) {
        webGroup.setName(name);
    }

    public WebGroupVO getWrappedObject() {
        return webGroup;
    }

    public String getTagName() {
        return TAG_NAME;
    }
}
