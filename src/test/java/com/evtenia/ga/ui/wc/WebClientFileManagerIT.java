package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.wc.preferences.PreferencesForm;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContextWrapper;
import javax.servlet.http.HttpSession;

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

		page = browser.post(page, TableRows.action(page, "docs", "rename"), "rename", "papers");
		assertTrue(new File(home, "papers").isDirectory(), page.text());
		assertFalse(new File(home, "docs").exists());

		Browser.Page download = browser.post(page, TableRows.action(page, "report.txt", "download"));
		assertEquals(200, download.status);
		assertEquals("quarterly figures", download.body);

		page = browser.get("/webclient/WebClient.xhtml");
		page = browser.post(page, TableRows.action(page, "papers", "deleteFile"));
		assertFalse(new File(home, "papers").exists(), page.text());
		assertTrue(new File(home, "report.txt").exists());
	}

	@Test
	void deletingAFolderKeepsTheFilesTheUserMayNotDelete() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("files" + System.nanoTime(), u -> u.getHomeDirectory()
			.setFolderPermissions(u.getHomeDirectory().getFolderPermissions() & ~WebUserFolderPermission.DELETE_FILES));
		File notes = new File(WebClientSession.homeFolder(user), "docs/notes.txt");
		notes.getParentFile().mkdirs();
		Files.writeString(notes.toPath(), "kept", StandardCharsets.UTF_8);
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);

		Browser.Page page = browser.get("/webclient/WebClient.xhtml");
		page = browser.post(page, TableRows.action(page, "docs", "deleteFile"));
		assertTrue(notes.isFile(), page.text());
	}

	@Test
	void refusesAFolderThatExists() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("exists" + System.nanoTime());
		new File(WebClientSession.homeFolder(user), "docs").mkdirs();
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.post(browser.get("/webclient/WebClient.xhtml"), "createDirectory", "folder", "docs");
		assertEquals(1, page.document.select("#fileListForm\\:messages li").size(), page.body);
	}

	/**
	 * In a subfolder, the page keeps naming it on every post, and a new folder is made and named
	 * inside it; Home goes back to the root.
	 */
	@Test
	void staysInASubfolder() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("sub" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		new File(home, "sub").mkdirs();
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);

		Browser.Page page = browser.get("/webclient/WebClient.xhtml");
		page = browser.post(page, TableRows.action(page, "sub", "openDirectory"));
		assertTrue(page.text().contains("Folder: /sub "), page.text());
		page = browser.post(page, "refresh");
		assertTrue(page.text().contains("Folder: /sub "), page.text());
		page = browser.post(page, "createDirectory", "folder", "deeper");
		assertTrue(new File(home, "sub/deeper").isDirectory(), page.text());
		assertTrue(page.text().contains("The folder /sub/deeper was created."), page.text());
		assertTrue(page.text().contains("Folder: /sub "), page.text());
		page = browser.post(page, "rootNodeClicked");
		assertTrue(page.text().contains("Folder: / "), page.text());
	}

	/**
	 * An upload of a name that exists does what the preference saved says: Error refuses it with a
	 * message, Rename keeps both files.
	 */
	@Test
	void uploadsAsTheWhenAFileExistsPreferenceSays() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("exists" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		Files.writeString(new File(home, "plan.txt").toPath(), "one", StandardCharsets.UTF_8);
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);

		browser.post(browser.get("/webclient/Preferences.xhtml"), "save", "defaultWFE", "ERROR");
		Browser.Page page = browser.upload(browser.get("/webclient/WebClient.xhtml"), "uploadFinished", "upload", "plan.txt", "two");
		assertEquals("one", Files.readString(new File(home, "plan.txt").toPath()));
		assertTrue(page.document.select("#fileListForm\\:messages").text().contains("plan.txt: A file with the same name already exists."), page.body);

		browser.post(browser.get("/webclient/Preferences.xhtml"), "save", "defaultWFE", "RENAME");
		page = browser.upload(browser.get("/webclient/WebClient.xhtml"), "uploadFinished", "upload", "plan.txt", "three");
		assertEquals("one", Files.readString(new File(home, "plan.txt").toPath()));
		assertEquals("three", Files.readString(new File(home, "plan_2.txt").toPath()));
	}

	@Test
	void uploadsTwoFiles() throws Exception {
		WebUserVO user = WebClientSession.addWebUser("upload" + System.nanoTime());
		File home = WebClientSession.homeFolder(user);
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);

		Browser.Page page = browser.get("/webclient/WebClient.xhtml");
		Element form = page.document.getElementById("fileListForm");
		assertEquals("multipart/form-data", form.attr("enctype"));
		assertTrue(form.selectFirst("input[type=file]") != null, form.outerHtml());
		Browser.Page reply = browser.upload(page, "uploadFinished", "upload", "first.txt", "one", "second.txt", "two");
		assertEquals(200, reply.status, reply.url + " " + reply.body);
		assertEquals("one", Files.readString(new File(home, "first.txt").toPath()));
		assertEquals("two", Files.readString(new File(home, "second.txt").toPath()));
		assertTrue(reply.document.select("#fileListForm\\:files").text().contains("second.txt"), reply.body);
	}

	/**
	 * A preference changed on the Preferences page is not in force in the session before it is
	 * saved.
	 */
	@Test
	void aChangedPreferenceIsNotInForceBeforeItIsSaved() throws Exception {
		WebClientSession.browser();
		WebUserPreferences preferences = new WebUserPreferences();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
			(proxy, method, args) -> method.getName().equals("getAttribute") && "preferences".equals(args[0]) ? preferences : null);
		var faces = new FacesContextWrapper(null) {
			{ setCurrentInstance(this); }
			@Override
			public ExternalContext getExternalContext() {
				return new ExternalContextWrapper(null) {
					@Override
					public Object getSession(boolean create) { return session; }
				};
			}
			void end() { setCurrentInstance(null); }
		};
		try {
			new PreferencesForm().setDefaultLandingPage("dashboard");
		} finally {
			faces.end();
		}
		assertEquals("lastVisited", preferences.getConfigurablePrefs().get("pref.dlp").getValue());
	}
}
