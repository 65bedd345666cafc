package com.evtenia.ga.projects.map.icons;

import java.util.ArrayList;
import java.util.List;

/**
 * Icons drawn on top of each other: font icons first, in order, then texts.
 */
public class CompositeIcon implements MapIcon
{
	private static final long serialVersionUID = -4779419009860826591L;

	public static final String TYPE = "composite";

	/**
	 * Kept as a field, not only a constant, so the JSON written by reflection carries "type".
	 */
	private String type = TYPE;
	private List<FontAwesomeIcon> icons = new ArrayList<FontAwesomeIcon>();
	private List<TextIcon> texts = new ArrayList<TextIcon>();

	public CompositeIcon()
	{
	}

	@Override
	public String getType()
	{
		return type;
	}

	public List<FontAwesomeIcon> getIcons()
	{
		return icons;
	}

	public CompositeIcon addIcon(FontAwesomeIcon icon)
	{
		// Null is not rejected. Icons are drawn in the order they were added.
		icons.add(icon);
		return this;
	}

	public List<TextIcon> getTexts()
	{
		return texts;
	}

	public CompositeIcon addText(TextIcon text)
	{
		texts.add(text);
		return this;
	}
}
