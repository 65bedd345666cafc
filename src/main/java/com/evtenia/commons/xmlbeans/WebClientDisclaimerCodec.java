package com.evtenia.commons.xmlbeans;

/**
 * The web client's disclaimer, heading and text, as sent to a client.
 */
public class WebClientDisclaimerCodec extends AbstractXMLBean {

	private String heading = null;
	private String description = null;

	@Override
	public String getTagName() {
		return "disclaimer";
	}

	public String getHeadingElement() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setHeadingElement(String heading) {
		this.heading = heading;
	}

	public String getDescriptionElement() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionElement(String description) {
		this.description = description;
	}
}
