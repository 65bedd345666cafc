/*
 * Answers GET and POST with an XML document carrying the fixed version string, written as UTF-8 to
 * the response body along with a success reply header. If encoding fails, the header is replaced
 * with a 510 bad-request message in the admin interface locale. No login is required.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.xmlbeans.AndroidVersionCodec;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetAndroidVersionServlet extends HttpServlet
{
	private static final long serialVersionUID = 2632760859717524170L;

	public static final String VERSION = "2";

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		Locale locale = SystemInfo.getAdminInterfaceLocale();
		AndroidVersionCodec data = new AndroidVersionCodec();
		data.setVersionElement(VERSION);
		XMLBeanEncoder encoder = new XMLBeanEncoder();
		OutputStreamWriter writer = null;
		try
		{
			writer = new OutputStreamWriter(resp.getOutputStream(), "UTF-8");
			// The header is set before encoding starts, because headers set after the body is
			// committed are ignored.
			GHTTPSServletUtilities.sendResponse(resp, HttpServletResponse.SC_OK,
					"Android version information retrieved successfully");
			encoder.encode(data, writer);
		}
		catch (EncodingException e)
		{
			GHTTPSServletUtilities.sendResponse(resp,
					510, GDXMessages
							.getBadRequestError(locale));
			return;
		}
		finally
		{
			// Closing the writer flushes its buffered characters into the response; errors on
			// close are ignored.
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Throwable e)
				{
				}
			}
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		this.doGet(req, resp);
	}
}
