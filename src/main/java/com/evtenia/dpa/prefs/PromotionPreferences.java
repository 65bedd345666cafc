/*
 * Holds a server string and a user string for promotion, stored under promotionPreferences. Both
 * start as null, and loadDefaults sets nothing. A new instance therefore has neither value until
 * its setters are called.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class PromotionPreferences extends AbstractXMLBean {

	public static final String	TAG_NAME = "promotionPreferences";
	
	private String serverElement = null;
	
	private String userElement = null;
	
	public PromotionPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public String getServerElement() {
		return serverElement;
	}

	public void setServerElement(String serverElement) {
		this.serverElement = serverElement;
	}

	public String getUserElement() {
		return userElement;
	}

	public void setUserElement(String userElement) {
		this.userElement = userElement;
	}

	private void loadDefaults() { }
	
}
