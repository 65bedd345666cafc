/*
 * Answers a GET with the server's login settings, reporting whether Kerberos is enabled and, only
 * when it is, the service principal name and its type code. The reply is built from the
 * LoginSettings singleton on each request and written through the inherited writeResponse.
 */
package com.evtenia.ga.ws.rest.auth.handler;

import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.auth.parameter.SettingsResponseParameters;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/settings")
@SupportedMethods(methods=HTTPMethod.GET)
public class SettingsHandler extends AbstractHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParameters, Map<String, Object> attributes) throws AuthorizationException, Throwable {
		// Nothing is read from the request; the reply depends only on the current LoginSettings.
		SettingsResponseParameters res=buildResponseParameters();
		writeResponse(response, res);
	}

	private SettingsResponseParameters buildResponseParameters() {
		LoginSettings settings=LoginSettings.getInstance();
		SettingsResponseParameters reply=new SettingsResponseParameters();
		reply.setKerberosEnabled(settings.isKerberosEnabled());
		// When Kerberos is disabled, the principal name and type are never set and keep the reply
		// object's defaults.
		if(settings.isKerberosEnabled()) {
			reply.setKerberosServicePrincipalName(settings.getKerberosServicePrincipalName());
			reply.setKerberosServicePrincipalType(settings.getKerberosServicePrincipalNameTypeCode());
		}
		return(reply);
	}
	
	@Override
	public boolean isGenericAuthentication() {
		return false;
	}

}
