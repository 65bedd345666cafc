package com.evtenia.ga.report.designer;

/**
 * The color of one series (or pie slice) of a chart, by its position.
 */
public class GRSeriesColor implements GRElement {

	private int seriesOrder = 0;
	private GRBaseColor color = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param seriesOrder the position of the series, from 0
	 * @param color the color
	 */
	public GRSeriesColor(int seriesOrder, GRBaseColor color) {
		this.seriesOrder = seriesOrder;
		this.color = color;
	}

	@Override
	public String print() {
		// The color must be set. seriesOrder 0 is the first series or slice the chart meets.
		return "<seriesColor seriesOrder=\"" + this.seriesOrder + "\" color=\"" + this.color.getHexValue() + "\"/>";
	}
}
