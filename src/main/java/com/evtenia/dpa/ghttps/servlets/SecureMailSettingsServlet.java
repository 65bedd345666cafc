package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that returns Secure Mail settings.
 */
public class SecureMailSettingsServlet extends HttpServlet {

	private static final long serialVersionUID = -1568790750782833134L;

	/**
	 * Handles the POST method
	 * @param request - the request received from the caller
	 * @param response - the response returned to the caller
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		Locale userLocale=SystemInfo.getAdminInterfaceLocale();
		
		// An unauthenticated caller gets 530; a user without send-mail permission gets 550.
		// Neither path fires an event.
		if(!GHTTPSServletUtilities.isAuthenticated(request)) {
    		GHTTPSServletUtilities.sendResponse(response,
    				530,
    				GDXMessages.getNotLoggedInMessage(userLocale));
    		return;
    	}
		
    	WebUserVO userVO=GHTTPSServletUtilities.getCurrentUser(request);
    	if(!userVO.isSendMailAllowed()) {
    		GHTTPSServletUtilities.sendResponse(response,
    				550,
    				GDXMessages.getPermissionDeniedError(userLocale));
    		return;
    	}
		
		Properties outboundProps = SecureMailSettings.getInstance().toProperties();
		// Set after toProperties, so this entry is always present in the output whatever the
		// stored settings contain.
		outboundProps.setProperty(
				"requestFilesFullySupported", String.valueOf(true));
		// The status line goes out before the XML, which follows on the same output stream;
		// swapping the two calls changes what the client reads first.
		GHTTPSServletUtilities.sendResponse(response, 200, "Secure Mail settings retrieved successfully");
		this.writeSettingsToClient(outboundProps, response);
	}

	/**
	 * Handles the GET method
	 * @param request - the request received from the caller
	 * @param response - the response returned to the caller
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		this.doPost(request, response);
	}
	
	
	/**
	 * Blasts out Secure Mail settings in XML format to 
	 * the caller over the response stream.
	 * @param outboundProps the Properties object to be 
	 * serialized to XML output
	 * @param response response being written to
	 * @throws IOException if an I/O error occurs
	 */
	private void writeSettingsToClient(Properties outboundProps, HttpServletResponse response) 
    throws IOException {

		OutputStream clientStream = response.getOutputStream();
		// Writes the properties as XML in UTF-8 with this comment. The stream is left open here.
		outboundProps.storeToXML(clientStream, "Secure Mail Settings", "UTF-8");
	}
}
