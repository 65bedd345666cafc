package com.evtenia.ga.report.designer;

import java.util.ArrayList;
import java.util.List;

/**
 * The series colors of a chart: the ones added, or with repeatSeriesColor one color for the
 * first repeatSeriesCount series.
 */
public class GRPlot implements GRElement {

	private List<GRSeriesColor> seriesColors = null;
	private boolean repeatSeriesColor = false;
	private GRBaseColor repeatingColor = null;
	private int repeatSeriesCount = 0;

	/**
	 * Constructs an instance of this class.
	 */
	public GRPlot() {
		this.seriesColors = new ArrayList<GRSeriesColor>();
	}

	public void addSeriesColor(GRSeriesColor seriesColor) {
		this.seriesColors.add(seriesColor);
	}

	public void setRepeatSeriesColor(boolean repeatSeriesColor) {
		this.repeatSeriesColor = repeatSeriesColor;
	}

	public void setRepeatingColor(GRBaseColor repeatingColor) {
		this.repeatingColor = repeatingColor;
	}

	public void setRepeatSeriesCount(int repeatSeriesCount) {
		this.repeatSeriesCount = repeatSeriesCount;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<plot>");
		// With repeatSeriesColor, the added colors are ignored and series 0 to repeatSeriesCount-1
		// all get repeatingColor. For example, a count of 3 prints orders 0, 1 and 2. A count of 0
		// prints no colors. The repeating color must be set.
		if (this.repeatSeriesColor) {
			for (int i = 0; i < this.repeatSeriesCount; i++) buffer.append(new GRSeriesColor(i, this.repeatingColor).print());
		}
		else {
			for (GRSeriesColor seriesColor : this.seriesColors) buffer.append(seriesColor.print());
		}
		buffer.append("</plot>");
		return buffer.toString();
	}
}
