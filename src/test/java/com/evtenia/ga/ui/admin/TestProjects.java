package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.core.license.LicensedServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Projects for the tests of the screens that schedule or run them: a project is imported into the
 * default domain through the program's own admin command API, as the first administrator.
 */
final class TestProjects {

	private TestProjects() {
	}

	/**
	 * Imports a project of the given XML into a new folder and returns its location, such as
	 * "/Jobs123/Name".
	 */
	static String add(String folder, String name, String xml) throws Exception {
		String json = "{\"importParameters\":{\"file\":\"" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8))
			+ "\",\"domain\":\"Default\",\"targetFolder\":\"" + folder + "\",\"createTargetFolder\":true}}";
		String credentials = AdminSession.USER_NAME + ":" + AdminSession.PASSWORD;
		HttpRequest request = HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1/projects")))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Accept", "application/json").header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(json)).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(201, response.statusCode(), response.body());
		return folder + "/" + name;
	}

	/**
	 * A project that does nothing but succeed.
	 */
	static String succeeding(String folder, String name) throws Exception {
		return add(folder, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\"><variable name=\"v\" value=\"1\"/>"
			+ "<module name=\"Main\"><if condition=\"${v == 1}\"></if></module></project>");
	}
}
