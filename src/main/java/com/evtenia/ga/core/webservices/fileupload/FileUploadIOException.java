package com.evtenia.ga.core.webservices.fileupload;

import java.io.IOException;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Signals an error during file upload. This exception is used to transport
 * a FileUploadException in methods which only allow IOExceptions due to
 * signature reasons. The FileUploadException is available as the
 * exceptions cause.
 */
public class FileUploadIOException extends IOException {

    /**
     * The exceptions UID, for serializing an instance.
     */
	private static final long serialVersionUID = -7047616958165584154L;

    /**
     * The exceptions cause.
     */
	private final FileUploadException cause;


    /**
     * Constructs a <code>FileUploadIOException</code> with the
     * specified cause.
     *
     * @param pCause The exceptions cause.
     */
	public FileUploadIOException(FileUploadException pCause) {
        // The cause is kept in a field and returned by getCause, instead of being passed to the
        // IOException constructor.
        this.cause = pCause;
    }

    /**
     * Returns the exceptions cause.
     *
     * @return The exceptions cause.
     */
    @Override
    public Throwable getCause() {
        // Returns the wrapped FileUploadException, so callers can unwrap it after catching an
        // IOException.
        return cause;
    }

}
