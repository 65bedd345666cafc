package com.evtenia.ga.projects.map.validators;

/**
 * A check registered globally in the mapper client under its name (for example by a mapper page's
 * script), with an optional message shown when it fails.
 */
public class GlobalMapValidator extends AbstractMapValidator
{
	private static final long serialVersionUID = -1102539788094226454L;

	/**
	 * Stored in the inherited "type" field and written with the other fields.
	 */
	public static final String TYPE = "global";

	/**
	 * Null when no message is set.
	 */
	private String message = null;

	/**
	 * This is the only constructor, so the name must be set afterwards through setName.
	 */
	public GlobalMapValidator()
	{
		super(TYPE, null);
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
