package com.evtenia.ga.projects.tasks.ftp;

/**
 * The settings of an FTP session: passive mode and the control connection's encoding.
 */
public class FTPConnectionInfo extends ConnectionInfo
{
	private static final long serialVersionUID = 2106963547716347418L;

	/**
	 * Passive by default: the client opens the data connection.
	 */
	private boolean passive = true;
	private String controlEncoding = null;

	public FTPConnectionInfo()
	{
		// Starts at 21; fill overwrites it with the task's port or default.
		setPort(21);
	}

	public boolean isPassive()
	{
		return this.passive;
	}

	public void setPassive(boolean passive)
	{
		this.passive = passive;
	}

	public String getControlEncoding()
	{
		return this.controlEncoding;
	}

	public void setControlEncoding(String controlEncoding)
	{
		this.controlEncoding = controlEncoding;
	}
}
