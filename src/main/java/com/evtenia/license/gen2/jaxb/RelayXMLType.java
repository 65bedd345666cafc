package com.evtenia.license.gen2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Where the license server sends the browser back to after an online request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RelayXMLType {
	/**
	 * Bound as elements by field name; a field left null is left out of the written XML.
	 */
	private String process;
	private String cancel;

	public void setProcess(String process) {
		this.process = process;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}
}
