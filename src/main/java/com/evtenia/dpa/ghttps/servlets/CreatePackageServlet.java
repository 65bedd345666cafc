/*
 * Creates a secure-mail package for the logged-in user and returns its id. When secure mail is
 * disabled it throws a ServletException; it replies 530 when the user is not logged in and 550
 * when the user may not send mail, and it fires an audit event for each of these two replies. On
 * success it builds a default package, stamps it with the user's email and domain, and registers
 * it with the session. It then creates the package folder, fires a success event, replies 200 and
 * writes the id.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePackageServlet extends HttpServlet {
	private static final long 
		serialVersionUID = 2352415562663524529L;
	private static final Logger 
		LOGGER = LoggerFactory.getLogger(CreatePackageServlet.class);
	
	public CreatePackageServlet() {}

	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// This check comes before authentication, so even anonymous callers get an exception
		// rather than a 530 reply.
		if(!SecureMailSettings.getInstance().isEnabled())
			throw new ServletException(SecureMailMessages.getEnglishString("error.disabled"));
		
		long startTime=System.currentTimeMillis();
		Locale loc = SystemInfo.getAdminInterfaceLocale();
		if(!GHTTPSServletUtilities.isAuthenticated(request)){
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(),
				request,startTime,com.evtenia.dpa.services.Command.CREATE_PACKAGE.getCode());
			GHTTPSServletUtilities.sendResponse(response, 530,
				GDXMessages.getNotLoggedInMessage(loc));
			return;
		}
		
		WebUserVO vo=GHTTPSServletUtilities.getCurrentUser(request);
		if(!vo.isSendMailAllowed()){
			String errorMsg=GDXMessages.getPermissionDeniedError(loc);
			// No package exists yet, so the failure event carries null.
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
				GHTTPSService.getInstance(),request,startTime,null,errorMsg);
			GHTTPSServletUtilities.sendResponse(response, 550,errorMsg);
			return;
		}
		
		// Declared outside the try so the catch can report whatever package was built before a
		// failure, possibly still null.
		PackageVO pkgVO = null;
		OutputStreamWriter writer=null;
		try {
			pkgVO = PackageUtilities.getDefaultPackage();
			pkgVO.setFromAddress(vo.getEmail());
			pkgVO.setDomain(vo.getDomain());
			SecureMailAPI.createPackage(pkgVO,WebUserSessionUtilities.getWebUserSession(request));
			// The folder is made only after createPackage returns, so a failing API call leaves no
			// folder.
			PackageUtilities.createPackageFolder(pkgVO.getPackageFolder());
			String auditRemarks=SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful");
			GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(
				GHTTPSService.getInstance(),request,startTime,pkgVO,auditRemarks);
			GHTTPSServletUtilities.sendResponse(response, 200,
				GDXMessages.getCreatePackageMessage(loc,pkgVO.getId()));
			// The package id is written in UTF-8 to the output stream after sendResponse has run.
			writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
			writer.write(pkgVO.getId());
		} catch(Throwable t) {
			// Any failure, including one after the 200 reply was sent, leads to a failure event
			// and a 500 reply.
			LOGGER.error(t.getMessage(),t);
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
				GHTTPSService.getInstance(),request,startTime,pkgVO,t.getMessage());
			GHTTPSServletUtilities.sendResponse(response, 500,
				GDXMessages.getInternalError(loc));
			return;
		} 
		finally {
			// Errors while closing are swallowed, so they cannot replace the outcome already sent.
			try {
				if(writer!=null)
					writer.close();
			}catch(Throwable t){}
		}
	}

	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request,response);
	}
}
