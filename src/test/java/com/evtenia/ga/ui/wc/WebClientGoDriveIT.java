package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.GoDriveVolumeCache;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.ui.Browser;

import java.nio.file.Files;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * GoDrive as a web user works with it: a folder made, a file uploaded and downloaded, the file
 * shared with another web user, who finds it in the items shared with them and accepts it.
 */
class WebClientGoDriveIT {

	@Test
	void uploadsMakesAFolderAndShares() throws Exception {
		try (TestMailServer mail = new TestMailServer()) {
			// GoDrive is off until the admin turns it on
			DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(new SettingVO("godrive.enabled", "true"));
			GoDriveSettings.getInstance().loadSettings();
			moveVolume();
			WebUserVO owner = WebClientSession.addWebUser("drive" + System.nanoTime(), user -> user.setGoDrivePermission(true));
			WebUserVO friend = WebClientSession.addWebUser("mate" + System.nanoTime(), user -> user.setGoDrivePermission(true));
			Browser browser = WebClientSession.signIn(owner.getName(), WebClientSession.PASSWORD);

			Browser.Page page = browser.get("/webclient/godrive/GoDrive.xhtml");
			assertTrue(page.url.endsWith("/webclient/godrive/GoDrive.xhtml"), page.url + " " + page.text());
			page = browser.post(page, "createDirectory", "folder", "docs");
			assertTrue(page.document.select("#form\\:files").text().contains("docs"), page.text());

			page = browser.upload(page, "uploadFinished", "upload", "plan.txt", "the plan");
			assertEquals(200, page.status, page.text());
			assertTrue(page.document.select("#form\\:files").text().contains("plan.txt"), page.text());
			assertEquals("the plan", browser.post(page, rowAction(page, "plan.txt", "download")).body);

			page = browser.post(page, rowAction(page, "plan.txt", "shareFile"));
			assertTrue(page.text().contains("Share plan.txt"), page.text());
			page = browser.post(page, "share", "toAddressList_hinput", friend.getEmail(), "subject", "The plan", "message", "Have a look");
			assertTrue(page.url.endsWith("/webclient/godrive/GoDrive.xhtml"), page.url + " " + page.text());

			Browser other = WebClientSession.signIn(friend.getName(), WebClientSession.PASSWORD);
			page = other.get("/webclient/godrive/SharedItems.xhtml");
			assertTrue(page.text().contains("plan.txt"), page.text());
			page = other.post(page, rowAction(page, "plan.txt", "accept"));
			assertEquals(1, page.document.select("#form\\:messages li").size(), page.body);
			assertTrue(page.document.select("a[id$=:accept]").isEmpty(), page.text());
		}
	}

	/**
	 * The GoDrive volume moved to a folder of the test, as the admin's GoDrive settings move it (the
	 * default one is a folder relative to where the program runs).
	 */
	private static void moveVolume() throws Exception {
		GoDriveVolumeVO volume = GoDriveAPI.getVolume();
		volume.setPath(Files.createTempDirectory("godrive").toString());
		GoDriveAPI.saveVolume(volume);
		GoDriveVolumeCache.getInstance().reinit();
	}

	/**
	 * The id of an action link in the row of a name of the page's table.
	 */
	private static String rowAction(Browser.Page page, String name, String action) {
		for (Element row : page.document.select("table tbody tr")) {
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
