package com.evtenia.commons.xmlbeans;

/**
 * The version of the mobile app that the server offers, as sent to the app.
 */
public class AndroidVersionCodec extends AbstractXMLBean {

	private String version = null;

	@Override
	public String getTagName() {
		// Encoded as <androidVersion> with a <version> sub-element, which is left out when null.
		return "androidVersion";
	}

	public String getVersionElement() {
		return version;
	}

	public void setVersionElement(String version) {
		this.version = version;
	}
}
