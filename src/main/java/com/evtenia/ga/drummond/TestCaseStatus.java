/*
 * Test case states, each tied to a one-character code that getCode and getCodeAsString expose;
 * parse maps a code string back to its constant.
 */
package com.evtenia.ga.drummond;

public enum TestCaseStatus {
	ACTIVE('A'),
	SUCCESSFUL('S'),
	FAILED('F'),
	KILLED('K');
	
	private char code;
	
	private TestCaseStatus(char code) {
		this.code = code;
	}
	
	public char getCode() {
		return code;
	}
	
	public String getCodeAsString() {
		return String.valueOf(code);
	}
	
	/**
	 * Accepts only a single character that equals a code exactly, with case mattering. "S" gives
	 * SUCCESSFUL, while "s", "SS", an empty string or null all throw IllegalArgumentException.
	 */
	public static TestCaseStatus parse(String code) {
		TestCaseStatus status = null;
		
		if (code != null) {
			if (code.length() == 1) {
				for (TestCaseStatus info : TestCaseStatus.values()) {
					if (info.getCode() == code.charAt(0)) {
						status = info;
						break;
					}
				}
			}
		}
		
		if (status == null) {
			throw new IllegalArgumentException("Invalid code for type TestCaseStatus: " + code);
		}
		
		return status;
	}
}
