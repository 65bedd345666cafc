/*
 * Declares the REST application for the auth endpoints. It exposes five handler classes (register,
 * token, verify, settings, deactivate) and an empty singleton set, and it resolves no credentials
 * at application level.
 */
package com.evtenia.ga.ws.rest.auth;

import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.auth.handler.DeactivateHandler;
import com.evtenia.ga.ws.rest.auth.handler.RegisterHandler;
import com.evtenia.ga.ws.rest.auth.handler.SettingsHandler;
import com.evtenia.ga.ws.rest.auth.handler.TokenHandler;
import com.evtenia.ga.ws.rest.auth.handler.VerifyHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class AuthApplication implements RestApplication {
	private Set<Class<?>> classes=null;
	private Set<Object> singletons=null;
	
	/**
	 * Both sets are built once here, and the getters return these same instances rather than
	 * copies.
	 */
	public AuthApplication() {
		classes=new HashSet<Class<?>>();
		singletons=new HashSet<Object>();
		classes.add(RegisterHandler.class);
		classes.add(TokenHandler.class);
		classes.add(VerifyHandler.class);
		classes.add(SettingsHandler.class);
		classes.add(DeactivateHandler.class);
	}
	
	@Override
	public Set<Class<?>> getClasses() {
		return classes;
	}

	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}

	/**
	 * Always returns null without inspecting the request.
	 */
	@Override
	public Map<String, Object> authenticate(HttpServletRequest request) throws LoginException, BasicAuthenticationRequiredException {
		return null;
	}
}
