/*
 * Registers a new device challenge from a JSON POST body and returns the resulting device id as
 * JSON. The request must have a JSON content type. Its body is inflated into RegisterParameters
 * with snake_case field naming. Those values and the request locale are passed to
 * AuthenticationAPI.registerChallenge, and the returned string is written back as {"device_id":
 * ...} with status 200.
 */
package com.evtenia.ga.ws.rest.auth.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.auth.parameter.RegisterParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/register")
@SupportedMethods(methods=HTTPMethod.POST)
public class RegisterHandler extends AbstractHandler {
	private static final Logger LOGGER=LoggerFactory.getLogger(RegisterHandler.class);
	
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters, Map<String, Object> attributes) throws AuthorizationException, Throwable {
		// Checked before the body is read, so a request that is not JSON never reaches the parser.
		validateContentTypeIsJSON(request);
		RegisterParameters parameters=null;
		
		try {
			// LOWER_CASE_WITH_UNDERSCORES maps a JSON key such as redirect_uri to a Java field
			// named redirectUri.
			parameters=inflateJSON(request.getInputStream(), RegisterParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		} catch(IOException|JsonSyntaxException e) {				
			// Unreadable or malformed JSON gets a 400 with INVALID_INPUT_PARAMETER. The return
			// keeps the null parameters from being used.
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
			return;
		}
		
		constructJSONResponse(response, AuthenticationAPI.registerChallenge(
			parameters.getRedirectUri(), parameters.getCodeChallenge(), parameters.getSystemName(),
			parameters.getOperatingSystem(),parameters.getClientType(), request.getLocale())
		);
	
	}

	private void constructJSONResponse(HttpServletResponse response, String deviceId) {
		response.setContentType("application/json");
		// Status 200 is set before writing, so a write failure below is only logged and the client
		// still sees 200.
		response.setStatus(HttpServletResponse.SC_OK);
		ServletOutputStream output=null;
		
		try {
			output=response.getOutputStream();
			BufferedOutputStream bo=new BufferedOutputStream(output);
			JsonWriter writer=new JsonWriter(new OutputStreamWriter(bo,"UTF-8"));
			writer.beginObject();
			writer.name("device_id");
			writer.value(deviceId);
			writer.endObject();
			// Closing the JsonWriter flushes the buffered UTF-8 bytes. Without it the object could
			// stay in the buffer and never be sent.
			writer.close();
			
		} catch(Throwable t) {
			LOGGER.error("Error writing output message",t);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}

	@Override
	public boolean isGenericAuthentication() {
		return false;
	}
	
}
