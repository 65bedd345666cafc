package com.evtenia.ga.report.designer;

/**
 * Class representing a top pen.
 */
public class GRTopPen extends GRPen {
	
	@Override
	public String getPenType() {
		// Becomes the pen element name in the printed box XML.
		return "top";
	}
}
