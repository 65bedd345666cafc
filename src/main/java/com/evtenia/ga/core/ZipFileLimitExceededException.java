/*
 * Checked exception that only carries a message and, through the second constructor, a cause, so
 * callers must catch or declare it.
 */
package com.evtenia.ga.core;

public class ZipFileLimitExceededException extends Exception {

    private static final long serialVersionUID = -8230394117606253908L;

    public ZipFileLimitExceededException(String message) {
        super(message);
    }

    public ZipFileLimitExceededException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
