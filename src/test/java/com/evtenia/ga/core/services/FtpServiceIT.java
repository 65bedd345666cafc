package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	void uploadWithoutANameStoresUnderANameTheServerPicks() throws Exception {
		LicensedServer.start();
		String name = "ftpu" + System.currentTimeMillis();
		File inbound = new File(TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP), "inbound");
		inbound.mkdirs();
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			assertTrue(ftp.login(name, "Ftp-Pa55word"));
			assertTrue(ftp.changeWorkingDirectory("/inbound"));
			// STOU names the file (250) before the transfer's 150, which storeUniqueFile does not
			// take, so the data connection is opened by hand
			assertEquals(227, ftp.pasv());
			Matcher port = Pattern.compile("(\\d+),(\\d+)\\)").matcher(ftp.getReplyString());
			assertTrue(port.find());
			try (Socket data = new Socket("localhost", Integer.parseInt(port.group(1)) * 256 + Integer.parseInt(port.group(2)))) {
				assertEquals(250, ftp.sendCommand("STOU"), ftp.getReplyString());
				data.getOutputStream().write("unique".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(150, ftp.getReply());
			assertEquals(226, ftp.getReply());
			assertArrayEquals(new String[] { "stou.dat" }, inbound.list());
			assertEquals("unique", Files.readString(new File(inbound, "stou.dat").toPath()));
		} finally {
			ftp.disconnect();
		}
	}

	@Test
	void transferWithoutANameIsRefusedAndTheSessionGoesOn() throws Exception {
		LicensedServer.start();
		String name = "ftpn" + System.currentTimeMillis();
		new File(TestWebUsers.add(name, "Ftp-Pa55word", ServicePermission.GFTP), "inbound").mkdirs();
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			assertTrue(ftp.login(name, "Ftp-Pa55word"));
			assertEquals(550, ftp.sendCommand("RETR"));
			assertEquals(550, ftp.sendCommand("STOR"));
			assertEquals(550, ftp.sendCommand("APPE"));
			assertTrue(ftp.sendNoOp(), ftp.getReplyString());
		} finally {
			ftp.disconnect();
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
