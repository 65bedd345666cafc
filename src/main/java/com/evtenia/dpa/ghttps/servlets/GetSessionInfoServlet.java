/*
 * Returns the configured session timeout to an authenticated client as a UTF-8 XML document with a
 * success reply header. An unauthenticated request gets only a 530 not-logged-in reply header and
 * an empty body. POST does the work and GET delegates to it, and on an encoding failure the header
 * becomes a 510 bad-request message in the admin interface locale.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.net.HTTPSSessionInfoCodec;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class GetSessionInfoServlet
 */
public class GetSessionInfoServlet extends HttpServlet
{
	private static final long serialVersionUID = -6168917400704218631L;

    public GetSessionInfoServlet()
    {
        super();
    }


    public void doPost(HttpServletRequest req, HttpServletResponse resp) 
    	throws ServletException, IOException
    {
    	Locale locale=SystemInfo.getAdminInterfaceLocale();
    	// isAuthenticated may carry out a full certificate login, so a first request with a
    	// registered client certificate can pass here and set up the session.
    	if(!GHTTPSServletUtilities.isAuthenticated(req))
		{
			GHTTPSServletUtilities.sendResponse(resp,530,
					GDXMessages.getNotLoggedInMessage(locale));
			return;
		}
    	
    	GHTTPSSettings settings=GHTTPSSettings.getCurrentSettings();
    	// Read from the current settings on each request, so a changed value applies to the next
    	// reply; a timeout of 30 is sent as the text "30".
    	int timeout=settings.getSessionTimeout();
    	HTTPSSessionInfoCodec data = new HTTPSSessionInfoCodec();
    	data.setTimeoutElement(String.valueOf(timeout));
		XMLBeanEncoder encoder = new XMLBeanEncoder();
		Writer writer=null;
		try
		{
			writer = new OutputStreamWriter(resp.getOutputStream(),"UTF-8");
			// The header goes out before the body, while the response can still take headers.
			GHTTPSServletUtilities.sendResponse(resp,HttpServletResponse.SC_OK,
					"Session information retrieved successfully");
			encoder.encode(data,writer);
		}
		catch(EncodingException e)
		{
			GHTTPSServletUtilities.sendResponse(resp, 510, 
					GDXMessages.getBadRequestError(locale));
			return;
		}
		finally
		{
			if(writer!=null)
			{
				// Closing flushes the writer's buffer into the response; close errors are ignored.
				try{writer.close();}catch(Throwable t){}
			}
		}
    	
    }
   
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
    	throws ServletException, IOException
	{
		this.doPost(req,resp);	
	}
}
