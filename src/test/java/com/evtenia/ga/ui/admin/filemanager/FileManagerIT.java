package com.evtenia.ga.ui.admin.filemanager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

/**
 * The file manager through its view: a folder is opened, a folder made in it (not twice), a file
 * renamed, ticked files copied into a typed folder, and files uploaded from the computer (one
 * again under its taken name) and downloaded.
 */
class FileManagerIT {

	/**
	 * The working directory is sent as the temp folder's absolute path, and the checks at the end
	 * read that same folder on disk. This only holds while the server and the test share one file
	 * system.
	 */
	@Test
	void folderIsCreatedButNotTwiceAndFileIsRenamed() throws Exception {
		Path folder = Files.createTempDirectory("it-file-manager");
		Files.write(folder.resolve("it-file.txt"), "it".getBytes());
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/tools/filemanager/FileManager.xhtml");
		page = browser.post(page, "navigateTo", "relativeWorkingDirectory", folder.toString());
		assertTrue(page.text().contains("it-file.txt"), page.text());

		page = browser.post(page, "createFolder", "newFolder", "it-folder");
		assertTrue(page.text().contains("Folder it-folder was created."), page.text());
		// A second create with the same name must be refused, and the folder already made must
		// stay in place.
		page = browser.post(page, "createFolder", "newFolder", "it-folder");
		assertTrue(page.text().contains("A folder named it-folder already exists."), page.text());

		// The rename dialog is opened from the row of the file, so the rename acts on that file.
		page = browser.post(page, TableRows.containing(page, "it-file.txt", "prepareRename"));
		page = browser.post(page, "rename", "renameForm:changedName", "it-renamed.txt");
		assertTrue(page.text().contains("it-file.txt was renamed to it-renamed.txt."), page.text());
		assertTrue(Files.exists(folder.resolve("it-renamed.txt")) && Files.isDirectory(folder.resolve("it-folder")));
	}

	@Test
	void tickedFilesAreCopiedIntoATypedFolder() throws Exception {
		Path folder = Files.createTempDirectory("it-file-manager-copy");
		Path into = Files.createDirectory(folder.resolve("it-into"));
		Files.write(folder.resolve("it-a.txt"), "a".getBytes());
		Files.write(folder.resolve("it-b.txt"), "b".getBytes());
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/tools/filemanager/FileManager.xhtml"), "navigateTo",
			"relativeWorkingDirectory", folder.toString());
		// Both ticked names travel in one comma-separated value, and the server must count two.
		page = browser.post(page, "copy", "files_selection", "it-a.txt,it-b.txt", "transferDestination", into.toString());
		assertTrue(page.text().contains("2 files were copied."), page.text());
		assertTrue(Files.exists(into.resolve("it-a.txt")) && Files.exists(into.resolve("it-b.txt")));
	}

	@Test
	void filesAreUploadedAndDownloadedButNotOverATakenName() throws Exception {
		Path folder = Files.createTempDirectory("it-file-manager-upload");
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/tools/filemanager/FileManager.xhtml"), "navigateTo",
			"relativeWorkingDirectory", folder.toString());
		page = browser.upload(page, "uploadFiles", "upload", "it-one.txt", "first", "it-two.txt", "second");
		assertTrue(page.text().contains("it-one.txt") && page.text().contains("it-two.txt"), page.text());

		// The upload sends the choice ticked in the page, so the rename choice is switched to
		// error in the document itself.
		Element error = page.document.getElementById("whenFileExistsError");
		page.document.getElementById("whenFileExistsRename").removeAttr("checked");
		error.attr("checked", "checked");
		page = browser.upload(page, "uploadFiles", "upload", "it-one.txt", "replaced");
		// The file still holds "first" and the folder still holds two files. The refused upload
		// neither replaced the file nor added a renamed copy.
		assertTrue(new String(Files.readAllBytes(folder.resolve("it-one.txt"))).equals("first"));
		assertTrue(Files.list(folder).count() == 2, page.text());

		Browser.Page download = browser.post(page, TableRows.containing(page, "it-two.txt", "download"));
		assertTrue(download.body.equals("second"), download.body);
	}
}
