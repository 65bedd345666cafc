package com.evtenia.ga.report.designer;

/**
 * Font of a text element; a size of 0 keeps the report's default size.
 */
public class GRFont implements GRElement {

	private int size = 0;
	private boolean bold = false;

	public void setSize(int size) {
		this.size = size;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<font");
		// A size of 0 or less prints no size, so the default style's size applies. Bold prints
		// only when true.
		if (this.size > 0) buffer.append(" size=\"").append(this.size).append("\"");
		if (this.bold) buffer.append(" isBold=\"true\"");
		buffer.append("/>");
		return buffer.toString();
	}
}
