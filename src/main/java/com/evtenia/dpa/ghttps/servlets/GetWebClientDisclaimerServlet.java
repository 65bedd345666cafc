/*
 * Sends the disclaimer heading and text of the listener's brand as UTF-8 XML with a success reply
 * header, for GET and POST alike. The listener is found from the address the request arrived on,
 * and its English language pack decides whether any disclaimer is shown. No login check is made.
 * An encoding failure replaces the header with a 510 bad-request message.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.WebClientDisclaimerCodec;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguagePack;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class GetWebClientDisclaimerServlet
 */
public class GetWebClientDisclaimerServlet extends HttpServlet
{
	private static final long serialVersionUID = 8197718247584606420L;

    public GetWebClientDisclaimerServlet()
    {
        super();
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse resp) 
    	throws ServletException, IOException
    {
    	WebClientDisclaimerCodec data = new WebClientDisclaimerCodec();
    	// Each listener's brand can carry its own disclaimer; only the English pack is used,
    	// whatever locale the request asks for.
    	GHTTPSLanguagePack languagePack=GHTTPSListenerInfoCache.getInstance()
    		.findInfoByAddress(req).getBrand().getLanguages().getEnglish();
    	// When display is off, both fields are set to null, so the client gets a normal success
    	// reply without disclaimer text instead of an error.
    	if(!languagePack.isDisplayDisclaimer())
    	{
    		data.setHeading(null);
    		data.setDescription(null);
    	}
    	else
    	{
    		data.setHeading(languagePack.getDisclaimerHeading());
    		data.setDescription(languagePack.getGeneratedDisclaimer());
    	}
    	
    	XMLBeanEncoder encoder = new XMLBeanEncoder();
		OutputStreamWriter writer=null;
		try
		{
			writer = new OutputStreamWriter(resp.getOutputStream(),"UTF-8");
			GHTTPSServletUtilities.sendResponse(resp,HttpServletResponse.SC_OK,
					"Web Client disclaimer retrieved successfully");
			encoder.encode(data,writer);
		}
		catch(EncodingException e)
		{
			GHTTPSServletUtilities.sendResponse(resp, 
					510, 
					GDXMessages.getBadRequestError(req.getLocale()));
			return;
		}
		finally
		{
			if(writer!=null)
			{
				// Closing flushes the encoded disclaimer to the client; a failure on close is
				// ignored.
				try{writer.close();}catch(Throwable t){}
			}
		}	    	
    }
	
	    protected void doPost(HttpServletRequest req, HttpServletResponse resp) 
	    	throws ServletException, IOException
	    {
	    	this.doGet(req,resp);
	    }
}
