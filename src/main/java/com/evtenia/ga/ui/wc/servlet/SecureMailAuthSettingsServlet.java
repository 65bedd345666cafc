/*
 * Answers GET or POST with the Kerberos login settings as an XML properties document: it first
 * sends a success response through GHTTPSServletUtilities, then writes the properties to the
 * response output stream in UTF-8.
 */
package com.evtenia.ga.ui.wc.servlet;

import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.ga.core.loginmethod.LoginSettings;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecureMailAuthSettingsServlet extends HttpServlet {

	private static final long serialVersionUID = -1568790750782833134L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		final Properties settings = this.mapProperties();
		GHTTPSServletUtilities.sendResponse(resp, HttpServletResponse.SC_OK, "Secure Mail Auth Settings retrieved successfully");
		this.writeSettingsToClient(settings, resp);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	private Properties mapProperties() {
		final LoginSettings loginSettings = LoginSettings.getInstance();
		final Properties properties = new Properties();
		// kerberosEnabled is always present as "true" or "false"; the service principal name and
		// type code are added only when it is true, so a disabled setup exposes just the flag.
		properties.setProperty("kerberosEnabled", String.valueOf(loginSettings.isKerberosEnabled()));
		if (loginSettings.isKerberosEnabled()) {
			properties.setProperty("kerberosServicePrincipalName", loginSettings.getKerberosServicePrincipalName());
			properties.setProperty("kerberosServicePrincipalType", loginSettings.getKerberosServicePrincipalNameTypeCode());
		}
		return properties;
	}

	private void writeSettingsToClient(Properties properties, HttpServletResponse resp) throws IOException {
		properties.storeToXML(resp.getOutputStream(), "Secure Mail Auth Settings", "UTF-8");
	}
}
