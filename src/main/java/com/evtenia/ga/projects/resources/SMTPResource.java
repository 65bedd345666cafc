package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.email.ConnectionType;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * A mail server mail is sent through.
 */
public class SMTPResource extends Resource
{
	private static final long serialVersionUID = 566090591932042296L;

	/**
	 * Lower case, which matches ResourceURL, since it lower-cases the type of a resource URL.
	 */
	public static final String TYPE = "smtp";

	private String host = null;
	private String port = null;
	private String user = null;
	private String password = null;
	private String passwordIsEncrypted = null;
	private String passwordIsRecoverable = null;
	private String conType = null;
	private String sslContextProtocol = null;
	private String enabledSSLProtocols = null;
	private String fromEmail = null;
	private String fromName = null;
	/**
	 * In seconds. runTest multiplies it by 1000 for the mail property.
	 */
	private String timeout = null;

	public String getResourceType()
	{
		return TYPE;
	}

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

	public String getConType()
	{
		return this.conType;
	}

	public void setConType(String conType)
	{
		this.conType = conType;
	}

	public String getSslContextProtocol()
	{
		return this.sslContextProtocol;
	}

	public void setSslContextProtocol(String sslContextProtocol)
	{
		this.sslContextProtocol = sslContextProtocol;
	}

	public String getEnabledSSLProtocols()
	{
		return this.enabledSSLProtocols;
	}

	public void setEnabledSSLProtocols(String enabledSSLProtocols)
	{
		this.enabledSSLProtocols = enabledSSLProtocols;
	}

	public String getFromEmail()
	{
		return this.fromEmail;
	}

	public void setFromEmail(String fromEmail)
	{
		this.fromEmail = fromEmail;
	}

	public String getFromName()
	{
		return this.fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public String getTimeout()
	{
		return this.timeout;
	}

	public void setTimeout(String timeout)
	{
		this.timeout = timeout;
	}

	@Override
	public boolean isTestResourceAllowed()
	{
		return true;
	}

	/**
	 * Connects to the server and logs in when a user is set.
	 */
	@Override
	protected void runTest(List<LogMessage> messages) throws Exception
	{
		Properties props = new Properties();
		// implicit SSL is the smtps protocol, whose settings are named after it
		ConnectionType connectionType = ConnectionType.parse(getConType());
		String protocol = connectionType == ConnectionType.IMPLICIT_SSL ? "smtps" : "smtp";
		// Properties refuses null values, so a null host throws NullPointerException here.
		props.put("mail." + protocol + ".host", getHost());
		// Without a port, the transport uses the default port of its protocol.
		if (!StringUtilities.isEmpty(getPort()))
			props.put("mail." + protocol + ".port", getPort());
		// Explicit SSL always runs over "smtp", so the fixed name equals the built one.
		if (connectionType == ConnectionType.EXPLICIT_SSL)
			props.put("mail.smtp.starttls.enable", "true");
		if (!StringUtilities.isEmpty(getTimeout()))
			props.put("mail." + protocol + ".connectiontimeout", String.valueOf(Integer.parseInt(getTimeout()) * 1000));
		// getInstance, not getDefaultInstance, so these properties are not shared with any other
		// session.
		Session session = Session.getInstance(props);
		Transport transport = session.getTransport(protocol);
		// An unset port is logged as empty text rather than "null".
		messages.add(new LogMessage(MessageType.INFO, MessageFormat.format(ResourceMessages.getMessage("info.connecting", getLocale()),
				getHost(), getPort() == null ? "" : getPort())));
		// Without a user, the connection does not authenticate, and the password is never
		// decrypted.
		if (StringUtilities.isEmpty(getUser()))
			transport.connect();
		else
			transport.connect(getUser(), decrypt(getPassword(), getPasswordIsEncrypted()));
		// Connecting, and logging in when a user is set, is the whole test. No mail is sent.
		transport.close();
	}
}
