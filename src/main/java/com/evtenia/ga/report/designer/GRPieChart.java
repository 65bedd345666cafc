package com.evtenia.ga.report.designer;

import com.evtenia.commons.StringUtilities;

/**
 * A pie chart of all the report's rows: one slice per row, with its key, value and optional
 * label. It is drawn once the whole report is filled.
 */
public class GRPieChart implements GRElement {

	private int y = 0;
	private int width = 0;
	/**
	 * The height is fixed at 250, and callers read it to place what follows the chart.
	 */
	private int height = 250;
	private boolean showLabels = true;
	private boolean showLegend = true;
	private String keyExpression = null;
	private String valueExpression = null;
	private String labelExpression = null;
	private GRPlot plot = null;

	/**
	 * Constructs an instance of this class.
	 */
	public GRPieChart() {
		this.plot = new GRPlot();
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setKeyExpression(String keyExpression) {
		this.keyExpression = keyExpression;
	}

	public void setValueExpression(String valueExpression) {
		this.valueExpression = valueExpression;
	}

	public void setLabelExpression(String labelExpression) {
		this.labelExpression = labelExpression;
	}

	public void setPlot(GRPlot plot) {
		this.plot = plot;
	}

	@Override
	public String print() {
		GRReportElement reportElement = new GRReportElement();
		reportElement.setY(this.y);
		reportElement.setWidth(this.width);
		// No x is set, so the chart starts at the left edge.
		reportElement.setHeight(this.height);
		StringBuffer buffer = new StringBuffer();
		buffer.append("<pieChart>");
		// With evaluation time Report, the dataset collects every row before the chart is drawn.
		buffer.append("<chart isShowLegend=\"").append(this.showLegend).append("\" evaluationTime=\"Report\">");
		buffer.append(reportElement.print());
		// Empty title, subtitle and legend elements keep the engine's defaults.
		buffer.append("<chartTitle/><chartSubtitle/><chartLegend/>");
		buffer.append("</chart>");
		buffer.append("<pieDataset>");
		buffer.append("<keyExpression>").append(GRUtilities.cdata(this.keyExpression)).append("</keyExpression>");
		buffer.append("<valueExpression>").append(GRUtilities.cdata(this.valueExpression)).append("</valueExpression>");
		// The label expression is printed only when one is set.
		if (!StringUtilities.isEmpty(this.labelExpression)) {
			buffer.append("<labelExpression>").append(GRUtilities.cdata(this.labelExpression)).append("</labelExpression>");
		}
		buffer.append("</pieDataset>");
		// isCircular keeps the pie round whatever the element's width and height.
		buffer.append("<piePlot isShowLabels=\"").append(this.showLabels).append("\" isCircular=\"true\">");
		// The plot's series colors give the slice colors, in slice order.
		buffer.append(this.plot.print());
		buffer.append("<itemLabel/>");
		buffer.append("</piePlot>");
		buffer.append("</pieChart>");
		return buffer.toString();
	}
}
