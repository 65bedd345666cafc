package com.evtenia.ga.ws.rest.mail.parameter;

import java.util.List;

/**
 * Details of one package in the inbox.
 */
public class GetInboxPackageResponseParameters {

	private String packageId = null;
	private String fromAddress = null;
	private String sentOn = null;
	private String subject = null;
	private String message = null;
	/**
	 * Null until set, which differs from an empty list.
	 */
	private List<GetLocalFileResponseParameters> attachments = null;

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAttachments(List<GetLocalFileResponseParameters> attachments) {
		this.attachments = attachments;
	}
}
