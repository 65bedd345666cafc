package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Answer to an attach request: the new file, or ignoredAttachment with the reason.
 */
public class AttachLocalFileResponseParameters {

	/**
	 * When true, message carries the reason, and name and fileId stay null and 0 unless also set.
	 */
	private boolean ignoredAttachment = false;
	private String message = null;
	private String name = null;
	private int fileId = 0;

	public void setIgnoredAttachment(boolean ignoredAttachment) {
		this.ignoredAttachment = ignoredAttachment;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
}
