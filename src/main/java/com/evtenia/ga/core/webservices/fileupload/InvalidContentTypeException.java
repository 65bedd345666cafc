package com.evtenia.ga.core.webservices.fileupload;

import org.apache.commons.fileupload.FileUploadException;

/**
 * This exception is thrown, if a <code>multipart/form-data</code> stream
 * could not be parsed, because the content type was not one of the supported
 * values.
 */
public class InvalidContentTypeException extends FileUploadException {

    /**
     * The exceptions UID, for serializing an instance.
     * @see java.io.Serializable
     */
	private static final long serialVersionUID = -9073026332015646668L;

	/**
     * Constructs an <code>InvalidContentTypeException</code> with no
     * detail message.
     */
	public InvalidContentTypeException() {
        // With no message, getMessage returns whatever the FileUploadException default gives.
        super();
    }

    /**
     * Constructs an <code>InvalidContentTypeException</code> with
     * the specified detail message.
     *
     * @param message The detail message.
     */
	public InvalidContentTypeException(String message) {
		// Use this constructor when the offending content type should be named in the message.
		super(message);
    }

    /**
     * Constructs an <code>InvalidContentTypeException</code> with
     * the specified detail message and cause.
     *
     * @param message       The detail message.
     * @param cause The exceptions cause.
     */
	public InvalidContentTypeException(String message, Throwable cause) {
        // Keeps the lower-level failure chained for diagnostics.
        super(message, cause);
    }
}
