/*
 * Turns a JSON POST at /v1/kms/sshkeys into either an SSH key import or an SSH key export command.
 * process sends POST to processPost, which checks the content type, parses the body into
 * SSHParameters and picks a branch by which nested parameter object is present. Each branch copies
 * the non-empty fields onto a new action and passes it to execute with the matching
 * SupportedCommand. Only the export branch writes a body, the plain-text key read back from the
 * action.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ExportSSHKeyAction;
import com.evtenia.dpa.commandcenter.action.ImportSSHKeyAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ExportSSHParameter;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportSSHParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.SSHParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/kms/sshkeys")
@SupportedMethods(methods={HTTPMethod.POST})
public class SSHHandler extends AbstractGACMDHandler {

	@Override
	public void process(HTTPMethod method, HttpServletRequest request,
			HttpServletResponse response, Map<String, String> pathInfo,
			Map<String,Object> props) 
			throws AuthorizationException, Throwable {
		// Only POST is routed; any other method falls to default and returns without touching the
		// response.
		switch(method) {
		case POST:					//importar o exportar
			processPost(request,response,pathInfo,props);
			break;
		default:
			break;
		}
	}
	
	
	public void processPost(HttpServletRequest request,
			HttpServletResponse response,Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {
		validateContentTypeIsJSON(request);
		SSHParameters params = null;
		try {
			// An IOException while reading or parsing is rethrown as IllegalArgumentException with
			// a fixed message, and the original exception is not attached as its cause.
			params = inflateJSON(request.getInputStream(),SSHParameters.class);
		}catch(IOException ioex) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		
		// Import wins when both importParameters and exportParameters are present. Export is
		// checked only when import is null, and a body with neither is rejected.
		if(params.getImportParameters()!=null) {
			processImport(params.getImportParameters(),response,pathInfo,props);
		
		}else if(params.getExportParameters()!=null) {
			processExport(params.getExportParameters(),response,pathInfo,props);
		}else {
			throw new IllegalArgumentException("Invalid parameters.  Expecting 'importParameters' or 'exportParameters'");
		}
	}
	
	private void processImport(ImportSSHParameters isp,HttpServletResponse response,
			Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {
		ImportSSHKeyAction action = new ImportSSHKeyAction();
		if(!StringUtilities.isEmpty(isp.getKeyName())) 
			action.setKeyNameElement(isp.getKeyName());
		if(!StringUtilities.isEmpty(isp.getKeyType())) 
			action.setKeyTypeElement(isp.getKeyType());
		
		// The file text is passed as the raw bytes of the string from getBytes(), which uses the
		// platform default charset; no Base64 decoding happens here.
		if(!StringUtilities.isEmpty(isp.getFile()))
			action.setFileElement(isp.getFile().getBytes());
		
		if(!StringUtilities.isEmpty(isp.getKeyPassword()))
			action.setKeyPasswordElement(isp.getKeyPassword());
		// storeKeyPassword is an object here, so it is tested against null rather than for
		// emptiness; an absent flag leaves the setter uncalled.
		if(isp.getStoreKeyPassword()!=null)
			action.setStoreKeyPassword(isp.getStoreKeyPassword());
		
		if(!StringUtilities.isEmpty(isp.getDomain())) 
			action.setDomainElement(isp.getDomain());
		if(!StringUtilities.isEmpty(isp.getKeyVault())) 
			action.setKeyVaultElement(isp.getKeyVault());
		// This branch sets no status or content on the response itself.
		execute(SupportedCommand.IMPORT_SSH_KEY,action,props);
	}	
	
	
	private void processExport(ExportSSHParameter params,HttpServletResponse response,
			Map<String,String> pathInfo,Map<String,Object> props) 
					throws Throwable {
		
		ExportSSHKeyAction action = new ExportSSHKeyAction();
		
		if(!StringUtilities.isEmpty(params.getKeyName())) 
			action.setKeyNameElement(params.getKeyName());
		
		if(!StringUtilities.isEmpty(params.getKeyType())) 
			action.setKeyTypeElement(params.getKeyType());
		
		if(!StringUtilities.isEmpty(params.getFormat()))
			action.setFormatElement(params.getFormat());
	
		if(!StringUtilities.isEmpty(params.getDomain()))
			action.setDomainElement(params.getDomain());
		
		if(!StringUtilities.isEmpty(params.getKeyVault()))
			action.setKeyVaultElement(params.getKeyVault());
		
		// The key can only be read after execute, because it comes back in the action's response
		// properties under "key".
		execute(SupportedCommand.EXPORT_SSH_KEY,action,props);
		
		// Content type and status come before writeOutput, since servlet headers cannot change
		// once the body is committed.
		response.setContentType("text/plain");
		response.setStatus(HttpServletResponse.SC_OK);
		String sshKey = action.getResponseProperties().get("key");
		RestHandlerServlet.writeOutput(response, sshKey);
	}

}
