package com.evtenia.ga.ui.admin.dbconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/**
 * A backup of the embedded database from its view, and the diagnostics archive (logs and the
 * system reports) of the help menu.
 */
class BackupDatabaseIT {

	@Test
	void backupNowZipsTheDatabaseAndTheDiagnosticsArchiveIsSent() throws Exception {
		Browser admin = AdminSession.signedIn();
		Page backedUp = admin.post(admin.get("/admin/dbconfig/BackupDatabase.xhtml"), "backup");
		assertEquals(200, backedUp.status, backedUp.text());
		// The backup's path is taken from the message as the first run of non-space characters
		// ending in ".zip". A path containing spaces would not match whole.
		Matcher path = Pattern.compile("\\S+\\.zip").matcher(backedUp.document.getElementById("messages").text());
		assertTrue(path.find(), backedUp.text());
		try (ZipFile zip = new ZipFile(new File(path.group()))) {
			// An embedded Derby database directory holds service.properties, so its presence shows
			// the database itself was zipped.
			assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("service.properties")), zip.getName());
		}
		assertTrue(!admin.get("/admin/dbconfig/BackupDatabase.xhtml").document.getElementById("form:lastBackupTime").text()
			.isEmpty());

		Page archive = admin.post(admin.get("/help/Diagnostics.xhtml"), "archive");
		assertEquals(200, archive.status);
		// Every ZIP file starts with "PK", so this shows the response is the archive and not an
		// HTML page.
		assertTrue(archive.body.startsWith("PK"), archive.text());
		assertTrue(archive.body.contains("logs/app/goanywhere.log"), "no application log in the archive");
	}
}
