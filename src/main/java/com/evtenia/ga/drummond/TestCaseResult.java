/*
 * Abstract result base that carries only the test case ID, which is null until set.
 */
package com.evtenia.ga.drummond;

public abstract class TestCaseResult {
	protected String testCaseID = null;

	public String getTestCaseID() {
		return testCaseID;
	}

	public void setTestCaseID(String testCaseID) {
		this.testCaseID = testCaseID;
	}
}
