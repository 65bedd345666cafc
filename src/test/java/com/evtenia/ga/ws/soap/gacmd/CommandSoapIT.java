package com.evtenia.ga.ws.soap.gacmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.admin.AdminSession;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The admin command SOAP service under /services/command as a SOAP client calls it.
 */
class CommandSoapIT {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * This takes the text of the first result element only. An empty result still matches.
	 */
	private static final Pattern RETURN = Pattern.compile("<result>([^<]*)</result>");

	private static HttpResponse<String> call(String operation, String parameters, String password) throws Exception {
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:ws=\"http://webservice.example/\"><soapenv:Body><ws:" + operation + ">" + parameters + "</ws:"
			+ operation + "></soapenv:Body></soapenv:Envelope>";
		String credentials = AdminSession.USER_NAME + ":" + password;
		return CLIENT.send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/services/command")))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"\"")
			.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String result(HttpResponse<String> response) {
		Matcher m = RETURN.matcher(response.body());
		// Status and match are asserted together, so a failure shows both the status and the body.
		assertTrue(response.statusCode() == 200 && m.find(), response.statusCode() + " " + response.body());
		return m.group(1);
	}

	@Test
	void servesItsWsdlImportsAndRunsAProject() throws Exception {
		AdminSession.signedIn();
		// The WSDL is fetched without any credentials.
		HttpResponse<String> wsdl = CLIENT.send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/services/command?wsdl")))
			.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, wsdl.statusCode());
		assertTrue(wsdl.body().contains("GoAnywhereCommandService") && wsdl.body().contains("runProject"));

		String folder = "/Soap" + System.currentTimeMillis();
		String xml = "<project name=\"SoapRun\" mainModule=\"Main\" version=\"2.0\"><module name=\"Main\"/></project>";
		result(call("importProject", "<inputFile>" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8))
			+ "</inputFile><targetFolder>" + folder + "</targetFolder><createTargetFolder>true</createTargetFolder>"
			+ "<domain>Default</domain>", AdminSession.PASSWORD));
		String run = "<project>" + folder + "/SoapRun</project><mode>interactive</mode><domain>Default</domain>";
		// In interactive mode the reply comes once the job has ended, so the result reports the
		// end.
		assertEquals("The job of the project " + folder + "/SoapRun has ended.", result(call("runProject", run, AdminSession.PASSWORD)));

		HttpResponse<String> refused = call("runProject", run, "not the password");
		// A wrong password is answered with a SOAP fault and HTTP 500, as SOAP 1.1 faults are, and
		// the project must not have run.
		assertTrue(refused.statusCode() == 500 && refused.body().contains("<faultstring>"), refused.body());
		assertTrue(!refused.body().contains("has ended"));
	}
}
