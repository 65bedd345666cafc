/*
 * Contract for dispatched handlers: process receives the HTTP method, request, response, path
 * parameters and body parameters, and may throw any Throwable.
 */
package com.evtenia.ga.ws.rest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RestHandler
{
	void process(final HTTPMethod httpMethod,
				 final HttpServletRequest request,
				 final HttpServletResponse response,
				 final Map<String,String> pathParams,
				 final Map<String,Object> bodyParams)  
							throws AuthorizationException,Throwable;

	boolean isGenericAuthentication();
}
