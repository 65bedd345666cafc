/*
 * Exposes only the name of a WebUserVO through an accessor pair that delegates to the wrapped
 * user, and reports the tag name webUser.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebUserVO;

public class WebUserNameCodec extends AbstractXMLBean {
    private static final String TAG_NAME = "webUser";

    private WebUserVO webUser = null;

    public WebUserNameCodec() {
        webUser = new WebUserVO();
    }

    /**
     * Keeps the given user object itself, so name changes made here show up in it.
     */
    public WebUserNameCodec(WebUserVO webUser) {
        this.webUser = webUser;
    }

        //accessors
    public String getNameElement() {
        return webUser.getName();
    }

    public void setNameElement(String name) {
        webUser.setName(name);
    }

    public WebUserVO getWrappedObject() {
        return webUser;
    }

    public String getTagName() {
        return TAG_NAME;
    }
}
