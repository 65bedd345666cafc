package com.evtenia.ga.projects.tasks.secureform;

/**
 * The outcome a secure form project reports in its SecureFormStatus variable; the label is the
 * variable value and the default message shown to the user.
 */
public enum SecureFormStatusEnum
{
	SUCCESSFUL("Successful"),
	ERROR("Error");

	private final String label;

	private SecureFormStatusEnum(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Matches the label or the constant name, ignoring case ("success" counts as SUCCESSFUL); any
	 * other value gives ERROR, so an unexpected status never reads as success.
	 */
	public static SecureFormStatusEnum parse(String value)
	{
		if (value != null)
		{
			String v = value.trim();
			// Both the label and the name of SUCCESSFUL equal "successful" when case is ignored.
			// Null, blank and every other value give ERROR.
			if (v.equalsIgnoreCase(SUCCESSFUL.label) || v.equalsIgnoreCase("success"))
			{
				return SUCCESSFUL;
			}
		}
		return ERROR;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
