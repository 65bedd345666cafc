package com.evtenia.ga.data.db.webuser;

import com.evtenia.commons.util.DataIntegrityException;

/**
 * It is thrown when the application tries to insert a new
 * web user using a login name already in use as name for
 * another already loaded web user.
 */
public class WebUserNameDataIntegrityException extends DataIntegrityException {

    private static final long serialVersionUID = 6165950080997545599L;
    private static final String MESSAGE = "A user with the same name already exists";

    /**
     * Uses the fixed duplicate-name message; the other constructor lets the caller give its own
     * text.
     */
    public WebUserNameDataIntegrityException(Throwable t) {
        super(MESSAGE, t);
    }

    public WebUserNameDataIntegrityException(String message, Throwable t) {
        super(message, t);
    }

}
