/*
 * Handles JSON POST requests that import or export PGP keys by turning the request body into a
 * command action and running it. process sends POST to processPost, which checks the content type,
 * parses the body into PGPParameters and picks the import or the export branch by which sub-object
 * is present. Each branch copies the non-empty request fields onto a new action, runs it through
 * execute with the shared context, then writes a plain-text reply: the string execute returns for
 * import, or the action's "asc" response property for export.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ExportPGPKeyAction;
import com.evtenia.dpa.commandcenter.action.ImportPGPKeyAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ExportPGPParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportPGPParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.PGPParameters;
import com.evtenia.gofast.common.StringUtilities;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/kms/pgpkeys")
@SupportedMethods(methods=HTTPMethod.POST)
public class PGPHandler extends AbstractGACMDHandler {

	public PGPHandler() {
		super();
	}

	@Override
	public void process(HTTPMethod method, 
			HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws AuthorizationException,Throwable {

		// Only POST is dispatched; any other method falls to the default branch and returns
		// without writing anything.
		switch(method) {
		case POST: {
			processPost(request,response,pathParams,context);
			break;
		}
		default:
			break;
		}
		
	}
	
	public void processPost(HttpServletRequest request, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		// The content type is checked before the body stream is read, so a non-JSON request is
		// turned away before any parsing.
		validateContentTypeIsJSON(request);
		
		Object result = null;
		
		PGPParameters parameters = null;
		
		try {
			parameters = inflateJSON(request.getInputStream(),PGPParameters.class);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		// Import is tested first, so a body carrying both importParameters and exportParameters
		// runs only the import.
		if(parameters.getImportParameters()!=null) {
			processImport(parameters.getImportParameters(),response,pathParams,context);
		} else if(parameters.getExportParameters()!=null) {
			processExport(parameters.getExportParameters(),response,pathParams,context);
		} else {
			throw new IllegalArgumentException("Invalid parameters.  Expecting 'importParameters' or 'exportParameters'");
		}
	}
	
	private void processImport(ImportPGPParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		ImportPGPKeyAction action = new ImportPGPKeyAction();
		
		// Empty fields are left unset on the action rather than set to an empty value; getBytes()
		// with no charset argument encodes the text in the platform default charset.
		if(!StringUtilities.isEmpty(parameters.getAscFile())) {
			action.setAscFileElement(parameters.getAscFile().getBytes());
		}
		if(!StringUtilities.isEmpty(parameters.getPublicKeyRingFile())) {
			action.setPublicKeyRingFileElement(parameters.getPublicKeyRingFile().getBytes());
		}
		if(!StringUtilities.isEmpty(parameters.getSecretKeyRingFile())) {
			action.setSecretKeyRingFileElement(parameters.getSecretKeyRingFile().getBytes());
		}
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getKeyVault())) {
			action.setKeyVaultElement(parameters.getKeyVault());
		}
		
		// The string execute returns becomes the plain-text response body.
		String output = execute(SupportedCommand.IMPORT_PGP_KEY,action,context);
		response.setContentType("text/plain");
		RestHandlerServlet.writeOutput(response, output);
	}
	
	private void processExport(ExportPGPParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		ExportPGPKeyAction action = new ExportPGPKeyAction();
		
		if(!StringUtilities.isEmpty(parameters.getKeyName())) {
			action.setKeyNameElement(parameters.getKeyName());
		}
		if(!StringUtilities.isEmpty(parameters.getKeyType())) {
			action.setKeyTypeElement(parameters.getKeyType());
		}
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getKeyVault())) {
			action.setKeyVaultElement(parameters.getKeyVault());
		}
		
		// The value execute returns is not used here; the exported key is read back from the
		// action's response properties after it runs.
		execute(SupportedCommand.EXPORT_PGP_KEY,action,context);
		
		response.setContentType("text/plain");
		response.setStatus(200);
		
		// If no "asc" property was set, the lookup yields null and that null is what gets written.
		RestHandlerServlet.writeOutput(response, action.getResponseProperties().get("asc"));
	}
}
