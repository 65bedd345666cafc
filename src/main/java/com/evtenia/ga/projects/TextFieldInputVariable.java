package com.evtenia.ga.projects;

/**
 * An add-on input edited as a text field.
 */
public class TextFieldInputVariable extends AbstractInputVar
{
	private static final long serialVersionUID = -6779669934690223733L;

	public static final String TAG_NAME = "tfInputVar";

	public TextFieldInputVariable(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Text Field Input Variable";
	}

	protected String getFieldType()
	{
		// Fixed for this class; with the tag tfInputVar it marks a text-field input.
		return "textField";
	}
}
