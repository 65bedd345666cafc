package com.evtenia.ga.projects;

/**
 * The character data of a component, written as CDATA.
 */
public class TextElement extends ProjectComponent
{
	private static final long serialVersionUID = -5312281432858386187L;

	public static final String TAG_NAME = "#text";

	private String text = null;

	public TextElement(ProjectComponentInterface parent, String text)
	{
		super(parent);
		this.text = text;
	}

	public String getTagName()
	{
		// Every text node has the tag name #text, which cannot clash with an XML element name.
		return TAG_NAME;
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
