/*
 * Reports SFTP file-system failures as an InvalidHandleException, keeping the wrapped exception's
 * message.
 */
package com.evtenia.dpa.services.filesystem.sftp;

import com.maverick.sshd.platform.InvalidHandleException;

public class SFTPFileSystemException extends InvalidHandleException {
    private static final long serialVersionUID = -5717166344403749717L;

    private Throwable nestedCause = null;

    public SFTPFileSystemException(String msg) {
        super(msg);
    }

    public SFTPFileSystemException(Exception cause) {
        super(cause.getMessage());
        this.nestedCause = cause;
    }

    /**
     * Returns the exception given to the wrapping constructor, or null when the exception was
     * built from a message alone.
     */
    @Override
    public synchronized Throwable getCause() {
        return nestedCause;
    }

}
