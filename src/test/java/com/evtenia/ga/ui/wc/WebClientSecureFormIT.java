package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.secureform.component.SFTextField;
import com.evtenia.ga.core.upload.SecureFormUploadRequestProcessor;
import com.evtenia.ga.core.upload.UploadDiskItem;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.junit.jupiter.api.Test;

/**
 * A Secure Form as the admin app saves one (a required text field, a file field, the project it
 * runs) is listed for the web user it is given to, refused while its field is empty, saved as a
 * draft with a file attached, opened again from the drafts and submitted; the message of its
 * project is shown, and the submitted form with what was entered. A form without a file field is
 * submitted as well. Through the forms' REST access, a payload takes files at its own form's URI only.
 */
class WebClientSecureFormIT {

	@Test
	void fillsInAndSubmitsAForm() throws Exception {
		AdminSession.signedIn();
		WebUserVO user = WebClientSession.addWebUser("forms" + System.nanoTime(), u -> u.setSecureFormPermission(true));
		// the project the form runs, imported as the admin's command API imports one
		String folder = "/Forms" + System.nanoTime();
		String xml = "<project name=\"SecureFormIT\" mainModule=\"Main\" version=\"2.0\">"
			+ "<variable name=\"SecureFormMessage\" value=\"Request received\"/><module name=\"Main\"></module></project>";
		String credentials = AdminSession.USER_NAME + ":" + AdminSession.PASSWORD;
		HttpResponse<String> imported = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1/projects")))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Accept", "application/json").header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString("{\"importParameters\":{\"file\":\"" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8))
				+ "\",\"domain\":\"Default\",\"targetFolder\":\"" + folder + "\",\"createTargetFolder\":true}}")).build(),
			HttpResponse.BodyHandlers.ofString());
		assertEquals(201, imported.statusCode(), imported.body());

		SystemSession admin = new SystemSession();
		SecureFormVO form = SecureFormAPI.createForm(SFType.CUSTOM, 1, admin);
		String name = "Request" + System.nanoTime();
		form.setName(name);
		form.setTitle(name);
		form.setProjectLocation(folder + "/SecureFormIT");
		form.setRunUser(AdminSession.USER_NAME);
		form.setUserPassword(AdminSession.PASSWORD);
		SFTextField field = new SFTextField(null, Locale.ENGLISH);
		Map<String, String> settings = new HashMap<String, String>();
		settings.put(SFPropertyKey.LABEL.getKey(), "Your name");
		settings.put(SFPropertyKey.VARIABLE_NAME.getKey(), "yourName");
		settings.put(SFPropertyKey.REQUIRED.getKey(), "true");
		field.applySettings(settings);
		field.setId(UUID.randomUUID().toString());
		SFFileUpload files = new SFFileUpload(null, Locale.ENGLISH);
		settings = new HashMap<String, String>();
		settings.put(SFPropertyKey.LABEL.getKey(), "Your CV");
		settings.put(SFPropertyKey.VARIABLE_NAME.getKey(), "cv");
		files.applySettings(settings);
		files.setId(UUID.randomUUID().toString());
		List<SFAbstractComponent> components = new ArrayList<SFAbstractComponent>();
		components.add(field);
		components.add(files);
		form.setComponents(components);
		List<WebUserVO> users = new ArrayList<WebUserVO>();
		users.add(user);
		form.setWebUsers(users);
		SecureFormAPI.saveForm(form, true, false, admin);

		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.get("/webclient/secureform/SecureFormList.xhtml");
		assertTrue(page.text().contains(name), page.text());
		String link = page.document.select("#form\\:forms a[id$=:formSelected]").first().id();
		page = browser.post(page, link);
		assertTrue(page.url.contains("/webclient/secureform/SecureForm"), page.url);
		assertTrue(page.text().contains("Your name"), page.text());
		String input = page.document.select("input[id$=:textField]").first().attr("name");

		page = browser.post(page, "submit", input, "");
		assertTrue(page.document.getElementById("form:submit") != null, page.text());

		page = browser.upload(page, "upload", "fileUpload", "cv.txt", "my life");
		assertTrue(page.text().contains("cv.txt"), page.text());
		page = browser.post(page, "save", input, "Ada");
		assertEquals(200, page.status, page.text());

		page = browser.get("/webclient/secureform/SecureFormDrafts.xhtml");
		assertTrue(page.document.select("#form\\:drafts").text().contains(name), page.text());
		page = browser.post(page, page.document.selectFirst("a[id$=:editDraft]").id());
		assertEquals("Ada", page.document.select("input[id$=:textField]").val(), page.text());
		assertTrue(page.text().contains("cv.txt"), page.text());

		page = browser.post(page, "submit");
		assertEquals(200, page.status, page.text());
		assertTrue(page.text().contains("Request received"), page.text());

		page = browser.get("/webclient/secureform/SecureFormSubmitted.xhtml");
		assertTrue(page.document.select("#form\\:submitted").text().contains(name), page.text());
		page = browser.post(page, page.document.selectFirst("a[id$=:viewDetails]").id());
		assertTrue(page.document.select("#form\\:variables").text().contains("Ada"), page.text());

		// a form without a file field: the browser still sends it multipart
		form = SecureFormAPI.createForm(SFType.CUSTOM, 1, admin);
		form.setName(name + "Plain");
		form.setTitle(name + "Plain");
		form.setProjectLocation(folder + "/SecureFormIT");
		form.setRunUser(AdminSession.USER_NAME);
		form.setUserPassword(AdminSession.PASSWORD);
		field.setId(UUID.randomUUID().toString());
		form.setComponents(new ArrayList<SFAbstractComponent>(List.of(field)));
		form.setWebUsers(users);
		SecureFormAPI.saveForm(form, true, false, admin);
		page = browser.get("/webclient/secureform/SecureFormList.xhtml");
		page = browser.post(page, TableRows.action(page, name + "Plain", "formSelected"));
		page = browser.post(page, "submit", page.document.select("input[id$=:textField]").first().attr("name"), "Bob");
		assertTrue(page.text().contains("Request received"), page.text());
	}

	/**
	 * A payload made at a public REST form's URI gives its files and takes a file there; at the URI
	 * of another such form it is not found.
	 */
	@Test
	void takesAPayloadAtItsOwnFormOnly() throws Exception {
		AdminSession.signedIn();
		String folder = "/Forms" + System.nanoTime();
		String xml = "<project name=\"SecureFormIT\" mainModule=\"Main\" version=\"2.0\"><module name=\"Main\"></module></project>";
		String credentials = AdminSession.USER_NAME + ":" + AdminSession.PASSWORD;
		HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1/projects")))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Accept", "application/json").header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString("{\"importParameters\":{\"file\":\"" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8))
				+ "\",\"domain\":\"Default\",\"targetFolder\":\"" + folder + "\",\"createTargetFolder\":true}}")).build(),
			HttpResponse.BodyHandlers.ofString());
		assertEquals(201, reply.statusCode(), reply.body());
		String own = restForm(folder + "/SecureFormIT");
		String other = restForm(folder + "/SecureFormIT");

		HttpClient client = HttpClient.newHttpClient();
		reply = client.send(HttpRequest.newBuilder(URI.create(WebClientSession.url("/rest/forms/v1/" + own + "/payload"))).GET().build(),
			HttpResponse.BodyHandlers.ofString());
		Matcher payload = Pattern.compile("\"payloadId\":\"([^\"]+)\"").matcher(reply.body());
		assertTrue(payload.find(), reply.body());
		String boundary = "----sf" + System.nanoTime();
		String file = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"cv.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nmy life\r\n--" + boundary + "--\r\n";
		for (String form : new String[] { own, other }) {
			String uri = "/rest/forms/v1/" + form + "/payload/" + payload.group(1) + "/file";
			int status = form.equals(own) ? 200 : 404;
			reply = client.send(HttpRequest.newBuilder(URI.create(WebClientSession.url(uri + "/1"))).GET().build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(status, reply.statusCode(), reply.body());
			reply = client.send(HttpRequest.newBuilder(URI.create(WebClientSession.url(uri))).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofString(file)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(status, reply.statusCode(), reply.body());
		}
	}

	/**
	 * Two uploads of one file name to one form field, the second begun while the content of the
	 * first is still on its way, are given two files.
	 */
	@Test
	void twoUploadsOfOneNameGetTwoFiles() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("forms" + System.nanoTime(), u -> u.setSecureFormPermission(true));
		SecureFormVO form = SecureFormAPI.getDetails(SecureFormAPI.getFormByName(restForm("/Forms/SecureFormIT")).getId(), Locale.ENGLISH);
		Map<String, Object> attributes = new HashMap<String, Object>(Map.of(SessionAttributes.SECURE_FORM.getAttributeKey(), form, "webUserVO", user));
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
			(proxy, method, args) -> method.getName().equals("getId") ? "uploads" + form.getId()
				: method.getName().equals("getAttribute") ? attributes.get(args[0])
				: method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getSession") ? session
				: method.getName().endsWith("Addr") ? "127.0.0.1" : method.getReturnType() == int.class ? 0 : null);
		String[] paths = new String[2];
		for (int i = 0; i < 2; i++) {
			SecureFormUploadRequestProcessor processor = new SecureFormUploadRequestProcessor();
			processor.setRequest(request);
			try (OutputStream out = processor.createParameterItem("selectedDropzone_input", null, true).getOutputStream()) {
				out.write(form.getFileUploadComponents().keySet().iterator().next().getBytes(StandardCharsets.UTF_8));
			}
			FileItem item = processor.createFileItem("file", "text/plain", false, "cv.txt");
			paths[i] = ((UploadDiskItem) item).getFile().getAbsolutePath();
		}
		assertNotEquals(paths[0], paths[1]);
	}

	/**
	 * Saves a public form with REST access and a file field that runs the project given, and
	 * returns its public URL.
	 */
	private static String restForm(String project) throws Exception {
		SystemSession admin = new SystemSession();
		SecureFormVO form = SecureFormAPI.createForm(SFType.CUSTOM, 1, admin);
		String name = "Rest" + System.nanoTime();
		form.setName(name);
		form.setTitle(name);
		form.setPublicURL(name);
		form.setPublicAccess(true);
		form.setRestEnabled(true);
		form.setProjectLocation(project);
		form.setRunUser(AdminSession.USER_NAME);
		form.setUserPassword(AdminSession.PASSWORD);
		SFFileUpload files = new SFFileUpload(null, Locale.ENGLISH);
		Map<String, String> settings = new HashMap<String, String>();
		settings.put(SFPropertyKey.LABEL.getKey(), "Your CV");
		settings.put(SFPropertyKey.VARIABLE_NAME.getKey(), "cv");
		files.applySettings(settings);
		files.setId(UUID.randomUUID().toString());
		form.setComponents(new ArrayList<SFAbstractComponent>(List.of(files)));
		SecureFormAPI.saveForm(form, true, false, admin);
		return name;
	}
}
