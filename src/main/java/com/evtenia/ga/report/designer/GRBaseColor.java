package com.evtenia.ga.report.designer;

/**
 * A color of a report element, as the "#RRGGBB" text the report design uses.
 */
public interface GRBaseColor {

	/**
	 * Returns the color.
	 * 
	 * @return the color as "#RRGGBB"
	 */
	public String getHexValue();
}
