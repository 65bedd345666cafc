/*
 * Lists the two web user group actions, each with a lowercase code and an uppercase label, and
 * maps text to a constant through parse.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public enum WebUsersGroupsActions
{
	ADD("add", "ADD"),
	REMOVE("remove", "REMOVE");
	
	private String code = null;
	private String label = null;
	
	private WebUsersGroupsActions(String code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	/**
	 * Matches the code ignoring case, so "Remove" gives REMOVE; null or unknown text such as
	 * "delete" throws IllegalArgumentException naming the input.
	 */
	public static WebUsersGroupsActions parse(String parameter)
	{
		WebUsersGroupsActions[] values = WebUsersGroupsActions.values();
		
		for (WebUsersGroupsActions value : values)
		{
			if (value.code.equalsIgnoreCase(parameter))
				return value;
		}
		
		throw new IllegalArgumentException("Invalid Web Users Groups Action: " + parameter);
	}
}
