package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.ws.rest.gacmd.GacmdRestIT;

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
		// The project XML travels Base64-encoded inside the JSON body. createTargetFolder makes
		// the folder if it is missing.
		HttpResponse<String> response = GacmdRestIT.call("POST", "/projects", "application/json", "{\"importParameters\":{\"file\":\""
			+ Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "\",\"domain\":\"Default\",\"targetFolder\":\""
			+ folder + "\",\"createTargetFolder\":true}}", AdminSession.PASSWORD);
		// 201 is the only accepted answer. Any other fails the test and shows the body.
		assertEquals(201, response.statusCode(), response.body());
		return folder + "/" + name;
	}

	/**
	 * Runs the project at the location through the same API, waiting for its job to end, and
	 * returns the job's status ("Successful", or "Failed." with the job's error), or the API's
	 * answer when the run was refused.
	 */
	public static String run(String location) throws Exception {
		HttpResponse<String> run = GacmdRestIT.call("POST", "/projects", "text/plain", "{\"runParameters\":{\"domain\":\"Default\",\"project\":\""
			+ location + "\",\"mode\":\"batch\"}}", AdminSession.PASSWORD);
		// Any status other than 200 means the run was refused, and the body holds the reason.
		if (run.statusCode() != 200) {
			return run.body();
		}
		String status = "Queued";
		// Polls while the status starts with "Queued" or "Active", at most 120 times at 250 ms,
		// which is 30 seconds. After that the last status is returned as it is.
		for (int i = 0; i < 120 && (status.startsWith("Queued") || status.startsWith("Active")); i++) {
			Thread.sleep(250);
			// The trimmed body of the run's answer is used as the job id.
			status = GacmdRestIT.call("GET", "/jobs/" + run.body().trim() + "/status", "text/plain", null, AdminSession.PASSWORD).body().trim();
		}
		return status;
	}

	/**
	 * A project that does nothing but succeed.
	 */
	static String succeeding(String folder, String name) throws Exception {
		// The module's only step is an empty if, so the job has nothing in it that can fail.
		return add(folder, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\"><variable name=\"v\" value=\"1\"/>"
			+ "<module name=\"Main\"><if condition=\"${v == 1}\"></if></module></project>");
	}
}
