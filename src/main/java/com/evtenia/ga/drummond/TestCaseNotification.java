/*
 * Notification switches for one response, identified by responseID. Both flags start false and are
 * independent; nothing here prevents both from being set, and responseID stays null until
 * assigned.
 */
package com.evtenia.ga.drummond;

public class TestCaseNotification {
	private boolean notifyAlways = false;
	
	private boolean notifyWhenFailureOnly = false;
	
	private String responseID = null;

	public boolean isNotifyAlways() {
		return notifyAlways;
	}

	public void setNotifyAlways(boolean notifyAlways) {
		this.notifyAlways = notifyAlways;
	}

	public boolean isNotifyWhenFailureOnly() {
		return notifyWhenFailureOnly;
	}

	public void setNotifyWhenFailureOnly(boolean notifyWhenFailureOnly) {
		this.notifyWhenFailureOnly = notifyWhenFailureOnly;
	}

	public String getResponseID() {
		return responseID;
	}

	public void setResponseID(String responseID) {
		this.responseID = responseID;
	}
}
