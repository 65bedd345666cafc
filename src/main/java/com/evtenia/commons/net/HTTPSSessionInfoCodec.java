package com.evtenia.commons.net;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * Details of a web client session, as sent to a client: the session timeout.
 */
public class HTTPSSessionInfoCodec extends AbstractXMLBean {

	private String timeout = null;

	@Override
	public String getTagName() {
		// The XML element name of this bean. The timeout is carried as text and is null until set.
		return "sessionInfo";
	}

	public String getTimeoutElement() {
		return timeout;
	}

	public void setTimeoutElement(String timeout) {
		this.timeout = timeout;
	}
}
