package com.evtenia.ga.report.designer;

/**
 * Padding and border lines of an element.
 */
public class GRBox implements GRElement {

	private int topPadding = 0;
	private int leftPadding = 0;
	private int bottomPadding = 0;
	private GRTopPen topPen = null;
	private GRLeftPen leftPen = null;
	private GRBottomPen bottomPen = null;
	private GRRightPen rightPen = null;

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	public void setTopPen(GRTopPen topPen) {
		this.topPen = topPen;
	}

	public void setLeftPen(GRLeftPen leftPen) {
		this.leftPen = leftPen;
	}

	public void setBottomPen(GRBottomPen bottomPen) {
		this.bottomPen = bottomPen;
	}

	public void setRightPen(GRRightPen rightPen) {
		this.rightPen = rightPen;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		// Only top, left and bottom padding are printed; there is no right padding.
		buffer.append("<box topPadding=\"").append(this.topPadding)
		      .append("\" leftPadding=\"").append(this.leftPadding)
		      .append("\" bottomPadding=\"").append(this.bottomPadding).append("\">");
		// The report design wants the pens in the order top, left, bottom, right.
		if (this.topPen != null) buffer.append(this.topPen.print());
		// A pen that was never set is left out entirely rather than printed empty.
		if (this.leftPen != null) buffer.append(this.leftPen.print());
		if (this.bottomPen != null) buffer.append(this.bottomPen.print());
		if (this.rightPen != null) buffer.append(this.rightPen.print());
		buffer.append("</box>");
		return buffer.toString();
	}
}
