/*
 * Holds a scheduled job's e-mail notification settings in a serializable form: a recipient string
 * and an attach-job-log flag for successful runs, and a second pair for failed runs. Each value is
 * set and read through its own accessor pair with no checking or conversion. A new form starts
 * with null recipients and both flags false.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import java.io.Serializable;

public class EmailNotificationForm implements Serializable {

	private static final long serialVersionUID = 8686447777547104363L;

	private String onSuccessEmails = null;
	private boolean onSuccessAttachJobLog = false;

	private String onFailureEmails = null;
	private boolean onFailureAttachJobLog = false;

	public EmailNotificationForm() {
	}

	public boolean isOnFailureAttachJobLog() {
		return onFailureAttachJobLog;
	}

	/**
	 * @param onFailureAttachJobLog
	 */
	public void setOnFailureAttachJobLog(boolean onFailureAttachJobLog) {
		this.onFailureAttachJobLog = onFailureAttachJobLog;
	}

	public String getOnFailureEmails() {
		return onFailureEmails;
	}

	/**
	 * @param onFailureEmails
	 */
	public void setOnFailureEmails(String onFailureEmails) {
		this.onFailureEmails = onFailureEmails;
	}

	public boolean isOnSuccessAttachJobLog() {
		return onSuccessAttachJobLog;
	}

	/**
	 * @param onSuccessAttachJobLog
	 */
	public void setOnSuccessAttachJobLog(boolean onSuccessAttachJobLog) {
		this.onSuccessAttachJobLog = onSuccessAttachJobLog;
	}

	public String getOnSuccessEmails() {
		return onSuccessEmails;
	}

	/**
	 * @param onSuccessEmails
	 */
	public void setOnSuccessEmails(String onSuccessEmails) {
		this.onSuccessEmails = onSuccessEmails;
	}

}
