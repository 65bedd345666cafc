package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.secureform.component.SFTextField;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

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

import org.junit.jupiter.api.Test;

/**
 * A Secure Form as the admin app saves one (a required text field, a file field, the project it
 * runs) is listed for the web user it is given to, refused while its field is empty, saved as a
 * draft with a file attached, opened again from the drafts and submitted; the message of its
 * project is shown, and the submitted form with what was entered. A form without a file field is
 * submitted as well.
 */
class WebClientSecureFormIT {

	@Test
	void fillsInAndSubmitsAForm() throws Exception {
		AdminSession.signedIn();
		WebUserVO user = WebClientSession.addWebUser("forms" + System.nanoTime(), u -> u.setSecureFormPermission(true));
		// the project the form runs, imported as the admin's command API imports one
		String folder = "/Forms" + System.nanoTime();
		// The project variable SecureFormMessage holds "Request received", the text checked after
		// each submission.
		String xml = "<project name=\"SecureFormIT\" mainModule=\"Main\" version=\"2.0\">"
			+ "<variable name=\"SecureFormMessage\" value=\"Request received\"/><module name=\"Main\"></module></project>";
		String credentials = AdminSession.USER_NAME + ":" + AdminSession.PASSWORD;
		// Basic authentication is the Base64 of "user:password" in UTF-8. The project XML goes in
		// the JSON body as Base64 too, and createTargetFolder creates the timestamped folder.
		HttpResponse<String> imported = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1/projects")))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Accept", "application/json").header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString("{\"importParameters\":{\"file\":\"" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8))
				+ "\",\"domain\":\"Default\",\"targetFolder\":\"" + folder + "\",\"createTargetFolder\":true}}")).build(),
			HttpResponse.BodyHandlers.ofString());
		// The import must answer 201; a project that was not imported would make the form's
		// submission fail later.
		assertEquals(201, imported.statusCode(), imported.body());

		SystemSession admin = new SystemSession();
		SecureFormVO form = SecureFormAPI.createForm(SFType.CUSTOM, 1, admin);
		String name = "Request" + System.nanoTime();
		form.setName(name);
		form.setTitle(name);
		// The project location is the import folder followed by the project name given in the XML,
		// so the two must match.
		form.setProjectLocation(folder + "/SecureFormIT");
		form.setRunUser(AdminSession.USER_NAME);
		form.setUserPassword(AdminSession.PASSWORD);
		SFTextField field = new SFTextField(null, Locale.ENGLISH);
		Map<String, String> settings = new HashMap<String, String>();
		settings.put(SFPropertyKey.LABEL.getKey(), "Your name");
		settings.put(SFPropertyKey.VARIABLE_NAME.getKey(), "yourName");
		// A required field means the first submission, with the field empty, is refused.
		settings.put(SFPropertyKey.REQUIRED.getKey(), "true");
		field.applySettings(settings);
		// Every component gets a fresh random id.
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

		// The empty required field keeps the form open, which the submit button still being there
		// shows.
		page = browser.post(page, "submit", input, "");
		assertTrue(page.document.getElementById("form:submit") != null, page.text());

		// The file is uploaded before the save, so the draft holds both the file and the entered
		// text.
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
		// The text field is reused in the second form with a new id, so it does not share the
		// first form's id.
		field.setId(UUID.randomUUID().toString());
		form.setComponents(new ArrayList<SFAbstractComponent>(List.of(field)));
		form.setWebUsers(users);
		SecureFormAPI.saveForm(form, true, false, admin);
		page = browser.get("/webclient/secureform/SecureFormList.xhtml");
		// With two forms now listed, the row is chosen by the form's name rather than by taking
		// the first link.
		page = browser.post(page, TableRows.action(page, name + "Plain", "formSelected"));
		page = browser.post(page, "submit", page.document.select("input[id$=:textField]").first().attr("name"), "Bob");
		assertTrue(page.text().contains("Request received"), page.text());
	}
}
