/*
 * Notification settings extended with an expected file name, which starts null until set.
 */
package com.evtenia.ga.drummond;

public class TestCaseContentDispositionNotification extends TestCaseNotification {
	private String expectedFileName = null;

	public String getExpectedFileName() {
		return expectedFileName;
	}

	public void setExpectedFileName(String expectedFileName) {
		this.expectedFileName = expectedFileName;
	}
}
