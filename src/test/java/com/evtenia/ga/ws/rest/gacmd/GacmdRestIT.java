package com.evtenia.ga.ws.rest.gacmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.admin.AdminSession;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin command REST API under /rest/gacmd as a client calls it, with the first admin's
 * credentials over basic authentication.
 */
public class GacmdRestIT {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		AdminSession.signedIn();
	}

	/**
	 * A call of the admin REST API as the first admin signed in with the password given.
	 */
	public static HttpResponse<String> call(String method, String path, String accept, String json, String password)
		throws Exception {
		String credentials = AdminSession.USER_NAME + ":" + password;
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1" + path)))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Accept", accept);
		if (json == null) {
			request.method(method, HttpRequest.BodyPublishers.noBody());
		} else {
			request.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void importsAndRunsAProjectAndReportsItsJob() throws Exception {
		String folder = "/Rest" + System.currentTimeMillis();
		String xml = "<project name=\"RestRun\" mainModule=\"Main\" version=\"2.0\"><variable name=\"v\" value=\"1\"/>"
			+ "<module name=\"Main\"><if condition=\"${v == 1}\"></if></module></project>";
		HttpResponse<String> imported = call("POST", "/projects", "application/json", "{\"importParameters\":{\"file\":\""
			+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\",\"domain\":\"Default\",\"targetFolder\":\""
			+ folder + "\",\"createTargetFolder\":true}}", AdminSession.PASSWORD);
		assertEquals(201, imported.statusCode(), imported.body());

		for (String mode : new String[] { "interactive", "batch" }) {
			HttpResponse<String> run = call("POST", "/projects", "text/plain", "{\"runParameters\":{\"domain\":\"Default\",\"project\":\""
				+ folder + "/RestRun\",\"mode\":\"" + mode + "\"}}", AdminSession.PASSWORD);
			assertEquals(200, run.statusCode(), run.body());
			String jobId = run.body().trim();
			String status = "";
			for (int i = 0; i < 60 && !status.equals("Successful"); i++) {
				Thread.sleep(500);
				status = call("GET", "/jobs/" + jobId + "/status", "text/plain", null, AdminSession.PASSWORD).body().trim();
			}
			assertEquals("Successful", status, mode + " job " + jobId);
		}
	}

	@Test
	void addsAndDeletesAnAgent() throws Exception {
		String name = "rest-agent-" + System.currentTimeMillis();
		HttpResponse<String> added = call("POST", "/Default/agents", "application/json", "{\"addParameters\":{\"name\":\"" + name
			+ "\",\"registrationCode\":\"Reg#Code2026\",\"featureSet\":\"STANDARD\"}}", AdminSession.PASSWORD);
		assertEquals(201, added.statusCode(), added.body());
		HttpResponse<String> deleted = call("DELETE", "/Default/agents/" + name, "application/json", null, AdminSession.PASSWORD);
		assertEquals(200, deleted.statusCode(), deleted.body());
		assertTrue(call("DELETE", "/Default/agents/" + name, "application/json", null, AdminSession.PASSWORD).statusCode() != 200);
	}

	@Test
	void importsATriggerAndItsOwnExportAgain() throws Exception {
		String name = "Rest trigger " + System.currentTimeMillis();
		String xml = "<triggers class=\"com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec\"><trigger><domain>Default</domain>"
			+ "<eventTypeID>102</eventTypeID><name>" + name + "</name><status>A</status><action><type>6</type><xml>"
			+ "&lt;callLocalProject mode=\"batch\" project=\"/Nowhere/None\" user=\"admin\"/&gt;</xml></action><conditions><condition>"
			+ "<attributeId>100</attributeId><expressionId>100</expressionId><value>nobody</value></condition></conditions></trigger></triggers>";
		String path = "/triggers/LOGIN_SUCCESSFUL/" + name.replace(" ", "%20");
		importTrigger(xml);
		String exported = call("GET", path, "application/xml", null, AdminSession.PASSWORD).body();
		assertTrue(exported.contains("<name>" + name + "</name>"), exported);
		assertEquals(200, call("DELETE", path, "application/json", null, AdminSession.PASSWORD).statusCode());
		importTrigger(exported);
	}

	@Test
	void importsATriggerWithANullMember() throws Exception {
		String xml = "<triggers class=\"com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec\"><trigger><domain>Default</domain>"
			+ "<eventTypeID>102</eventTypeID><name>Rest null " + System.currentTimeMillis() + "</name><status>A</status><action><type>6</type>"
			+ "<xml>&lt;callLocalProject mode=\"batch\" project=\"/Nowhere/None\" user=\"admin\"/&gt;</xml></action><conditions><condition>"
			+ "<attributeId>100</attributeId><expressionId>100</expressionId><value>nobody</value></condition></conditions></trigger></triggers>";
		HttpResponse<String> imported = call("POST", "/triggers", "application/json", "{\"file\":\""
			+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\",\"domain\":\"Default\",\"replaceTrigger\":null}",
			AdminSession.PASSWORD);
		assertEquals(201, imported.statusCode(), imported.body());
	}

	private static void importTrigger(String xml) throws Exception {
		HttpResponse<String> imported = call("POST", "/triggers", "application/json", "{\"file\":\""
			+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\",\"domain\":\"Default\"}", AdminSession.PASSWORD);
		assertEquals(201, imported.statusCode(), imported.body());
	}

	@Test
	void namesTheWebGroupThatCouldNotBeAdded() throws Exception {
		String name = "RestGroup" + System.currentTimeMillis();
		String group = "<webGroup><name>" + name + "</name><virtualFile><alias>/</alias><path>/tmp</path><type>D</type>"
			+ "<diskQuotaOption>B</diskQuotaOption><diskQuotaUnit>M</diskQuotaUnit></virtualFile></webGroup>";
		String xml = "<webGroups class=\"com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec\">" + group + group + "</webGroups>";
		HttpResponse<String> imported = call("POST", "/webgroups", "application/json", "{\"file\":\""
			+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\",\"domain\":\"Default\","
			+ "\"ignoreWebUsers\":true,\"ignoreSecureForms\":true}", AdminSession.PASSWORD);
		assertTrue(imported.body().contains("The web group " + name + " could not be added"), imported.body());
	}

	@Test
	void exportsAWebUserAndRefusesAWrongPassword() throws Exception {
		String name = "rest" + System.currentTimeMillis();
		TestWebUsers.add(name, "Rest-Pa55word", ServicePermission.GHTTPS);
		HttpResponse<String> exported = call("GET", "/webusers/" + name, "application/xml", null, AdminSession.PASSWORD);
		assertEquals(200, exported.statusCode(), exported.body());
		assertTrue(exported.body().contains(name), exported.body());

		HttpResponse<String> refused = call("GET", "/webusers/" + name, "application/xml", null, "not the password");
		assertEquals(401, refused.statusCode());
	}
}
