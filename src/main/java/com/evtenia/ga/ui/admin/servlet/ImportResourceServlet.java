/*
 * Answers every GET or POST with code 512 and a localized invalid-version message, without reading
 * anything from the request.
 */
package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.services.ServletUtilities;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportResourceServlet extends HttpServlet 
{
	private static final long serialVersionUID = 1486354087951818402L;
	
	public ImportResourceServlet() 
	{ 
		super(); 
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
   
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		String errorMessage = getBundleString("error.invalidVersion");
		ServletUtilities.sendResponse(resp, 
				String.valueOf(512), errorMessage);
	}

	/**
	 * Names the bundle from this package and the class's simple name and resolves it in the system
	 * log locale from the current settings. A missing key throws MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.
							getBundle(
									"com.evtenia.ga.ui.admin.servlet."+ImportResourceServlet.class.getSimpleName(),
									DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}   
}
