/*
 * A checked exception for web user creation failures, with the four usual constructors: none,
 * message, message and cause, and cause.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

public class WebUserCreationException extends Exception {
    private static final long serialVersionUID = -3668555405929200439L;

    public WebUserCreationException() {
    }

    public WebUserCreationException(String message) {
        super(message);
    }

    public WebUserCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebUserCreationException(Throwable cause) {
        super(cause);
    }
    
}
