/*
 * Accepts a POST of a JSON body on the certificates path and turns it into either a certificate
 * import or a certificate export command. process sends POST to processPost, which checks the
 * content type, parses the body into CertificateParameters and picks a branch by which nested
 * parameter block is present. Each branch copies the supplied fields onto a new action object and
 * hands it to the inherited execute with the matching command. Only the export branch writes a
 * response body.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ExportCertificateAction;
import com.evtenia.dpa.commandcenter.action.ImportCertificateAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.CertificateParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ExportCertificateParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportCertificateParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/kms/certificates")
@SupportedMethods(methods={HTTPMethod.POST})
public class CertificatesHandler extends AbstractGACMDHandler {

	// Only POST is routed; any other method returns without touching the response here.
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParams, Map<String, Object> context) throws AuthorizationException, Throwable {
		switch (method) {
			case POST:
				processPost(request, response, pathParams, context);
				break;
			default:
				break;
		}
	}

	public void processPost(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws Throwable  {

		//validate content type to ensure its proper JSON
		validateContentTypeIsJSON(request);
		
		// An IOException while reading or parsing the body is rethrown as
		// IllegalArgumentException, so malformed input surfaces as one error type.
		CertificateParameters params = null;
		try {
			params = inflateJSON(request.getInputStream(), CertificateParameters.class);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid json request");
		}

		// Import is checked first, so a body carrying both importParameters and exportParameters
		// runs only the import, and a body with neither is rejected.
		if (params.getImportParameters() != null) {
			processImport(params.getImportParameters(), response, pathParams, context);
		} else if (params.getExportParameters() != null) {
			processExport(params.getExportParameters(), response, pathParams, context);
		} else {
			throw new IllegalArgumentException("Invalid parameters.  Expecting 'importParameters' or 'exportParameters'");
		}
	}
	
	// Each string field is copied only when StringUtilities.isEmpty says it is not empty, so
	// omitted fields are simply not set on the action. storeKeyPassword is a nullable object
	// checked against null rather than for emptiness. No response status or body is set on this
	// path.
	private void processImport(ImportCertificateParameters params, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws Throwable {
		ImportCertificateAction action = new ImportCertificateAction();

		if (!StringUtilities.isEmpty(params.getKeyName())) {
			action.setKeyNameElement(params.getKeyName());
		}

		if (!StringUtilities.isEmpty(params.getFileFormat())) {
			action.setFileFormatElement(params.getFileFormat());
		}

		if (!StringUtilities.isEmpty(params.getFile())) {
			// The file text is passed as the bytes of the string in the platform default charset;
			// unlike the cloud connector upload, no Base64 decoding happens here.
			action.setFileElement(params.getFile().getBytes());
		}

		if (!StringUtilities.isEmpty(params.getKeyTypes())) {
			action.setKeyTypesElement(params.getKeyTypes());
		}

		if (!StringUtilities.isEmpty(params.getKeyPassword())) {
			action.setKeyPasswordElement(params.getKeyPassword());
		}

		if (params.getStoreKeyPassword() != null) {
			action.setStoreKeyPassword(params.getStoreKeyPassword());
		}
		
		if (!StringUtilities.isEmpty(params.getDomain())) {
			action.setDomainElement(params.getDomain());
		}

		if (!StringUtilities.isEmpty(params.getKeyVault())) {
			action.setKeyVaultElement(params.getKeyVault());
		}

		execute(SupportedCommand.IMPORT_CERTIFICATE, action, context);
	}

	private void processExport(ExportCertificateParameters params, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws Throwable {
		ExportCertificateAction action = new ExportCertificateAction();

		if (!StringUtilities.isEmpty(params.getKeyName())) {
			action.setKeyNameElement(params.getKeyName());
		}

		if (!StringUtilities.isEmpty(params.getExportType())) {
			action.setExportTypeElement(params.getExportType());
		}

		if (!StringUtilities.isEmpty(params.getKeyPassword())) {
			action.setKeyPasswordElement(params.getKeyPassword());
		}
		
		if (!StringUtilities.isEmpty(params.getDomain())) {
			action.setDomainElement(params.getDomain());
		}

		if (!StringUtilities.isEmpty(params.getKeyVault())) {
			action.setKeyVaultElement(params.getKeyVault());
		}

		execute(SupportedCommand.EXPORT_CERTIFICATE, action, context);

		// The certificate is read from the action's response properties under the key certificate
		// once execute has returned, and is written as plain text with status 200.
		response.setContentType("text/plain");
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(response, action.getResponseProperties().get("certificate"));
	}
}
