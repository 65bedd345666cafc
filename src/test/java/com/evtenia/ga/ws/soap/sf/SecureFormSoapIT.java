package com.evtenia.ga.ws.soap.sf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.wc.WebClientSession;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The web client's secure form SOAP service at /soap/forms/&lt;form&gt;: the form's WSDL, and a
 * submission of a web user that the form is assigned to, with a wrong password refused; the form
 * names no project, so the signed-in call is answered with the fault that says so, at
 * /soap/form/&lt;form&gt; (SOAPFilter's path) too.
 */
class SecureFormSoapIT {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@Test
	void servesTheWsdlAndAnswersACall() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("soap" + System.nanoTime(), u -> u.setSecureFormPermission(true));
		// The same value is both the form's name and its public URL, which is the path segment
		// after /soap/forms/.
		String uri = "soapform" + System.nanoTime();
		SystemSession session = new SystemSession();
		SecureFormVO form = SecureFormAPI.createForm(SFType.CUSTOM, 1, session);
		form.setName(uri);
		form.setTitle("SOAP form");
		form.setPublicURL(uri);
		form.setSoapEnabled(true);
		// No project exists at this location, so a signed-in call must fault with "no project to
		// run".
		form.setProjectLocation("/NoSuchProject");
		form.setComponents(new ArrayList<>());
		List<WebUserVO> users = new ArrayList<>();
		users.add(user);
		// The form is assigned to this user, whose password is then tried wrong and right.
		form.setWebUsers(users);
		SecureFormAPI.saveForm(form, true, false, session);

		HttpResponse<String> wsdl = CLIENT.send(HttpRequest.newBuilder(URI.create(WebClientSession.url("/soap/forms/" + uri + "?wsdl")))
			.GET().build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, wsdl.statusCode(), wsdl.body());
		assertTrue(wsdl.body().contains("SecureFormImplService") && wsdl.body().contains("submitSecureForm"), wsdl.body());

		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:tns=\"http://webservice.formsuite.example/\"><soapenv:Header/><soapenv:Body><tns:submitSecureForm/></soapenv:Body></soapenv:Envelope>";
		HttpResponse<String> refused = call("/soap/forms/" + uri, user.getName(), "not the password", envelope);
		// A wrong password is answered with a fault and HTTP 500.
		assertEquals(500, refused.statusCode(), refused.body());
		assertTrue(refused.body().contains("Fault") && refused.body().contains("Invalid Username/Password"), refused.body());

		// signed in, the form's project is looked for: the form names none that exists
		HttpResponse<String> answer = call("/soap/forms/" + uri, user.getName(), WebClientSession.PASSWORD, envelope);
		assertEquals(500, answer.statusCode(), answer.body());
		assertTrue(answer.body().contains("Fault") && answer.body().contains("The secure form has no project to run."), answer.body());
		// The /soap/form/ path must give the same fault. Only the body is checked here, not the
		// status.
		answer = call("/soap/form/" + uri, user.getName(), WebClientSession.PASSWORD, envelope);
		assertTrue(answer.body().contains("Fault") && answer.body().contains("The secure form has no project to run."), answer.body());
	}

	private static HttpResponse<String> call(String path, String name, String password, String envelope) throws Exception {
		String credentials = Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8));
		return CLIENT.send(HttpRequest.newBuilder(URI.create(WebClientSession.url(path)))
			.header("Content-Type", "text/xml; charset=UTF-8").header("SOAPAction", "\"\"")
			.header("Authorization", "Basic " + credentials).POST(HttpRequest.BodyPublishers.ofString(envelope)).build(),
			HttpResponse.BodyHandlers.ofString());
	}
}
