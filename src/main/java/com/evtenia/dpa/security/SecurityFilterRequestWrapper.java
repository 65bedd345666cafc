/*
 * Makes identity and roles come from the session instead of the container. The principal is the
 * session's user-principal attribute, the remote user is its name, and role checks go to
 * AdminAccessUtilities with the session. Each method calls getSession(), which creates a session
 * when the request has none.
 */
package com.evtenia.dpa.security;

import com.evtenia.ga.ui.admin.AdminAccessUtilities;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityFilterRequestWrapper extends HttpServletRequestWrapper {

	private HttpServletRequest originalRequest = null;

	public SecurityFilterRequestWrapper(HttpServletRequest request) {
		super(request);
		this.originalRequest = request;
	}

	public String getRemoteUser() {
		Principal p = getUserPrincipal();
		if(p != null)
			return p.getName();
		else
			return null;
	}

	public java.security.Principal getUserPrincipal() {
		return (Principal)originalRequest.getSession().getAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL);
	}

	public boolean isUserInRole(String role) {
		return AdminAccessUtilities.isUserInRole(role, originalRequest.getSession());
	}
}
