package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * Explicit TLS (AUTH TLS) on the FTP service: its listener given the FTPS service's
	 * certificate in its settings file, saved as the service settings page saves it, then the
	 * service restarted. The plain settings are put back afterwards.
	 */
	@Test
	void webUserWorksOverExplicitTlsOnTheFtpService() throws Exception {
		LicensedServer.start();
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY));
		String plain = Files.readString(new File(home, "config/ftp.xml").toPath());
		Matcher ssl = Pattern.compile("<ssl [^>]*/>").matcher(Files.readString(new File(home, "config/ftps.xml").toPath()));
		assertTrue(ssl.find());
		saveFtpSettings(plain.replace("</listener>", "\t" + ssl.group() + "\n\t</listener>"));
		try {
			String name = "ftpes" + System.currentTimeMillis();
			File userHome = TestWebUsers.add(name, "Ftpes-Pa55word", ServicePermission.GFTP);

			FtpSession.uploadListDownloadRenameDelete(FtpsServiceIT::connectExplicit, name, "Ftpes-Pa55word", ftps -> {
				ftps.execPBSZ(0);
				ftps.execPROT("P");
			});
			assertTrue(new File(userHome, "inbound/renamed.txt").isFile());
			assertFalse(new File(userHome, "inbound/one.txt").exists());
			assertFalse(new File(userHome, "inbound/two.txt").exists());
		} finally {
			saveFtpSettings(plain);
		}
	}

	private static FTPSClient connectExplicit() throws Exception {
		FTPSClient ftps = new FTPSClient(false);
		ftps.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
		ftps.connect("localhost", LicensedServer.port("config/ftp.xml"));
		return ftps;
	}

	private static void saveFtpSettings(String xml) throws Exception {
		WorkerResponse response = SystemWorkerDispatcher.saveServiceXml(false, null, "FTP", 2, xml);
		assertNull(response.getException());
		GFTPService.getInstance().stop();
		GFTPService.getInstance().start();
	}
}
