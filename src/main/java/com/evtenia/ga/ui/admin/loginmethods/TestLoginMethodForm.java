package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

/**
 * Lets an administrator try a user name and password against one login method. The credentials
 * are only checked by the method; no one is signed in and no user is created.
 */
public class TestLoginMethodForm extends LoginMethodForm
{
	private static final long serialVersionUID = 5120631987442170418L;

	private String username = null;
	private String password = null;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Checks the credentials with this login method and reports the result on the page.
	 */
	public String test()
	{
		// the directory methods check and update the stored web user of that name
		WebUserVO webUser = null;
		try
		{
			webUser = WebUserAPI.findWebUserForLogin(username);
		}
		catch (DAOException e)
		{
			// not a web user of this server yet
		}
		WebClientLoginContext context = new WebClientLoginContext(username, password, webUser, loginMethod.getMethodId(), null);
		try
		{
			LoginMethods.getCache().testWebUserCredentials(context);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.testSuccessful"), username, loginMethod.getName()));
		}
		catch (LoginException e)
		{
			UIUtilities.addError(MessageFormat.format(getBundleString("error.testFailed"), username, loginMethod.getName(),
					e.getMessage()));
		}
		finally
		{
			password = null;
		}
		return null;
	}

	public String cancel()
	{
		return "listLoginMethods";
	}
}
