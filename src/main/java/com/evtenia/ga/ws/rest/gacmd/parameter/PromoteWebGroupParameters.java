/*
 * Extends PromoteParameters with two nullable Boolean switches, ignoreWebUsers and
 * ignoreSecureForms. Each starts null, so an unset choice can be told apart from an explicit
 * false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteWebGroupParameters extends PromoteParameters
{
	private Boolean ignoreWebUsers = null;
	private Boolean ignoreSecureForms = null;

	public Boolean getIgnoreWebUsers()
	{
		return ignoreWebUsers;
	}

	public void setIgnoreWebUsers(Boolean ignoreWebUsers)
	{
		this.ignoreWebUsers = ignoreWebUsers;
	}

	public Boolean getIgnoreSecureForms()
	{
		return ignoreSecureForms;
	}

	public void setIgnoreSecureForms(Boolean ignoreSecureForms)
	{
		this.ignoreSecureForms = ignoreSecureForms;
	}
}
