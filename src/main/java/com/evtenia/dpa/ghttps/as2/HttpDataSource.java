package com.evtenia.dpa.ghttps.as2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;

/**
 * The body of an HTTP request as a data source (read only), so a MIME part can be built over
 * it; its content type is the request's.
 */
public class HttpDataSource implements DataSource
{
	protected final HttpServletRequest request;

	public HttpDataSource(HttpServletRequest request)
	{
		this.request = request;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		// The body is not buffered here, so whatever one reader consumes is gone for the next.
		return request.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		// The request body can only be read, so writing is refused with an exception rather than
		// silently dropped.
		throw new IOException("An HTTP request body can not be written");
	}

	@Override
	public String getContentType()
	{
		return request.getContentType();
	}

	@Override
	public String getName()
	{
		// The request URI serves as the name; per the servlet API it excludes the query string.
		return request.getRequestURI();
	}
}
