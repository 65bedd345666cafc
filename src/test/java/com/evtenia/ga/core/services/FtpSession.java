package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The session of a web user on an FTP service of the program that the FTP and FTPS tests share.
 */
final class FtpSession {

	/**
	 * What a test does on the client once it is signed in, binary and passive.
	 */
	interface Step<C extends FTPClient> {

		void run(C client) throws Exception;
	}

	private FtpSession() {
	}

	/**
	 * A wrong password refused, then with the password: the caller's step, the folder "inbound"
	 * made and entered, two files uploaded and listed, one downloaded and renamed "renamed.txt",
	 * the other deleted; each client comes from connect. The logout's answer.
	 */
	static <C extends FTPClient> boolean uploadListDownloadRenameDelete(Callable<C> connect, String name, String password,
			Step<C> ready) throws Exception {
		C wrong = connect.call();
		assertFalse(wrong.login(name, "not the password"));
		wrong.disconnect();

		C ftp = connect.call();
		try {
			assertTrue(ftp.login(name, password), ftp.getReplyString());
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ready.run(ftp);
			byte[] one = "first file".getBytes(StandardCharsets.UTF_8);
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
			return ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}
}
