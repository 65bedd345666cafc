package com.evtenia.ga.projects.tasks.ftp;

/**
 * A failed FTP, FTPS or SFTP operation; the cause is the protocol library's exception.
 */
public class FTPInterfaceException extends Exception
{
	private static final long serialVersionUID = -6470719787913768102L;

	public FTPInterfaceException(String message)
	{
		super(message);
	}

	public FTPInterfaceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The cause must not be null, because its message is reused as this exception's message.
	 */
	public FTPInterfaceException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
