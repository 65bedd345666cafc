package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;

import java.io.IOException;

/**
 * Authenticates with an IBM i user profile: the system at the configured host checks the user
 * name and password.
 */
public class AS400LoginMethod implements LoginModule
{
	private String host = null;

	@Override
	public void init(LoginMethodVO vo)
	{
		// Only "host" is read; other settings are ignored, and the last "host" wins.
		for (LoginMethodSettingVO setting : vo.getLoginMethodSetting())
		{
			if ("host".equals(setting.getAttributeName()))
				host = setting.getAttributeValue();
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
		// Checked before any connection to the system is opened.
		if (StringUtilities.isEmpty(username) || StringUtilities.isEmpty(password))
			throw new FailedLoginException("User name and password are required with IBM i Authentication");
		AS400 system = new AS400(host);
		try
		{
			// Without this the toolbox may show a sign-on dialog instead of failing.
			system.setGuiAvailable(false);
			if (!system.validateSignon(username, password))
				throw new FailedLoginException("Invalid user name or password");
		}
		catch (AS400SecurityException e)
		{
			// A rejected profile or password is an ordinary failed login.
			throw new FailedLoginException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			// Connection trouble is reported as unexpected, not as wrong credentials.
			throw new UnexpectedLoginException(e.getMessage(), e);
		}
		catch (java.beans.PropertyVetoException e)
		{
			throw new UnexpectedLoginException(e.getMessage(), e);
		}
		finally
		{
			// Runs on every path, so no connection outlives the check.
			system.disconnectAllServices();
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
