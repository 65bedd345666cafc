package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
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

		FTPClient wrong = new FTPClient();
		wrong.connect("localhost", LicensedServer.port("config/ftp.xml"));
		assertFalse(wrong.login(name, "not the password"));
		wrong.disconnect();

		FTPClient ftp = new FTPClient();
		ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
		try {
			assertTrue(ftp.login(name, "Ftp-Pa55word"), ftp.getReplyString());
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			byte[] one = "first file".getBytes(StandardCharsets.UTF_8);
			// uploads outside /inbound are refused by the service's default settings
			assertFalse(ftp.storeFile("one.txt", new ByteArrayInputStream(one)));
			assertTrue(ftp.makeDirectory("inbound"), ftp.getReplyString());
			assertTrue(ftp.changeWorkingDirectory("inbound"));
			assertTrue(ftp.storeFile("one.txt", new ByteArrayInputStream(one)), ftp.getReplyString());
			assertTrue(ftp.storeFile("two.txt", new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8))));
			String[] names = ftp.listNames();
			Arrays.sort(names);
			assertArrayEquals(new String[] { "one.txt", "two.txt" }, names);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(ftp.retrieveFile("one.txt", out));
			assertArrayEquals(one, out.toByteArray());
			assertTrue(ftp.rename("one.txt", "renamed.txt"), ftp.getReplyString());
			assertTrue(ftp.deleteFile("two.txt"), ftp.getReplyString());
			assertTrue(ftp.logout());
		} finally {
			ftp.disconnect();
		}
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
}
