package com.evtenia.ga.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.wc.WebClientSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web client's REST APIs as a client calls them: a device registered through /rest/auth, the
 * web user's authorization of it, the authorization code exchanged for a bearer token, then the
 * file operations of /rest/files with that token.
 */
class WebClientRestIT {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static final String VERIFIER = "a-code-verifier-of-the-client-0123456789-abcdefghij";

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
	}

	@Test
	void getsATokenAndManagesFiles() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("rest" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		String token = token(user);

		HttpResponse<String> reply = json(token, "/rest/files/v1/mkdir", "{\"path\":\"/docs\"}");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(new File(home, "docs").isDirectory());

		String boundary = "----rest" + System.nanoTime();
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"parameters\"\r\n"
			+ "Content-Type: application/json\r\n\r\n{\"path\":\"/docs/notes.txt\"}\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nsee you at nine\r\n--" + boundary + "--\r\n";
		reply = CLIENT.send(request(token, "/rest/files/v1/upload").header("Content-Type", "multipart/form-data; boundary=" + boundary)
			.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, reply.statusCode(), reply.body());
		assertEquals("see you at nine", Files.readString(new File(home, "docs/notes.txt").toPath()));

		reply = json(token, "/rest/files/v1/list", "{\"path\":\"/docs\"}");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(reply.body().contains("notes.txt"), reply.body());

		reply = json(token, "/rest/files/v1/download", "{\"path\":\"/docs/notes.txt\"}");
		assertEquals(200, reply.statusCode(), reply.body());
		assertEquals("see you at nine", reply.body());

		reply = json(token, "/rest/files/v1/move", "{\"from_path\":\"/docs/notes.txt\",\"to_path\":\"/docs/kept.txt\",\"rename\":true}");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(new File(home, "docs/kept.txt").isFile());

		reply = json(token, "/rest/files/v1/delete", "{\"path\":\"/docs/kept.txt\"}");
		assertEquals(200, reply.statusCode(), reply.body());
		assertFalse(new File(home, "docs/kept.txt").exists());
	}

	@Test
	void aRecursiveDeleteKeepsTheFilesTheUserMayNotDelete() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("rest" + System.nanoTime(), u -> u.getHomeDirectory()
			.setFolderPermissions(u.getHomeDirectory().getFolderPermissions() & ~WebUserFolderPermission.DELETE_FILES));
		File notes = new File(WebClientSession.homeFolder(user), "docs/notes.txt");
		notes.getParentFile().mkdirs();
		Files.writeString(notes.toPath(), "kept");

		HttpResponse<String> reply = json(token(user), "/rest/files/v1/delete", "{\"path\":\"/docs\",\"recursive\":true}");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(notes.isFile(), reply.body());
	}

	@Test
	void anUploadBesideATimestampedNamesakeIsRenamed() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("rest" + System.nanoTime());
		String token = token(user);
		String body = "--b\r\nContent-Disposition: form-data; name=\"parameters\"\r\nContent-Type: application/json\r\n\r\n"
			+ "{\"path\":\"/r_20261214124500.txt\"}\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; "
			+ "filename=\"r.txt\"\r\nContent-Type: text/plain\r\n\r\nrows\r\n--b--\r\n";
		for (int i = 0; i < 2; i++) {
			HttpResponse<String> reply = CLIENT.send(request(token, "/rest/files/v1/upload").header("Content-Type", "multipart/form-data; boundary=b")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, reply.statusCode(), reply.body());
		}
		assertTrue(new File(WebClientSession.homeFolder(user), "r_20261214124500_2.txt").isFile());
	}

	@Test
	void answersTheSettingsOfTheUserAndOfTheSignIn() throws Exception {
		String token = token(WebClientSession.addWebUser("rest" + System.nanoTime(), user -> user.setSecureMailPermissions(1)));

		HttpResponse<String> reply = get(token, "/rest/settings/v1/webUserFeatures");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(reply.body().contains("\"secure_folders\":true"), reply.body());

		reply = get(token, "/rest/mail/v1/settings");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(reply.body().contains("\"enabled\":true"), reply.body());
		// without the permission to send Secure Mail
		reply = get(token(WebClientSession.addWebUser("rest" + System.nanoTime())), "/rest/mail/v1/settings");
		assertEquals(403, reply.statusCode(), reply.body());

		reply = get(null, "/rest/auth/v1/settings");
		assertEquals(200, reply.statusCode(), reply.body());
		assertTrue(reply.body().contains("\"kerberos_enabled\":false"), reply.body());
	}

	@Test
	void refusesAWrongTokenAndAWrongVerifier() throws Exception {
		HttpResponse<String> reply = json("not-a-token", "/rest/files/v1/list", "{\"path\":\"/\"}");
		assertEquals(401, reply.statusCode(), reply.body());
		assertTrue(reply.headers().firstValue("WWW-Authenticate").orElse("").contains("invalid_token"));

		reply = CLIENT.send(HttpRequest.newBuilder(URI.create(WebClientSession.url("/rest/files/v1/list")))
			.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"path\":\"/\"}")).build(),
			HttpResponse.BodyHandlers.ofString());
		assertEquals(401, reply.statusCode(), reply.body());

		WebUserVO user = WebClientSession.addWebUser("rest" + System.nanoTime());
		String deviceId = register();
		String code = authorize(user, deviceId);
		reply = json(null, "/rest/auth/v1/token", "{\"grant_type\":\"authorization_code\",\"device_id\":\"" + deviceId
			+ "\",\"auth_code\":\"" + code + "\",\"code_verifier\":\"not the verifier\"}");
		assertEquals(400, reply.statusCode(), reply.body());
	}

	/**
	 * The device flow of a drive client: register with a PKCE challenge, the user's sign-in that
	 * authorizes the device, then the code for a token.
	 */
	private static String token(WebUserVO user) throws Exception {
		String deviceId = register();
		String code = authorize(user, deviceId);
		HttpResponse<String> reply = json(null, "/rest/auth/v1/token", "{\"grant_type\":\"authorization_code\",\"device_id\":\""
			+ deviceId + "\",\"auth_code\":\"" + code + "\",\"code_verifier\":\"" + VERIFIER + "\"}");
		assertEquals(200, reply.statusCode(), reply.body());
		JsonObject answer = JsonParser.parseString(reply.body()).getAsJsonObject();
		assertEquals("bearer", answer.get("token_type").getAsString());
		assertEquals(user.getName(), answer.get("user_name").getAsString());
		return answer.get("access_token").getAsString();
	}

	/**
	 * The user signs in to the web client opened with the device's id, as the drive client opens
	 * it; the dashboard shows a desktop client the authorization code to enter.
	 */
	private static String authorize(WebUserVO user, String deviceId) throws Exception {
		Browser browser = WebClientSession.browser();
		Browser.Page page = browser.post(browser.get("/webclient/Login.xhtml?deviceId=" + deviceId), "login", "user", user.getName(),
			"password", WebClientSession.PASSWORD);
		Matcher code = Pattern.compile("Enter this authorization code in the app: ([0-9a-f-]{36})").matcher(page.text());
		assertTrue(code.find(), page.text());
		return code.group(1);
	}

	private static String register() throws Exception {
		String challenge = Base64.getUrlEncoder().withoutPadding()
			.encodeToString(MessageDigest.getInstance("SHA-256").digest(VERIFIER.getBytes(StandardCharsets.US_ASCII)));
		HttpResponse<String> reply = json(null, "/rest/auth/v1/register", "{\"redirect_uri\":\"http://localhost/callback\",\"code_challenge\":\""
			+ challenge + "\",\"system_name\":\"laptop\",\"operating_system\":\"Mac OS X\",\"client_type\":\"m\"}");
		assertEquals(200, reply.statusCode(), reply.body());
		return JsonParser.parseString(reply.body()).getAsJsonObject().get("device_id").getAsString();
	}

	private static HttpRequest.Builder request(String token, String path) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(WebClientSession.url(path)));
		if (token != null) {
			request.header("Authorization", "Bearer " + token);
		}
		return request;
	}

	private static HttpResponse<String> get(String token, String path) throws Exception {
		return CLIENT.send(request(token, path).GET().build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> json(String token, String path, String json) throws Exception {
		return CLIENT.send(request(token, path).header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
