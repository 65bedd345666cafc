/*
 * Checked exception with a message-only constructor and a message-plus-cause constructor, for
 * requests that must supply Basic authentication credentials.
 */
package com.evtenia.ga.ws;

public class BasicAuthenticationRequiredException extends Exception {

	private static final long serialVersionUID = 4471007908487719903L;

    public BasicAuthenticationRequiredException(String message) {
        super(message);
    }

    public BasicAuthenticationRequiredException(String message, Throwable cause) {
        super(message, cause);
    }

}
