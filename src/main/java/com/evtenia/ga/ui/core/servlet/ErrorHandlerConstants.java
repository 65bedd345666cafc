/*
 * Names the request attributes used by error pages. The first five are the attributes a servlet
 * container sets when it dispatches a request to an error page. The title and description keys
 * carry text that the error handler resolves for the rendered view.
 */
package com.evtenia.ga.ui.core.servlet;

public class ErrorHandlerConstants {

	public static final String ATTR_STATUS_CODE = "javax.servlet.error.status_code";
	public static final String ATTR_MESSAGE = "javax.servlet.error.message";
	public static final String ATTR_EXP_TYPE = "javax.servlet.error.exception_type";
	public static final String ATTR_REQUEST_URI = "javax.servlet.error.request_uri";
	public static final String ATTR_EXCEPTION = "javax.servlet.error.exception";
	public static final String ATTR_CUSTOM_TITLE = "javax.servlet.error.title";
	public static final String ATTR_CUSTOM_DESCRIPTION = "javax.servlet.error.description";
	public static final String ATTR_LOGIN_PAGE = "loginPage";

}
