package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Authenticates against Active Directory: a bind to the directory as user@domain with the given
 * password. A name that already holds a domain (user@domain or DOMAIN backslash user) is used as it is.
 */
public class ActiveDirectoryLoginMethod implements LoginModule
{
	private String url = null;
	private String domain = null;

	@Override
	public void init(LoginMethodVO vo)
	{
		for (LoginMethodSettingVO setting : vo.getLoginMethodSetting())
		{
			// Unknown settings are ignored; a missing url or domain stays null.
			if ("url".equals(setting.getAttributeName()))
				url = setting.getAttributeValue();
			else if ("domain".equals(setting.getAttributeName()))
				domain = setting.getAttributeValue();
		}
	}

	@Override
	public void loginUser(AdminClientLoginContext context) throws LoginException
	{
		login(context.getUsername(), context.getPassword());
	}

	@Override
	public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException
	{
		login(context.getUsername(), context.getPassword());
	}

	private void login(String username, String password) throws LoginException
	{
		// An empty password would make the bind anonymous, which the directory may accept.
		if (StringUtilities.isEmpty(password))
			throw new FailedLoginException("Password cannot be blank with Active Directory Authentication");
		String principal = username;
		if (username.indexOf('@') < 0 && username.indexOf('\\') < 0 && !StringUtilities.isEmpty(domain))
			principal = username + "@" + domain;

		// Sized for the five entries below.
		Hashtable<String, String> env = new Hashtable<String, String>(5);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		// A simple bind sends the password as typed; only an ldaps URL keeps it encrypted on the
		// wire.
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);

		InitialDirContext ctx = null;
		try
		{
			// A successful bind is the whole check; no search or group lookup follows.
			ctx = new InitialDirContext(env);
		}
		catch (AuthenticationException e)
		{
			// AuthenticationException is a NamingException, so it must be caught first to count as
			// a failed login.
			throw new FailedLoginException(e.getMessage(), e);
		}
		catch (NamingException e)
		{
			// Other directory errors, such as an unreachable server, are reported as unexpected.
			throw new UnexpectedLoginException(e.getMessage(), e);
		}
		finally
		{
			// ctx stays null when the bind failed, so there is nothing to close.
			if (ctx != null)
			{
				try
				{
					ctx.close();
				}
				catch (NamingException e)
				{
					// the login succeeded; a failure to close the connection does not undo it
				}
			}
		}
	}

	public void destroy()
	{
	}

	public boolean isAllowedForWebUser()
	{
		return true;
	}

	public boolean isAllowedForAdminUser()
	{
		return true;
	}

	/**
	 * Users are never created on login: they must already exist in the database.
	 */
	public boolean isAutoCreateWebUsers()
	{
		return false;
	}

	public boolean isAutoCreateAdminUsers()
	{
		return false;
	}

	public boolean isSelfRegistrationAllowed()
	{
		return false;
	}

	public boolean loginAndCreateWebUser(WebClientLoginContext context) throws LoginException, DAOException
	{
		throw new UnexpectedLoginException("This login method does not support auto creation of Web User accounts.");
	}

	public boolean loginAndCreateAdminUser(String username, String password) throws LoginException, DAOException
	{
		throw new UnexpectedLoginException("This login method does not support auto creation of Admin User accounts.");
	}
}
