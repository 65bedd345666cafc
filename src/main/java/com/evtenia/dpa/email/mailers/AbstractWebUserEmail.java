/*
 * Holds a web user record for subclass e-mails; it adds no template variables of its own.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.WebUserVO;

public abstract class AbstractWebUserEmail extends AbstractEmail {
    protected WebUserVO webUser = null;

    public AbstractWebUserEmail(WebUserVO webUser) {
        super();
        
        this.webUser = webUser;
    }
    
}
