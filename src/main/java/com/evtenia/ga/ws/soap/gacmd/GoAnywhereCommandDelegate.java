/*
 * Exposes command-center operations as a SOAP service, with one web method per operation, and
 * every method runs the same sequence. authenticateUser reads the HTTP request and returns a map
 * holding the principal, the UserSession and the UserVO. setSubmittedType tags that admin session
 * as GACMD_SOAP, and the call then goes to the shared GoAnywhereCommand instance together with
 * those objects. Errors are rethrown, except that CommandAuthorizationException is first turned
 * into an AuthorizationException naming the user and the command. In every case the finally block
 * looks up any existing servlet session, lets logLogout fire an admin logout event for it, and
 * then invalidates it.
 */
package com.evtenia.ga.ws.soap.gacmd;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.AdminActiveSession;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.auth.ExpiredAPIKeyException;
import com.evtenia.ga.core.auth.InvalidAPIKeyException;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicOrBearerAuthenticationRequiredException;
import com.evtenia.ga.ws.WebServiceAdminSecurityHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.soap.gacmd.parameter.FileFolderPermissions;
import com.evtenia.ga.ws.soap.gacmd.parameter.LimitedDays;
import com.evtenia.ga.ws.soap.gacmd.parameter.RunProjectVariable;
import com.evtenia.ga.ws.soap.gacmd.parameter.ServicePermissions;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.soap.MTOM;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(targetNamespace = "http://webservice.example/", wsdlLocation = "WEB-INF/webservices/GoAnywhereCommandService.wsdl", serviceName = "GoAnywhereCommandService", portName = "GoAnywhereCommand")
@MTOM
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class GoAnywhereCommandDelegate {
	/**
	 * Written to only by the catch-all Throwable branches and by
	 * handleCommandAuthorizationException. Login, validation and execution failures pass through
	 * this class without being logged here.
	 */
	private static Logger LOGGER=LoggerFactory.getLogger(GoAnywhereCommandDelegate.class);

	/**
	 * Created once per delegate instance and shared by every web method of that instance. Per-call
	 * data such as the principal, session and user is always passed as arguments rather than
	 * stored on it, so concurrent calls share nothing here except this object itself.
	 */
	GoAnywhereCommand gaCommand = new GoAnywhereCommand();
	@Resource(name = "wsContext")
	private WebServiceContext ctx = null;

	/**
	 * Forwards jobId to gaCommand.cancelJob and returns its string. An authorization failure is
	 * reported under SupportedCommand.CANCEL_JOB. This method is the template for all the web
	 * methods below, so the comments inside it explain steps that every sibling repeats.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String cancelJob(@WebParam(name = "jobId") String jobId) throws Throwable {
		// Stays null when the Basic/Bearer challenge branch is taken. The method then returns null
		// after authenticateUser has already answered the HTTP request with 401.
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		// Declared outside the try because the authorization branch reads user and the finally
		// block reads session. If authentication fails, both keep their null starting values.
		UserSession session = null;
		UserVO user = null;
		try {
			// authenticateUser either returns the map or throws, so the lines below run only for a
			// caller it accepted.
			authData = authenticateUser();
			// The keys "principal", "userSession" and "user" must match what
			// WebServiceAdminSecurityHandler.authenticate stores. A missing userSession entry
			// leaves session null, and the getId call below then throws, which ends in the
			// catch-all branch.
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			// Runs before the command so the admin service already records the session as
			// submitted from GACMD_SOAP while the command executes.
			setSubmittedType(session.getId());
			// jobId is passed exactly as received, with no null or blank check at this layer, so
			// any validation of it happens in GoAnywhereCommand and comes back as
			// CommandValidationException.
			ret_val = gaCommand.cancelJob(jobId,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			// Rethrown as is and without logging, so the SOAP fault carries the login failure
			// unchanged.
			throw e;
		} catch (CommandValidationException e) {
			// Rethrown untouched so the client sees the validation message produced by the command
			// layer.
			throw e;
		} catch (CommandAuthorizationException e) {
			// The helper returns the new exception rather than throwing it, so the throw here
			// keeps the branch visibly terminal. The client gets a message naming the user and the
			// command, while the original exception only goes to the log.
			throw handleCommandAuthorizationException(e, SupportedCommand.CANCEL_JOB, user);
		} catch (ExecutionException e) {
			// ExecutionException also propagates unlogged, which leaves any reporting of execution
			// errors to the caller or the container.
			throw e;
		} catch (Throwable e) {
			// Only unexpected throwables reach this log call. They are recorded with their stack
			// trace and then rethrown unchanged, which the method's throws Throwable clause
			// permits.
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			// getSession(false) returns null instead of creating a session, so cleanup never
			// creates a servlet session only to destroy it.
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				// Must come before invalidate, because logLogout looks up the active admin session
				// by this web session's id. session may still be null here if authentication
				// failed.
				logLogout(gaServerWebSession, session);
				// Ends the servlet session at the end of every call that has one, so nothing
				// stored in it survives into the next SOAP request.
				gaServerWebSession.invalidate();
			}
		}
		// Reached only when no exception propagated. The value is the command's result, or null on
		// the authentication-challenge path.
		return ret_val;
	}

	/**
	 * Sends jobId to gaCommand.pauseJob with the authenticated principal, session and user, and
	 * returns the resulting string as the "result" element. The error handling and session
	 * teardown follow cancelJob exactly, with authorization failures reported under PAUSE_JOB.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String pauseJob(@WebParam(name = "jobId") String jobId) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.pauseJob(jobId,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PAUSE_JOB, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Passes jobId to gaCommand.resumeJob and returns its string. A caller not permitted to run
	 * the command receives an AuthorizationException whose message names RESUME_JOB. Validation,
	 * login and execution errors propagate as the command layer raised them.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String resumeJob(@WebParam(name = "jobId") String jobId) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.resumeJob(jobId,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.RESUME_JOB, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards monitorName and monitorType, in that order, to gaCommand.deleteMonitor. This method
	 * has no CommandAuthorizationException branch, so such an exception reaching it is logged by
	 * the Throwable branch and rethrown as is, rather than being converted into an
	 * AuthorizationException.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteMonitor(@WebParam(name = "monitorName") String monitorName, @WebParam(name = "monitorType") String monitorType) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteMonitor(monitorName, monitorType,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * The SOAP parts arrive as resourceType then resourceName, and both are forwarded in that
	 * order to gaCommand.deleteResource. Authorization errors are reported under DELETE_RESOURCE.
	 * As with every method here, the servlet session is invalidated in the finally block even when
	 * the delete fails.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteResource(@WebParam(name = "resourceType") String resourceType, @WebParam(name = "resourceName") String resourceName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteResource(resourceType, resourceName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_RESOURCE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Calls gaCommand.deleteSecureForm with the secure form name and the caller's identity objects
	 * and returns the string it produces. A permission failure is converted to an
	 * AuthorizationException under DELETE_SECURE_FORM.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteSecureForm(@WebParam(name = "secureFormName") String secureFormName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteSecureForm(secureFormName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_SECURE_FORM, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Passes scheduleName through to gaCommand.deleteSchedule unchanged and returns its string
	 * result. CommandAuthorizationException is reported under DELETE_SCHEDULE, and other failures
	 * keep their original type.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteSchedule(@WebParam(name = "scheduleName") String scheduleName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteSchedule(scheduleName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_SCHEDULE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards triggerName together with eventType to gaCommand.deleteTrigger. The event type
	 * travels as a free string, so an unknown value is only caught by whatever checks the command
	 * layer applies. Authorization errors are reported under DELETE_TRIGGER.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteTrigger(@WebParam(name = "triggerName") String triggerName, @WebParam(name = "eventType") String eventType) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteTrigger(triggerName, eventType,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_TRIGGER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Returns the byte array produced by gaCommand.exportMonitor, which MTOM may send as an
	 * attachment. Unlike exportResource and most other exports, the array is published under the
	 * element name "result", and clients bound to the WSDL must read it from there.
	 */
	@WebMethod
	@WebResult(name = "result")
	public byte[] exportMonitor(@WebParam(name = "monitorName") String monitorName, @WebParam(name="monitorType") String monitorType)  throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportMonitor(monitorName, monitorType,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_MONITOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Hands resourceType and resourceName to gaCommand.exportResource and returns the bytes under
	 * the element name "outputFile". On the challenge path the caller receives null instead of an
	 * array.
	 */
	@WebMethod
	@WebResult(name = "outputFile")
	public byte[] exportResource(@WebParam(name = "resourceType") String resourceType, @WebParam(name = "resourceName") String resourceName)  throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportResource(resourceType, resourceName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_RESOURCE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Exports one schedule by forwarding scheduleName to gaCommand.exportSchedule and returning
	 * its byte array as "outputFile". Authorization errors are reported under EXPORT_SCHEDULE.
	 */
	@WebMethod
	@WebResult(name = "outputFile")
	public byte[] exportSchedule(@WebParam(name = "scheduleName") String scheduleName)  throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportSchedule(scheduleName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_SCHEDULE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Sends triggerName and eventType to gaCommand.exportTrigger and returns the produced bytes as
	 * "outputFile". This is the byte-returning counterpart of deleteTrigger, with the same
	 * argument order.
	 */
	@WebMethod
	@WebResult(name = "outputFile")
	public byte[] exportTrigger(@WebParam(name = "triggerName") String triggerName, @WebParam(name = "eventType") String eventType)  throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportTrigger(triggerName, eventType,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_TRIGGER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Retrieves the log for jobId through gaCommand.getJobLog as raw bytes named "outputFile". The
	 * content is passed back untouched, so any encoding or size handling belongs to the command
	 * layer.
	 */
	@WebMethod
	@WebResult(name = "outputFile")
	public byte[] getJobLog(@WebParam(name = "jobId") String jobId)  throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.getJobLog(jobId,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.GET_JOB_LOG, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards jobId and jobStatusFormat to gaCommand.getJobStatus and returns its string.
	 * Interpreting jobStatusFormat is left entirely to the command layer. Permission failures are
	 * reported under GET_JOB_STATUS.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String getJobStatus(@WebParam(name = "jobId") String jobId, @WebParam(name = "jobStatusFormat") String jobStatusFormat)  throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.getJobStatus(jobId, jobStatusFormat,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.GET_JOB_STATUS, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Takes the monitor definition as a byte array together with the updateExistingMonitor flag
	 * and domain, all passed in that order to gaCommand.importMonitor. The flag stays a string
	 * here, so this layer does not decide what counts as true. Authorization errors are reported
	 * under IMPORT_MONITOR.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importMonitor(@WebParam(name = "inputFile") byte[] inputFile, @WebParam(name = "updateExistingMonitor") String updateExistingMonitor,@WebParam(name = "domain") String domain)  throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importMonitor(inputFile, updateExistingMonitor,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_MONITOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Imports one project from inputFile. The eight SOAP parts are forwarded in their declared
	 * order, followed by principal, session and user, to gaCommand.importProject. Flags such as
	 * replaceProject and ignoreCompileErrors are forwarded as strings. Permission failures map to
	 * IMPORT_PROJECT.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importProject(@WebParam(name = "inputFile") byte[] inputFile, @WebParam(name = "targetFolder") String targetFolder, @WebParam(name = "replaceProject") String replaceProject, @WebParam(name = "createTargetFolder") String createTargetFolder, @WebParam(name = "ignoreCompileErrors") String ignoreCompileErrors, @WebParam(name = "domain") String domain, @WebParam(name = "agent") String agent, @WebParam(name = "agentGroup") String agentGroup)  throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importProject(inputFile, targetFolder, replaceProject, createTargetFolder, ignoreCompileErrors, domain, agent, agentGroup,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_PROJECT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards a zip byte array and ten string options to gaCommand.importProjectsFromZip in
	 * declared order. Like deleteMonitor, this method has no CommandAuthorizationException branch,
	 * so such a failure is logged and rethrown unchanged by the Throwable branch instead of
	 * becoming an AuthorizationException.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importProjectsFromZip(@WebParam(name = "inputFile") byte[] inputFile, @WebParam(name = "targetFolder") String targetFolder, @WebParam(name = "replaceProjects") String replaceProjects, @WebParam(name = "createTargetFolder") String createTargetFolder, @WebParam(name = "ignoreCompileErrors") String ignoreCompileErrors, @WebParam(name = "domain") String domain, @WebParam(name = "maintainDirectoryStructure") String maintainDirectoryStructure, @WebParam(name = "overwriteFolderDescription") String overwriteFolderDescription, @WebParam(name = "overwriteDuplicateFolderVariables") String overwriteDuplicateFolderVariables, @WebParam(name = "agent") String agent, @WebParam(name = "agentGroup") String agentGroup)  throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importProjectsFromZip(inputFile, targetFolder, replaceProjects, createTargetFolder, ignoreCompileErrors, domain, maintainDirectoryStructure, overwriteFolderDescription, overwriteDuplicateFolderVariables, agent, agentGroup,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Sends inputFile, replaceResource and domain to gaCommand.importResource and returns its
	 * string. Authorization errors are reported under IMPORT_RESOURCE. The byte array may arrive
	 * as an MTOM attachment.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importResource(@WebParam(name = "inputFile") byte[] inputFile, @WebParam(name = "replaceResource") String replaceResource,@WebParam(name = "domain") String domain)  throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importResource(inputFile, replaceResource,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_RESOURCE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Imports a schedule from the uploaded bytes. The file, the replaceSchedule flag and the
	 * domain go to gaCommand.importSchedule in that order, and its string becomes the result.
	 * Permission problems are reported under IMPORT_SCHEDULE.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importSchedule(@WebParam(name = "inputFile") byte[] inputFile, @WebParam(name = "replaceSchedule") String replaceSchedule, @WebParam(name = "domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importSchedule(inputFile, replaceSchedule, domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_SCHEDULE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards the trigger file, the replaceTrigger flag and the domain to gaCommand.importTrigger
	 * and returns its message. This pairs with exportTrigger, though an import takes a domain
	 * where the export takes an event type.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importTrigger(@WebParam(name = "inputFile") byte[] inputFile, @WebParam(name = "replaceTrigger") String replaceTrigger, @WebParam(name = "domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importTrigger(inputFile, replaceTrigger,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_TRIGGER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Passes project and domain to gaCommand.deleteProject. These annotations use name= without
	 * spaces, which makes no difference to the generated part names "project" and "domain".
	 * Authorization failures map to DELETE_PROJECT.
	 */
	@WebMethod
	@WebResult(name="result")
	public String deleteProject(@WebParam(name="project") String project, @WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteProject(project,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_PROJECT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Returns the bytes from gaCommand.exportProject for the given project and domain as
	 * "outputFile". The argument pair matches deleteProject, so a client can export a project and
	 * then delete it with the same values.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportProject(@WebParam(name="project") String project, @WebParam(name="domain") String domain) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportProject(project,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_PROJECT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards the target server, target credentials, monitor name and type, update flag and
	 * target domain to gaCommand.promoteMonitor. targetPassword is received in clear SOAP text and
	 * passed on unchanged. Authorization failures are reported under PROMOTE_MONITOR.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteMonitor(@WebParam(name="targetServer") String targetServer,
	@WebParam(name="targetUser") String targetUser, @WebParam(name="targetPassword") String targetPassword,
	@WebParam(name="monitorName") String monitorName, @WebParam(name="monitorType") String monitorType,
	@WebParam(name="updateExistingMonitor") String updateExistingMonitor, @WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteMonitor(targetServer,targetUser,targetPassword,monitorName,monitorType,updateExistingMonitor,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_MONITOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Passes the ten promotion parts to gaCommand.promoteProject in declared order. These are the
	 * target server and credentials, the project name and folder, the target folder, two flags,
	 * and the source and target domains. Returns the command's string, and reports permission
	 * failures under PROMOTE_PROJECT.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteProject(@WebParam(name="targetServer") String targetServer,
	@WebParam(name="targetUser") String targetUser, @WebParam(name="targetPassword") String targetPassword,
	@WebParam(name="projectName") String projectName, @WebParam(name="projectFolder") String projectFolder, @WebParam(name="targetFolder") String targetFolder,
	@WebParam(name="replaceProject") String replaceProject, @WebParam(name="createTargetFolder") String createTargetFolder, @WebParam(name="domain") String domain, @WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteProject(targetServer,targetUser,targetPassword,projectName,projectFolder,targetFolder,replaceProject,createTargetFolder, domain, targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_PROJECT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Sends the target connection details, then resourceName before resourceType, then
	 * replaceResource and targetDomain to gaCommand.promoteResource. The name-then-type order here
	 * is the reverse of deleteResource and exportResource, which take type first.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteResource(@WebParam(name="targetServer") String targetServer,
			@WebParam(name="targetUser") String targetUser, @WebParam(name="targetPassword") String targetPassword,
			@WebParam(name="resourceName") String resourceName, @WebParam(name="resourceType") String resourceType, @WebParam(name="replaceResource") String replaceResource,
			@WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteResource(targetServer,targetUser,targetPassword,resourceName,resourceType,replaceResource,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_RESOURCE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards targetServer, targetUser, targetPassword, scheduleName, replaceSchedule and
	 * targetDomain to gaCommand.promoteSchedule and returns its string. Authorization errors are
	 * reported under PROMOTE_SCHEDULE.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteSchedule(@WebParam(name="targetServer") String targetServer,
			@WebParam(name="targetUser") String targetUser, @WebParam(name="targetPassword") String targetPassword,
			@WebParam(name="scheduleName") String scheduleName, @WebParam(name="replaceSchedule") String replaceSchedule, @WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteSchedule(targetServer,targetUser,targetPassword,scheduleName,replaceSchedule,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_SCHEDULE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Unlike the other promote operations, this one takes triggerName first and the target server
	 * after it. The parts are forwarded in exactly that declared order to
	 * gaCommand.promoteTrigger, so positional clients must follow it.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteTrigger(@WebParam(name="triggerName") String triggerName, @WebParam(name="targetServer") String targetServer,
			@WebParam(name="targetUser") String targetUser, @WebParam(name="targetPassword") String targetPassword,
			@WebParam(name="eventType") String eventType, @WebParam(name="replaceTrigger") String replaceTrigger, @WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteTrigger(triggerName,targetServer,targetUser,targetPassword,eventType,replaceTrigger,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_TRIGGER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Starts a project run through gaCommand.runProject. project, mode, jobName, jobQueue,
	 * priority, the variables object and domain are passed in that order. variables is a
	 * RunProjectVariable bound from the SOAP body, so its structure is defined by that type rather
	 * than by plain string parts.
	 */
	@WebMethod
	@WebResult(name="result")
	public String runProject(@WebParam(name="project") String project, @WebParam(name="mode") String mode, @WebParam(name="jobName") String jobName,
			@WebParam(name="jobQueue") String jobQueue, @WebParam(name="priority") String priority, @WebParam(name="variables") RunProjectVariable variables,
			@WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.runProject(project,mode,jobName,jobQueue,priority, variables,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.RUN_PROJECT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards scheduleName to gaCommand.runSchedule and returns whatever string the command
	 * produces. Authorization failures are reported under RUN_SCHEDULE.
	 */
	@WebMethod
	@WebResult(name="result")
	public String runSchedule(@WebParam(name="scheduleName") String scheduleName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.runSchedule(scheduleName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.RUN_SCHEDULE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Collects the new web user's fields and forwards them to gaCommand.addWebUser. The call order
	 * differs from the SOAP order: pesitFingerPrint, as4FingerPrint and authenticationAlias are
	 * declared mid-list or last on the wire, but are passed after principal, session and user.
	 */
	@WebMethod
	@WebResult(name="result")
	public String addWebUser(@WebParam(name="template") String template, @WebParam(name="userName") String userName,
						@WebParam(name="userpassword") String userpassword, @WebParam(name="passwordAlgorithm") String passwordAlgorithm,
						@WebParam(name="firstName") String firstName, @WebParam(name="lastName") String lastName, @WebParam(name="description") String description,
						@WebParam(name="organization") String organization, @WebParam(name="email") String email,
						@WebParam(name="phone") String phone, @WebParam(name="httpsFingerPrint") String httpsFingerPrint,
						@WebParam(name="as2FingerPrint") String as2FingerPrint, @WebParam(name="ftpesFingerPrint") String ftpesFingerPrint,
						@WebParam(name="ftpsFingerPrint") String ftpsFingerPrint, @WebParam(name="gofastFingerPrint") String gofastFingerPrint,
						@WebParam(name="homeDirectory") String homeDirectory,@WebParam(name="pesitFingerPrint") String pesitFingerPrint,
								@WebParam(name="as4FingerPrint") String as4FingerPrint,
								@WebParam(name="authenticationAlias") String authenticationAlias) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			// Arguments from template through homeDirectory keep their SOAP order. The three
			// trailing values come after the identity objects, so an extra field added to the
			// operation must be placed to match GoAnywhereCommand.addWebUser's signature, not the
			// SOAP declaration.
			ret_val = gaCommand.addWebUser(template,userName,userpassword,passwordAlgorithm,firstName,lastName,description,organization,email,
									phone, httpsFingerPrint, as2FingerPrint, ftpesFingerPrint, ftpsFingerPrint, gofastFingerPrint, homeDirectory,principal,session, user,
									pesitFingerPrint,as4FingerPrint,authenticationAlias);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_WEB_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Registers an SSH key through gaCommand.addSSHKey. keyName, keyType, userName, keyPassword,
	 * storeKeyPassword and inputFile are passed first, and keyVault and domain are appended after
	 * principal, session and user. Permission failures map to ADD_SSHKEY.
	 */
	@WebMethod
	@WebResult(name="result")
	public String addSSHKey(@WebParam(name="keyName") String keyName,@WebParam(name="keyType") String keyType,
			@WebParam(name="userName") String userName,@WebParam(name="keyPassword") String keyPassword,
			@WebParam(name="storeKeyPassword") String storeKeyPassword,@WebParam(name="inputFile") byte[] inputFile,
			@WebParam(name="keyVault") String keyVault,@WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.addSSHKey(keyName,keyType,userName,keyPassword,storeKeyPassword,inputFile,principal,session, user,keyVault,domain);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_SSHKEY, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards keyName, keyType and userName, then the identity objects, then keyVault and domain,
	 * to gaCommand.removeSSHKey. This follows the same trailing placement of vault and domain as
	 * addSSHKey.
	 */
	@WebMethod
	@WebResult(name="result")
	public String removeSSHKey(@WebParam(name="keyName") String keyName,@WebParam(name="keyType") String keyType,
			@WebParam(name="userName") String userName,@WebParam(name="keyVault") String keyVault,
			@WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.removeSSHKey(keyName,keyType,userName,principal,session, user,keyVault,domain);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.REMOVE_SSHKEY, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Adds a virtual file entry by passing userName, groupName, virtualPath, physicalPath and a
	 * FileFolderPermissions object to gaCommand.addVirtualFile. The permissions object is bound
	 * from the SOAP body by JAXB, so its fields follow that class rather than string flags.
	 */
	@WebMethod
	@WebResult(name="result")
	public String addVirtualFile(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
						@WebParam(name="virtualPath") String virtualPath, @WebParam(name="physicalPath") String physicalPath,
						@WebParam(name="permissions") FileFolderPermissions permissions) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.addVirtualFile(userName,groupName,virtualPath,physicalPath,permissions,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_VIRTUAL_FILE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Sends userName, groupName and virtualPath to gaCommand.removeVirtualFile. Unlike the add and
	 * update variants, no physical path or permissions are needed. Authorization failures are
	 * reported under REMOVE_VIRTUAL_FILE.
	 */
	@WebMethod
	@WebResult(name="result")
	public String removeVirtualFile(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
						@WebParam(name="virtualPath") String virtualPath) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.removeVirtualFile(userName,groupName,virtualPath,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.REMOVE_VIRTUAL_FILE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Takes the same five parts as addVirtualFile and forwards them to
	 * gaCommand.updateVirtualFile, returning its string. Permission failures are reported under
	 * UPDATE_VIRTUAL_FILE.
	 */
	@WebMethod
	@WebResult(name="result")
	public String updateVirtualFile(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
						@WebParam(name="virtualPath") String virtualPath, @WebParam(name="physicalPath") String physicalPath,
						@WebParam(name="permissions") FileFolderPermissions permissions) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.updateVirtualFile(userName,groupName,virtualPath,physicalPath,permissions,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.UPDATE_VIRTUAL_FILE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Like addVirtualFile, but with a diskQuota string between physicalPath and permissions. All
	 * values go to gaCommand.addVirtualFolder in declared order, and the quota is not parsed at
	 * this layer.
	 */
	@WebMethod
	@WebResult(name="result")
	public String addVirtualFolder(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
						@WebParam(name="virtualPath") String virtualPath, @WebParam(name="physicalPath") String physicalPath,
						@WebParam(name="diskQuota") String diskQuota, @WebParam(name="permissions") FileFolderPermissions permissions) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.addVirtualFolder(userName,groupName,virtualPath,physicalPath,diskQuota,permissions,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_VIRTUAL_FOLDER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards userName, groupName and virtualPath to gaCommand.removeVirtualFolder. This matches
	 * removeVirtualFile in shape, with authorization failures reported under
	 * REMOVE_VIRTUAL_FOLDER.
	 */
	@WebMethod
	@WebResult(name="result")
	public String removeVirtualFolder(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
						@WebParam(name="virtualPath") String virtualPath) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.removeVirtualFolder(userName,groupName,virtualPath,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.REMOVE_VIRTUAL_FOLDER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Passes userName, groupName, virtualPath, physicalPath, diskQuota and permissions to
	 * gaCommand.updateVirtualFolder and returns its string. It mirrors addVirtualFolder's
	 * parameter list exactly.
	 */
	@WebMethod
	@WebResult(name="result")
	public String updateVirtualFolder(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
						@WebParam(name="virtualPath") String virtualPath, @WebParam(name="physicalPath") String physicalPath,
						@WebParam(name="diskQuota") String diskQuota, @WebParam(name="permissions") FileFolderPermissions permissions) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.updateVirtualFolder(userName,groupName,virtualPath,physicalPath,diskQuota,permissions,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.UPDATE_VIRTUAL_FOLDER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards userName to gaCommand.deleteWebUser. Authorization failures are reported under
	 * DELETE_WEB_USER. The admin's own servlet session is still invalidated afterwards, whatever
	 * the outcome.
	 */
	@WebMethod
	@WebResult(name="result")
	public String deleteWebUser(@WebParam(name="userName") String userName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteWebUser(userName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_WEB_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Passes groupName to gaCommand.deleteWebUserGroup. The authorization message uses the
	 * constant DELETE_WEB_GROUP, whose command text may differ from this operation's SOAP name.
	 */
	@WebMethod
	@WebResult(name="result")
	public String deleteWebUserGroup(@WebParam(name="groupName") String groupName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteWebUserGroup(groupName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_WEB_GROUP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards a userName plus six search filters (username, status, first name, last name,
	 * organization, email) to gaCommand.exportWebUser and returns its bytes as "outputFile". How
	 * the single name and the filters combine is decided by the command layer.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportWebUser(@WebParam(name="userName") String userName,
			@WebParam(name="usernameSearch") String usernameSearch, @WebParam(name="statusSearch") String statusSearch,
			@WebParam(name="firstNameSearch") String firstNameSearch, @WebParam(name="lastNameSearch") String lastNameSearch, @WebParam(name="organizationSearch") String organizationSearch,
			@WebParam(name="emailSearch") String emailSearch) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportWebUser(userName,usernameSearch,statusSearch,firstNameSearch,lastNameSearch,organizationSearch,emailSearch,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_WEB_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Returns the bytes from gaCommand.exportWebUserGroup for groupName under "outputFile".
	 * Authorization failures are reported under EXPORT_WEB_GROUP.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportWebUserGroup(@WebParam(name="groupName") String groupName) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportWebUserGroup(groupName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_WEB_GROUP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Sends the uploaded user file and domain to gaCommand.importWebUser and returns its string.
	 * The file may arrive as an MTOM attachment.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importWebUser(@WebParam(name="inputFile") byte[] inputFile,@WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importWebUser(inputFile,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_WEB_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards inputFile, ignoreWebUsers, ignoreSecureForms and domain to
	 * gaCommand.importWebUserGroup. The two ignore flags stay strings at this layer. Permission
	 * failures map to IMPORT_WEB_GROUP.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importWebUserGroup(@WebParam(name="inputFile") byte[] inputFile, @WebParam(name="ignoreWebUsers") String ignoreWebUsers,
			@WebParam(name="ignoreSecureForms") String ignoreSecureForms, @WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importWebUserGroup(inputFile,ignoreWebUsers,ignoreSecureForms,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_WEB_GROUP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Adds userName to groupName through gaCommand.addWebUserToGroup. Only principal and session
	 * are passed; user is still read from the authentication data because the authorization-error
	 * message needs it.
	 */
	@WebMethod
	@WebResult(name="result")
	public String addWebUserToGroup(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName,
			@WebParam(name="createVirtualFolders") String createVirtualFolders) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			// Boolean.parseBoolean yields true only for "true" in any letter case. For example
			// "TRUE" gives true, while "yes", "1", an empty string or a missing part (null) all
			// give false, so a client that omits createVirtualFolders gets false.
			ret_val = gaCommand.addWebUserToGroup(userName,groupName,Boolean.parseBoolean(createVirtualFolders),principal,session);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_WEB_USER_TO_GROUP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Calls gaCommand.removeWebUserFromGroup with userName, groupName, principal and session,
	 * without the UserVO. The user is kept only for the REMOVE_WEB_USER_FROM_GROUP authorization
	 * message.
	 */
	@WebMethod
	@WebResult(name="result")
	public String removeWebUserFromGroup(@WebParam(name="userName") String userName, @WebParam(name="groupName") String groupName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.removeWebUserFromGroup(userName,groupName,principal,session);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.REMOVE_WEB_USER_FROM_GROUP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards the target server and credentials, secureFormName, replaceSecureForm, the two
	 * ignore flags and targetDomain to gaCommand.promoteSecureForm. Permission failures are
	 * reported under PROMOTE_SECURE_FORM.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteSecureForm(@WebParam(name="targetServer") String targetServer, @WebParam(name="targetUser") String targetUser,
			@WebParam(name="targetPassword") String targetPassword, @WebParam(name="secureFormName") String secureFormName,
			@WebParam(name="replaceSecureForm") String replaceSecureForm, @WebParam(name="ignoreWebUsers") String ignoreWebUsers,@WebParam(name="ignoreWebGroups") String ignoreWebGroups,
			@WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteSecureForm(targetServer,targetUser,targetPassword,secureFormName,replaceSecureForm,ignoreWebUsers,ignoreWebGroups,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_SECURE_FORM, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Promotes one web user to another server through gaCommand.promoteWebUser. The password part
	 * is named "targetpassword" in lower case on the wire, unlike "targetPassword" in
	 * promoteProject, so clients must use that exact spelling for the value to bind.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteWebUser(@WebParam(name="targetServer") String targetServer, @WebParam(name="targetUser") String targetUser,
			@WebParam(name="targetpassword") String targetPassword, @WebParam(name="userName") String userName,
			@WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteWebUser(targetServer,targetUser,targetPassword,userName,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_WEBUSER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards targetServer, targetUser, the lower-case "targetpassword" part, groupName,
	 * ignoreWebUsers, ignoreSecureForms and targetDomain to gaCommand.promoteWebUserGroup.
	 * Authorization failures are reported under PROMOTE_WEBUSERGROUP.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteWebUserGroup(@WebParam(name="targetServer") String targetServer, @WebParam(name="targetUser") String targetUser,
			@WebParam(name="targetpassword") String targetPassword, @WebParam(name="groupName") String groupName,
			@WebParam(name="ignoreWebUsers") String ignoreWebUsers, @WebParam(name="ignoreSecureForms") String ignoreSecureForms,
			@WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteWebUserGroup(targetServer,targetUser,targetPassword,groupName,ignoreWebUsers,ignoreSecureForms,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_WEBUSERGROUP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Sends userName, generatePassword, userPassword, forcePasswordChange, displayPassword and
	 * emailPassword to gaCommand.resetWebUserPassword and returns its string. Combining the
	 * generate and explicit-password options is left to the command layer. Authorization failures
	 * map to RESET_PASSWORD.
	 */
	@WebMethod
	@WebResult(name="result")
	public String resetWebUserPassword(@WebParam(name="userName") String userName, @WebParam(name="generatePassword") String generatePassword,
			@WebParam(name="userPassword") String userPassword, @WebParam(name="forcePasswordChange") String forcePasswordChange,
			@WebParam(name="displayPassword") String displayPassword, @WebParam(name="emailPassword") String emailPassword) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.resetWebUserPassword(userName,generatePassword,userPassword,forcePasswordChange,displayPassword,emailPassword,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.RESET_PASSWORD, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Accepts every editable web-user attribute as a separate SOAP part and forwards them to
	 * gaCommand.updateWebUser. ServicePermissions and LimitedDays arrive as bound objects and the
	 * rest as strings. The call order differs from the SOAP order, as the call below shows.
	 */
	@WebMethod
	@WebResult(name="result")
	public String updateWebUser(@WebParam(name="userName") String userName, @WebParam(name="firstName") String firstName,
			@WebParam(name="lastName") String lastName, @WebParam(name="email") String email,
			@WebParam(name="description") String description, @WebParam(name="organization") String organization,
			@WebParam(name="phone") String phone, @WebParam(name="enabled") String enabled,
			@WebParam(name="mobilePhoneCountry") String mobilePhoneCountry, @WebParam(name="mobilePhoneNumber") String mobilePhoneNumber, 
			@WebParam(name="loginMethod") String loginMethod, @WebParam(name="allowUserToChangePassword") String allowUserToChangePassword,
			@WebParam(name="passwordExpirationInterval") String passwordExpirationInterval, @WebParam(name="authCertificateKeyLocation") String authCertificateKeyLocation,
			@WebParam(name="authCertificateKeyVault") String authCertificateKeyVault, @WebParam(name="httpsAuthType") String httpsAuthType,
			@WebParam(name="as2AuthType") String as2AuthType, @WebParam(name="as4AuthType") String as4AuthType,			
			@WebParam(name="ftpesAuthType") String ftpesAuthType, @WebParam(name="ftpsAuthType") String ftpsAuthType,@WebParam(name="gofastAuthType") String gofastAuthType,@WebParam(name="pesitAuthType") String pesitAuthType,
			@WebParam(name="sftpAuthType") String sftpAuthType, @WebParam(name="httpsFingerprint") String httpsFingerprint,
			@WebParam(name="as2Fingerprint") String as2Fingerprint, @WebParam(name="as4Fingerprint") String as4Fingerprint,
			@WebParam(name="ftpesFingerprint") String ftpesFingerprint,
			@WebParam(name="gofastFingerprint") String gofastFingerprint,
			@WebParam(name="ftpsFingerprint") String ftpsFingerprint,
			@WebParam(name="pesitFingerprint") String pesitFingerprint,
			@WebParam(name="httpsTwoFactorAuthType") String httpsTwoFactorAuthType, @WebParam(name="servicePermissions") ServicePermissions permissions,
			@WebParam(name="goDrivePermission") String goDrivePermission,
			@WebParam(name="goDriveAccess") String goDriveAccess, @WebParam(name="goDriveDiskSpaceLimit") String goDriveDiskSpaceLimit,
			@WebParam(name="goDriveLinkPermission") String goDriveLinkPermission, @WebParam(name="secureFoldersPermission") String secureFoldersPermission,
			@WebParam(name="secureFormsPermission") String secureFormsPermission, @WebParam(name="sendSecureMailPermission") String sendSecureMailPermission,
			@WebParam(name="sendInvitationsPermission") String sendInvitationsPermission, @WebParam(name="viewActivityReportPermission") String viewActivityReportPermission,
			@WebParam(name="maxConcurrentSessions") String maxConcurrentSessions, @WebParam(name="enableIpFilter") String enableIpFilter,
			@WebParam(name="ipFilterType") String ipFilterType, @WebParam(name="accountExpiresOn") String accountExpiresOn,
			@WebParam(name="limitTimeOfDay") String limitTimeOfDay, @WebParam(name="limitedDays") LimitedDays limitedDays,
			@WebParam(name="inactiveDays") String inactiveDays, @WebParam(name="as2Id") String as2Id,
			@WebParam(name="as2MessageDecryptionKeyLocation") String as2MessageDecryptionKeyLocation, @WebParam(name="as2MessageDecryptionKeyVault") String as2MessageDecryptionKeyVault,
			@WebParam(name="as2MessageDecryptionKeyName") String as2MessageDecryptionKeyName, @WebParam(name="as2MessageDecryptionKeyPassword") String as2MessageDecryptionKeyPassword,
			@WebParam(name="as2SignatureKeyLocation") String as2SignatureKeyLocation, @WebParam(name="as2SignatureKeyVault") String as2SignatureKeyVault,
			@WebParam(name="as2SignatureKeyName") String as2SignatureKeyName, @WebParam(name="as2DefaultUploadFolder") String as2DefaultUploadFolder,
			@WebParam(name="as2WhenFileExists") String as2WhenFileExists, @WebParam(name="as2RequireEncryption") String as2RequireEncryption,
			@WebParam(name="as2RequireSignature") String as2RequireSignature, @WebParam(name="as2RequireAuthentication") String as2RequireAuthentication,
			@WebParam(name="as2AsynchronousMDNApproval") String as2AsynchronousMDNApproval, @WebParam(name="as2MDNSignatureKeyLocation") String as2MDNSignatureKeyLocation,
			@WebParam(name="as2MDNSignatureKeyVault") String as2MDNSignatureKeyVault, @WebParam(name="as2MDNSignatureKeyName") String as2MDNSignatureKeyName,
			@WebParam(name="as2MDNSignatureKeyPassword") String as2MDNSignatureKeyPassword, @WebParam(name="as2SignatureAlgorithmFormat") String as2SignatureAlgorithmFormat,
			@WebParam(name="addressBookPersonal") String addressBookPersonal, @WebParam(name="addressBookRestrictShared") String addressBookRestrictShared,
			@WebParam(name="authenticationAlias") String authenticationAlias) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			// Most values keep their SOAP order, but pesitAuthType, pesitFingerprint, as4AuthType,
			// as4Fingerprint and authenticationAlias are moved after principal, session and user.
			// Inserting a new attribute therefore means editing both this argument list and the
			// command signature in step.
			ret_val = gaCommand.updateWebUser(userName, firstName, lastName, email, description, organization, phone, enabled, mobilePhoneCountry, mobilePhoneNumber,
					loginMethod, allowUserToChangePassword, passwordExpirationInterval, authCertificateKeyLocation, authCertificateKeyVault, httpsAuthType,
					as2AuthType, ftpesAuthType, ftpsAuthType, gofastAuthType,sftpAuthType,httpsFingerprint, as2Fingerprint, ftpesFingerprint, ftpsFingerprint,
					gofastFingerprint,httpsTwoFactorAuthType, permissions, goDrivePermission, goDriveAccess, goDriveDiskSpaceLimit, goDriveLinkPermission,
					secureFoldersPermission, secureFormsPermission, sendSecureMailPermission, sendInvitationsPermission, viewActivityReportPermission,
					maxConcurrentSessions, enableIpFilter, ipFilterType, accountExpiresOn, limitTimeOfDay, limitedDays, inactiveDays, as2Id,
					as2MessageDecryptionKeyLocation, as2MessageDecryptionKeyVault, as2MessageDecryptionKeyName, as2MessageDecryptionKeyPassword,
					as2SignatureKeyLocation, as2SignatureKeyVault, as2SignatureKeyName, as2DefaultUploadFolder, as2WhenFileExists, as2RequireEncryption,
					as2RequireSignature, as2RequireAuthentication, as2AsynchronousMDNApproval, as2MDNSignatureKeyLocation, as2MDNSignatureKeyVault,
					as2MDNSignatureKeyName, as2MDNSignatureKeyPassword, as2SignatureAlgorithmFormat, addressBookPersonal, addressBookRestrictShared,
					principal,session, user, pesitAuthType,pesitFingerprint,as4AuthType,as4Fingerprint,authenticationAlias);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.UPDATE_WEB_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards inputFile, replaceSecureForm, ignoreWebUsers, ignoreWebGroups and domain to
	 * gaCommand.importSecureForm. It pairs with exportSecureForm, and permission failures are
	 * reported under IMPORT_SECURE_FORM.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importSecureForm(@WebParam(name="inputFile") byte[] inputFile,@WebParam(name="replaceSecureForm") String replaceSecureForm,
			@WebParam(name="ignoreWebUsers") String ignoreWebUsers, @WebParam(name="ignoreWebGroups") String ignoreWebGroups, @WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importSecureForm(inputFile,replaceSecureForm, ignoreWebUsers,ignoreWebGroups,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_SECURE_FORM, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Returns the bytes from gaCommand.exportSecureForm for secureFormName. Like exportMonitor, it
	 * publishes them under "result" rather than "outputFile".
	 */
	@WebMethod
	@WebResult(name="result")
	public byte[] exportSecureForm(@WebParam(name="secureFormName") String secureFormName) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportSecureForm(secureFormName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_SECURE_FORM, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Forwards inputFile, replaceConnector and ignoreCompileErrors, then the identity objects,
	 * then addonType last, to gaCommand.importCloudConnector. addonType is declared last on the
	 * wire too, so only the identity objects sit between it and the other parts.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String importCloudConnector(@WebParam(name = "inputFile") byte[] inputFile,
										@WebParam(name = "replaceConnector") String replaceConnector,@WebParam(name = "ignoreCompileErrors") String ignoreCompileErrors,
										@WebParam(name = "addonType") String addonType) throws Throwable {
		String ret_val = null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importCloudConnector(inputFile,replaceConnector,ignoreCompileErrors,principal,session,user,addonType);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_CLOUD_CONNECTOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Sends cloudConnectorName to gaCommand.exportCloudConnector and returns its byte array as
	 * "outputFile". Authorization failures are reported under EXPORT_CLOUD_CONNECTOR.
	 */
	@WebMethod
	@WebResult(name = "outputFile")
	public byte[] exportCloudConnector(@WebParam(name = "cloudConnectorName") String cloudConnectorName) throws Throwable {
		byte[] ret_val = null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportCloudConnector(cloudConnectorName,principal,session,user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_CLOUD_CONNECTOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Passes cloudConnectorName to gaCommand.deleteCloudConnector and returns its string.
	 * Permission failures are reported under DELETE_CLOUD_CONNECTOR.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteCloudConnector(@WebParam(name = "cloudConnectorName") String cloudConnectorName) throws Throwable {
		String ret_val = null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteCloudConnector(cloudConnectorName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_CLOUD_CONNECTOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards the target server, user and password, cloudConnectorName and replaceConnector to
	 * gaCommand.promoteCloudConnector. Unlike most promote operations, there is no targetDomain
	 * part.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteCloudConnector(@WebParam(name="targetServer") String targetServer, @WebParam(name="targetUser") String targetUser,
			@WebParam(name="targetPassword") String targetPassword, @WebParam(name="cloudConnectorName") String cloudConnectorName,
			@WebParam(name="replaceConnector") String replaceConnector) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteCloudConnector(targetServer,targetUser,targetPassword,cloudConnectorName,replaceConnector,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_CLOUD_CONNECTOR, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Imports a certificate. keyName, fileFormat, inputFile, keyTypes, keyPassword,
	 * storeKeyPassword, domain and keyVault are forwarded in declared order, ahead of the identity
	 * objects, to gaCommand.importCertificate. Authorization failures are reported under
	 * IMPORT_CERTIFICATE.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importCertificate(@WebParam(name="keyName") String keyName,@WebParam(name="fileFormat") String fileFormat,
			@WebParam(name="inputFile") byte[] inputFile,@WebParam(name="keyTypes") String keyTypes,
			@WebParam(name="keyPassword") String keyPassword,@WebParam(name="storeKeyPassword") String storeKeyPassword,
			@WebParam(name="domain") String domain,@WebParam(name="keyVault") String keyVault)  throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importCertificate(keyName, fileFormat, inputFile, keyTypes,keyPassword, storeKeyPassword,domain,keyVault,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_CERTIFICATE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Returns the bytes from gaCommand.exportCertificate for keyName, exportType, keyPassword,
	 * domain and keyVault, published as "outputFile". The key password is forwarded as received.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportCertificate(@WebParam(name="keyName") String keyName,
			@WebParam(name="exportType") String exportType,@WebParam(name="keyPassword") String keyPassword,
			@WebParam(name="domain") String domain,@WebParam(name="keyVault") String keyVault) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportCertificate(keyName, exportType,keyPassword,domain, keyVault,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_CERTIFICATE, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Takes up to three separate byte arrays (an .asc file, a public key ring and a secret key
	 * ring) plus domain and keyVault, and forwards them to gaCommand.importPGPKey. Which
	 * combination must be present is decided by the command layer.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importPGPKey(@WebParam(name="ascFile") byte[] ascFile, @WebParam(name="publicKeyRingFile") byte[] publicKeyRingFile,
			@WebParam(name="secretKeyRingFile") byte[] secretKeyRingFile,@WebParam(name="domain") String domain,
			@WebParam(name="keyVault") String keyVault) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importPGPKey(ascFile, publicKeyRingFile,secretKeyRingFile,domain, keyVault,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_PGP_KEY, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards keyName, keyType, domain and keyVault to gaCommand.exportPGPKey and returns the
	 * resulting bytes as "outputFile". Authorization failures are reported under EXPORT_PGP_KEY.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportPGPKey(@WebParam(name="keyName") String keyName,
			@WebParam(name="keyType") String keyType,@WebParam(name="domain") String domain,
			@WebParam(name="keyVault") String keyVault) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportPGPKey(keyName, keyType,domain, keyVault,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_PGP_KEY, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
		
	/**
	 * Imports an SSH key into a key vault through gaCommand.importSSHKey. keyName, keyType,
	 * inputFile, the two password parts, domain and keyVault are passed before the identity
	 * objects. Permission failures are reported under IMPORT_SSH_KEY.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importSSHKey(@WebParam(name="keyName") String keyName,
			@WebParam(name="keyType") String keyType,@WebParam(name="inputFile") byte[] inputFile,
			@WebParam(name="keyPassword") String keyPassword,@WebParam(name="storeKeyPassword") String storeKeyPassword,
			@WebParam(name="domain") String domain,
			@WebParam(name="keyVault") String keyVault) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importSSHKey(keyName, keyType,inputFile,storeKeyPassword,keyPassword,domain, keyVault,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_SSH_KEY, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Sends keyName, keyType, format, domain and keyVault to gaCommand.exportSSHKey and returns
	 * its bytes as "outputFile". format is not interpreted at this layer.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportSSHKey(@WebParam(name="keyName") String keyName,
			@WebParam(name="keyType") String keyType,@WebParam(name="format") String format,
			@WebParam(name="domain") String domain,
			@WebParam(name="keyVault") String keyVault) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportSSHKey(keyName, keyType,format,domain, keyVault,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_SSH_KEY, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards the folder path and the eight encryption and backup options, in declared order, to
	 * gaCommand.activateEncryptedFolder. encryptionKey and seedUUID are passed as received
	 * strings. Authorization failures are reported under ACTIVATE_ENCRYPTED_FOLDER.
	 */
	@WebMethod
	@WebResult(name="result")
	public String activateEncryptedFolder(@WebParam(name="folderPath") String folderPath,
			@WebParam(name="createFolder") String createFolder,@WebParam(name="keyGeneration") String keyGeneration,
			@WebParam(name="encryptionKey") String encryptionKey,@WebParam(name="seedUUID") String seedUUID,
			@WebParam(name="encryptContents") String encryptContents,@WebParam(name="createBackup") String createBackup,
			@WebParam(name="backupFolderPath") String backupFolderPath,@WebParam(name="backupCompression") String backupCompression) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.activateEncryptedFolder(folderPath, createFolder, keyGeneration, encryptionKey, seedUUID, encryptContents, createBackup, backupFolderPath, backupCompression,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ACTIVATE_ENCRYPTED_FOLDER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Passes folderPath, decryptContents, createBackup, backupFolderPath and backupCompression to
	 * gaCommand.deactivateEncryptedFolder. The backup options match activateEncryptedFolder's.
	 */
	@WebMethod
	@WebResult(name="result")
	public String deactivateEncryptedFolder(@WebParam(name="folderPath") String folderPath,
			@WebParam(name="decryptContents") String decryptContents,@WebParam(name="createBackup") String createBackup,
			@WebParam(name="backupFolderPath") String backupFolderPath,@WebParam(name="backupCompression") String backupCompression) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deactivateEncryptedFolder(folderPath,decryptContents, createBackup, backupFolderPath, backupCompression,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DEACTIVATE_ENCRYPTED_FOLDER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards userName and ipAddress to gaCommand.addWebUserIP and returns its string. The
	 * address is not parsed or checked at this layer.
	 */
	@WebMethod
	@WebResult(name="result")
	public String addWebUserIP(@WebParam(name="userName") String userName, @WebParam(name="ipAddress") String ipAddress) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.addWebUserIP(userName,ipAddress,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_WEB_USER_IP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Sends userName and ipAddress to gaCommand.removeWebUserIP, as the counterpart of
	 * addWebUserIP. Authorization failures are reported under REMOVE_WEB_USER_IP.
	 */
	@WebMethod
	@WebResult(name="result")
	public String removeWebUserIP(@WebParam(name="userName") String userName, @WebParam(name="ipAddress") String ipAddress) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.removeWebUserIP(userName,ipAddress,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.REMOVE_WEB_USER_IP, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Passes userName to gaCommand.deleteAdminUser. The caller's own admin session is tagged, used
	 * and invalidated in the same way as for every other operation.
	 */
	@WebMethod
	@WebResult(name="result")
	public String deleteAdminUser(@WebParam(name="userName") String userName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteAdminUser(userName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_ADMIN_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Registers an agent through gaCommand.addAgent. Here the identity objects come first,
	 * followed by domain, agentName, description, template, registrationCode and featureSet. The
	 * SOAP part for agentName is called "name".
	 */
	@WebMethod
	@WebResult(name="result")
	public String addAgent(@WebParam(name="domain") String domain,@WebParam(name="name") String agentName,
			@WebParam(name="description") String description,@WebParam(name="template") String template,
			@WebParam(name="registrationCode") String registrationCode,@WebParam(name="featureSet") String featureSet) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			// The argument order here, with principal, session and user leading, matches
			// deleteAgent's call rather than the trailing-identity order used by most operations
			// above.
			ret_val = gaCommand.addAgent(principal,session, user,domain,agentName,description,template,registrationCode,featureSet);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_AGENT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards the identity objects, then domain and the agent name (SOAP part "name"), to
	 * gaCommand.deleteAgent. Authorization failures are reported under DELETE_AGENT.
	 */
	@WebMethod
	@WebResult(name="result")
	public String deleteAgent(@WebParam(name="domain") String domain,@WebParam(name="name") String agentName) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteAgent(principal,session, user,domain,agentName);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_AGENT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
		
	/**
	 * Returns the bytes from gaCommand.exportAdminUser for userName as "outputFile". Authorization
	 * failures are reported under EXPORT_ADMIN_USER.
	 */
	@WebMethod
	@WebResult(name="outputFile")
	public byte[] exportAdminUser(@WebParam(name="userName") String userName) throws Throwable {
		byte[] ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.exportAdminUser(userName,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.EXPORT_ADMIN_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Sends the uploaded admin-user file and domain to gaCommand.importAdminUser and returns its
	 * string. It pairs with exportAdminUser.
	 */
	@WebMethod
	@WebResult(name="result")
	public String importAdminUser(@WebParam(name="inputFile") byte[] inputFile,@WebParam(name="domain") String domain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.importAdminUser(inputFile,domain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.IMPORT_ADMIN_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Forwards targetServer, targetUser, the lower-case "targetpassword" part, userName and
	 * targetDomain to gaCommand.promoteAdminUser. Its wire names match promoteWebUser's.
	 */
	@WebMethod
	@WebResult(name="result")
	public String promoteAdminUser(@WebParam(name="targetServer") String targetServer, @WebParam(name="targetUser") String targetUser,
			@WebParam(name="targetpassword") String targetPassword, @WebParam(name="userName") String userName,
			@WebParam(name="targetDomain") String targetDomain) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.promoteAdminUser(targetServer,targetUser,targetPassword,userName,targetDomain,principal,session, user);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.PROMOTE_ADMIN_USER, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Adds an address-book contact through gaCommand.addContact. Only principal and session are
	 * passed, without the UserVO. The replace part is forwarded as a string, and the user is still
	 * read for the ADD_CONTACT authorization message.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String addContact(@WebParam(name = "addressBookName") String addressBookName,
			@WebParam(name = "email") String email,
			@WebParam(name = "name") String name,
			@WebParam(name="organization") String organization, 
			@WebParam(name = "officePhone") String officePhone,
            @WebParam(name = "countryName") String countryName,
            @WebParam(name ="mobilePhone") String mobilePhone, 
            @WebParam(name ="description") String description,
            @WebParam(name ="replace") String replace ) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.addContact(addressBookName, email, name, organization, officePhone, countryName,mobilePhone, description, replace,principal,session);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.ADD_CONTACT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Identifies the contact by addressBookName and currentEmail and forwards the new email, name,
	 * organization, phones, country and description to gaCommand.updateContact with principal and
	 * session only.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String updateContact(@WebParam(name = "addressBookName") String addressBookName,
			@WebParam(name = "currentEmail") String currentEmail,
			@WebParam(name = "newEmail") String newEmail, 
			@WebParam(name = "newName") String newName,
			@WebParam(name = "newOrganization") String newOrganization,
			@WebParam(name="newOfficePhone") String newOfficePhone,
            @WebParam(name = "newCountryName") String newCountryName,
            @WebParam(name ="newMobilePhone") String newMobilePhone, 
            @WebParam(name ="newDescription") String newDescription) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.updateContact(addressBookName, currentEmail, newEmail, newName, newOrganization, newOfficePhone, newCountryName,newMobilePhone, newDescription,principal,session);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.UPDATE_CONTACT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}
	
	/**
	 * Passes addressBookName, currentEmail and noFail to gaCommand.deleteContact with principal
	 * and session. noFail stays a string here, so what it tolerates is decided by the command
	 * layer.
	 */
	@WebMethod
	@WebResult(name = "result")
	public String deleteContact(@WebParam(name = "addressBookName") String addressBookName,
				@WebParam(name = "currentEmail") String currentEmail,
				@WebParam(name ="noFail") String noFail) throws Throwable {
		String ret_val=null;
		Map<String, Object> authData = null;
		DefaultUserPrincipal principal;
		UserSession session = null;
		UserVO user = null;
		try {
			authData = authenticateUser();
			principal = (DefaultUserPrincipal)authData.get("principal");
			session = (UserSession)authData.get("userSession");
			user = (UserVO)authData.get("user");
			setSubmittedType(session.getId());
			ret_val = gaCommand.deleteContact(addressBookName,currentEmail,noFail,principal,session);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
		} catch (LoginException e) {
			throw e;
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw handleCommandAuthorizationException(e, SupportedCommand.DELETE_CONTACT, user);
		} catch (ExecutionException e) {
			throw e;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			HttpSession gaServerWebSession = getRequest().getSession(false);
			if (gaServerWebSession != null) {
				logLogout(gaServerWebSession, session);
				gaServerWebSession.invalidate();
			}
		}
		return ret_val;
	}

	/**
	 * Returns the map from WebServiceAdminSecurityHandler.authenticate unchanged. The catch
	 * branches only decorate the HTTP response before rethrowing the same exception, so the web
	 * methods still see the original type.
	 */
	private Map<String, Object> authenticateUser() throws LoginException, BasicOrBearerAuthenticationRequiredException, IOException {
		Map<String, Object> authenticationData = null;
		HttpServletRequest req = getRequest();
		try {
			authenticationData = WebServiceAdminSecurityHandler.authenticate(req);
		} catch (BasicOrBearerAuthenticationRequiredException e) {
			// Reads the servlet response from the message context under the standard JAX-WS
			// servlet-response key.
			HttpServletResponse httpResponse = (HttpServletResponse)ctx.getMessageContext().get("javax.xml.ws.servlet.response");
			// addHeader rather than setHeader, so two separate WWW-Authenticate headers are sent
			// and the client may answer with either Basic or Bearer credentials.
			httpResponse.addHeader("WWW-Authenticate", "Basic");
			httpResponse.addHeader("WWW-Authenticate", "Bearer");
			// Comes after both headers because sendError commits the response, and headers added
			// after that point would not reach the client.
			httpResponse.sendError(401);
			// The web methods catch this exception and return null, relying on the 401 already
			// written here.
			throw e;
		} catch (InvalidAPIKeyException e) {
			HttpServletResponse httpResponse = (HttpServletResponse)ctx.getMessageContext().get("javax.xml.ws.servlet.response");
			// The description text comes from the RESTMessages bundle, so it follows that bundle's
			// wording and locale.
			String errorDescription = RESTMessages.getString("error.invalidApiKey");
			// For a description "Key invalid", the header becomes: Bearer error="invalid_token",
			// error_description="Key invalid". The double quotes in the pattern are literal to
			// MessageFormat. No status is set here, so the response code is left to the rethrown
			// exception's handling.
			httpResponse.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "invalid_token", errorDescription));
			throw e;
		} catch (ExpiredAPIKeyException e) {
			HttpServletResponse httpResponse = (HttpServletResponse)ctx.getMessageContext().get("javax.xml.ws.servlet.response");
			String errorDescription = RESTMessages.getString("error.expiredApiKey");
			// Same header format as the invalid-key branch, but with error="expired_token" and the
			// expired-key message, so a client can tell an expired key from a wrong one.
			httpResponse.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"", "expired_token", errorDescription));
			throw e;
		}
		
		// Reached only when authenticate returned normally.
		return  authenticationData;
	}

	/**
	 * Fetches the servlet request from the message context under the standard JAX-WS key. It is
	 * called both during authentication and again in each finally block, and both calls resolve to
	 * the request currently being served.
	 */
	private HttpServletRequest getRequest() {
		HttpServletRequest request = (HttpServletRequest)ctx.getMessageContext().get("javax.xml.ws.servlet.request");
		return request;
	}
	
	/**
	 * Tells the admin service that the session with this id was submitted through GACMD_SOAP. The
	 * web methods call it after authentication and before dispatching the command.
	 */
	private void setSubmittedType(String sessionId) {
		AdminService.getInstance().setSessionSubmittedFrom(sessionId, SubmittedFromType.GACMD_SOAP);
	}
	
	/**
	 * Builds the AuthorizationException and returns it instead of throwing, so each caller writes
	 * "throw handle…" and the compiler treats the branch as ending there. The original exception
	 * is kept out of the returned one and only logged.
	 */
	private AuthorizationException handleCommandAuthorizationException(CommandAuthorizationException e, SupportedCommand command, UserVO user) throws AuthorizationException {
		String principalNotAuthorizedFormat = SecurityMessages.getSystemString("error.notAuthorizedToCommand");
        // The pattern's first placeholder receives user.getName() and the second receives
        // command.getCommand(). For cancelJob, the second is the command text of
        // SupportedCommand.CANCEL_JOB. user must be non-null for this line to succeed.
        String errorMessage = MessageFormat.format(principalNotAuthorizedFormat, user.getName(), command.getCommand()); 
        LOGGER.error(e.getMessage(), e);
        return new AuthorizationException(errorMessage);
	}
	
	/**
	 * Fires an admin logout event for the servlet session that is about to be invalidated, but
	 * only when the admin service still has an active session for it with a non-empty user name.
	 */
	private void logLogout(HttpSession gaServerWebSession, UserSession session) {
		// Looked up by the servlet session id, which is why callers must run this before
		// invalidate.
		AdminActiveSession activeSession = AdminService.getInstance().getActiveSession(gaServerWebSession.getId());
		
		// Skips the event when there is no active session or its user is null or empty, so calls
		// that never established an admin session produce no logout record.
		if (activeSession != null && StringUtilities.isNotEmpty(activeSession.getUser())){
			// The message pattern comes from SecurityMessages under "log.logout", with the active
			// session's user name as its argument.
			String logoutMessage = MessageFormat.format(SecurityMessages.getSystemString("log.logout"), activeSession.getUser());
			// Copies the remote and local address and port from the active session onto the
			// UserSession, so the logout event carries the connection details recorded for that
			// session.
			session.setRemoteAddress(activeSession.getRemoteAddress());
			session.setRemotePort(activeSession.getRemotePort());
			session.setLocalPort(activeSession.getLocalPort());
			session.setLocalAddress(activeSession.getLocalAddress());
			// Fires the event through AdminEventUtilities using the singleton AdminService, the
			// updated UserSession and the formatted message.
			AdminEventUtilities.fireAdminLogoutEvent(AdminService.getInstance(), session, logoutMessage);
		}
	}
}
