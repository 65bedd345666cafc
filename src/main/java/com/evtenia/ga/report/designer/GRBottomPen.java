package com.evtenia.ga.report.designer;

/**
 * Class representing a bottom pen.
 */
public class GRBottomPen extends GRPen {
	
	@Override
	public String getPenType() {
		// This name selects the side of the box the pen draws, here the bottom.
		return "bottom";
	}
}
