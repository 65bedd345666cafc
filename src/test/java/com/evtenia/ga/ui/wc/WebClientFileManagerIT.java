package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.Browser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.StringJoiner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * Secure Folders as a web user works with it: a new folder, a rename, a download and a delete.
 */
class WebClientFileManagerIT {

	@Test
	void makesRenamesDownloadsAndDeletes() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("files" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		Files.writeString(new File(home, "report.txt").toPath(), "quarterly figures", StandardCharsets.UTF_8);
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);

		Browser.Page page = browser.get("/webclient/WebClient.xhtml");
		assertEquals(200, page.status, page.text());
		assertTrue(page.text().contains("report.txt"), page.text());

		page = browser.post(page, "createDirectory", "folder", "docs");
		assertTrue(new File(home, "docs").isDirectory(), page.text());
		assertTrue(page.text().contains("docs"), page.text());

		page = browser.post(page, rowAction(page, "docs", "rename"), "rename", "papers");
		assertTrue(new File(home, "papers").isDirectory(), page.text());
		assertFalse(new File(home, "docs").exists());

		Browser.Page download = browser.post(page, rowAction(page, "report.txt", "download"));
		assertEquals(200, download.status);
		assertEquals("quarterly figures", download.body);

		page = browser.get("/webclient/WebClient.xhtml");
		page = browser.post(page, rowAction(page, "papers", "deleteFile"));
		assertFalse(new File(home, "papers").exists(), page.text());
		assertTrue(new File(home, "report.txt").exists());
	}

	@Test
	void refusesAFolderThatExists() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("exists" + System.nanoTime());
		new File(WebClientSession.homeFolder(user), "docs").mkdirs();
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.post(browser.get("/webclient/WebClient.xhtml"), "createDirectory", "folder", "docs");
		assertEquals(1, page.document.select("#form\\:messages li").size(), page.body);
	}

	@Test
	void uploadsTwoFiles() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("upload" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();
		Document login = get(client, "/webclient/Login.xhtml");
		StringJoiner fields = new StringJoiner("&");
		for (Element input : login.select("#form input[type=hidden]")) {
			fields.add(URLEncoder.encode(input.attr("name"), StandardCharsets.UTF_8) + "="
				+ URLEncoder.encode(input.val(), StandardCharsets.UTF_8));
		}
		fields.add("form%3Auser=" + URLEncoder.encode(user.getName(), StandardCharsets.UTF_8));
		fields.add("form%3Apassword=" + URLEncoder.encode(WebClientSession.PASSWORD, StandardCharsets.UTF_8));
		fields.add("form%3Alogin=Login");
		client.send(HttpRequest.newBuilder(URI.create(WebClientSession.url("/webclient/Login.xhtml")))
			.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(fields.toString())).build(),
			HttpResponse.BodyHandlers.ofString());

		Document page = get(client, "/webclient/WebClient.xhtml");
		Element form = page.getElementById("form");
		assertEquals("multipart/form-data", form.attr("enctype"));
		assertTrue(form.selectFirst("input[type=file]") != null, form.outerHtml());
		String boundary = "----wc" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Element input : form.select("input[name]")) {
			String type = input.attr("type");
			if (type.equals("file")) {
				part(body, boundary, input.attr("name"), "first.txt", "one");
				part(body, boundary, input.attr("name"), "second.txt", "two");
			} else if (!type.equals("submit") || input.id().equals("form:uploadFinished")) {
				part(body, boundary, input.attr("name"), null, input.val());
			}
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpResponse<String> reply = client.send(HttpRequest.newBuilder(URI.create(page.location()).resolve(form.attr("action")))
			.header("Content-Type", "multipart/form-data; boundary=" + boundary)
			.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, reply.statusCode(), reply.headers().map() + " " + reply.body() + "\n" + body.toString(StandardCharsets.UTF_8));
		assertEquals("one", Files.readString(new File(home, "first.txt").toPath()));
		assertEquals("two", Files.readString(new File(home, "second.txt").toPath()));
		Document after = Jsoup.parse(reply.body());
		assertTrue(after.select("#form\\:files").text().contains("second.txt"), reply.body());
	}

	private static Document get(HttpClient client, String path) throws Exception {
		HttpResponse<String> reply = client.send(HttpRequest.newBuilder(URI.create(WebClientSession.url(path))).GET().build(),
			HttpResponse.BodyHandlers.ofString());
		return Jsoup.parse(reply.body(), reply.uri().toString());
	}

	private static void part(ByteArrayOutputStream body, String boundary, String name, String fileName, String value) throws Exception {
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
			+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: text/plain") + "\r\n\r\n";
		body.write(head.getBytes(StandardCharsets.UTF_8));
		body.write(value.getBytes(StandardCharsets.UTF_8));
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The id of an action link in the files table's row of a name.
	 */
	static String rowAction(Browser.Page page, String name, String action) {
		for (Element row : page.document.select("#form\\:files tbody tr")) {
			if (row.child(0).text().equals(name)) {
				Element link = row.selectFirst("a[id$=:" + action + "]");
				if (link != null) {
					return link.id();
				}
			}
		}
		throw new AssertionError("no " + action + " for " + name + " in " + page.body);
	}
}
