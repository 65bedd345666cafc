package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveItemType;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.GoDriveVolumeCache;
import com.evtenia.ga.core.links.LinkAPI;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.TestMailServer;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.TestProjects;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.basicinterface.CopyToGoDriveForm;
import com.evtenia.ga.ui.wc.godrive.GoDriveBreadcrumbs;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * GoDrive as a web user works with it: a folder made, a file uploaded and downloaded, the file
 * shared with another web user, who finds it in the items shared with them and accepts it; search
 * and the media viewer with its comments; versions, the trash and public links; a copy from Secure
 * Folders. A project's upload task for a web user without GoDrive says so.
 */
class WebClientGoDriveIT {

	@Test
	void uploadsMakesAFolderAndShares() throws Exception {
		try (TestMailServer mail = new TestMailServer("webclient@localhost")) {
			enableGoDrive();
			WebUserVO owner = WebClientSession.addWebUser("drive" + System.nanoTime(), user -> user.setGoDrivePermission(true));
			WebUserVO friend = WebClientSession.addWebUser("mate" + System.nanoTime(), user -> user.setGoDrivePermission(true));
			Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);

			Browser.Page page = browser.get("/webclient/godrive/GoDrive.xhtml");
			assertTrue(page.url.endsWith("/webclient/godrive/GoDrive.xhtml"), page.url + " " + page.text());
			page = browser.post(page, "createDirectory", "folder", "docs");
			assertTrue(page.document.select("#form\\:files").text().contains("docs"), page.text());

			long stored = storedFiles();
			page = browser.upload(page, "uploadFinished", "upload", "plan.txt", "the plan");
			assertEquals(200, page.status, page.text());
			assertTrue(storedFiles() > stored, "nothing stored under the home's userdata/godrive");
			assertTrue(page.document.select("#form\\:files").text().contains("plan.txt"), page.text());
			assertEquals("the plan", browser.post(page, TableRows.action(page, "plan.txt", "download")).body);

			page = browser.post(page, TableRows.action(page, "plan.txt", "shareFile"));
			assertTrue(page.text().contains("Share plan.txt"), page.text());
			page = browser.post(page, "share", "toAddressList_hinput", friend.getEmail(), "subject", "The plan", "message", "Have a look");
			assertTrue(page.url.endsWith("/webclient/godrive/GoDrive.xhtml"), page.url + " " + page.text());

			Browser other = WebClientSession.signIn(friend.getName(), WebClientSession.PASSWORD);
			page = other.get("/webclient/godrive/SharedItems.xhtml");
			assertTrue(page.text().contains("plan.txt"), page.text());
			page = other.post(page, TableRows.action(page, "plan.txt", "accept"));
			assertEquals(1, page.document.select("#form\\:messages li").size(), page.body);
			assertTrue(page.document.select("a[id$=:accept]").isEmpty(), page.text());
		}
	}

	/**
	 * With the media viewer on for images, a web user finds a file of GoDrive by searching for its
	 * name, and opens the folder's images in the media viewer, where it comments on one.
	 */
	@Test
	void searchesAndCommentsInTheMediaViewer() throws Exception {
		enableGoDrive();
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.mediaViewer.enabled", "true"));
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.mediaViewer.selectedFileTypes", "PNG"));
		GoDriveSettings.getInstance().loadSettings();
		try {
			WebUserVO owner = WebClientSession.addWebUser("media" + System.nanoTime(), user -> user.setGoDrivePermission(true));
			Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
			Browser.Page page = browser.get("/webclient/godrive/GoDrive.xhtml");
			page = browser.upload(page, "uploadFinished", "upload", "plan.txt", "the plan", "photo.png", "not really an image");
			assertTrue(page.document.select("#form\\:files").text().contains("photo.png"), page.text());

			Browser.Page found = browser.post(page, "search", "searchText", "plan");
			assertTrue(found.document.select("#form\\:files").text().contains("plan.txt"), found.text());
			assertTrue(!found.document.select("#form\\:files").text().contains("photo.png"), found.text());

			page = browser.post(browser.get("/webclient/godrive/GoDrive.xhtml"), "mediaViewer");
			assertTrue(page.document.getElementById("form:currentFile").text().equals("photo.png"), page.text());
			page = browser.post(page, "addComment");
			page = browser.post(page, "saveComment", "commentText", "A fine picture");
			assertTrue(page.document.select("#form\\:comments").text().contains("A fine picture"), page.text());
		} finally {
			DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.mediaViewer.enabled", "false"));
			GoDriveSettings.getInstance().loadSettings();
		}
	}

	/**
	 * A file uploaded twice has two versions, and the first one restored is what downloads; the
	 * file deleted is in the trash and restored from there; a public link to its folder opens the
	 * folder for a visitor who is not signed in, who downloads the file once it has given the
	 * password the owner set on the link; past the expiry the owner set, the link is not found.
	 */
	@Test
	void keepsVersionsTrashAndPublicLinks() throws Exception {
		enableGoDrive();
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.link.enabled", "true"));
		GoDriveSettings.getInstance().loadSettings();
		try {
			WebUserVO owner = WebClientSession.addWebUser("links" + System.nanoTime(), user -> {
				user.setGoDrivePermission(true);
				user.setGoDriveLinkPermission(true);
			});
			Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
			Browser.Page page = browser.post(browser.get("/webclient/godrive/GoDrive.xhtml"), "createDirectory", "folder", "public");
			page = browser.post(page, TableRows.action(page, "public", "openDirectory"));
			page = browser.upload(page, "uploadFinished", "upload", "a.txt", "first");
			page = browser.upload(page, "uploadFinished", "upload", "a.txt", "second");
			assertEquals("second", browser.post(page, TableRows.action(page, "a.txt", "download")).body);

			page = browser.post(page, TableRows.action(page, "a.txt", "prepareRevisionsModal"));
			assertEquals(2, page.document.select("#form\\:revisionRows tbody tr").size(), page.text());
			page = browser.post(page, page.document.selectFirst("a[id$=:restoreVersion]").id());
			page = browser.post(page, "refresh");
			assertEquals("first", browser.post(page, TableRows.action(page, "a.txt", "download")).body);

			page = browser.post(page, TableRows.action(page, "a.txt", "deleteFile"));
			assertTrue(!page.document.select("#form\\:files").text().contains("a.txt"), page.text());
			Browser.Page trash = browser.get("/webclient/godrive/TrashBin.xhtml");
			trash = browser.post(trash, TableRows.action(trash, "a.txt", "restoreFile"));
			assertTrue(!trash.document.select("#form\\:files").text().contains("a.txt"), trash.text());
			page = browser.get("/webclient/godrive/GoDrive.xhtml");
			page = browser.post(page, TableRows.action(page, "public", "openDirectory"));
			assertTrue(page.document.select("#form\\:files").text().contains("a.txt"), page.text());

			page = browser.post(page, page.document.selectFirst("a[id$=:navigateTo]").id());
			page = browser.post(page, TableRows.action(page, "public", "prepareCreateLinkModal"));
			Matcher link = Pattern.compile("/link/([0-9a-zA-Z-]+)").matcher(page.document.getElementById("createLinkModalForm:linkUrl").text());
			assertTrue(link.find(), page.text());
			// the owner gives the link a password and an expiry, which its description then names
			page = browser.post(page, "enterEditMode");
			page = browser.post(page, "applySettings", "password", "Link-pass-42", "expireAfterEnabled", "true", "expiresAfterDays", "2");
			assertTrue(page.document.getElementById("createLinkModalForm:description").text().contains("Link-pass-42"), page.text());
			LinkVO saved = LinkAPI.getWebClientLink(link.group(1));
			long hours = (saved.getExpandedSettings().getExpireAfter().getMillis() - System.currentTimeMillis()) / 3600000;
			assertEquals(47, hours, saved.getExpandedSettings().getExpireAfter().toString());

			Browser visitor = WebClientSession.browser();
			Browser.Page shared = visitor.post(visitor.get(link.group()), "submit", "password", "not-it");
			assertTrue(shared.document.select("#form\\:messages li").size() == 1 && shared.document.getElementById("form:password") != null, shared.text());
			shared = visitor.post(shared, "submit", "password", "Link-pass-42");
			assertTrue(shared.document.select("#form\\:files").text().contains("a.txt"), shared.url + " " + shared.text());
			assertEquals("first", visitor.post(shared, TableRows.action(shared, "a.txt", "download")).body);

			// past its expiry, the link opens no more
			saved.getExpandedSettings().setExpireAfter(DateTime.now().minusMinutes(1));
			GoDriveAPI.updateLink(saved);
			assertEquals(404, WebClientSession.browser().get(link.group()).status);
		} finally {
			DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.link.enabled", "false"));
			GoDriveSettings.getInstance().loadSettings();
		}
	}

	/**
	 * A folder moved into itself stays where it was.
	 */
	@Test
	void refusesToMoveAFolderIntoItself() throws Exception {
		enableGoDrive();
		WebUserVO owner = WebClientSession.addWebUser("nest" + System.nanoTime(), user -> user.setGoDrivePermission(true));
		Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.post(browser.get("/webclient/godrive/GoDrive.xhtml"), "createDirectory", "folder", "docs");
		// the only folder listed is the first, and so the chosen, destination
		page = browser.post(page, "droppedFileIntoFolder", "files_selection", TableRows.row(page, "docs").attr("data-rk"));
		assertTrue(TableRows.has(browser.get("/webclient/godrive/GoDrive.xhtml"), "docs"));
	}

	/**
	 * Settings stored without a default link expiration keep the default of one day.
	 */
	@Test
	void keepsTheDefaultLinkExpirationWhenNoneIsStored() throws Exception {
		Connection connection = RDBMSDataSource.getConnection();
		try {
			SettingDAO.delete(connection, GoDriveSettings.DEFAULT_LINK_EXPIRATION);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		try {
			GoDriveSettings.getInstance().loadSettings();
			assertEquals("1", GoDriveSettings.getInstance().getDefaultLinkExpiration());
		} finally {
			DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO(GoDriveSettings.DEFAULT_LINK_EXPIRATION, "1"));
			GoDriveSettings.getInstance().loadSettings();
		}
	}

	/**
	 * The admin's GoDrive audit log lists a file a web user uploaded in GoDrive once the log is
	 * indexed (once a minute), and its entry opens.
	 */
	@Test
	void adminAuditLogListsAnUpload() throws Exception {
		enableGoDrive();
		WebUserVO owner = WebClientSession.addWebUser("audit" + System.nanoTime(), user -> user.setGoDrivePermission(true));
		Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
		browser.upload(browser.get("/webclient/godrive/GoDrive.xhtml"), "uploadFinished", "upload", "audited.txt", "logged");

		Browser admin = AdminSession.signedIn();
		Browser.Page log = admin.get("/logs/auditlogs/GoDriveAuditLog.xhtml");
		for (int i = 0; i < 30 && !TableRows.has(log, "audited.txt"); i++) {
			Thread.sleep(5000);
			log = admin.post(admin.get("/logs/auditlogs/GoDriveAuditLog.xhtml"), "advancedSearch", "user", owner.getName());
		}
		assertTrue(TableRows.has(log, "audited.txt"), log.text());
		Browser.Page details = admin.post(log, TableRows.action(log, "audited.txt", "viewAuditLog"));
		assertTrue(details.text().contains("Drive Audit Log Details") && details.text().contains("File uploaded"), details.text());
	}

	@Test
	void uploadTaskForAUserWithoutGoDriveIsRefused() throws Exception {
		AdminSession.signedIn();
		enableGoDrive();
		WebUserVO user = WebClientSession.addWebUser("nodrive" + System.nanoTime());
		String project = TestProjects.add("/Drive" + System.nanoTime(), "Upload", "<project name=\"Upload\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><godriveUpload webUser=\"" + user.getName() + "\" sourceFile=\""
			+ Files.createTempFile("drive", ".txt").toString().replace('\\', '/') + "\" destDir=\"/\"/></module></project>");
		String status = TestProjects.run(project);
		assertTrue(status.startsWith("Failed.") && status.contains("This web user is not allowed to use the drive."), status);
	}

	/**
	 * A file of Secure Folders chosen in the file manager is copied to GoDrive through the copy
	 * dialog, where the drive's root is the folder open.
	 */
	@Test
	void copiesASecureFoldersFileToGoDrive() throws Exception {
		enableGoDrive();
		WebUserVO user = WebClientSession.addWebUser("copy" + System.nanoTime(), u -> u.setGoDrivePermission(true));
		Files.writeString(new File(WebClientSession.homeFolder(user), "budget.txt").toPath(), "the budget");
		Browser browser = WebClientSession.signIn(user.getName(), WebClientSession.PASSWORD);

		Browser.Page page = browser.get("/webclient/WebClient.xhtml");
		page = browser.post(page, "footerCopyToGoDriveDialog", "files_selection", TableRows.row(page, "budget.txt").attr("data-rk"));
		Browser.Page dialog = browser.dialog(page);
		assertTrue(dialog.text().contains("Copy 1 item(s) to: / My drive"), dialog.text());
		browser.post(dialog, "copy");
		page = browser.dialogReturn(page);
		assertTrue(page.text().contains("The file budget.txt was copied to the folder My drive."), page.text());

		page = browser.get("/webclient/godrive/GoDrive.xhtml");
		assertEquals("the budget", browser.post(page, TableRows.action(page, "budget.txt", "download")).body);
	}

	/**
	 * A volume's disk usage counts the files stored on it alone: a file uploaded to the drive's
	 * volume counts there, and not for another volume.
	 */
	@Test
	void countsAVolumesDiskUsageForItsOwnFilesOnly() throws Exception {
		enableGoDrive();
		WebUserVO owner = WebClientSession.addWebUser("usage" + System.nanoTime(), user -> user.setGoDrivePermission(true));
		Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
		browser.upload(browser.get("/webclient/godrive/GoDrive.xhtml"), "uploadFinished", "upload", "usage.txt", "counted");
		int volumeId = GoDriveAPI.getVolume().getId();
		Connection connection = RDBMSDataSource.getConnection();
		try {
			assertTrue(GoDriveDAO.getVolumeDiskUsage(connection, volumeId) >= "counted".length());
			assertEquals(0, GoDriveDAO.getVolumeDiskUsage(connection, volumeId + 1));
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * GoDrive turned on (it is off until the admin turns it on) with its volume the default one.
	 */
	static void enableGoDrive() throws Exception {
		WebClientSession.browser();
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.enabled", "true"));
		GoDriveSettings.getInstance().loadSettings();
		moveVolume();
	}

	/**
	 * The GoDrive volume set back to the default data's one, relative to the home.
	 */
	private static void moveVolume() throws Exception {
		GoDriveVolumeVO volume = GoDriveAPI.getVolume();
		volume.setPath("userdata/godrive");
		GoDriveAPI.saveVolume(volume);
		GoDriveVolumeCache.getInstance().reinit();
	}

	/**
	 * The files and folders in the home's userdata/godrive folder.
	 */
	private static long storedFiles() throws Exception {
		Path volume = Path.of(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/godrive");
		if (!Files.isDirectory(volume)) {
			return 0;
		}
		try (Stream<Path> files = Files.walk(volume)) {
			return files.count();
		}
	}

	/**
	 * A file deleted for good in another tab is still listed in the first, where a comment written
	 * on it is refused with a message.
	 */
	@Test
	void aCommentOnAFileDeletedMeanwhileIsRefused() throws Exception {
		enableGoDrive();
		WebUserVO owner = WebClientSession.addWebUser("remark" + System.nanoTime(), user -> user.setGoDrivePermission(true));
		Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);
		Browser.Page page = browser.upload(browser.get("/webclient/godrive/GoDrive.xhtml"), "uploadFinished", "upload", "gone.txt", "soon gone");
		Browser.Page other = browser.get("/webclient/godrive/GoDrive.xhtml");
		browser.post(other, TableRows.action(other, "gone.txt", "deleteFile"));
		Browser.Page trash = browser.get("/webclient/godrive/TrashBin.xhtml");
		browser.post(trash, TableRows.action(trash, "gone.txt", "deleteFile"));
		page = browser.post(browser.post(page, TableRows.action(page, "gone.txt", "prepareCommentsModalIcon")), "addComment");
		page = browser.post(page, "saveComment", "commentText", "Too late");
		assertEquals("You do not have access to this item.", page.document.select("#form\\:messages li").text(), page.text());
	}

	/**
	 * A web user deleted with its drive given to another web user stays when the drive cannot be
	 * given (its name, starting with "~", names no folder): the wizard says so on the drive's step.
	 */
	@Test
	void aDriveThatCannotBeGivenKeepsItsUser() throws Exception {
		enableGoDrive();
		WebUserVO leaver = WebClientSession.addWebUser("~leaver" + System.nanoTime(), user -> user.setGoDrivePermission(true));
		WebUserVO heir = WebClientSession.addWebUser("heir" + System.nanoTime(), user -> user.setGoDrivePermission(true));
		Browser web = WebClientSession.signIn(leaver.getName(), WebClientSession.PASSWORD);
		web.upload(web.get("/webclient/godrive/GoDrive.xhtml"), "uploadFinished", "upload", "handover.txt", "yours now");
		Browser admin = AdminSession.signedIn();
		Browser.Page list = admin.post(admin.get("/security/webusers/ListWebUsers.xhtml"), "search", "userName", leaver.getName());
		Browser.Page page = admin.post(list, TableRows.action(list, leaver.getName(), "deleteUser"));
		for (int step = 0; step < 3 && page.document.getElementById("form:action") == null; step++) {
			page = admin.post(page, "stepNext");
		}
		page = admin.post(page, "stepNext", "action", "reassign", "selectedWebUser_input", heir.getName(), "selectedWebUser_hinput", heir.getName());
		assertTrue(page.document.getElementById("form:action") != null && page.document.select("#messages li").size() == 1, page.text());
		list = admin.post(admin.get("/security/webusers/ListWebUsers.xhtml"), "search", "userName", leaver.getName());
		assertTrue(TableRows.has(list, leaver.getName()), list.text());
	}

	/**
	 * A file's row chosen in the copy dialog, in a folder below the drive's root, is no folder to
	 * copy to.
	 */
	@Test
	void aFileChosenInTheCopyDialogIsNoFolderToCopyTo() throws Exception {
		GoDriveItemVO root = new GoDriveItemVO();
		root.setItemType(GoDriveItemType.WORKSPACE);
		GoDriveItemVO folder = new GoDriveItemVO();
		folder.setItemType(GoDriveItemType.WORKSPACE);
		GoDriveItemVO file = new GoDriveItemVO();
		file.setItemType(GoDriveItemType.FILE);
		CopyToGoDriveForm form = new CopyToGoDriveForm();
		Field navigation = CopyToGoDriveForm.class.getDeclaredField("navigation");
		navigation.setAccessible(true);
		navigation.set(form, new GoDriveBreadcrumbs(new GoDriveFolder(folder, new GoDriveFolder(root, null)), Locale.ENGLISH));
		form.setSelectedItem(new GoDriveItemUI(Locale.ENGLISH, file, new WebUserVO()));
		assertFalse(form.isFolderSelected());
	}
}
