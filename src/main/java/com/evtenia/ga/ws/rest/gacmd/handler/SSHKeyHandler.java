/*
 * Removes the SSH key named by the :type and :alias path segments. DELETE uses the path values
 * alone. POST reaches the same processDelete with withBody true, which also parses a JSON body for
 * keyVault and domain before REMOVE_SSHKEY runs and 200 is set.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.RemoveSSHKeyAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.DeleteSSHKeyParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/sshkeys/:type/:alias")
@SupportedMethods(methods={HTTPMethod.DELETE,HTTPMethod.POST})
public class SSHKeyHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props) 
			throws AuthorizationException, Throwable {
		
		switch(method) {
		case DELETE:	//borrar
			processDelete(request,response,pathInfo,props,false);
			break;
		// POST deletes a key held in a specific vault, so the body is parsed. After this case,
		// control falls into default, which does nothing.
		case POST:		//se usa para borrar sshkey que está en un vault específico
			processDelete(request,response,pathInfo,props,true);
		default:
			break;
		}
	}
	
	public void processDelete(HttpServletRequest request,
			HttpServletResponse response,Map<String,String> pathInfo,Map<String,Object> props,boolean withBody) 
					throws Throwable {		
		// dskp stays null when withBody is false; the second withBody check below guards every use
		// of it.
		DeleteSSHKeyParameters dskp = null;
		if(withBody) {
			try {
				// No validateContentTypeIsJSON call is made before this body is parsed.
				dskp = inflateJSON(request.getInputStream(),DeleteSSHKeyParameters.class);
			}catch(IOException ioex) {
				throw new IllegalArgumentException("Invalid json request");
			}
		}
		
		RemoveSSHKeyAction action = new RemoveSSHKeyAction();
		
		// Path values are set only when their key exists in pathInfo, and no emptiness check is
		// made on them.
		if(pathInfo.containsKey("type"))
			action.setKeyTypeElement(pathInfo.get("type"));
		if(pathInfo.containsKey("alias"))
			action.setKeyNameElement(pathInfo.get("alias"));
		
		if(withBody) {
			if(!StringUtilities.isEmpty(dskp.getKeyVault()))
				action.setKeyVaultElement(dskp.getKeyVault());
			if(!StringUtilities.isEmpty(dskp.getDomain()))
				action.setDomainElement(dskp.getDomain());
		}
		
		execute(SupportedCommand.REMOVE_SSHKEY,action,props);
		
		response.setStatus(HttpServletResponse.SC_OK);
	}	

}
