package com.evtenia.ga.projects.tasks.secureform;

/**
 * Where the user goes after submitting a secure form, as the project sets it in its
 * SecureFormRedirect variable: the default page, back to the same form, to the next form named
 * by the project, or to the list of forms.
 */
public enum SecureFormRedirectEnum
{
	DEFAULT("default"),
	SAME_FORM("sameForm"),
	NEXT_FORM("nextForm"),
	FORM_LIST("formList");

	private final String label;

	private SecureFormRedirectEnum(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Matches the label or the constant name, ignoring case; any other value gives DEFAULT.
	 */
	public static SecureFormRedirectEnum parse(String value)
	{
		if (value != null)
		{
			String v = value.trim();
			for (SecureFormRedirectEnum r : values())
			{
				if (r.label.equalsIgnoreCase(v) || r.name().equalsIgnoreCase(v))
				{
					return r;
				}
			}
		}
		return DEFAULT;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
