package com.evtenia.ga.ui.admin.encfolders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

/**
 * Encrypted folders through their wizards: an empty folder and a folder with a file are encrypted
 * (not a folder that does not exist, not one twice), and decrypted again (not with a backup to no
 * folder), the file's contents with them.
 */
class EncryptedFoldersIT {

	private static final String MANAGER = "/admin/encfolders/EncryptedFolderManager.xhtml";

	@Test
	void foldersAreEncryptedAndDecryptedButNotWithMistakes() throws Exception {
		// Two temporary folders: one empty, and one holding a known file whose bytes are checked
		// after each step.
		Path empty = Files.createTempDirectory("it-enc-empty");
		Path full = Files.createTempDirectory("it-enc-full");
		Path file = Files.write(full.resolve("it.txt"), "it contents".getBytes(StandardCharsets.UTF_8));
		Browser browser = AdminSession.signedIn();

		Browser.Page page = browser.post(browser.post(browser.get(MANAGER), "addFolder"), "stepNext", "folderPath",
			empty.resolve("none").toString());
		assertTrue(page.text().contains("The folder does not exist."), page.text());
		page = browser.post(browser.post(page, "stepNext", "folderPath", empty.toString()), "stepNext");
		assertTrue(page.text().contains("left as they are"), page.text());
		page = browser.post(page, "stepNext");
		assertTrue(page.text().contains("The folder is now encrypted.") && page.text().contains(empty.toString()), page.text());
		page = browser.post(browser.post(page, "addFolder"), "stepNext", "folderPath", empty.toString());
		assertTrue(page.text().contains("The folder " + empty + " is already an Encrypted Folder."), page.text());

		page = browser.post(browser.post(browser.get(MANAGER), "addFolder"), "stepNext", "folderPath", full.toString());
		// With createBackup posted as null, the summary must say that no backup is made.
		page = browser.post(browser.post(page, "stepNext"), "stepNext", "createBackup", null);
		assertTrue(page.text().contains("No backup"), page.text());
		// A folder with a file is encrypted while the page waits, so finish polls until it is
		// done.
		page = finish(browser, browser.post(page, "stepNext"));
		assertTrue(page.text().contains("The folder is now encrypted."), page.text());
		// ISO-8859-1 maps every byte to one character, so any encrypted bytes decode and compare
		// without error.
		assertTrue(!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).equals("it contents"));

		page = browser.post(page, TableRows.containing(page, empty.toString(), "deleteFolder"));
		page = browser.post(page, "stepNext");
		assertTrue(page.text().contains("The folder is no longer encrypted.") && !page.text().contains(empty.toString()), page.text());

		page = browser.post(browser.post(page, TableRows.containing(page, full.toString(), "deleteFolder")), "stepNext");
		// While a backup is still requested, an empty backup location is refused.
		page = browser.post(page, "stepNext", "backupLocation", "");
		assertTrue(page.text().contains("Enter the folder to write the backup to."), page.text());
		page = finish(browser, browser.post(browser.post(page, "stepNext", "createBackup", null), "stepNext"));
		assertTrue(page.text().contains("The folder is no longer encrypted.") && !page.text().contains(full.toString()), page.text());
		// The same file must read as its original text again.
		assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).equals("it contents"));
	}

	/**
	 * The manager page once the running encryption or decryption has ended and is done.
	 */
	private static Browser.Page finish(Browser browser, Browser.Page page) throws Exception {
		// Up to 30 refreshes half a second apart, about 15 seconds. After that modalDone is posted
		// anyway.
		for (int i = 0; i < 30 && !page.text().contains("The folder was encrypted.") && !page.text().contains("The folder was decrypted."); i++) {
			Thread.sleep(500);
			page = browser.post(page, "refresh");
		}
		// modalDone closes the progress dialog and gives the manager page.
		return browser.post(page, "modalDone");
	}
}
