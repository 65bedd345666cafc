package com.evtenia.ga.projects.map.icons;

/**
 * An icon made of a short text, for example "=" or "fx", in an optional CSS font.
 */
public class TextIcon extends AbstractIcon
{
	private static final long serialVersionUID = -2071620498296106010L;

	public static final String TYPE = "text";

	/**
	 * Both stay null with the no-argument constructor; a null font leaves the diagram's default.
	 */
	private String text = null;
	private String font = null;

	public TextIcon()
	{
		super(TYPE);
	}

	public TextIcon(String text)
	{
		super(TYPE);
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getFont()
	{
		return font;
	}

	public void setFont(String font)
	{
		this.font = font;
	}
}
