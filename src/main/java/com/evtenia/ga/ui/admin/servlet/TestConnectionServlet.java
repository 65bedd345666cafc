/*
 * Checks that the supplied user and password log in and that the requested domain is accepted for
 * that user. It replies "0" with "OK" only when both checks pass, and GET is handled the same way
 * as POST.
 */
package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestConnectionServlet extends HttpServlet
{
	private static final long serialVersionUID = -441307309120983773L;
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		String user = null;
		String password = null;
		String domainName = null;
	
		try
		{
			user = ServletUtilities.getStringParameter(req, resp, "user", true, false, null);
			password = ServletUtilities.getStringParameter(req, resp, "password", true, false, null);
			domainName = ServletUtilities.getStringParameter(req, resp, "domain", false, false, null);
		}catch(ServletValidationException e){
			// A parameter validation failure ends the request here, and nothing more is written by
			// this method.
			return;
		}

		UserVO userVO = ServletUtilities.login(req, resp, user, password);
		// A null user ends the request before the domain is checked.
		if(userVO == null)
			return;
		
		//validate the requested domain
		DomainVO domainVO = ServletUtilities.validateDomain(resp, userVO, domainName);
		// The domain name may be null when the parameter is absent. validateDomain decides that
		// case, and a null result ends the request.
		if(domainVO == null)
			return;

		// Reached only after login and the domain check both succeed.
		ServletUtilities.sendResponse(resp, "0", "OK");
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		doPost(req, resp);
	}

}
