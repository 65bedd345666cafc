package com.evtenia.ga.core.webservices.fileupload;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Thrown to indicate that the request size is not specified.
 */
@Deprecated
public class UnknownSizeException extends FileUploadException {
    
    /**
     * The exceptions UID, for serializing an instance.
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 7062279004812015273L;

    /**
     * Constructs an <code>UnknownSizeException</code>
     * with no detail message.
     */
    public UnknownSizeException() {
            // Deprecated type; it carries no size information itself.
            super();
    }

    /**
     * Constructs an <code>UnknownSizeException</code>
     * with the specified detail message.
     *
     * @param message The detail message.
     */
    public UnknownSizeException(String message) {
            // The message should say which size was missing.
            super(message);
    }

}
