package com.evtenia.ga.data.db.job;

import net.sf.jasperreports.renderers.Renderable;

/**
 * One row of the completed jobs report.
 */
public class CompletedJobReportVO {

	private long id = 0;
	private String projectName = null;
	private String runUser = null;
	/**
	 * A JasperReports Renderable, so the report can draw the status as an image.
	 */
	private Renderable statusIcon = null;
	/**
	 * Held as text already formatted, so the report prints it as given rather than formatting a
	 * date itself.
	 */
	private String endTime = null;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getRunUser() {
		return this.runUser;
	}

	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	public Renderable getStatusIcon() {
		return this.statusIcon;
	}

	public void setStatusIcon(Renderable statusIcon) {
		this.statusIcon = statusIcon;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
