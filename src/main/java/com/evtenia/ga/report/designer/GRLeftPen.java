package com.evtenia.ga.report.designer;

/**
 * Class representing a left pen.
 */
public class GRLeftPen extends GRPen {
	
	@Override
	public String getPenType() {
		// Printed as the leftPen element inside a box.
		return "left";
	}
}
