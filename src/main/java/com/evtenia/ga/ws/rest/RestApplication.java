/*
 * Describes a REST application to the dispatch code: which handler types and prebuilt handler
 * objects it offers, and how it authenticates a request.
 */
package com.evtenia.ga.ws.rest;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.ExpiredAPIKeyException;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidAPIKeyException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.BasicOrBearerAuthenticationRequiredException;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface RestApplication
{
	/**
	 * RestHandlerFactory creates a new instance of a matching class on each lookup, so each class
	 * needs an accessible no-argument constructor; classes lacking RestPath or SupportedMethods
	 * are skipped.
	 */
	Set<Class<?>> getClasses();

	/**
	 * Objects here are returned as they are, so every request they match shares them; they are
	 * searched only after no class matched.
	 */
	Set<Object> getSingletons();

	/**
	 * Returns a map of named values for the request, or throws one of the checked exceptions for
	 * missing Basic or Bearer credentials, expired or invalid tokens and API keys, device status,
	 * or data access failures.
	 */
	Map<String,Object> authenticate(final HttpServletRequest request) throws LoginException, 
			   															    BasicAuthenticationRequiredException,
			   															    BearerAuthenticationRequiredException,
			   															    BasicOrBearerAuthenticationRequiredException,
			   															    DAOException,
			   															    ExpiredAccessTokenException,
			   															    InvalidTokenException,
			   															    ReverifyCredentialsException,
			   															    InvalidDeviceStatusException,
			   															    ExpiredAPIKeyException,
			   															    InvalidAPIKeyException;
}
