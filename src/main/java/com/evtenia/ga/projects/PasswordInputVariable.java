package com.evtenia.ga.projects;

/**
 * An add-on input holding a secret; it is stored encrypted.
 */
public class PasswordInputVariable extends AbstractInputVar
{
	private static final long serialVersionUID = -2204116262998218513L;

	public static final String TAG_NAME = "pInputVar";

	public PasswordInputVariable(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Password Input Variable";
	}

	/**
	 * This field type is the only behaviour the class sets besides its names. It is what keeps the
	 * input's value encrypted.
	 */
	protected String getFieldType()
	{
		return "encryptedField";
	}
}
