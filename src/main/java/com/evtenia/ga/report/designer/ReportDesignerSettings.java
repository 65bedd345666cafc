package com.evtenia.ga.report.designer;

/**
 * Page margins of a report, in points.
 */
public class ReportDesignerSettings {

	/**
	 * All four margins default to 20 points, and this class offers no way to change them.
	 */
	private int leftMargin = 20;
	private int rightMargin = 20;
	private int topMargin = 20;
	private int bottomMargin = 20;

	public int getLeftMargin() {
		return this.leftMargin;
	}

	public int getRightMargin() {
		return this.rightMargin;
	}

	public int getTopMargin() {
		return this.topMargin;
	}

	public int getBottomMargin() {
		return this.bottomMargin;
	}
}
