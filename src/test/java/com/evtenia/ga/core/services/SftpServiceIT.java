package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.services.ServicePages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SFTP service (SFTP and SCP), with SCP, its ciphers and a host key file set on its page and
 * restarted on the services screen, used by an SSH client over the network.
 */
class SftpServiceIT {

	private static SshClient client;

	@BeforeAll
	static void start() throws Exception {
		// SCP is offered once the admin turns it on on the service's page, then restarts it. The
		// page saves only with host keys it can check, as the key file the shipped settings name.
		Browser browser = AdminSession.signedIn();
		Page page = ServicePages.component(browser, "SFTP", "Server (Server)");
		// public keys without an RSA algorithm would leave the RSA host key unused
		Page refused = browser.post(page, "save", "publicKeyPickList_target", "ssh-dss");
		assertTrue(refused.text().contains("Enable at least one of these RSA host key algorithms: ssh-rsa"), refused.text());
		ServicePages.save(browser, refused, "SFTP", "scpEnabled", "true", "publicKeyPickList_target", null,
			"cipherPickList_target", "aes128-ctr", "cipherPickList_target", "aes256-ctr",
			"cipherPickList_target", "aes256-gcm@openssh.com");
		page = ServicePages.component(browser, "SFTP", "Server (Server)");
		assertEquals(3, page.document.select("[id=form:cipherPickList] .ui-picklist-target li").size(), page.text());
		ServicePages.action(browser, "SFTP", "restartSystemService");
		client = SshClient.setUpDefaultClient();
		client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
		client.start();
	}

	@AfterAll
	static void stop() throws Exception {
		client.stop();
	}

	private static ClientSession connect(String name) throws Exception {
		return client.connect(name, "localhost", LicensedServer.port("config/sftp.xml")).verify(10000).getSession();
	}

	@Test
	void clientWithoutAnEnabledCipherIsRefused() throws Exception {
		String name = "sftpcbc" + System.currentTimeMillis();
		TestWebUsers.add(name, "Sftp-Pa55word", ServicePermission.GSFTP);
		SshClient cbc = SshClient.setUpDefaultClient();
		cbc.setCipherFactories(List.of(BuiltinCiphers.aes128cbc));
		cbc.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
		cbc.start();
		try (ClientSession session = cbc.connect(name, "localhost", LicensedServer.port("config/sftp.xml")).verify(10000).getSession()) {
			session.addPasswordIdentity("Sftp-Pa55word");
			assertThrows(Exception.class, () -> session.auth().verify(10000));
		} finally {
			cbc.stop();
		}
	}

	@Test
	void webUserWorksOnFilesOverSftpAndScpWithItsPassword() throws Exception {
		String name = "sftp" + System.currentTimeMillis();
		File home = TestWebUsers.add(name, "Sftp-Pa55word", ServicePermission.GSFTP);

		try (ClientSession wrong = connect(name)) {
			wrong.addPasswordIdentity("not the password");
			assertThrows(Exception.class, () -> wrong.auth().verify(10000));
		}

		byte[] one = "first file".getBytes(StandardCharsets.UTF_8);
		try (ClientSession session = connect(name)) {
			session.addPasswordIdentity("Sftp-Pa55word");
			session.auth().verify(10000);
			try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
				sftp.mkdir("inbound");
				try (OutputStream out = sftp.write("inbound/one.txt")) {
					out.write(one);
				}
				try (OutputStream out = sftp.write("inbound/two.txt")) {
					out.write("second".getBytes(StandardCharsets.UTF_8));
				}
				List<String> names = new ArrayList<String>();
				for (SftpClient.DirEntry entry : sftp.readDir("inbound")) {
					names.add(entry.getFilename());
				}
				assertTrue(names.contains("one.txt") && names.contains("two.txt"), names.toString());
				try (InputStream in = sftp.read("inbound/one.txt")) {
					assertArrayEquals(one, in.readAllBytes());
				}
				sftp.rename("inbound/one.txt", "inbound/renamed.txt");
				sftp.remove("inbound/two.txt");
			}

			// SCP upload: the sink protocol ("scp -t") with one file record
			byte[] three = "copied by scp".getBytes(StandardCharsets.UTF_8);
			try (ChannelExec scp = session.createExecChannel("scp -t inbound")) {
				scp.open().verify(10000);
				OutputStream out = scp.getInvertedIn();
				InputStream in = scp.getInvertedOut();
				assertEquals(0, in.read());
				out.write(("C0644 " + three.length + " three.txt\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertEquals(0, in.read());
				out.write(three);
				out.write(0);
				out.flush();
				assertEquals(0, in.read());
				out.close();
				scp.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 10000);
			}
			assertArrayEquals(three, Files.readAllBytes(new File(home, "inbound/three.txt").toPath()));
		}
		assertTrue(new File(home, "inbound/renamed.txt").isFile());
		assertFalse(new File(home, "inbound/two.txt").exists());
	}

	/**
	 * A web user of the SFTP authentication type with password "Sftp-Pa55word" and a public key,
	 * whose key pair is returned.
	 */
	private static KeyPair keyUser(String name, String authType) throws Exception {
		WebUserVO keyUser = TestWebUsers.user(name, "Sftp-Pa55word", ServicePermission.GSFTP);
		keyUser.setGsftpAuthType(authType);
		TestWebUsers.add(keyUser);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		WebUserVO user = WebUserAPI.find(new SystemSession(), name);
		String vault = KeyVaultAPI.getKeyVault(user.getDomain().getDefaultKeyVault()).getId();
		WebUserAPI.addSSHPublicKey(new SystemSession(), vault, name + "-key", "", new ByteArrayInputStream(
			PublicKeyEntry.toString(keys.getPublic()).getBytes(StandardCharsets.UTF_8)), user.getId());
		return keys;
	}

	@Test
	void webUserSignsInWithItsPublicKey() throws Exception {
		String name = "sftpkey" + System.currentTimeMillis();
		KeyPair keys = keyUser(name, "K");

		try (ClientSession session = connect(name)) {
			session.addPublicKeyIdentity(keys);
			session.auth().verify(10000);
			try (SftpClient sftp = SftpClientFactory.instance().createSftpClient(session)) {
				sftp.mkdir("inbound");
				assertTrue(sftp.readDir(".").iterator().hasNext());
			}
		}
		try (ClientSession session = connect(name)) {
			session.addPasswordIdentity("Sftp-Pa55word");
			assertThrows(Exception.class, () -> session.auth().verify(10000));
		}
	}

	@Test
	void passwordOrKeyUserSignsInWithEitherAlone() throws Exception {
		String name = "sftpeither" + System.currentTimeMillis();
		KeyPair keys = keyUser(name, "E");
		try (ClientSession session = connect(name)) {
			session.addPublicKeyIdentity(keys);
			session.auth().verify(10000);
		}
		try (ClientSession session = connect(name)) {
			session.addPasswordIdentity("Sftp-Pa55word");
			session.auth().verify(10000);
		}
	}
}
