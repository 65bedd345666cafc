package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import java.text.MessageFormat;
import java.util.List;

/**
 * The settings shared by FTP, FTPS and SFTP servers: host, port, login and timeout.
 */
public abstract class AbstractFTPResource extends Resource
{
	private static final long serialVersionUID = 435114234532506111L;

	private String host = null;
	/**
	 * Kept as text, like the timeout. This class never parses it.
	 */
	private String port = null;
	private String user = null;
	private String password = null;
	/**
	 * This flag and the next are kept as strings and apply to password only.
	 */
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String connectionTimeout = null;
	private String initialRemoteDirectory = null;

	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getPort()
	{
		return this.port;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public String getUser()
	{
		return this.user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPasswordIsEncrypted()
	{
		return this.passwordIsEncrypted;
	}

	public void setPasswordIsEncrypted(String passwordIsEncrypted)
	{
		this.passwordIsEncrypted = passwordIsEncrypted;
	}

	public String getPasswordIsRecoverable()
	{
		return this.passwordIsRecoverable;
	}

	public void setPasswordIsRecoverable(String passwordIsRecoverable)
	{
		this.passwordIsRecoverable = passwordIsRecoverable;
	}

	public String getConnectionTimeout()
	{
		return this.connectionTimeout;
	}

	public void setConnectionTimeout(String connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public String getInitialRemoteDirectory()
	{
		return this.initialRemoteDirectory;
	}

	public void setInitialRemoteDirectory(String initialRemoteDirectory)
	{
		this.initialRemoteDirectory = initialRemoteDirectory;
	}

	/**
	 * The protocol an FTPInterface speaks for this resource: "ftp", "ftps" or "sftp".
	 */
	public abstract String getType();

	@Override
	public boolean isTestResourceAllowed()
	{
		return true;
	}

	/**
	 * Logs in, lists the start folder and logs out.
	 */
	@Override
	protected void runTest(List<LogMessage> messages) throws Exception
	{
		// getType chooses the client implementation; FTPSResource overrides it to get an FTPS
		// client.
		FTPInterface client = FTPUtilities.getImplementation(this, getType());
		messages.add(new LogMessage(MessageType.INFO, MessageFormat.format(ResourceMessages.getMessage("info.connecting", getLocale()),
				getHost(), getPort())));
		// This runs outside the try. A failed connect or login skips logout and disconnect, and
		// the exception reaches the caller.
		client.connectAndLogin();
		try
		{
			messages.add(new LogMessage(MessageType.INFO, MessageFormat.format(ResourceMessages.getMessage("info.workingDirectory",
					getLocale()), client.getWorkingDirectory())));
			// The listing itself is discarded. The call only shows that the folder can be read.
			client.list();
		}
		finally
		{
			// The finally block closes every session that logged in, even when reading the folder
			// fails. Logout comes before disconnect.
			client.logout();
			client.disconnect();
		}
	}

	@Override
	protected void validate(List<Message> messages)
	{
		// Keeps the base class's checks before adding this one.
		super.validate(messages);
		// The host is the only setting required here. Port, login and timeout may be left empty.
		if (StringUtilities.isEmpty(getHost()))
			messages.add(new Message(Message.Severity.ERROR, MessageFormat.format(ResourceMessages.getMessage("error.propertyRequired",
					getLocale()), "host")));
	}
}
