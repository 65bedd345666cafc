/*
 * Base class for REST handlers that reply in JSON. process runs the subclass's processMethod and
 * turns any exception it throws into a fault body shaped {"error":{"code","message","status"}}
 * with a matching HTTP status. Login and authorization exceptions become 401 UNAUTHORIZED, a
 * RestException keeps its own code and status, and anything else becomes 500 INTERNAL_ERROR.
 * Subclasses supply getHandlerActions, which validateAuthorization checks. inflateJSON and
 * writeResponse read and write bodies with Gson.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.google.gson.Gson;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestHandler;
import com.evtenia.ga.ws.rest.RestHandlerServlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GadgetAbstractHandler implements RestHandler
{
	/**
	 * Gson serializes these fields by name, so renaming a field changes the JSON key that clients
	 * see in fault responses.
	 */
	class Error{
		private int code = 0;
		private String message = null;
		private String status = null;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
	class FaultResponse
	{
		Error error = null;

		public Error getError() {
			return error;
		}

		public void setError(Error error) {
			this.error = error;
		}

	}

	/**
	 * SimpleDateFormat holds mutable state, so each thread gets its own instance. The pattern is
	 * month-day-year with a 12-hour clock and an AM/PM marker. Non-lenient mode affects only
	 * parsing, and getDateAsString only formats.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() 
	{
        @Override
        protected DateFormat initialValue() {
            DateFormat df = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
            df.setLenient(false);
            return df;
        }
    };
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
						Map<String, String> pathParameters, Map<String, Object> parameterMap)
			throws AuthorizationException, Throwable {

		try{
			processMethod(method, request, response, pathParameters, parameterMap);
		}
		catch (BasicAuthenticationRequiredException baare){
			// Both login-related exceptions and AuthorizationException map to 401 with the
			// UNAUTHORIZED status name and the exception's own message.
			RestException re = new RestException(401, baare.getMessage(), RestErrorStatus.UNAUTHORIZED.name());
			writeErrorResponse(response, re);
		}
		catch (UnexpectedLoginException ule){
			RestException re = new RestException(401, ule.getMessage(), RestErrorStatus.UNAUTHORIZED.name());
			writeErrorResponse(response, re);
		}
		catch(AuthorizationException ae){
			RestException re = new RestException(401, ae.getMessage(), RestErrorStatus.UNAUTHORIZED.name());
			writeErrorResponse(response, re);
		}
		catch(RestException re){
			// A RestException already carries its code and status, so it is written as is.
			writeErrorResponse(response, re);
		}
		catch(Throwable t){
			// writeErrorResponse sets the status again from the exception code, which is also 500.
			// If t has no message, the message field is null, and Gson leaves it out of the JSON
			// by default.
			response.setStatus(500);
			RestException re = new RestException(500, t.getMessage(), RestErrorStatus.INTERNAL_ERROR.name());
			writeErrorResponse(response, re);
		}
		
	}
	/**
	 * Subclasses do their work here and can simply throw, because process turns every exception
	 * into an error body.
	 */
	protected abstract void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
										  Map<String, String> pathParameters, Map<String, Object> parameterMap)
			throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException;
	
	@Override
	public boolean isGenericAuthentication(){
		return true;
	}
	/**
	 * Returns the IAM actions that each grant access on their own. An empty list means
	 * validateAuthorization rejects every user, and a null list fails with NullPointerException.
	 */
	protected abstract List<IAMAction> getHandlerActions();
	/**
	 * Reads the whole stream into memory, decodes it as UTF-8 and maps it onto clazz. The input
	 * stream is closed whether or not parsing succeeds, so callers cannot reuse it. An empty body
	 * yields null.
	 */
	protected <T> T inflateJSON(InputStream is, Class<T> clazz) throws IOException
	{
		T obj = null;
		ByteArrayOutputStream os = null;
    	try{
    		Gson gson = new Gson();
    		os = new ByteArrayOutputStream();
    		FileUtilities.copy(is, os);
     
        	String jsonString = new String(os.toByteArray(), "UTF-8");
        	obj = gson.fromJson(jsonString, clazz);
    		
    	}
    	finally{
    		IOUtils.closeQuietly(is);
    		IOUtils.closeQuietly(os);
    	}
    	return obj;
	}
	protected void validateAuthorization(UserVO user) throws AuthorizationException, DAOException
	{
        List<IAMAction> actions = getHandlerActions();
        
        // Authorization is checked by user id, and the loop stops at the first allowed action. For
        // example, with actions [A, B] where only B is allowed, A is tested first, then B sets
        // allowed and the loop exits.
        AuthorizationContext context = new AuthorizationContext(user.getId());
        boolean allowed = false;
        for (Iterator<IAMAction> it = actions.iterator(); it.hasNext();)
        { 
        	IAMAction action = it.next();
        	if (AuthorizationWorker.isActionAllowed(action, context)){
        		allowed = true;
        		break;
        	}
        }
        if (!allowed){
            // When this is raised inside processMethod, process turns it into a 401 fault with
            // this message.
            throw new AuthorizationException("Insufficient Privileges");
        }
	}

	/**
	 * The content type and status 200 are set before the body is written, because the servlet
	 * response cannot change them once output is committed.
	 */
	protected void writeResponse(HttpServletResponse response, Object obj)
	{
		Gson gson = new Gson();
		
		response.setContentType("application/json");
		response.setStatus(HttpServletResponse.SC_OK);
		String jsonString = gson.toJson(obj);
		RestHandlerServlet.writeOutput(response, jsonString);

	}
	protected void writeErrorResponse(HttpServletResponse response, RestException restException)
	{
		Gson gson = new Gson();
		
		response.setContentType("application/json");
		// The HTTP status equals the RestException code, and the same code is repeated inside the
		// JSON body.
		response.setStatus(restException.getCode());
		
		FaultResponse fr = new FaultResponse();
		Error e = new Error();
		e.setCode(restException.getCode());
		e.setMessage(restException.getMessage());
		e.setStatus(restException.getStatus());
		fr.setError(e);
		String jsonString = gson.toJson(fr);
		RestHandlerServlet.writeOutput(response, jsonString);
	}
	public String getDateAsString(Date date)
	{
		return DATE_FORMAT.get().format(date);
	}
	
	public static String getBundleString(String key) 
    {
		// Messages come from the command-center bundle in the system log locale; a missing key
		// throws MissingResourceException.
		Locale locale = DPASettings.getCurrentSettings().getSystemLogLocale();
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.CommandCenterMessages",locale).getString(key);
	}


}
