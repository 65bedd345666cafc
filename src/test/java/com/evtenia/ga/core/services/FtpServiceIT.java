package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

/**
 * The FTP service as the program starts it, used by a client over the network.
 */
class FtpServiceIT {

	@Test
	void webUserUploadsListsDownloadsRenamesAndDeletes() throws Exception {
		LicensedServer.start();
		String name = "ftp" + System.currentTimeMillis();
		File home = TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP);

		assertTrue(FtpSession.uploadListDownloadRenameDelete(() -> {
			FTPClient ftp = new FTPClient();
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			return ftp;
		}, name, "Ftp-Pa55word", ftp -> {
			// uploads outside /inbound are refused by the service's default settings
			assertFalse(ftp.storeFile("one.txt", new ByteArrayInputStream("first file".getBytes(StandardCharsets.UTF_8))));
		}));
		assertTrue(new File(home, "inbound/renamed.txt").isFile());
		assertFalse(new File(home, "inbound/two.txt").exists());

		try (Connection connection = RDBMSDataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(
					"SELECT COUNT(*) FROM dpa_gftp_audit_log WHERE user_name = ?")) {
			statement.setString(1, name);
			try (ResultSet rows = statement.executeQuery()) {
				rows.next();
				assertTrue(rows.getInt(1) >= 5, "audit rows: " + rows.getInt(1));
			}
		}
	}

	@Test
	void uploadRestrictionsOfTheFtpPageRefuseABlockedExtension() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "ftpx" + System.currentTimeMillis();
		new File(TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP), "inbound").mkdirs();
		ServicePages.save(browser, ServicePages.component(browser, "FTP", "Upload restrictions"), "FTP",
			"extensionFilterType", "R", "fileExtensionsSetting", "exe");
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			assertTrue(ftp.login(name, "Ftp-Pa55word"));
			ftp.enterLocalPassiveMode();
			assertFalse(ftp.storeFile("/inbound/tool.exe", new ByteArrayInputStream("blocked".getBytes(StandardCharsets.UTF_8))));
			assertTrue(ftp.getReplyString().contains("rejected due to File Extension policy"), ftp.getReplyString());
			assertTrue(ftp.storeFile("/inbound/notes.txt", new ByteArrayInputStream("allowed".getBytes(StandardCharsets.UTF_8))));
		} finally {
			ftp.disconnect();
			ServicePages.save(browser, ServicePages.component(browser, "FTP", "Upload restrictions"), "FTP", "extensionFilterType", "N");
		}
	}
}
