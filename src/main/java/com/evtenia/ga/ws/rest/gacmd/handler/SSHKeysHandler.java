/*
 * Adds an SSH key from a JSON POST at /v1/sshkeys and answers 201 Created once the ADD_SSHKEY
 * command has run. The public process ignores the method and delegates to a private overload. That
 * overload validates the content type, parses AddSSHKeyParameters and copies each non-empty field
 * onto an AddSSHKeyAction.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddSSHKeyAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.AddSSHKeyParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/sshkeys")
@SupportedMethods(methods={HTTPMethod.POST})
public class SSHKeysHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props) 
			throws AuthorizationException, Throwable {
		process(request,response,pathInfo,props);
	}
	
	private void process(HttpServletRequest request,
			HttpServletResponse response,Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {
		validateContentTypeIsJSON(request);
		AddSSHKeyParameters p = null;
		try {
			// A read or parse IOException becomes IllegalArgumentException with a fixed message.
			p = inflateJSON(request.getInputStream(),AddSSHKeyParameters.class);
		}catch(IOException ioex) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		AddSSHKeyAction action = new AddSSHKeyAction();
		
		if(!StringUtilities.isEmpty(p.getKeyName())) 
			action.setKeyNameElement(p.getKeyName());
		
		if(!StringUtilities.isEmpty(p.getKeyType())) 
			action.setKeyTypeElement(p.getKeyType());
		
		if(!StringUtilities.isEmpty(p.getKeyPassword())) 
			action.setKeyPasswordElement(p.getKeyPassword());
		// storeKeyPassword arrives as a string and is turned into a boolean with
		// StringUtilities.parseBoolean; an empty value leaves the flag unset.
		if(!StringUtilities.isEmpty(p.getStoreKeyPassword())) 
			action.setStoreKeyPasswordElement(StringUtilities.parseBoolean(p.getStoreKeyPassword()));
		// The key file is carried Base64-encoded in the JSON and is decoded to bytes before it is
		// set as the input file.
		if(!StringUtilities.isEmpty(p.getFile())) 
			action.setInputFile(Base64.decode(p.getFile()));
		if(!StringUtilities.isEmpty(p.getKeyVault())) 
			action.setKeyVaultElement(p.getKeyVault());
		if(!StringUtilities.isEmpty(p.getDomain())) 
			action.setDomainElement(p.getDomain());
		execute(SupportedCommand.ADD_SSHKEY,action,props);
		// 201 is set only after execute returns, so an exception from execute leaves the status
		// unset here.
		response.setStatus(HttpServletResponse.SC_CREATED);
	}

}
