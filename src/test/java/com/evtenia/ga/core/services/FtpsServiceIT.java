package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.junit.jupiter.api.Test;

/**
 * The FTPS service (implicit TLS, its default) as the program starts it, with its default
 * certificate, used by a client over the network.
 */
class FtpsServiceIT {

	private static FTPSClient connect() throws Exception {
		FTPSClient ftps = new FTPSClient(true);
		ftps.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
		ftps.connect("localhost", LicensedServer.port("config/ftps.xml"));
		return ftps;
	}

	@Test
	void webUserUploadsDownloadsAndDeletesOverTls() throws Exception {
		LicensedServer.start();
		String name = "ftps" + System.currentTimeMillis();
		File home = TestWebUsers.add(name, "Ftps-Pa55word", ServicePermission.GFTPS);

		FTPSClient wrong = connect();
		assertFalse(wrong.login(name, "not the password"));
		wrong.disconnect();

		FTPSClient ftps = connect();
		try {
			assertTrue(ftps.login(name, "Ftps-Pa55word"), ftps.getReplyString());
			ftps.execPBSZ(0);
			ftps.execPROT("P");
			ftps.enterLocalPassiveMode();
			ftps.setFileType(FTP.BINARY_FILE_TYPE);
			byte[] one = "first file".getBytes(StandardCharsets.UTF_8);
			assertTrue(ftps.makeDirectory("inbound"), ftps.getReplyString());
			assertTrue(ftps.storeFile("inbound/one.txt", new ByteArrayInputStream(one)), ftps.getReplyString());
			assertTrue(ftps.storeFile("inbound/two.txt", new ByteArrayInputStream(one)), ftps.getReplyString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(ftps.retrieveFile("inbound/one.txt", out));
			assertArrayEquals(one, out.toByteArray());
			assertTrue(ftps.deleteFile("inbound/two.txt"), ftps.getReplyString());
			ftps.logout();
		} finally {
			ftps.disconnect();
		}
		assertTrue(new File(home, "inbound/one.txt").isFile());
		assertFalse(new File(home, "inbound/two.txt").exists());
	}
}
