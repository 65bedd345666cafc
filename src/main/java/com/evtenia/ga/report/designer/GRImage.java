package com.evtenia.ga.report.designer;

/**
 * An image from an expression that gives a renderer, such as the logo parameter or a status icon
 * field. A null image leaves the cell empty.
 */
public class GRImage implements GRElement {

	private String expression = null;
	private GRReportElement reportElement = null;
	private GRHorizontalAlignment horizontalAlignment = null;
	private GRVerticalAlignment verticalAlignment = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param expression the expression of the image
	 */
	public GRImage(String expression) {
		this.expression = expression;
		this.reportElement = new GRReportElement();
	}

	public GRReportElement getReportElement() {
		return this.reportElement;
	}

	public void setHorizontalAlignment(GRHorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setVerticalAlignment(GRVerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		// RetainShape scales the image to fit without distorting it. With Blank, an image that
		// fails to load leaves the cell empty instead of failing the fill.
		buffer.append("<image scaleImage=\"RetainShape\" onErrorType=\"Blank\"");
		// An alignment that is not set is left out, so the engine default applies.
		if (this.horizontalAlignment != null) buffer.append(" hAlign=\"").append(this.horizontalAlignment.getValue()).append("\"");
		if (this.verticalAlignment != null) buffer.append(" vAlign=\"").append(this.verticalAlignment.getValue()).append("\"");
		buffer.append(">");
		buffer.append(this.reportElement.print());
		// The expression goes in CDATA, so its quotes and angle brackets need no escaping.
		buffer.append("<imageExpression>").append(GRUtilities.cdata(this.expression)).append("</imageExpression>");
		buffer.append("</image>");
		return buffer.toString();
	}
}
