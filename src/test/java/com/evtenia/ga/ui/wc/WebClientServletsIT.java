package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TestMailServer;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * The HTTPS file service commands as a client uses them over HTTP: each answers with its reply
 * in the X-GDX-Reply header.
 */
class WebClientServletsIT {

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@Test
	void signsInUploadsListsAndDownloads() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("client" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);

		HttpResponse<String> reply = post("/login", "application/x-www-form-urlencoded",
			"username=" + URLEncoder.encode(user.getName(), StandardCharsets.UTF_8) + "&password="
				+ URLEncoder.encode(WebClientSession.PASSWORD, StandardCharsets.UTF_8));
		assertTrue(gdx(reply).startsWith("200 "), gdx(reply));

		String boundary = "----wc" + System.nanoTime();
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"to\"\r\n\r\n/notes.txt\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nsee you at nine\r\n--" + boundary + "--\r\n";
		reply = post("/upload", "multipart/form-data; boundary=" + boundary, body);
		assertTrue(gdx(reply).startsWith("200 "), gdx(reply));
		assertEquals("see you at nine", Files.readString(new File(home, "notes.txt").toPath()));

		reply = get("/list?dir=/");
		assertTrue(gdx(reply).startsWith("200 "), gdx(reply));
		assertTrue(reply.body().contains("notes.txt"), reply.body());

