package com.evtenia.ga.report.designer;

/**
 * Class representing a right pen.
 */
public class GRRightPen extends GRPen {
	
	@Override
	public String getPenType() {
		// Printed as the rightPen element inside a box.
		return "right";
	}
}
