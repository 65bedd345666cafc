/*
 * Holds admin navigation strings: the license-accept servlet path, the login page, and outcome and
 * session key names.
 */
package com.evtenia.ga.ui.admin.nav;

public class NavigationConstants {

	public static final String ADMIN_SERVLET_LICENSE_ACCEPT_PATH = "/lic/accept";
	public static final String ADMIN_LOGIN_PAGE = "/auth/Login.xhtml";
	public static final String ADMIN_LICENSE_OUTCOME = "license";
	public static final String SESSION_GOTO_OUTCOME = "goToOutcome";
}
