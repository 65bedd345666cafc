package com.evtenia.ga.report.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.report.ReportFormatter;

/**
 * Text computed from an expression of the report's fields, parameters or variables. A format
 * names a {@link ReportFormatter} method that turns the value into text (for example
 * "timestamp"); a pattern formats numbers and dates the report engine's way.
 */
public class GRTextField implements GRElement {

	private String expression = null;
	private GRReportElement reportElement = null;
	private GRFont font = null;
	private GRBox box = null;
	private GRHorizontalAlignment horizontalAlignment = null;
	/**
	 * By default the value is evaluated when its band is filled.
	 */
	private GREvaluationTime evaluationTime = GREvaluationTime.NOT_SPECIFIED;
	private String format = null;
	private String pattern = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param expression the expression of the value
	 */
	public GRTextField(String expression) {
		this.expression = expression;
		this.reportElement = new GRReportElement();
		this.font = new GRFont();
	}

	public GRReportElement getReportElement() {
		return this.reportElement;
	}

	public GRFont getFont() {
		return this.font;
	}

	public void setBox(GRBox box) {
		this.box = box;
	}

	public void setHorizontalAlignment(GRHorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setEvaluationTime(GREvaluationTime evaluationTime) {
		this.evaluationTime = evaluationTime;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the expression that computes the shown value: with a format, the formatter method
	 * applied to the value, and null for a null value.
	 * 
	 * @return the expression
	 */
	String getValueExpression() {
		if (StringUtilities.isEmpty(this.format)) return this.expression;
		// For example, "$F{started}" with format "timestamp" gives "($F{started} == null ? null :
		// " + CLASS_LOCATION + ".timestamp($F{started}))". The formatter never sees null. The
		// format must name a formatter method, or the design fails to compile.
		return "(" + this.expression + " == null ? null : " + ReportFormatter.CLASS_LOCATION + "." + this.format + "(" + this.expression + "))";
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		// StretchHeight lets long text wrap and grow the row. isBlankWhenNull shows an empty cell
		// instead of "null".
		buffer.append("<textField textAdjust=\"StretchHeight\" isBlankWhenNull=\"true\"");
		// NOT_SPECIFIED prints no attribute, so the field is evaluated when its band is filled.
		if (this.evaluationTime.getValue() != null) buffer.append(" evaluationTime=\"").append(this.evaluationTime.getValue()).append("\"");
		// The pattern is an attribute, so it is escaped. The expression goes in CDATA instead.
		if (!StringUtilities.isEmpty(this.pattern)) buffer.append(" pattern=\"").append(StringUtilities.escapeXMLEntities(this.pattern)).append("\"");
		buffer.append(">");
		buffer.append(this.reportElement.print());
		if (this.box != null) buffer.append(this.box.print());
		buffer.append("<textElement");
		if (this.horizontalAlignment != null) buffer.append(" textAlignment=\"").append(this.horizontalAlignment.getValue()).append("\"");
		buffer.append(">").append(this.font.print()).append("</textElement>");
		buffer.append("<textFieldExpression>").append(GRUtilities.cdata(getValueExpression())).append("</textFieldExpression>");
		buffer.append("</textField>");
		return buffer.toString();
	}
}
