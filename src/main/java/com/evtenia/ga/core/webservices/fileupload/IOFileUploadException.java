package com.evtenia.ga.core.webservices.fileupload;

import java.io.IOException;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Signals an I/O error during file upload. This exception is used to transport
 * a "regular" IOException in methods, which do not allow "regular"
 * IOExceptions due to signature reasons. The "regular" IOException is
 * available as the exceptions cause.
 */
public class IOFileUploadException extends FileUploadException {

    /**
     * The exceptions UID, for serializing an instance.
     */
	private static final long serialVersionUID = 1749796615868477269L;

	/**
     * The exceptions cause.
     */
	private final IOException cause;


    /**
     * Constructs an <code>IOFileUploadException</code> with the
     * specified detail and cause.
     *
     * @param pMsg The detail message.
     * @param pException The exceptions cause.
     */
	public IOFileUploadException(String pMsg, IOException pException) {
        // Only the message goes to the superclass. The cause is held separately and exposed
        // through getCause.
        super(pMsg);
        this.cause = pException;
    }

    /**
     * Returns the exceptions cause.
     *
     * @return The exceptions cause.
     */
    @Override
    public Throwable getCause() {
        // Returns the original IOException, so callers catching FileUploadException can reach the
        // underlying I/O failure.
        return cause;
    }

}
