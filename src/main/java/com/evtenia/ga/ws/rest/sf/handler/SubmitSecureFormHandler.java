/*
 * Submits a previously created secure-form payload from a POST whose JSON body supplies values for
 * the form's input components. The values are validated and applied to the components, and then
 * the payload is handed to SecureFormAPI for submission. process wraps submitPayload and turns
 * every exception into an error response. submitPayload checks, in order, that the form exists,
 * that the caller is authenticated and allowed (non-public forms only), and that the payload
 * exists, is unsubmitted, belongs to this form and, on non-public forms, to the caller. It then
 * matches the JSON keys against the form's variable names, which loadVariableNames and
 * getAllInputNames flatten, and lets setComponentValues walk the component tree recursively; most
 * rejections fire a submit-failed event before throwing, and SubmitForm, Data and File form the
 * success body.
 */
package com.evtenia.ga.ws.rest.sf.handler;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormResponseWrapper;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFMultiCheckbox;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.tasks.secureform.SecureFormStatusEnum;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.sf.ValidateRestSecureFormPayload;
import com.evtenia.gofast.common.StringUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The :formId and :payloadId segments arrive in uriTemplateVariables, only POST is accepted, and
 * the trailing "submit" segment is what submitPayload rewrites to build file links.
 */
@RestPath("/v1/:formId/payload/:payloadId/submit")
@SupportedMethods(methods = { HTTPMethod.POST })
public class SubmitSecureFormHandler extends
		SecureFormAbstractHandler 
	{
		private static final Logger LOGGER = LoggerFactory.getLogger(SubmitSecureFormHandler.class);
		
		// Maps failures to responses: both authentication exceptions become 401, a RestException
		// is written as thrown, and anything else, including the IllegalArgumentException raised
		// for an unreadable body, is logged and answered with 500 and the generic unexpected-error
		// message.
		@Override
		public void process(final HTTPMethod method, final HttpServletRequest request, final HttpServletResponse response, final Map<String, String> uriTemplateVariables, Map<String, Object> model)
				throws AuthorizationException, Throwable {
					try {
						submitPayload(request, response, uriTemplateVariables, model);
					} catch (BasicAuthenticationRequiredException e) {
						writeErrorResponse(response, new RestException(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage(), RestErrorStatus.UNAUTHORIZED.name()));
					} catch (UnexpectedLoginException e) {
						writeErrorResponse(response, new RestException(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage(), RestErrorStatus.UNAUTHORIZED.name()));
					} catch(RestException e) {
						writeErrorResponse(response, e);
					}catch (Throwable e) {
						LOGGER.error("Error submitting Secure Form using Rest ",e);
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						String message = RESTMessages.getString("error.unexpected");
						RestException restE = new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, RestErrorStatus.INTERNAL_ERROR.name());
						writeErrorResponse(response, restE);
					}
		}
		
		public void submitPayload(final HttpServletRequest request, final HttpServletResponse response, final Map<String, String> uriTemplateVariables, Map<String, Object> model)
				throws AuthorizationException, Throwable {
			// Failure events raised before component processing carry this start time, while later
			// events carry the current time.
			long startTime = System.currentTimeMillis();
			WebUserVO user = new WebUserVO();
			String sessionId = request.getSession().getId();
			// Until authentication the request is described by this placeholder session holding an
			// empty WebUserVO; for non-public forms both user and session are replaced by what
			// authenticate returns.
			WebUserSession session = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), 0, "", user, request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), null);
			SecureFormVO secureForm = getSecureForm(uriTemplateVariables
					.get("formId"));
			String payloadId = uriTemplateVariables.get("payloadId");

			if (secureForm == null) {
				String message = RESTMessages.getString("error.formNotFound");
				// No payload has been loaded yet, so the domain is resolved with a null payload.
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, this.getDomainId(null, user), startTime, message, payloadId);
				throw new RestException(
						HttpServletResponse.SC_NOT_FOUND,
						message,
						RestErrorStatus.NOT_FOUND.name());
			}
			Map<String, Object> jsonPayload = null;
			// The body is parsed as a generic map before any authentication; an IO failure and any
			// other parse failure both end as the same IllegalArgumentException.
			try {
				jsonPayload = inflateJSON(request.getInputStream(),
						Map.class);
			} catch (IOException e) {
				throw new IllegalArgumentException("Invalid json payload");
			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid json payload");
			}
			if (!secureForm.isPublicAccess()) {
				Map<String, Object> webUserInfo = null;
				try {
					// When basic authentication is required, the challenge header and 401 status
					// are set here and the exception is rethrown, so process writes the 401 body
					// on top of them.
					webUserInfo = this.authenticate(request, response);
				} catch (BasicAuthenticationRequiredException e) {
					response.addHeader("WWW-Authenticate", "Basic");
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					throw e;
				}
				user = (WebUserVO) webUserInfo.get("webUser");
				session = (WebUserSession) webUserInfo.get("webUserSession");

				String message;
				// The failure event records the log message naming the form, while the client
				// receives a separate 404 access message.
				if (!this.validateSecureFormAccess(startTime, user, session,
						secureForm)) {
					message = MessageFormat.format(
							RESTMessages.getString("log.secureform.noaccess"),
							secureForm.getName());
					GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, this.getDomainId(null, user), startTime, message, null);
					throw new RestException(HttpServletResponse.SC_NOT_FOUND, RESTMessages
							.getString("user.secureform.access"),
							RestErrorStatus.NOT_FOUND.name());
				}

			}

			// Every later check and the component tree come from the full form; validateSecureForm
			// runs before the payload is looked up.
			SecureFormVO fullSecureForm = getFullSecureForm(secureForm, user);
			validateSecureForm(startTime, user, session, fullSecureForm);
			PayloadVO payloadForm = SecureFormAPI.getPayloadDetails(payloadId);

			String message = null;

			// An empty payload id in the returned details is treated as a payload that cannot be
			// loaded and answered with 500, without a failure event.
			if (StringUtilities.isEmpty(payloadForm.getPayloadId())) {
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RESTMessages.getString("error.payload"),
						RestErrorStatus.INTERNAL_ERROR.name());
			}

			// A payload that is already SUBMITTED cannot be submitted again and is refused with
			// 500.
			if (payloadForm.getStatus() == PayloadStatus.SUBMITTED) {
				message = RESTMessages.getString("error.alreadySubmitted");
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, this.getDomainId(payloadForm, user), startTime, message, payloadId);
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message, RestErrorStatus.INTERNAL_ERROR.name());

			}

			// The payload must be one of this form's.
			if (payloadForm.getSecureFormId() != fullSecureForm.getId()) {
				message = RESTMessages.getString("error.formNotFound");
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, this.getDomainId(payloadForm, user), startTime, message, payloadId);
				throw new RestException(HttpServletResponse.SC_NOT_FOUND,
						message, RestErrorStatus.NOT_FOUND.name());
			}

			// On non-public forms the payload's creator must equal the authenticated user name,
			// ignoring case; a mismatch gets the same 404 as a missing form.
			if (!fullSecureForm.isPublicAccess()
					&& !payloadForm.getCreatedBy().equalsIgnoreCase(
							user.getName())) {
				message = RESTMessages.getString("error.formNotFound");
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, this.getDomainId(payloadForm, user), startTime, message, payloadId);
				throw new RestException(HttpServletResponse.SC_NOT_FOUND,
						message, RestErrorStatus.NOT_FOUND.name());
			}

			// Both name lists are flat across all nesting levels, so a JSON key passes if it
			// matches any variable name at any depth; for a group "items" with child "qty", the
			// body {"items":[{"qty":1}]} yields items and qty, both accepted, and the first
			// unknown key aborts with 400.
			List<SFInputComponent> inputComps = SFComponentFactory
					.getInputComponents(fullSecureForm.getComponents());			
			List<String> variablesNames = new ArrayList<String>();			
			this.loadVariableNames(inputComps, variablesNames);
			if(jsonPayload != null){
				List<String> inputNames = new ArrayList<String>();
				getAllInputNames(jsonPayload, inputNames);				
				for (String name : inputNames) {
					if(!variablesNames.contains(name)){
						message = MessageFormat.format(RESTMessages.getString("invalid.input.parameter"), name);
						GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, fullSecureForm.getDomain().getId(), System.currentTimeMillis(), message, payloadId);
						throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
								message, RestErrorStatus.INVALID_INPUT_PARAMETER.name());
					}
				}
			}
		    // Values are validated and applied to the components before the payload is updated; a
		    // null jsonPayload leaves every component on its defaults.
		    setComponentValues(session, fullSecureForm,payloadId, jsonPayload,
					inputComps);

			// The payload is updated from the form after the values are applied, and its variables
			// are then read back by id so the attachment check works on what the payload now
			// holds.
			PayloadVO payloadVO = SecureFormAPI.updatePayload(
					fullSecureForm, payloadId);
            payloadVO.setVariables(SecureFormAPI.getPayloadVariables(payloadId));
            ValidateRestSecureFormPayload fileValidation = this.validateAttachmentRequired(payloadVO, inputComps);

			if (!fileValidation.isValid()){
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, fullSecureForm.getDomain().getId(), System.currentTimeMillis(), fileValidation.getMessage(), payloadId);
				throw new RestException(fileValidation.getCode(),fileValidation.getMessage(),fileValidation.getStatus().name());
			}
			// The submission is flagged anonymous when there is no user or the user's name is
			// empty.
			boolean anomymous = false;
			if (user == null || StringUtilities.isEmpty(user.getName())) {
				anomymous = true;
			}

			SecureFormResponseWrapper secureFormResponseW =null;
			try {
				// Any exception from submission is logged and replaced by a 500 with the
				// project-failed message, without a failure event.
				secureFormResponseW = SecureFormAPI.submitPayload(payloadVO, fullSecureForm, session,
						SubmitSourceType.SECUREFORMREST, anomymous);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,RESTMessages.getString("error.projectFailed"), RestErrorStatus.INTERNAL_ERROR.name());
			}
			
			// An ERROR status becomes a 500 carrying the form's own message, or the generic
			// submit-failed text when that message is empty.
			if (secureFormResponseW != null
					&& secureFormResponseW.getSecureFormStatus() == SecureFormStatusEnum.ERROR) {
				String error;
				if(!StringUtilities.isEmpty(secureFormResponseW.getSecureFormMessage()))
					error = secureFormResponseW.getSecureFormMessage();
				else 
				 error = RESTMessages.getString("error.submitFailed");
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error, RestErrorStatus.INTERNAL_ERROR.name());
			}

			List<PayloadFileVO> outputFiles = secureFormResponseW
					.getOutputFiles();
			
			// File links are the domain site URL plus the request path with "submit" replaced by
			// "file/<id>"; for site URL S, URI /v1/42/payload/p9/submit and file id 7 this gives
			// S/v1/42/payload/p9/file/7.
			StringBuffer url = new StringBuffer(fullSecureForm.getDomain().getSiteUrl());
			url.append(request.getRequestURI());
			SubmitForm submitForm = new SubmitForm();
			Data data = new Data();
			List<File> files = new ArrayList<File>();
			if (outputFiles != null) {				
				for (PayloadFileVO payloadFileVO : outputFiles) {
					File file = new File();
					file.setId(payloadFileVO.getFileId());
					file.setName(payloadFileVO.getFileName());
					file.setSize(payloadFileVO.getAdminLocaleDisplaySize());
					String contextId = "file/" + payloadFileVO.getFileId();
					file.setLink(url.toString().replace("submit", contextId));
					files.add(file);
				}
			}
			
			// Only a SUCCESSFUL status sets a message, preferring the form's message over the
			// status label; the file list is attached only when it is non-empty, so files stays
			// null otherwise.
			if(secureFormResponseW.getSecureFormStatus().equals(SecureFormStatusEnum.SUCCESSFUL)){
				if(!StringUtilities.isEmpty(secureFormResponseW.getSecureFormMessage()))
					data.setMessage(secureFormResponseW.getSecureFormMessage());
				else 
					data.setMessage(secureFormResponseW.getSecureFormStatus().getLabel());
			}
			if(files.size()>0)
			  data.setFile(files);
			submitForm.setData(data);			
			writeResponse(response, submitForm);
		}
		
		// For each component it resets defaults, picks values from the map or falls back to
		// defaults, handles groups by recursing into their children, validates, and finally stores
		// the values. A group with supplied data keeps values null, so it is validated with null
		// and nothing is stored on the group itself, while its children are handled by the
		// recursion.
		private void setComponentValues(final WebUserSession session,final SecureFormVO secureFormVO, final String payloadId, final Map<String, Object> variablesMap,
				List<SFInputComponent> inputComps)
				throws RestException {
			for (SFInputComponent component : inputComps) {
				component.resetDefaults();
				String[] values = null;
				// A missing key or a null value selects the component's defaults; the next
				// condition is the exact opposite, so each component takes exactly one of the two
				// paths.
				if (variablesMap == null
						|| variablesMap.get(component.getVariableName()) == null) {
					values = SFComponentFactory.getDefaultValues(component);
				}
				if (variablesMap != null
						&& variablesMap.get(component.getVariableName()) != null) {
					if (component instanceof SFComponentGroup) {
						Object variableMap = variablesMap.get(component.getVariableName());						
						// A list for a group needs a repeatable group and an entry count within
						// min and max, where a max of 0 means no upper limit; with min 1 and max
						// 3, zero entries fail the min check, four fail the max check, and two are
						// accepted.
						if(variableMap instanceof List){
							List<Map<String, Object>> values_ = (List<Map<String, Object>>)variableMap;
							int repeat = values_ == null ? 0 : values_.size();
							int max = component.getMaxAllowed();
							int min = component.getMinAllowed();
							if(!component.getRepeatable()){
								String msg = MessageFormat.format(RESTMessages.getString("invalid.repeatable"), component.getVariableName());
								GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, secureFormVO.getDomain().getId(), System.currentTimeMillis(), msg, payloadId);
								throw new RestException(HttpServletResponse.SC_BAD_REQUEST,msg, RestErrorStatus.INVALID_ARGUMENT.name());
							}
							if(max != 0 && repeat > max){
								String msg = MessageFormat.format(RESTMessages.getString("invalid.repeatable.max"), component.getVariableName(),String.valueOf(max));
								GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, secureFormVO.getDomain().getId(), System.currentTimeMillis(), msg, payloadId);
								throw new RestException(HttpServletResponse.SC_BAD_REQUEST,msg, RestErrorStatus.INVALID_ARGUMENT_LENGTH.name());								
							}
														
					      if(repeat < min){
					    	    String msg = MessageFormat.format(RESTMessages.getString("invalid.repeatable.min"), component.getVariableName(),String.valueOf(min));
								GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, secureFormVO.getDomain().getId(), System.currentTimeMillis(), msg, payloadId);
								throw new RestException(HttpServletResponse.SC_BAD_REQUEST,msg, RestErrorStatus.INVALID_ARGUMENT_LENGTH.name());
							}
							((SFComponentGroup)component).setChildrenValues(values_);
							for (Map<String, Object> childMap : values_) {						
								setComponentValues(session, secureFormVO,payloadId, childMap, SFComponentFactory.getInputComponents(((SFComponentGroup)component).getComponents()));
						  }
					  }else{
						  // A single object for a group counts as one instance, so it is refused
						  // only when the group is repeatable and needs more than one, for example
						  // with min 2.
						  if(component.getRepeatable() && component.getMinAllowed() > 1){
							    int min = component.getMinAllowed();
							    String msg = MessageFormat.format(RESTMessages.getString("invalid.repeatable.min"), component.getVariableName(),String.valueOf(min));
								GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, secureFormVO.getDomain().getId(), System.currentTimeMillis(), msg, payloadId);
								throw new RestException(HttpServletResponse.SC_BAD_REQUEST,msg, RestErrorStatus.INVALID_ARGUMENT_LENGTH.name());
						  }
						    @SuppressWarnings("unchecked")
							Map<String, Object> variableMap_ = (Map<String, Object>)variableMap;
						  	setComponentValues(session, secureFormVO,payloadId, variableMap_, SFComponentFactory.getInputComponents(((SFComponentGroup)component).getComponents()));
						
					  }
					} else {
						// A plain input reads its value from the map; multi-checkbox values are
						// validated and stored right here, and a null result falls back to the
						// defaults.
						values = SFComponentFactory.getInputValue(variablesMap,
								component);
						
						if (values != null
								&& component instanceof SFMultiCheckbox) {
							ValidateRestSecureFormPayload validation = SFComponentFactory
							    .validateMultiCheckbox(component, values);
							if (!validation.isValid()){
								GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, secureFormVO.getDomain().getId(), System.currentTimeMillis(), validation.getMessage(), payloadId);
								throw new RestException(validation.getCode(),validation.getMessage(), validation.getStatus().name());
		                    }
							SFComponentFactory.setMultiCheckBoxValues(component,
									values);
						}
						if (values == null)
							values = SFComponentFactory.getDefaultValues(component);

					}
				}
				// This validation runs for every component, groups included, with whatever values
				// were chosen above.
				ValidateRestSecureFormPayload validation = SFComponentFactory.validateSecureFormComponent(component, values);	
				if (!validation.isValid()){
					GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), session, secureFormVO.getDomain().getId(), System.currentTimeMillis(), validation.getMessage(), payloadId);
					throw new RestException(validation.getCode(),validation.getMessage(), validation.getStatus().name());
                }	
				// multi checkbox values were already set before validation
				if (!(component instanceof SFMultiCheckbox) && values != null) {					
					// Repeatable inputs take the array as repeat values, and the others take it as
					// string values.
					if (component.getRepeatable()) {
						component.setRepeatValues(values);
					} else {
						component.setValuesAsString(values);
					}
				}
			}
			
		}

		// Collects every key at every depth, depth-first, appending to names. List entries that
		// are not maps add nothing, and duplicate keys are kept; {"a":1,"g":[{"b":2},{"b":3}]}
		// yields a, g, b, b in the map's key order.
		private void getAllInputNames(Map<String, Object> paramsMap, List<String> names) {
			Set<String> keys = paramsMap.keySet();
			for (String key : keys) {				
				names.add(key);
				Object value = paramsMap.get(key);
				if(value instanceof List){					
					List<Object> valuesList = (List<Object>)value;
					for (Object object : valuesList) {
						Map<String, Object> childComponentsMap = null;
						if(object instanceof Map){
							childComponentsMap = (Map<String, Object>)object;
							getAllInputNames(childComponentsMap, names);
						}
					
					}
			  }else if(value instanceof Map){
				  Map<String, Object> childComponentsMap = null;
				    childComponentsMap = (Map<String, Object>)value;
					getAllInputNames(childComponentsMap, names);
			  }
				
	}
		}
		
		// Appends each component's variable name and, for groups, the names of their input
		// children, recursing as deep as groups are nested; the list passed in is appended to,
		// never cleared.
		private void loadVariableNames(List<SFInputComponent> inputComps, List<String> names){
			for (SFInputComponent component : inputComps) {
				names.add(component.getVariableName());
				if(component instanceof SFComponentGroup){
			        List<SFInputComponent> inputComps_ = SFComponentFactory
							.getInputComponents(((SFComponentGroup) component).getComponents());
				  loadVariableNames(inputComps_,names);
					
				}
			}
	}
		
		// Success body passed to writeResponse, holding a single Data.
		class SubmitForm {
			Data data = null;

			public Data getData() {
				return data;
			}

			public void setData(Data data) {
				this.data = data;
			}
		}
		
		// message is filled only for a SUCCESSFUL status, and files only when the submission
		// produced output files.
		class Data {
			private String message = null;
			private List<File> files = null;

			public String getMessage() {
				return message;
			}

			public void setMessage(String message) {
				this.message = message;
			}

			public List<File> getFile() {
				return files;
			}

			public void setFile(List<File> files) {
				this.files = files;
			}
		}
		
		// One output file, with its id, name, display size and the download link built in
		// submitPayload.
		class File {
			private String id = null;
			private String name = null;
			private String size = null;
			private String link = null;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getSize() {
				return size;
			}

			public void setSize(String size) {
				this.size = size;
			}

			public String getLink() {
				return link;
			}

			public void setLink(String link) {
				this.link = link;
			}
		}
		
	}
