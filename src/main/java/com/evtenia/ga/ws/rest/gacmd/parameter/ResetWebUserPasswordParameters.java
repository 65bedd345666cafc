/*
 * Holds the choices for resetting a web user's password as independent nullable fields. They are
 * set and read through plain accessors, with no check linking one field to another.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ResetWebUserPasswordParameters
{
	/**
	 * Each Boolean flag here is a wrapper that starts null, giving three states: true, false and
	 * unset.
	 */
	private Boolean generatePassword = null;
	/**
	 * No check here ties this to generatePassword, so both may be set at once and the string is
	 * stored exactly as given.
	 */
	private String userPassword = null;
	private Boolean forcePasswordChange = null;
	private Boolean displayPassword = null;
	private Boolean emailPassword = null;

	public Boolean getGeneratePassword()
	{
		return generatePassword;
	}

	public void setGeneratePassword(Boolean generatePassword)
	{
		this.generatePassword = generatePassword;
	}

	public String getUserPassword()
	{
		return userPassword;
	}

	public void setUserPassword(String userPassword)
	{
		this.userPassword = userPassword;
	}

	public Boolean getForcePasswordChange()
	{
		return forcePasswordChange;
	}

	public void setForcePasswordChange(Boolean forcePasswordChange)
	{
		this.forcePasswordChange = forcePasswordChange;
	}

	public Boolean getDisplayPassword()
	{
		return displayPassword;
	}

	public void setDisplayPassword(Boolean displayPassword)
	{
		this.displayPassword = displayPassword;
	}

	public Boolean getEmailPassword()
	{
		return emailPassword;
	}

	public void setEmailPassword(Boolean emailPassword)
	{
		this.emailPassword = emailPassword;
	}
}
