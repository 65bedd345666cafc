package com.evtenia.license.gen2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The product a license request is made for: product code and version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductXMLType {
	/**
	 * Field access binds these fields as elements named c and v, so no getters are needed.
	 */
	private String c;
	private String v;

	public void setC(String c) {
		this.c = c;
	}

	public void setV(String v) {
		this.v = v;
	}
}