		reply = post("/download", "application/x-www-form-urlencoded", "file=%2Fnotes.txt");
		assertEquals("see you at nine", reply.body());
	}

	/**
	 * After a cd, the replies name the folder listed and the file received as they are.
	 */
	@Test
	void namesThePathsAfterACd() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("cd" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		new File(home, "inbound/http-dir").mkdirs();
		post("/login", "application/x-www-form-urlencoded", "username=" + URLEncoder.encode(user.getName(), StandardCharsets.UTF_8)
			+ "&password=" + URLEncoder.encode(WebClientSession.PASSWORD, StandardCharsets.UTF_8));
		assertTrue(gdx(post("/cd", "application/x-www-form-urlencoded", "dir=%2Finbound")).startsWith("200 "));

		HttpResponse<String> reply = get("/list?dir=/inbound");
		assertTrue(gdx(reply).endsWith("The contents of /inbound follow."), gdx(reply));
		String boundary = "----wc" + System.nanoTime();
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"to\"\r\n\r\n/inbound/http-dir/x.txt\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"x.txt\"\r\n"
			+ "Content-Type: text/plain\r\n\r\nhello\r\n--" + boundary + "--\r\n";
		reply = post("/upload", "multipart/form-data; boundary=" + boundary, body);
		assertTrue(gdx(reply).contains("'/inbound/http-dir/x.txt' was received"), gdx(reply));
		assertEquals("hello", Files.readString(new File(home, "inbound/http-dir/x.txt").toPath()));
	}

	@Test
	void refusesAWrongPassword() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("client" + System.nanoTime());
		HttpResponse<String> reply = post("/login", "application/x-www-form-urlencoded",
			"username=" + URLEncoder.encode(user.getName(), StandardCharsets.UTF_8) + "&password=wrong");
		assertTrue(gdx(reply).startsWith("532 "), gdx(reply));
		reply = get("/list?dir=/");
		assertTrue(gdx(reply).startsWith("530 "), gdx(reply));
	}

	/**
	 * Rename and delete change files on a POST; a GET, as a link or an image of another page sends
	 * it, changes nothing.
	 */
	@Test
	void renamesAndDeletesOnAPostOnly() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("delete" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		File file = new File(home, "old.txt");
		Files.writeString(file.toPath(), "old");
		assertTrue(gdx(login(client, user)).startsWith("200 "));

		HttpResponse<String> reply = get("/rename?from=%2Fold.txt&to=%2Fnew.txt");
		assertEquals(405, reply.statusCode(), gdx(reply));
		assertTrue(file.exists());
		reply = post("/rename", "application/x-www-form-urlencoded", "from=%2Fold.txt&to=%2Fnew.txt");
		assertTrue(gdx(reply).startsWith("200 "), gdx(reply));
		file = new File(home, "new.txt");
		assertTrue(file.exists());

		reply = get("/delete?file=%2Fnew.txt");
		assertEquals(405, reply.statusCode(), gdx(reply));
		assertTrue(file.exists());
		reply = post("/delete", "application/x-www-form-urlencoded", "file=%2Fnew.txt");
		assertTrue(gdx(reply).startsWith("200 "), gdx(reply));
		assertFalse(file.exists());
	}

	/**
	 * The attach and send commands take the signed-in user's own package: another web user neither
	 * attaches a file to a draft saved in Compose nor sends it; its sender does.
	 */
	@Test
	void sendsOnlyTheUsersOwnPackage() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			WebUserVO owner = WebClientSession.addWebUser("owner" + System.nanoTime(), u -> u.setSecureMailPermissions(1));
			Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
			Browser.Page page = browser.upload(browser.get("/webclient/Compose.xhtml"), "uploadFinished", "attachments", "plan.txt", "plan");
			browser.post(page, "save", "subject", "Draft", "unescapedMessage", "Not yet",
				"toAddressList_hinput", "friend" + System.nanoTime() + "@example.com");
			String packageId = packageOf(owner);

			WebUserVO other = WebClientSession.addWebUser("other" + System.nanoTime(), u -> u.setSecureMailPermissions(1));
			assertTrue(gdx(login(client, other)).startsWith("200 "));
			String boundary = "----wc" + System.nanoTime();
			HttpResponse<String> reply = post("/attachLocalFileToPackage", "multipart/form-data; boundary=" + boundary, "--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"packageId\"\r\n\r\n" + packageId + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"extra.txt\"\r\nContent-Type: text/plain\r\n\r\nextra\r\n--"
				+ boundary + "--\r\n");
			assertTrue(gdx(reply).startsWith("550 "), gdx(reply));
			reply = post("/sendPackage", "application/x-www-form-urlencoded", "packageId=" + packageId);
			assertTrue(gdx(reply).startsWith("550 "), gdx(reply));

			HttpClient sender = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
			assertTrue(gdx(login(sender, owner)).startsWith("200 "));
			reply = post(sender, "/sendPackage", "application/x-www-form-urlencoded", "packageId=" + packageId);
			assertTrue(gdx(reply).startsWith("200 "), gdx(reply));
		}
	}

	private static String packageOf(WebUserVO user) throws Exception {
		try (Connection connection = RDBMSDataSource.getConnection();
				PreparedStatement query = connection.prepareStatement("select package_id from dpa_package where created_by=?")) {
			query.setString(1, user.getName());
			try (ResultSet rows = query.executeQuery()) {
				assertTrue(rows.next(), "no package of " + user.getName());
				return rows.getString(1);
			}
		}
	}

	private HttpResponse<String> login(HttpClient on, WebUserVO user) throws Exception {
		return post(on, "/login", "application/x-www-form-urlencoded", "username=" + URLEncoder.encode(user.getName(), StandardCharsets.UTF_8)
			+ "&password=" + URLEncoder.encode(WebClientSession.PASSWORD, StandardCharsets.UTF_8));
	}

	private static String gdx(HttpResponse<String> reply) {
		return reply.headers().firstValue("X-GDX-Reply").orElse("none (HTTP " + reply.statusCode() + ")");
	}

	private HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(WebClientSession.url(path))).GET().build(),
			HttpResponse.BodyHandlers.ofString());
	}

	private HttpResponse<String> post(String path, String type, String body) throws Exception {
		return post(client, path, type, body);
	}

	private HttpResponse<String> post(HttpClient on, String path, String type, String body) throws Exception {
		return on.send(HttpRequest.newBuilder(URI.create(WebClientSession.url(path))).header("Content-Type", type)
			.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
