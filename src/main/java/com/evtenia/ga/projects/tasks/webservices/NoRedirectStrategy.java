package com.evtenia.ga.projects.tasks.webservices;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * A redirect strategy that never follows redirects: a 3xx response is handed to the caller as it
 * is, for example so a message is not re-sent to a location the partner did not agree on.
 */
public class NoRedirectStrategy implements RedirectStrategy
{
	@Override
	public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException
	{
		// Returning false means the client never builds a redirect, so a 3xx response reaches the
		// caller unchanged.
		return false;
	}

	@Override
	public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException
	{
		// Reached only after isRedirected returns true, which it never does here.
		throw new ProtocolException("Redirects are not followed");
	}
}
