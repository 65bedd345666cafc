/*
 * Landing point for self-registration links. It reads "token" and "vtoken", runs email
 * verification and forwards (it does not redirect) to a registration page or the index. A
 * verification error or DAOException goes to step 2 with an error and the code prefilled. A token
 * for an existing user id goes to the index with a login form. A token-only link with
 * re-verification on returns to step 1, and everything else goes to step 3.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.ga.ui.wc.WebClientLocaleUtilities;
import com.evtenia.ga.ui.wc.login.LoginForm;
import com.evtenia.ga.ui.wc.registration.RegisterStep1Form;
import com.evtenia.ga.ui.wc.registration.RegisterStep2Form;
import com.evtenia.ga.ui.wc.registration.RegisterStep3Form;
import com.evtenia.ga.ui.wc.registration.RegistrationEmailVerification;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegistrationServlet extends HttpServlet {

	private static final long serialVersionUID = -1667117541603507446L;
	/**
	 * Forward targets inside this servlet context.
	 */
	private static final String INDEX_PAGE = "/";
	private static final String REGISTER_STEP1_NAVIGATION = "/webclient/Register.xhtml";
	private static final String REGISTER_STEP2_NAVIGATION = "/webclient/RegisterStep2.xhtml";
	private static final String REGISTER_STEP3_NAVIGATION = "/webclient/RegisterStep3.xhtml";

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {

		String token = req.getParameter("token");
		String verificationToken = req.getParameter("vtoken");
		// Exactly one of the two tokens must be present
		if (!(token == null ^ verificationToken == null)) {
			getServletConfig().getServletContext().getRequestDispatcher(REGISTER_STEP1_NAVIGATION).forward(req, resp);
			return;
		}

		// Uses the browser locale, unlike the other servlets here, which use the admin interface
		// locale.
		Locale webClientLocale = WebClientLocaleUtilities.getBrowserLocale(req);
		RegistrationEmailVerification emailVerification = new RegistrationEmailVerification(token, verificationToken, webClientLocale);
		try {
			// Failure is reported through getError rather than an exception; only DAOException is
			// caught below.
			emailVerification.verify();

			if (emailVerification.getError() != null) {
				RegisterStep2Form form = new RegisterStep2Form();
				// The code is prefilled with "vtoken", which is null when the link carried "token"
				// instead.
				form.setVerificationCode(verificationToken);
				req.setAttribute("registerStep2Form", form);
				req.setAttribute("invalidToken", emailVerification.getError());
				getServletConfig().getServletContext().getRequestDispatcher(REGISTER_STEP2_NAVIGATION).forward(req, resp);
			} else if (emailVerification.getRegistrationTokenVO().getUserId() > 0) {
				RegistrationTokenVO registrationTokenVO = emailVerification.getRegistrationTokenVO();
				req.setAttribute("loginForm", new LoginForm());
				String target = INDEX_PAGE;
				if (registrationTokenVO.getRecipientId() != null) {
					target += "?r=" + registrationTokenVO.getRecipientId();
				}
				getServletConfig().getServletContext().getRequestDispatcher(target).forward(req, resp);
			} else if (verificationToken == null && SelfRegistrationSettings.getInstance().isReverifyEmail()) {
				RegisterStep1Form registerStep1Form = new RegisterStep1Form();
				registerStep1Form.setToken(token);
				req.setAttribute("registerStep1Form", registerStep1Form);
				getServletConfig().getServletContext().getRequestDispatcher(REGISTER_STEP1_NAVIGATION).forward(req, resp);
			} else {
				RegisterStep3Form registerStep3Form = emailVerification.getRegisterStep3Form();
				// Profile settings are loaded into the form before forwarding, so the step-3 page
				// receives them with it.
				registerStep3Form.loadProfileSettings();
				req.setAttribute("registerStep3Form", registerStep3Form);
				getServletConfig().getServletContext().getRequestDispatcher(REGISTER_STEP3_NAVIGATION).forward(req, resp);
			}
		} catch (DAOException ex) {
			// Same as the error branch above, but the message is the bundle text
			// "error.genericFail" rather than the verifier's error.
			RegisterStep2Form form = new RegisterStep2Form();
			form.setVerificationCode(verificationToken);
			req.setAttribute("registerStep2Form", form);
			req.setAttribute("invalidToken", getBundleString(req, "error.genericFail"));
			getServletConfig().getServletContext().getRequestDispatcher(REGISTER_STEP2_NAVIGATION).forward(req, resp);
		}
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * Reads a key from the RegisterStep2 bundle for the browser locale. ResourceBundle throws
	 * MissingResourceException when the bundle or the key is absent.
	 */
	private static String getBundleString(HttpServletRequest req, String resource) {
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.RegisterStep2", WebClientLocaleUtilities.getBrowserLocale(req)).getString(resource);
	}
}
