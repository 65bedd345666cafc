/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1.messages;

import com.helpsystems.hs1.messages.common.ConnectedApp;

import java.util.List;

public class ConnectedAppsQueryResponse {

	private List<ConnectedApp> applications;

	public List<ConnectedApp> getApplications() {
		return applications;
	}
}
