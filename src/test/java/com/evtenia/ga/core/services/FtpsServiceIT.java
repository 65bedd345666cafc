package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;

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

	/**
	 * Explicit TLS (AUTH TLS) on the FTP service: its listener given the SSL settings on the
	 * service's page (Add on the listener, the sample certificate of the key vault), then the
	 * service restarted on the services screen. The SSL settings are deleted on the page afterwards.
	 */
	@Test
	void webUserWorksOverExplicitTlsOnTheFtpService() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(ServicePages.component(browser, "FTP", "Listener: Default"), "addChild");
		assertTrue(page.text().contains("Explicit SSL (SSL)"), page.text());
		ServicePages.saveAndRestart(browser, page, "FTP", "keyLocation", "K", "keyNameKey", "goanywhere-sample");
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
			ServicePages.saveAndRestart(browser, browser.post(ServicePages.component(browser, "FTP", "Explicit SSL"), "deleteComponent"),
				"FTP");
		}
	}

	private static FTPSClient connectExplicit() throws Exception {
		FTPSClient ftps = new FTPSClient(false);
		ftps.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
		ftps.connect("localhost", LicensedServer.port("config/ftp.xml"));
		return ftps;
	}

}
