/*
 * Answers GET and POST with an XML document holding the fixed version string, written as UTF-8
 * after a success reply header. An encoding failure replaces that header with a 510 bad-request
 * message in the admin interface locale. SecureMailVersionCodec has no import, so it comes from
 * this same package.
 */
package com.evtenia.dpa.ghttps.servlets;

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

/**
 * Servlet implementation class GetSecureMailVersionServlet
 */
public class GetSecureMailVersionServlet extends HttpServlet
{
	/**
	 * Sent as the version element of every reply.
	 */
	public static final String VERSION = "2";
	
	private static final long serialVersionUID = 855208146275355151L;

    public GetSecureMailVersionServlet()
    {
        super();
    }

	
	   public void doGet(HttpServletRequest req, HttpServletResponse resp) 
	    	throws ServletException, IOException
	    {
	    	Locale locale=SystemInfo.getAdminInterfaceLocale();
	    	SecureMailVersionCodec data = new SecureMailVersionCodec();
	    	data.setVersionElement(VERSION);
			XMLBeanEncoder encoder = new XMLBeanEncoder();
			OutputStreamWriter writer=null;
			try
			{
				writer = new OutputStreamWriter(resp.getOutputStream(),"UTF-8");
				// Set before encoding, since headers are ignored once the body has been committed.
				GHTTPSServletUtilities.sendResponse(resp,HttpServletResponse.SC_OK,
						"Secure Mail version information retrieved successfully");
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
				// Closing flushes the encoded bytes to the client; a failure on close is
				// swallowed.
				if(writer!=null)
				{
					try{writer.close();}catch(Throwable t){}
				}
			}	    	
	    }
	
	    /**
	     * POST is handled exactly like GET.
	     */
	    protected void doPost(HttpServletRequest req, HttpServletResponse resp) 
	    	throws ServletException, IOException
	    {
	    	this.doGet(req,resp);
	    }
}
