package com.evtenia.ga.report.designer;

/**
 * A part of a report layout that prints itself as report design XML.
 */
public interface GRElement {

	/**
	 * Returns the XML of this part.
	 * 
	 * @return the XML text
	 */
	public String print();
}
