package com.evtenia.ga.report.designer;

/**
 * Fixed text in a report.
 */
public class GRStaticText implements GRElement {

	private String text = null;
	private GRReportElement reportElement = null;
	private GRFont font = null;
	private GRBox box = null;
	private GRHorizontalAlignment horizontalAlignment = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param text the text to show
	 */
	public GRStaticText(String text) {
		this.text = text;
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

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<staticText>");
		buffer.append(this.reportElement.print());
		// The box is optional and is printed only when set.
		if (this.box != null) buffer.append(this.box.print());
		// The text element is always printed, because it carries the font.
		buffer.append("<textElement");
		if (this.horizontalAlignment != null) buffer.append(" textAlignment=\"").append(this.horizontalAlignment.getValue()).append("\"");
		buffer.append(">").append(this.font.print()).append("</textElement>");
		// The text goes in CDATA, so user text needs no XML escaping.
		buffer.append("<text>").append(GRUtilities.cdata(this.text)).append("</text>");
		buffer.append("</staticText>");
		return buffer.toString();
	}
}
