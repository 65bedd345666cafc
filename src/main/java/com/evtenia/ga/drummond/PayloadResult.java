/*
 * Holds a payload's file path and the file name it should have at the target; the constructor sets
 * both once and no setters exist.
 */
package com.evtenia.ga.drummond;

public class PayloadResult {

	private String filePath = null;
	private String targetFileName = null;

	public PayloadResult(String filePath, String targetFileName) {
		super();

		this.filePath = filePath;
		this.targetFileName = targetFileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

}
