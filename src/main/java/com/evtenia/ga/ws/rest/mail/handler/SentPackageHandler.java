/*
 * Handles DELETE requests for one sent package, identified by the packageId path value. After the
 * secure mail and send permission checks, validatePackageOwner resolves the package for the
 * calling user, and a null result ends the request. Otherwise deletePackage performs the deletion,
 * and any other method that reaches process is answered with 405.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/sent/:packageId")
@SupportedMethods(methods = {HTTPMethod.DELETE})
public class SentPackageHandler extends AbstractSecureMailHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> attributes)
			throws AuthorizationException, Throwable {
		if(!validateSecureMailEnabled(request, response))
			return;
		
		WebUserVO vo = (WebUserVO)attributes.get("webUserVO");
		String packageId = pathParams.get("packageId");
		if(!validateSendMailPermission(response, vo))
			return;
		
		// The package is looked up only after the permission check, so a user without send
		// permission never reaches this lookup.
		PackageVO packageVO = validatePackageOwner(packageId, response, request, vo, true);
		
		if(packageVO == null)
			return;
		
		// Only DELETE is declared in SupportedMethods. The else branch answers any other method
		// that still arrives with 405 and INVALID_OPTION.
		if(method.equals(HTTPMethod.DELETE)) {
			deletePackage(packageVO, request, response);
		}
		else {
			writeErrorResponse(response,
					HttpServletResponse.SC_METHOD_NOT_ALLOWED, 
					new RestError(RestErrorStatus.INVALID_OPTION, RESTMessages.getString("error.methodNotAllowed")));
		}
	}

	@Override
	public boolean isGenericAuthentication() {
		return true;
	}

}
