/*
 * Base for REST handlers that checks a request's JSON content type, turns a request body into an
 * object with Gson, and writes objects or errors back as JSON. A subclass can validate the content
 * type, inflate the body, then call one of the two writers. Both writers emit snake_case field
 * names, while inflation keeps declared field names unless a naming policy is passed.
 */
package com.evtenia.ga.ws.rest;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.ws.RESTMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractHandler implements RestHandler
{
	private static final String MEDIA_TYPE_APP_JSON = "application/json";

	private static final String MEDIA_TYPE_TXT_JSON = "text/json";

	protected boolean isContentTypeJSON(final HttpServletRequest request)
	{
		boolean supported = false;
		String contentType = request.getContentType();
		// Substring match, so "application/json; charset=UTF-8" passes; a missing content type
		// gives false.
		if(contentType != null && (contentType.contains(MEDIA_TYPE_APP_JSON) || contentType.contains(MEDIA_TYPE_TXT_JSON)))
			supported = true;
		return supported;
	}

	protected void validateContentTypeIsJSON(final HttpServletRequest request)
	{
		if(!isContentTypeJSON(request))
			throw new IllegalArgumentException(RESTMessages.getString("invalid.contentType"));
	}

	protected <T> T inflateJSON(final InputStream in,
								final Class<T> clz) throws IOException
	{
		return inflateJSON(in,clz,null);
	}

	protected <T> T inflateJSON(final InputStream in,
								final Class<T> clz,
							 	final FieldNamingPolicy policy) throws IOException
	{
		T ret_val = null;
		ByteArrayOutputStream baos = null;
		try
		{
			Gson gson = policy == null ?
						new Gson() :
						new GsonBuilder().setFieldNamingPolicy(policy).create();
			baos = new ByteArrayOutputStream();
			FileUtilities.copy(in,baos);
			// The whole stream is buffered and decoded as UTF-8 before parsing; Gson yields null
			// for an empty body, which the check below turns into an IOException.
			ret_val = gson.fromJson(new String(baos.toByteArray(),"UTF-8"),clz);
		}
		finally
		{
			// The input stream is closed here whether or not parsing succeeds, so callers must not
			// read it again.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(baos);
		}
		if(ret_val == null)
			throw new IOException();
		return ret_val;
	}

	protected void writeResponse(final HttpServletResponse response,
								 final Object obj)
	{
		// Fields are written in snake_case, so deviceId becomes device_id, and the status is
		// always 200.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		response.setContentType(MEDIA_TYPE_APP_JSON);
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(response,gson.toJson(obj));
	}

	protected void writeErrorResponse(final HttpServletResponse response,
								 	  final int status_code,
									  final RestError error)
	{
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		response.setContentType(MEDIA_TYPE_APP_JSON);
		response.setStatus(status_code);
		RestHandlerServlet.writeOutput(response,gson.toJson(error));
	}
}
