/*
 * Lets a servlet request's body be read more than once. The constructor drains the request's
 * reader into a string, and each getInputStream call serves a new stream over that string, which
 * getBody also returns directly. Because the body is consumed at construction, the wrapper must be
 * built before anything else reads the original request.
 */
package com.evtenia.ga.ws.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

//==============================================================================
public class AdminLogCommandRequestWrapper extends HttpServletRequestWrapper
{
	//-------------------------------------------------------------------------
	// variables
	//-------------------------------------------------------------------------
	private String requestBody = null;

	//-------------------------------------------------------------------------
	// ctor
	//-------------------------------------------------------------------------
	public AdminLogCommandRequestWrapper(final HttpServletRequest request)
	{
		super(request);
		try 
		{
			requestBody = IOUtils.toString(request.getReader());
		} 
		catch (IOException e) 
		{
			// A read failure leaves an empty body rather than failing construction.
			requestBody = "";
		}
	}

	//-------------------------------------------------------------------------
	// API
	//-------------------------------------------------------------------------
	@Override
	public ServletInputStream getInputStream() throws IOException 
	{
		// Bytes come from the platform default charset, not the request's declared encoding.
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(getBody().getBytes());

		return new ServletInputStream() 
		{
			@Override
			public int read() throws IOException 
			{
				return inputStream.read();
			}

			public boolean isFinished()
			{
				// Reports finished once the in-memory buffer is used up; isReady is always true
				// because the data is already in memory.
				return inputStream.available() <= 0;
			}

			public boolean isReady() 
			{
				return true;
			}
				
			public void setReadListener(final ReadListener readListener) 
			{
				// Do nothing
			}
		};
	}
	
	//------------------------------------------------------------------------
	public String getBody()
	{
		return requestBody;
	}
	
}//end of class
