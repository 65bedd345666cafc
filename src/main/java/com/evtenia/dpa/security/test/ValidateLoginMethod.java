package com.evtenia.dpa.security.test;

import com.evtenia.commons.Message;

import java.util.List;

/**
 * Each implementation returns its collected messages and reports failures as ERROR messages.
 */
public interface ValidateLoginMethod {

	//Interface to validate any specific login method.
	public List<Message> validate();
}
