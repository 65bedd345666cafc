/*
 * Routes every HTTP method through one dispatch path. The URI is reduced to the part below the
 * configured root, a RestHandler is looked up for that path and method, and generic authentication
 * runs only if the handler asks for it. The handler then receives the path variables and request
 * parameters together with the authentication result map. Authentication and processing failures
 * become status codes, and most 401s carry WWW-Authenticate challenges. For AbstractGACMDHandler
 * commands the JSON body is flattened into name/value pairs for the admin log and a logout event
 * is fired at the end, after which afterRequestCleanup runs on every request.
 */
package com.evtenia.ga.ws.rest;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.net.NameValuePair;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.security.autoblacklist.BruteforceAttackMonitor;
import com.evtenia.dpa.services.AdminActiveSession;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.adminlog.AdminLogCommandWorker;
import com.evtenia.ga.core.auth.ExpiredAPIKeyException;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidAPIKeyException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.BasicOrBearerAuthenticationRequiredException;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestHandlerServlet extends HttpServlet {

	private static final long serialVersionUID = -739207878891146189L;

	private static final Logger LOGGER = LoggerFactory.getLogger(RestHandlerServlet.class);

	/**
	 * Init parameter names; init fails with ServletException when either value is empty.
	 */
	private static final String APPLICATION_PARM = "APPLICATION_CLASS";
	private static final String ROOT_URI_PARM = "ROOT_URI";

	/**
	 * Assigned once in init and only read by requests afterwards; rootURI is used as a regular
	 * expression separator when the request URI is split.
	 */
	private RestApplication application = null;
	private String rootURI = null;

	public void init() throws ServletException {
		String applicationSpec = getInitParameter(APPLICATION_PARM);
		if (StringUtilities.isEmpty(applicationSpec)) {
			throw new ServletException("Missing application class parameter");
		}
		
		try {
			// The class needs a public no-argument constructor; any reflection failure, including
			// a ClassCastException from the cast, is wrapped in ServletException so the servlet
			// does not start.
			application = (RestApplication) Class.forName(applicationSpec).newInstance();
		} catch (Exception e) {
			throw new ServletException(e);
		}
		
		rootURI = getInitParameter(ROOT_URI_PARM);
		
		if (StringUtilities.isEmpty(rootURI)) {
			throw new ServletException("Missing root URI parameter");
		}
	}
	
	/**
	 * Each verb override only tags the request with its HTTPMethod; HEAD reaches doGet through the
	 * HttpServlet default and is processed as GET.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		processRequest(HTTPMethod.POST, req, resp);
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		processRequest(HTTPMethod.DELETE, req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		processRequest(HTTPMethod.GET, req, resp);
	}

	@Override
	protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		processRequest(HTTPMethod.OPTIONS, req, resp);
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		processRequest(HTTPMethod.PUT, req, resp);
	}

	/**
	 * The order is handler lookup, optional authentication, parameter extraction, processing, then
	 * the finally block. Authentication failures return before parameters are read, so paramsList
	 * stays null and no admin log entry is written for them, while the finally block still runs.
	 */
	private void processRequest(HTTPMethod method, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Runs again after authentication inside a finally, so the session id is scrubbed whether
		// or not authenticate throws.
		scrubCookie(response);

		RestHandler handler = null;
		Map<String, Object>responseObj = null;

		try {
			String relativeURI = getContextRelativeURI(request);
			handler = RestHandlerFactory.getHandler(application, relativeURI, method);
			// An unknown path or method gives 405 with a plain-text body; with handler null the
			// finally block fires no logout event.
			if (handler == null) {
				response.setStatus(405);
				response.setContentType("text/plain; charset=UTF-8");
				response.setHeader("X-Content-Type-Options", "nosniff");
				writeOutput(response, "Unknown Rest resource for: "+relativeURI);
				return;
			}
			
			List<NameValuePair> paramsList = null;
			try {
				try {
					if (handler.isGenericAuthentication() == true) {
						// responseObj stays null when the handler does not use generic
						// authentication, so handlers and the logging helpers must accept a null
						// map.
						responseObj = application.authenticate(request);
					}
				} finally {
					scrubCookie(response);
				}
			} catch (ExpiredAccessTokenException e) {
				String error = RESTMessages.getString("error.expiredToken");
				response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "expired_token", error));
				response.setStatus(401);
				writeOutput(response, error);
				return;
			} catch (InvalidTokenException e) {
				String error = RESTMessages.getString("error.invalidToken");
				// Of the authentication failures, only invalid tokens are reported to the
				// bruteforce monitor.
				processBruteforceAttack(request, error, e);
				response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "invalid_token", error));
				response.setStatus(401);
				writeOutput(response, error);
				return;
			} catch (ExpiredAPIKeyException e) {
				String error = RESTMessages.getString("error.expiredApiKey");
				response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "expired_token", error));
				response.setStatus(401);
				writeOutput(response, error);
				return;
			} catch (InvalidAPIKeyException e) {
				String error = RESTMessages.getString("error.invalidApiKey");
				response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "invalid_token", error));
				response.setStatus(401);
				writeOutput(response, error);
				return;
			} catch (ReverifyCredentialsException e) {
				String error = RESTMessages.getString("error.verifyCredentials");
				response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "verify_credentials", error));
				response.setStatus(401);
				writeOutput(response, error);
				return;
			} catch (BearerAuthenticationRequiredException e){
				response.addHeader("WWW-Authenticate", "Bearer");
				response.setStatus(401);
				writeOutput(response, e.getMessage());
				return;
			} catch (BasicAuthenticationRequiredException e) {
				response.addHeader("WWW-Authenticate", "Basic");
				response.setStatus(401);
				writeOutput(response, e.getMessage());
				return;
			} catch ( BasicOrBearerAuthenticationRequiredException e){
				response.addHeader("WWW-Authenticate", "Basic");
				response.addHeader("WWW-Authenticate", "Bearer");
				response.setStatus(401);
				writeOutput(response, e.getMessage());
				return;
			} catch (LoginException | DAOException | InvalidDeviceStatusException e) {
				response.setStatus(401);
				if (e instanceof DeviceDeactivatedException ){
					response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "device_deactivated",e.getMessage()));
				}
				writeOutput(response, e.getMessage());
				return;
			}
			
			try {
				// Path variables come from the handler's registered path; request parameters are
				// added afterwards and overwrite a path variable of the same name.
				Map<String, String> parameters =  extractParameters(request, RestHandlerFactory.getHandlerPath(handler), relativeURI );
				if (handler instanceof AbstractGACMDHandler){
					// The handler receives the wrapper instead of the raw request, and the
					// wrapper's body is read for logging before process runs.
					AdminLogCommandRequestWrapper wrapper = new AdminLogCommandRequestWrapper(request);
					paramsList = getRequestBodyToParameters(wrapper);
					// Path and request parameters are appended after the body pairs, so the log
					// holds both and keeps duplicates.
					for (Map.Entry<String, String> param : parameters.entrySet()){
						paramsList.add(new NameValuePair(param.getKey(), param.getValue() ));
					}
					handler.process(method, wrapper, response, parameters, responseObj);
					// Success is logged only when process returns without throwing, and
					// logCommandSuccess skips it when responseObj is null.
					logCommandSuccess(((AbstractGACMDHandler)handler ).getCommandName(), paramsList, responseObj);
				} else {
					handler.process(method, request, response, parameters, responseObj);
				}
				
				
			} catch (InvalidTokenException e) {
				String error = RESTMessages.getString("error.invalidToken");
				processBruteforceAttack(request, error, e);
				response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "invalid_token", error));
				response.setStatus(401);
				writeOutput(response, error);
				return;
			} catch (BearerAuthenticationRequiredException e){
				response.addHeader("WWW-Authenticate", "Bearer");
				response.setStatus(401);
				writeOutput(response, e.getMessage());
				return;
			} catch(AuthorizationException e){
				response.setStatus(401);
				writeOutput(response, e.getMessage());
				LOGGER.error(e.getMessage(), e);
				logCommandFailure(handler, paramsList, responseObj);
			} catch (CommandAuthorizationException e) {
				String username = "";
				if (responseObj != null){
					UserSession userSession = ((UserSession)responseObj.get("userSession"));
					if (userSession!= null){
						username = userSession.getUserName();
					}
				}
				response.setStatus(401);
				// The cast names the command in the message; username stays empty when responseObj
				// holds no user session.
				writeOutput(response, MessageFormat.format(SecurityMessages.getSystemString("error.notAuthorizedToCommand"), username, ((AbstractGACMDHandler)handler ).getCommandName()));
				LOGGER.error(e.getMessage(), e);
				logCommandFailure(handler, paramsList, responseObj);
			} catch (CommandValidationException e) {
				response.setStatus(400);
				writeOutput(response, e.getMessage());
				logCommandFailure(handler, paramsList, responseObj);
			} catch (BasicValidationException e) {
				response.setStatus(400);
				writeOutput(response, e.getMessage());
				logCommandFailure(handler, paramsList, responseObj);
			} catch(ExecutionException e){
				response.setStatus(400);
				writeOutput(response, e.getMessage());
				logCommandFailure(handler, paramsList, responseObj);
			} catch (RestException e) {
				// RestException supplies its own HTTP status.
				response.setStatus(e.getCode());
				writeOutput(response, e.getMessage());
				logCommandFailure(handler, paramsList, responseObj);
			} catch (IllegalArgumentException e) {
				response.setStatus(400);
				writeOutput(response, e.getMessage());
				logCommandFailure(handler, paramsList, responseObj);
			} catch (Throwable t){
				LOGGER.error("Erroring executing rest", t);
				response.setStatus(400);
				response.setContentType("application/json");
				RestError error = new RestError(RestErrorStatus.UNKNOWN, "Unexpected Error");
				
				writeOutput(response, new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().toJson(error));
				logCommandFailure(handler, paramsList, responseObj);
			}
		} finally {
			// For command handlers the logout event fires even when the request failed, as long as
			// authentication produced a session with a non-empty user name.
			if (handler instanceof AbstractGACMDHandler && responseObj != null){
				UserSession session = (UserSession)responseObj.get("userSession");
				if (session != null && StringUtilities.isNotEmpty(session.getUserName())){
					String message = MessageFormat.format(SecurityMessages.getSystemString("log.logout"), session.getUserName());
					AdminEventUtilities.fireAdminLogoutEvent(AdminService.getInstance(), session, message);	
				}
			}
			afterRequestCleanup(request);
		}
	}

	/**
	 * Builds a WebUserSession from the HTTP session and connection addresses so the failure
	 * reaches BruteforceAttackMonitor as a LoginFailedEvent; getSession() creates a session if
	 * none exists, which the default afterRequestCleanup then invalidates.
	 */
	protected void processBruteforceAttack(HttpServletRequest req, String error, InvalidTokenException e) {
		String sessionId = req.getSession().getId();
		WebUserSession session = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), -1, null, null, req.getLocalAddr(), req.getLocalPort(), req.getRemoteAddr(), req.getRemotePort(), req.getLocale());
		LoginFailedEvent event = new LoginFailedEvent(GHTTPSService.getInstance(), session, -1, System.currentTimeMillis(), error, e);
		BruteforceAttackMonitor.getInstance().afterLogin(event);
	}
	
	protected void afterRequestCleanup(HttpServletRequest request) {

		HttpSession session = request.getSession(false);
		
		if (session != null) {
			// The session is invalidated on every request, so no state carries over between calls;
			// a logout is fired when the admin service has an active session with a user under
			// that id.
			session.invalidate();
			AdminActiveSession adminActiveSession = AdminService.getInstance().getActiveSession(session.getId());
			if (adminActiveSession!= null && StringUtilities.isNotEmpty(adminActiveSession.getUser())){
				String sessionId = session.getId();
				UserSession userSession = new UserSession(sessionId, AdminService.getInstance().getTrackingId(sessionId), -1, null, null, request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), request.getLocale());
				String message = MessageFormat.format(SecurityMessages.getSystemString("log.logout"), adminActiveSession.getUser());
				AdminEventUtilities.fireAdminLogoutEvent(AdminService.getInstance(), userSession, message);	
			}
		} 
	}

	protected void scrubCookie(HttpServletResponse resp) {
		// Overridable hook; RestfulHandlerServlet replaces it with a no-op, as it does
		// afterRequestCleanup.
		ServletUtilities.scrubSessionIDFromCookie(resp);
	}

	/**
	 * Writes the whole string as UTF-8 and then closes the stream, so it should be the last write
	 * to a response; write errors are logged, not thrown.
	 */
	public static void writeOutput(HttpServletResponse response, String data) {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
			out.write(data.getBytes("UTF-8"));
		} catch (Throwable t) {
			LOGGER.error("Error writing output message", t);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}
	
	private Map<String, String> extractParameters(HttpServletRequest request,
			String methodPath, String relativeURI)
			throws UnsupportedEncodingException {
		String[] methodParts = methodPath.split("/" );
		String[] uriParts = relativeURI.split("/");
		
		Map<String, String> result = new HashMap<String, String>(methodParts.length);

		for(int i=0; i<methodParts.length; i++ ) {
			String methodPart = methodParts[i];
			String requestPart = uriParts[i];

			if( methodPart.startsWith(":")) {
				//variable part of the URL
				result.put(methodPart.substring(1), URLDecoder.decode(requestPart, "UTF-8"));
			} else if( methodPart.startsWith("*")) {
				//we just absorb the rest of this
				String name = methodPart.substring(1);
				StringBuilder buff = new StringBuilder();

				for( ; i<uriParts.length; i++ ) {
					buff.append("/"+URLDecoder.decode(uriParts[i], "UTF-8"));
				}

				result.put(name, buff.toString());
			}
		}
		// For a multi-valued parameter only the last value survives.
		Map<String, String[]> params = request.getParameterMap();
		for(String key:params.keySet()) {
			String[] newVals = params.get(key);

			for(String val:newVals) {
				result.put(key, val);
			}
		}
		return result;
	}
	
	/**
	 * Strips the context path and everything from the first ';' onward, then returns what follows
	 * the first match of rootURI; with context /app and root /rest, /app/rest/users;jsessionid=x
	 * gives /users.
	 */
	private String getContextRelativeURI(HttpServletRequest request) {
		String uri = request.getRequestURI();
		
		String context = request.getContextPath();
		
		if( uri.startsWith(context)) {
			uri = uri.substring(context.length());
		}
		
		int pos = uri.indexOf(";");
		if( pos != -1 ) {
			uri = uri.substring(0, pos);
		}
		
		String values[] = uri.split(rootURI);
		return values[1];
	}

	/**
	 * Flattens a POST or PUT JSON body into name/value pairs for the admin log.
	 */
	private List<NameValuePair> getRequestBodyToParameters(AdminLogCommandRequestWrapper wrapper){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Other methods log no body pairs. A body starting with { that contains "runParameters"
		// anywhere goes to runProjectToParameters. One with any quoted key ending in Parameters
		// goes to parametersJSONToParameters, and anything else to genericJSONToParameters.
		if ("POST".equalsIgnoreCase(wrapper.getMethod()) || "PUT".equalsIgnoreCase(wrapper.getMethod())){
			String body = wrapper.getBody();
			JsonParser parser = new JsonParser();
			
			if (body.matches("\\{[\\s\\S]*\"runParameters\"[\\s\\S]*")){
				params.addAll(runProjectToParameters(body, parser));
			} else if ( body.matches("\\{[\\s\\S]*\".*Parameters\"[\\s\\S]*")){
				params.addAll(parametersJSONToParameters(body, parser));
			} else{
				params.addAll(genericJSONToParameters(body, parser));
			}
		}
			
		return params;
	}

	/**
	 * Emits one pair per member of runParameters with enclosing quotes trimmed. The variables
	 * array is expanded into one pair per element instead, so variables=[{"key":"a","value":"1"}]
	 * gives a=1. entry.toString() renders as key=value, so the check matches only when variables
	 * holds an array.
	 */
	private List<NameValuePair> runProjectToParameters(String body, JsonParser parser) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JsonObject obj = parser.parse(body).getAsJsonObject();
		obj = obj.get("runParameters").getAsJsonObject();
		
		Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();//will return members of your object
		for (Map.Entry<String, JsonElement> entry: entries ) {
			if (entry.toString().startsWith("variables=[")){
				JsonArray array = parser.parse(entry.getValue().toString()).getAsJsonArray();
				for (int x =0; x< array.size();x++){
					JsonObject o = (JsonObject)array.get(x);
					// get(...).toString() is JSON text, so strings arrive quoted and trimQuotes
					// removes the quotes; numbers stay as written.
					String value = o.get("value").toString();
					value = trimQuotes(value);
					String key = o.get("key").toString();
					key = trimQuotes(key);
					params.add(new NameValuePair(key, value));
				}
				continue;
			} 
			String value =trimQuotes(entry.getValue().toString());
			String key = trimQuotes(entry.getKey());
			params.add(new NameValuePair(key, value));
		}
		return params;
	}

	/**
	 * Iterates in member order and keeps only the last top-level member, which must be a JSON
	 * object; earlier members are not logged.
	 */
	private List<NameValuePair> parametersJSONToParameters(String body, JsonParser parser) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JsonObject obj = parser.parse(body).getAsJsonObject();
		JsonElement ele = null;
		Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
		for (Map.Entry<String, JsonElement> entry: entries ) {
			ele = obj.get(entry.getKey());
		}
		if (ele != null){
			 params.addAll(objectToParameters(ele.getAsJsonObject()));
		} 
		return params;
	}

	/**
	 * Gson parses into a plain Map, so numbers come back as Double and are logged like 5.0. Values
	 * whose string form starts with [ are re-parsed and joined by arrayToParameters.
	 */
	private List<NameValuePair> genericJSONToParameters(String body, JsonParser parser) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, Object> jsonMap = null;
		// Gson returns null for an empty body, which yields no pairs. A null JSON value is logged
		// as "null".
		jsonMap = new Gson().fromJson(body, Map.class);
		if (jsonMap == null){
			return params;
		}
		
		for(Map.Entry<String, Object> entry: jsonMap.entrySet()){
			if (String.valueOf(entry.getValue()).startsWith("[")){
				JsonElement element = parser.parse(entry.getValue().toString());
				params.add(arrayToParameters(entry.getKey().toString(), element));
			}
			else{
				String value = trimQuotes(String.valueOf(entry.getValue()));
				String key = trimQuotes(entry.getKey());
				params.add(new NameValuePair(key, value));
			}
		}
		
		return params;
	}
	
	/**
	 * Same split as genericJSONToParameters but over a JsonObject, so numbers keep their JSON text
	 * and nested objects are logged as JSON strings.
	 */
	private List<NameValuePair> objectToParameters(JsonObject object){
		JsonParser parser = new JsonParser();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<Map.Entry<String, JsonElement>> entries = object.entrySet();//will return members of your object
	
		for (Map.Entry<String, JsonElement> entry: entries ) {
			if (entry.getValue().toString().startsWith("[")){
				JsonElement element = parser.parse(entry.getValue().toString());
				params.add(arrayToParameters(entry.getKey().toString(), element));
			}
			else{
				String value = trimQuotes(entry.getValue().toString());
				String key = trimQuotes(entry.getKey());
				params.add(new NameValuePair(key, value));
			}
		}
		return params;
	}

	/**
	 * Joins the elements with ", " after trimming quotes, so ["a","b",3] gives "a, b, 3"; an empty
	 * array gives an empty value.
	 */
	private NameValuePair arrayToParameters(String key, JsonElement element){
		JsonArray array = element.getAsJsonArray();
		String value="";
		for (int x =0; x< array.size();x++){
			String v = array.get(x).toString();
			v = trimQuotes(v);
			value+=v+", ";
		}
		if (value.endsWith(", ")){
			value = value.substring(0, value.length()-2);
		}
		return new NameValuePair(key, value);
	}
	
	/**
	 * Removes one enclosing pair of double quotes; quotes and escapes inside the value stay as in
	 * the JSON text.
	 */
	private String trimQuotes(String value) {
		if (value.startsWith("\"") && value.endsWith("\"") ){
			value = value.substring(1, value.length() -1);
		}
		return value;
	}
	
	private void logCommandSuccess(String commandName, List<NameValuePair> paramsList, Map<String, Object> responseMap){
		// A null argument skips logging silently; responseMap is null whenever generic
		// authentication did not run.
		if (commandName == null || paramsList == null || responseMap == null){
			return;
		}
		AdminLogCommandWorker worker = new AdminLogCommandWorker(AdminActionType.GACMD_SUCCEED,  commandName, paramsList, (UserSession) responseMap.get("userSession"));
		try {
			AdminLogAPI.logGACMDEvent(worker, SystemInfo.getAdminInterfaceLocale());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	private void logCommandFailure(RestHandler handler, List<NameValuePair> paramsList, Map<String, Object> responseMap) {
		// Logs only for command handlers that reached parameter extraction with an authentication
		// map and a command name.
		if (!(handler instanceof AbstractGACMDHandler)){
			return;
		}
		
		if (paramsList == null || responseMap == null){
			return;
		}
		
		if (((AbstractGACMDHandler)handler ).getCommandName() == null ){
			return;
		}
		
		AdminLogCommandWorker worker = new AdminLogCommandWorker(AdminActionType.GACMD_FAIL,  ((AbstractGACMDHandler)handler ).getCommandName(), paramsList, (UserSession) responseMap.get("userSession"));
		try {
			// DAO errors are only logged, so the response already written is unaffected.
			AdminLogAPI.logGACMDEvent(worker, SystemInfo.getAdminInterfaceLocale());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}
}
