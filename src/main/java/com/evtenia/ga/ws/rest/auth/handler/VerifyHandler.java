/*
 * Starts credential re-verification for a device. A JSON POST body is parsed into
 * VerifyParameters, and its redirect URI, code challenge and device id are passed to
 * AuthenticationAPI.initReverify. On success the reply is 204 with no body; a malformed or
 * unreadable body gets 400 instead and initReverify is not called.
 */
package com.evtenia.ga.ws.rest.auth.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.auth.parameter.VerifyParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/verify")
@SupportedMethods(methods={HTTPMethod.POST})
public class VerifyHandler extends AbstractHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(VerifyHandler.class);
	
    @Override
	public boolean isGenericAuthentication() {
		return false;
	}

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters, Map<String, Object> attributes) throws AuthorizationException, Throwable {
		validateContentTypeIsJSON(request);
		
		VerifyParameters parameters = null;
		try {
			parameters = inflateJSON(request.getInputStream(), VerifyParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		}catch(JsonSyntaxException | IOException ex) {
			writeErrorResponse(response, 400, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}
	
		// Exceptions from initReverify are not caught here, so they leave process before any
		// response status is set.
		AuthenticationAPI.initReverify(parameters.getRedirectUri(), parameters.getCodeChallenge(), parameters.getDeviceId());
		constructJSONResponse(response);			
	}
	
	// Sets 204, then opens and closes the output stream without writing to it, giving an empty
	// body. Errors while doing so are only logged.
	private void constructJSONResponse(HttpServletResponse response) {
		response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		ServletOutputStream os = null;
		try {			
			os = response.getOutputStream();
		} catch (Throwable e) {
			LOGGER.error("Error writing output message",e);
		} finally {
			IOUtils.closeQuietly(os);
		}	
	}		

}
