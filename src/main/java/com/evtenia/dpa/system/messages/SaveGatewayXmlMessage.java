/*
 * Carries gateway XML text, the UserSession of the user saving it and an edit flag, all fixed at
 * construction because the fields are final and no setters exist.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.dpa.services.UserSession;

import java.io.Serializable;

public class SaveGatewayXmlMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -4555476958783775711L;
	
	private final UserSession userSession;
	private final String xml;
	private final boolean edit;

	/**
	 * Arguments are stored as given, null included.
	 */
	public SaveGatewayXmlMessage(UserSession userSession, boolean edit, String xml) {

		this.userSession = userSession;
		this.edit = edit;
		this.xml = xml;
	}

	/**
	 * @return the userSession
	 */
	public UserSession getUserSession() {
		return userSession;
	}

	public String getXml() {
		
		return this.xml;
	}

	/**
	 * @return the edit
	 */
	public boolean isEdit() {
		return edit;
	}
}
