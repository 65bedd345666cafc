package com.evtenia.ga.report.designer;

/**
 * A one point black line on one side of a box.
 */
public abstract class GRPen implements GRElement {

	/**
	 * Returns the side the pen draws on, which names its element.
	 * 
	 * @return "top", "left", "bottom" or "right"
	 */
	public abstract String getPenType();

	@Override
	public String print() {
		// Every side uses the same width, style and color; only the element name differs.
		return "<" + getPenType() + "Pen lineWidth=\"1.0\" lineStyle=\"Solid\" lineColor=\"#000000\"/>";
	}
}
