package com.evtenia.ga.drummond;

/**
 * One payload file of a test case: where it is, its name and the content type it is sent with.
 */
public class PayloadConfiguration {

	/**
	 * Every field stays null until its setter runs, and no setter checks its value.
	 */
	private String baseDirectory = null;
	private String filename = null;
	private String contentType = null;

	public String getBaseDirectory() {
		return this.baseDirectory;
	}

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	public String getFilename() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
