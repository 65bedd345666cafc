package com.evtenia.dpa.dao;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A pending password reset of a web user: the token sent to the user and when it was created.
 */
public class WebUserForgotPasswordVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int webUserID = 0;
	private String token = null;
	/**
	 * webUserID starts at 0, and token and createdOn at null, until the setters fill them.
	 */
	private Timestamp createdOn = null;

	public int getWebUserID()
	{
		return webUserID;
	}

	public void setWebUserID(int webUserID)
	{
		this.webUserID = webUserID;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public Timestamp getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn)
	{
		this.createdOn = createdOn;
	}
}
