package com.evtenia.ga.projects;

/**
 * An XML comment of the project definition, kept so that the designer writes it back.
 */
public class XMLCommentElement extends ProjectComponent
{
	private static final long serialVersionUID = -8800393839914546002L;

	/**
	 * This is the DOM node name of a comment, so it cannot clash with the tag of a real element.
	 */
	public static final String TAG_NAME = "#comment";

	private String text = null;

	/**
	 * The compiler creates these only at design time. The text is the comment's content without
	 * its delimiters.
	 */
	public XMLCommentElement(ProjectComponentInterface parent, String text)
	{
		super(parent);
		this.text = text;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Comment";
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
