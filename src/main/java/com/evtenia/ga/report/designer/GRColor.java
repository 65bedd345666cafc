package com.evtenia.ga.report.designer;

/**
 * The colors the built-in reports use.
 */
public enum GRColor implements GRBaseColor {
	DEFAULT("#000000"),
	TITLE("#1F4E79"),
	INPUT_BLUE("#E3EEF8"),
	BAR_CHART_BLUE("#4F81BD"),
	/**
	 * ACTIVE_JOB, UPLOADS and BAR_CHART_BLUE share one hex value, so compare the constants, not
	 * their hex values.
	 */
	ACTIVE_JOB("#4F81BD"),
	SUCCESS_JOB("#5CB85C"),
	FAILED_JOB("#D9534F"),
	CANCELED_JOB("#F0AD4E"),
	UPLOADS("#4F81BD"),
	DOWNLOADS("#9BBB59"),
	MET("#5CB85C"),
	NOT_MET("#D9534F");

	//the color as #RRGGBB
	private String hexValue = null;

	private GRColor(String hexValue) {
		this.hexValue = hexValue;
	}

	@Override
	public String getHexValue() {
		return this.hexValue;
	}
}
