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
public final class TestProjects {

	private TestProjects() {
	}

	/**
	 * Imports a project of the given XML into a new folder and returns its location, such as
	 * "/Jobs123/Name".
	 */
	public static String add(String folder, String name, String xml) throws Exception {
		HttpResponse<String> response = call("POST", "/projects", "application/json", "{\"importParameters\":{\"file\":\""
			+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\",\"domain\":\"Default\",\"targetFolder\":\""
			+ folder + "\",\"createTargetFolder\":true}}");
		assertEquals(201, response.statusCode(), response.body());
		return folder + "/" + name;
	}

	/**
	 * Runs the project at the location through the same API, waiting for its job to end, and
	 * returns the job's status ("Successful", or "Failed." with the job's error), or the API's
	 * answer when the run was refused.
	 */
	public static String run(String location) throws Exception {
		HttpResponse<String> run = call("POST", "/projects", "text/plain", "{\"runParameters\":{\"domain\":\"Default\",\"project\":\""
			+ location + "\",\"mode\":\"batch\"}}");
		if (run.statusCode() != 200) {
			return run.body();
		}
		String status = "Queued";
		for (int i = 0; i < 120 && (status.startsWith("Queued") || status.startsWith("Active")); i++) {
			Thread.sleep(250);
			status = call("GET", "/jobs/" + run.body().trim() + "/status", "text/plain", null).body().trim();
		}
		return status;
	}

	private static HttpResponse<String> call(String method, String path, String accept, String json) throws Exception {
		String credentials = AdminSession.USER_NAME + ":" + AdminSession.PASSWORD;
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1" + path)))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
			.header("Accept", accept);
		if (json == null) {
			request.method(method, HttpRequest.BodyPublishers.noBody());
		} else {
			request.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * A project that does nothing but succeed.
	 */
	static String succeeding(String folder, String name) throws Exception {
		return add(folder, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\"><variable name=\"v\" value=\"1\"/>"
			+ "<module name=\"Main\"><if condition=\"${v == 1}\"></if></module></project>");
	}
}
