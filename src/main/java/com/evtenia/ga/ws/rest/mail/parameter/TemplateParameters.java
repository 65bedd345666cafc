package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * One template in a template listing.
 */
public class TemplateParameters {

	/**
	 * All fields are text and stay null until set. packageType is a plain string, not an enum, so
	 * any value passes.
	 */
	private String templateName = null;
	private String subject = null;
	private String modifiedOn = null;
	private String packageId = null;
	private String packageType = null;

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}
}
