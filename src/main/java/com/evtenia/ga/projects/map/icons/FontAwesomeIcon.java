package com.evtenia.ga.projects.map.icons;

/**
 * An icon from the icon font, given by its CSS classes (for example "fas fa-code").
 */
public class FontAwesomeIcon extends AbstractIcon
{
	private static final long serialVersionUID = -8573185574785447707L;

	public static final String TYPE = "fa";

	private String icon = null;

	public FontAwesomeIcon()
	{
		super(TYPE);
	}

	public FontAwesomeIcon(String icon)
	{
		super(TYPE);
		this.icon = icon;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}
}
