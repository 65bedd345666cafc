/*
 * A mutable holder for one email token, its action type, creation time and key/value pairs.
 * EmailTokenDAOImpl fills it when reading, and its insert reads every field.
 */
package com.evtenia.ga.data.db.email;

import com.evtenia.ga.core.email.EmailActionType;

import java.sql.Timestamp;
import java.util.Map;

public class EmailTokenVO {
	
	private String token = null;
	private EmailActionType actionType = null;
	private Timestamp createdOn = null;
	/**
	 * Stays null until it is set. Insert iterates it, so it must be set before an insert, even if
	 * only to an empty map. The getter returns this same map object.
	 */
	private Map<String, String> keyValues = null;
	
	public EmailTokenVO() {
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public EmailActionType getActionType() {
		return actionType;
	}
	
	public void setActionType(EmailActionType actionType) {
		this.actionType = actionType;
	}
	
	public Map<String, String> getKeyValues() {
		return this.keyValues;
	}
	
	public void setKeyValues(Map<String, String> keyValues) {
		this.keyValues = keyValues;
	}
	
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	
}
