/*
 * Wraps a list of WebUserVO objects, adding one WebUserNameCodec child per user when built from an
 * existing list; WebGroupVOCodec uses it for a group's users.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.WebUserVO;

import java.util.ArrayList;
import java.util.List;

public class WebUserNameListCodec extends AbstractXMLBean {
    private static final String TAG_NAME = "webUsers";

    private List<WebUserVO> webUsers = null;

    public WebUserNameListCodec() {
        webUsers = new ArrayList<WebUserVO>();
    }

    /**
     * Stores the caller's list itself rather than a copy; a null list throws NullPointerException
     * in the loop.
     */
    public WebUserNameListCodec(List<WebUserVO> webUsers) {
        this.webUsers = webUsers;
        for (WebUserVO vo:webUsers) {
            WebUserNameCodec codec = new WebUserNameCodec(vo);
            children.add(codec);
        }
    }

    /**
     * Appends the new empty user to the list only, not to children.
     */
    public WebUserNameCodec createWebUserElement() {
        WebUserNameCodec codec = new WebUserNameCodec();
        webUsers.add(codec.getWrappedObject());
        return codec;
    }

    public List<WebUserVO> getWrappedObject() {
        return webUsers;
    }

    public String getTagName() {
        return TAG_NAME;
    }
}
