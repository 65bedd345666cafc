package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.List;

/**
 * A database reached through JDBC.
 */
public class DatabaseResource extends Resource
{
	private static final long serialVersionUID = 80090672618054104L;

	public static final String TYPE = "database";

	private String driver = null;
	private String url = null;
	private String user = null;
	private String password = null;
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getDriver()
	{
		return this.driver;
	}

	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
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

	@Override
	public boolean isTestResourceAllowed()
	{
		return true;
	}

	/**
	 * Opens and closes a connection.
	 */
	@Override
	protected void runTest(List<LogMessage> messages) throws Exception
	{
		// Loading the named class lets the driver register with DriverManager. With no driver
		// named, DriverManager must find one by itself.
		if (!StringUtilities.isEmpty(getDriver()))
			Class.forName(getDriver());
		// The URL fills the first placeholder, and an empty string fills the port placeholder.
		messages.add(new LogMessage(MessageType.INFO, MessageFormat.format(ResourceMessages.getMessage("info.connecting", getLocale()),
				getUrl(), "")));
		// The password is decrypted according to its stored flag. Try-with-resources closes the
		// connection even when reading the metadata fails.
		try (Connection c = DriverManager.getConnection(getUrl(), getUser(), decrypt(getPassword(), getPasswordIsEncrypted())))
		{
			// On success, this logs the product name and version the driver reports.
			messages.add(new LogMessage(MessageType.INFO, c.getMetaData().getDatabaseProductName() + " "
					+ c.getMetaData().getDatabaseProductVersion()));
		}
	}
}
