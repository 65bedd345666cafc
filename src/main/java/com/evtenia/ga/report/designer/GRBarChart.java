package com.evtenia.ga.report.designer;

import com.evtenia.commons.StringUtilities;

import java.text.DecimalFormat;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;

import net.sf.jasperreports.engine.JRAbstractChartCustomizer;
import net.sf.jasperreports.engine.JRChart;

/**
 * A bar chart of all the report's rows in one series: one bar per row, at its category, with its
 * value and optional label. The value axis can take its title from an expression and the number
 * pattern of its tick labels from a report parameter. It is drawn once the whole report is
 * filled.
 */
public class GRBarChart implements GRElement {

	//report element property that names the parameter holding the value axis pattern
	static final String PATTERN_PARAMETER_PROPERTY = "com.evtenia.ga.report.yAxisPatternParameter";

	private int y = 0;
	private int width = 0;
	/**
	 * There is no setter, so every bar chart is 250 high; x is always 0.
	 */
	private int height = 250;
	private boolean showLabels = false;
	private boolean showLegend = false;
	private String categoryExpression = null;
	private String valueExpression = null;
	private String labelExpression = null;
	private String yAxisTitleExpression = null;
	private String yAxisPatternParameter = null;
	private GRPlot plot = null;

	/**
	 * Constructs an instance of this class.
	 */
	public GRBarChart() {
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

	public void setCategoryExpression(String categoryExpression) {
		this.categoryExpression = categoryExpression;
	}

	public void setValueExpression(String valueExpression) {
		this.valueExpression = valueExpression;
	}

	public void setLabelExpression(String labelExpression) {
		this.labelExpression = labelExpression;
	}

	public void setyAxisTitleExpression(String yAxisTitleExpression) {
		this.yAxisTitleExpression = yAxisTitleExpression;
	}

	public void setyAxisPatternParameter(String yAxisPatternParameter) {
		this.yAxisPatternParameter = yAxisPatternParameter;
	}

	public void setPlot(GRPlot plot) {
		this.plot = plot;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<barChart>");
		// Report evaluation time draws the chart only once all rows are filled, so it shows every
		// row, not just those read so far.
		buffer.append("<chart isShowLegend=\"").append(this.showLegend).append("\" evaluationTime=\"Report\"");
		// The customizer and the property below share one condition: the customizer reads the
		// parameter name from that property, so the two must stay paired.
		if (!StringUtilities.isEmpty(this.yAxisPatternParameter)) {
			buffer.append(" customizerClass=\"").append(ValueAxisPatternCustomizer.class.getName()).append("\"");
		}
		buffer.append(">");
		buffer.append("<reportElement x=\"0\" y=\"").append(this.y).append("\" width=\"").append(this.width)
		      .append("\" height=\"").append(this.height).append("\">");
		if (!StringUtilities.isEmpty(this.yAxisPatternParameter)) {
			buffer.append("<property name=\"").append(PATTERN_PARAMETER_PROPERTY).append("\" value=\"")
			      .append(StringUtilities.escapeXMLEntities(this.yAxisPatternParameter)).append("\"/>");
		}
		buffer.append("</reportElement>");
		buffer.append("<chartTitle/><chartSubtitle/><chartLegend/>");
		buffer.append("</chart>");
		buffer.append("<categoryDataset><categorySeries>");
		// One series for all rows; it is named after the value axis when that has a title.
		buffer.append("<seriesExpression>")
		      .append(GRUtilities.cdata(StringUtilities.isEmpty(this.yAxisTitleExpression) ? "\"\"" : this.yAxisTitleExpression))
		      .append("</seriesExpression>");
		buffer.append("<categoryExpression>").append(GRUtilities.cdata(this.categoryExpression)).append("</categoryExpression>");
		buffer.append("<valueExpression>").append(GRUtilities.cdata(this.valueExpression)).append("</valueExpression>");
		// With no label expression, no per-bar label is printed.
		if (!StringUtilities.isEmpty(this.labelExpression)) {
			buffer.append("<labelExpression>").append(GRUtilities.cdata(this.labelExpression)).append("</labelExpression>");
		}
		buffer.append("</categorySeries></categoryDataset>");
		buffer.append("<barPlot isShowLabels=\"").append(this.showLabels).append("\">");
		buffer.append(this.plot.print());
		buffer.append("<itemLabel/>");
		// The axis title is the same expression that names the series, so both show the same text.
		if (!StringUtilities.isEmpty(this.yAxisTitleExpression)) {
			buffer.append("<valueAxisLabelExpression>").append(GRUtilities.cdata(this.yAxisTitleExpression)).append("</valueAxisLabelExpression>");
		}
		buffer.append("</barPlot>");
		buffer.append("</barChart>");
		return buffer.toString();
	}

	/**
	 * Formats the value axis tick labels with the number pattern held by the report parameter
	 * that the chart's property names. Without a value the axis keeps its own format.
	 */
	public static class ValueAxisPatternCustomizer extends JRAbstractChartCustomizer {

		@Override
		public void customize(JFreeChart chart, JRChart jasperChart) {
			String parameter = jasperChart.getPropertiesMap().getProperty(PATTERN_PARAMETER_PROPERTY);
			// A missing property, or a parameter with no value, leaves the axis format unchanged.
			Object pattern = parameter == null ? null : getParameterValue(parameter);
			// Only category plots whose range axis is a NumberAxis are changed; any other chart
			// keeps its format.
			if (pattern == null || !(chart.getPlot() instanceof CategoryPlot)) return;
			ValueAxis axis = ((CategoryPlot) chart.getPlot()).getRangeAxis();
			// A DecimalFormat pattern: "#,##0.00" shows 1234.5 as 1,234.50 in an English locale.
			// An invalid pattern throws IllegalArgumentException while the chart is drawn.
			if (axis instanceof NumberAxis) ((NumberAxis) axis).setNumberFormatOverride(new DecimalFormat(pattern.toString()));
		}
	}
}
