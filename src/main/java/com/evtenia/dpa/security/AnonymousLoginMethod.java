package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Lets web users sign in anonymously when the method is enabled: any password is accepted, or only
 * those that match a pattern. Administrators cannot sign in this way.
 */
public class AnonymousLoginMethod implements LoginModule
{
	/**
	 * Which passwords an anonymous login accepts; the code is the stored form.
	 */
	public static enum PasswordValidationMethod
	{
		BLANKS_ALLOWED("B"), REGEX("R");

		private final String code;

		private PasswordValidationMethod(String code)
		{
			this.code = code;
		}

		public String getCode()
		{
			return code;
		}

		/**
		 * The method with the given code, ignoring case.
		 *
		 * @throws IllegalArgumentException when no method has the code
		 */
		public static PasswordValidationMethod parse(String code)
		{
			for (PasswordValidationMethod m : values())
			{
				// Matching ignores case, so "r" parses as REGEX.
				if (m.code.equalsIgnoreCase(code))
					return m;
			}
			throw new IllegalArgumentException("Invalid password validation method: " + code);
		}
	}

	private boolean enabled = false;
	private PasswordValidationMethod passwordValidation = PasswordValidationMethod.BLANKS_ALLOWED;
	private String regexPattern = null;

	@Override
	public void init(LoginMethodVO vo)
	{
		// Unknown names are ignored; an unknown passwordValidation code makes init throw
		// IllegalArgumentException.
		for (LoginMethodSettingVO setting : vo.getLoginMethodSetting())
		{
			String name = setting.getAttributeName();
			String value = setting.getAttributeValue();
			// Boolean.parseBoolean: only "true" in any case enables it; null or any other value
			// disables it.
			if ("enabled".equals(name))
				enabled = Boolean.parseBoolean(value);
			else if ("passwordValidation".equals(name))
				passwordValidation = PasswordValidationMethod.parse(value);
			else if ("regexPattern".equals(name))
				regexPattern = value;
		}
	}

	@Override
	public void loginUser(AdminClientLoginContext context) throws LoginException
	{
		// Refused before the enabled flag is read, so administrators are refused even when
		// anonymous login is on.
		throw new FailedLoginException("Anonymous login is not allowed for administrators");
	}

	@Override
	public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException
	{
		if (!enabled)
			throw new FailedLoginException("Anonymous login is disabled");
		// With BLANKS_ALLOWED no check is made: any password, blank included, passes.
		if (passwordValidation == PasswordValidationMethod.REGEX)
		{
			// A missing password is matched as the empty string.
			String password = context.getPassword() == null ? "" : context.getPassword();
			try
			{
				// Pattern.matches needs the whole password to match; with no pattern set, every
				// login fails.
				if (StringUtilities.isEmpty(regexPattern) || !Pattern.matches(regexPattern, password))
					throw new FailedLoginException("The password does not match the required pattern");
			}
			catch (PatternSyntaxException e)
			{
				// A bad pattern is a configuration fault, so it is reported as unexpected rather
				// than as a wrong password.
				throw new UnexpectedLoginException(e.getMessage(), e);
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
		return false;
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
		throw new UnexpectedLoginException("Anonymous logins do not support auto creation of Web User accounts.");
	}

	public boolean loginAndCreateAdminUser(String username, String password) throws LoginException, DAOException
	{
		throw new UnexpectedLoginException("Anonymous logins do not support auto creation of Admin User accounts.");
	}
}
