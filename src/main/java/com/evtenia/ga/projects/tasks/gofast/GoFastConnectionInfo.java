package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.ga.projects.tasks.ftp.ConnectionInfo;

/**
 * The settings of a session with a Go Fast server; the port is the control port.
 */
public class GoFastConnectionInfo extends ConnectionInfo
{
	private static final long serialVersionUID = -6307415902834410779L;

	private int readTimeout = 0;

	public GoFastConnectionInfo()
	{
		// Starts on the Go Fast control port, the same 8002 as the task's default port.
		setPort(8002);
	}

	/**
	 * The read timeout in seconds; 0 for none.
	 */
	public int getReadTimeout()
	{
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}
}
