package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.Message;
import com.evtenia.dpa.security.test.ValidateLoginMethodFactory;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

/**
 * Lets an administrator try a user name and password against one login method. The credentials
 * are only checked by the method's validator; no one is signed in and no user is created.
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
	 * Checks the credentials with this login method's validator, whose steps (connecting, signing
	 * in, finding the user and groups) show on the page.
	 */
	public String test()
	{
		try
		{
			for (Message message : ValidateLoginMethodFactory.getValidator(loginMethod, username, password).validate())
			{
				// Only ERROR messages are shown as errors; any other severity is shown as info.
				if (message.getSeverity() == Message.Severity.ERROR)
					UIUtilities.addError(message.getSummary());
				else
					UIUtilities.addInfo(message.getSummary());
			}
		}
		catch (Exception e)
		{
			// Any failure of the validator becomes one error naming the user, the login method and
			// the cause.
			UIUtilities.addError(MessageFormat.format(getBundleString("error.testFailed"), username, loginMethod.getName(),
					e.getMessage()));
		}
		finally
		{
			// Cleared after every test, passed or failed, so the password is not kept in the form.
			password = null;
		}
		return null;
	}

	public String cancel()
	{
		return "listLoginMethods";
	}
}
