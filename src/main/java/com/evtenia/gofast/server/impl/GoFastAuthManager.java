package com.evtenia.gofast.server.impl;

import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.server.Connection;

/**
 * Checks the credentials of a GoFast login; an empty password asks for a certificate login.
 */
public interface GoFastAuthManager {
	/**
	 * The connection is passed in because a certificate login has no password to check.
	 */
	GoFastUser authenticate(String username, String password, Connection connection) throws GoFastException;
}
