/*
 * Logs a user in from request parameters and settles which domain to use. It then replies with the
 * encoded project browser list for a category in that domain. Each check that fails ends the
 * request early, and GET is handled the same way as POST.
 */
package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserList;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns the encoded project browser list for a user's domain.
 */
public class ProjectBrowserServlet extends HttpServlet
{
	private static final long serialVersionUID = -441307309120983773L;
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String user = null;
		String password = null;
		String domainName = null;
		
		// Stays 0 unless the categoryId parameter supplies a value, because 0 is also the default
		// passed to getIntegerParameter.
		int categoryId = 0;
	
		try
		{
			user = ServletUtilities.getStringParameter(request, response, "user", true, false, null);
			password = ServletUtilities.getStringParameter(request, response, "password", true, false, null);
			domainName = ServletUtilities.getStringParameter(request, response, "domain", false, false, null);
			categoryId = ServletUtilities.getIntegerParameter(request, response, "categoryId", false, 0);
		}catch(ServletValidationException e){
			// A parameter validation failure ends the request here, and nothing more is written by
			// this method.
			return;
		}

		UserVO userVO = ServletUtilities.login(request, response, user, password);
		// A null user ends the request before any session or domain work.
		if(userVO == null)
			return;
		
		// Carries the HTTP session id, its tracking id, the user, the local and remote socket
		// addresses, and the admin interface locale.
		UserSession userSession = new UserSession(request.getSession().getId(), 
				AdminService.getInstance().getTrackingId(request.getSession().getId()), 
				userVO.getId(),
				userVO.getName(), 
				request.getLocalAddr(), request.getLocalPort(), 
				request.getRemoteAddr(),
				request.getRemotePort(),
				SystemInfo.getAdminInterfaceLocale());
		
		DomainVO domain = null;
		if(domainName == null){
			// Without a domain parameter the user must belong to exactly one domain. Zero or two
			// or more domains get reply "-1" with the multipleDomains message, formatted with the
			// user name.
			if(userVO.getDomains().size() != 1){
				ServletUtilities.sendResponse(response, "-1", MessageFormat.format(SecurityMessages.getSystemString("error.multipleDomains"), userVO.getName()));
				return;
			}
			domain = userVO.getDomains().get(0);
		}
		else
		{
			//a domain specified, validate it
			domain = ServletUtilities.validateDomain(response, userVO, domainName);
			// A null result means validateDomain rejected the name, so the request ends here.
			if(domain == null)
				return;
		}
		
		ProjectBrowserList projectList = new ProjectBrowserList(categoryId, 
				userSession, true, domain.getId(), null);
		
		String projectListElement = projectList.encode();
		// The reply code is the string "200", followed by the encoded list.
		ServletUtilities.sendResponse(response, String.valueOf(HttpServletResponse.SC_OK), projectListElement);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		doPost(req, resp);
	}

}
