package com.evtenia.ga.report.designer;

/**
 * Position, size and colors of an element in its band or frame.
 */
public class GRReportElement implements GRElement {

	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private GRBaseColor foregroundColor = null;
	private GRBaseColor backgroundColor = null;
	private GRReportElementMode mode = null;
	private GRReportPositionType positionType = null;
	private GRReportElementStretchType stretchType = null;

	public int getX() {
		return this.x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return this.y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setForegroundColor(GRBaseColor foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setBackgroundColor(GRBaseColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setMode(GRReportElementMode mode) {
		this.mode = mode;
	}

	public void setPositionType(GRReportPositionType positionType) {
		this.positionType = positionType;
	}

	public void setStretchType(GRReportElementStretchType stretchType) {
		this.stretchType = stretchType;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<reportElement");
		// Unset options are left out, so the report engine's defaults apply.
		if (this.positionType != null) buffer.append(" positionType=\"").append(this.positionType.getValue()).append("\"");
		if (this.stretchType != null) buffer.append(" stretchType=\"").append(this.stretchType.getValue()).append("\"");
		if (this.mode != null) buffer.append(" mode=\"").append(this.mode.getValue()).append("\"");
		// Position and size are always printed, and are 0 when not set.
		buffer.append(" x=\"").append(this.x).append("\"")
		      .append(" y=\"").append(this.y).append("\"")
		      .append(" width=\"").append(this.width).append("\"")
		      .append(" height=\"").append(this.height).append("\"");
		// Colors are printed as their "#RRGGBB" text, unchecked.
		if (this.foregroundColor != null) buffer.append(" forecolor=\"").append(this.foregroundColor.getHexValue()).append("\"");
		// A background color is painted only when the mode is set to OPAQUE, so set the two
		// together.
		if (this.backgroundColor != null) buffer.append(" backcolor=\"").append(this.backgroundColor.getHexValue()).append("\"");
		buffer.append("/>");
		return buffer.toString();
	}
}
