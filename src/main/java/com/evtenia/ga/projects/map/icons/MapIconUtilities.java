package com.evtenia.ga.projects.map.icons;

/**
 * The icons every mapper page registers: "property-set" marks nodes whose value was entered by
 * hand, "default-value" nodes that take a default value.
 */
public final class MapIconUtilities
{
	private static final String MARK_COLOUR = "#3C8DBC";

	private MapIconUtilities()
	{
	}

	/**
	 * Each call builds a new icon, so a caller may recolour the result without affecting other
	 * nodes.
	 */
	public static MapIcon getPropertySetIcon()
	{
		FontAwesomeIcon icon = new FontAwesomeIcon("fas fa-pen");
		icon.setFill(MARK_COLOUR);
		icon.setStroke("transparent");
		return icon;
	}

	public static MapIcon getDefaultValueIcon()
	{
		CompositeIcon icon = new CompositeIcon();
		FontAwesomeIcon square = new FontAwesomeIcon("far fa-square");
		square.setFill(MARK_COLOUR);
		square.setStroke("transparent");
		icon.addIcon(square);
		// Texts are drawn after font icons, so "=" appears on top of the square.
		TextIcon text = new TextIcon("=");
		text.setFill(MARK_COLOUR);
		icon.addText(text);
		return icon;
	}
}
