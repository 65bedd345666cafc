package com.evtenia.dpa.drummond;

import com.evtenia.dpa.ghttps.as2.HttpDataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * The body of an HTTP request as a data source for a test case: the request's headers and then
 * every byte of the body read are written to the transport file. closeTransport closes the file.
 */
public class HttpDrummondDataSource extends HttpDataSource
{
	private final String transportFile;
	private OutputStream transport = null;

	public HttpDrummondDataSource(HttpServletRequest request, String transportFile)
	{
		super(request);
		this.transportFile = transportFile;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		// Headers are written on the first call only; later calls append their body bytes to the
		// same open file.
		if (transport == null)
		{
			// Opening with false truncates any earlier file of that name.
			transport = new FileOutputStream(transportFile, false);
			StringBuilder headers = new StringBuilder();
			Enumeration<String> names = request.getHeaderNames();
			while (names.hasMoreElements())
			{
				String name = names.nextElement();
				headers.append(name).append(": ").append(request.getHeader(name)).append("\r\n");
			}
			headers.append("\r\n");
			// ISO-8859-1 writes one byte per character.
			transport.write(headers.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
		// Wrapped so that closing the body stream leaves the file open for later reads.
		return new DrummondInputStream(request.getInputStream(), new NonClosingStream(transport));
	}

	public void closeTransport() throws IOException
	{
		if (transport != null)
		{
			transport.close();
			// Cleared so that the next getInputStream starts a new file.
			transport = null;
		}
	}

	/**
	 * Leaves the transport file open when the body stream is closed; closeTransport closes it.
	 */
	private static class NonClosingStream extends java.io.FilterOutputStream
	{
		NonClosingStream(OutputStream out)
		{
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			// FilterOutputStream would otherwise write the array one byte at a time.
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException
		{
			out.flush();
		}
	}
}
