package com.evtenia.ga.projects.tasks.secureform;

/**
 * Where the user goes after submitting a secure form, as the project sets it in its
 * SecureFormRedirect variable: the default page, the next secure form the project names
 * (SecureFormNextForm), the URL it names (SecureFormRedirectURL), or nowhere else.
 */
public enum SecureFormRedirectEnum
{
	DEFAULT("default"),
	SECURE_FORM("secureForm"),
	URL("url"),
	NONE("none");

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
		// Null, and any value that matches nothing, give DEFAULT. Surrounding blanks are ignored.
		// For example, " URL ", "secureform" and "Secure_Form" all match.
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
