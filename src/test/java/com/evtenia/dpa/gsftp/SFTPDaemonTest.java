package com.evtenia.dpa.gsftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.services.events.AfterLoginEvent;
import com.evtenia.dpa.services.listeners.ServiceEventAdapter;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyWorker;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfo;
import com.evtenia.ga.core.services.gsftp.GSFTPListenerInfoCache;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.SFTPImpl;
import com.evtenia.ga.projects.tasks.ftp.SSHConnectionInfo;
import com.evtenia.tools.ToolsWorker;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the SFTP server as the SFTP service does, from config/sftp.xml where the program looks
 * for it, with an RSA host key file written by the project's key code, on the program's embedded
 * database with a web user added the way the admin screen adds one.
 */
class SFTPDaemonTest {
	@TempDir
	static Path dir;

	private static File configFile;
	private static byte[] previousConfig;
	private static File createdConfigDirectory;
	private static KeyPair hostKey;
	private static int port;
	private static SFTPDaemon daemon;
	private static String webUserName;
	private static final String WEB_USER_PASSWORD = "Upload-Pa55word";
	private static File webUserHome;

	@BeforeAll
	static void start() throws Exception {
		ToolsWorker.createEmbeddedDatabase();
		addWebUser();

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		hostKey = generator.generateKeyPair();
		File keyFile = dir.resolve("sftp-host-rsa.pem").toFile();
		try (Writer writer = new FileWriter(keyFile, StandardCharsets.US_ASCII)) {
			SSHKeyWorker.encodePrivateKey(hostKey.getPrivate(), PrivateKeyEncryptionAlgorithms.AES128, "host key passphrase", writer);
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}

		configFile = GAFileUtilities.resolveConfigFile("config" + File.separator + "sftp.xml");
		if (configFile.exists())
			previousConfig = Files.readAllBytes(configFile.toPath());
		File configDirectory = configFile.getAbsoluteFile().getParentFile();
		if (!configDirectory.exists() && configDirectory.mkdirs())
			createdConfigDirectory = configDirectory;
		String config = "<server softwareVersion=\"TestSFTP1.0\" loginFailureDelay=\"0\">"
				+ "<listener name=\"test\" port=\"" + port + "\" localAddress=\"127.0.0.1\"/>"
				+ "<hostKeys rsaKeyFile=\"" + keyFile.getAbsolutePath() + "\" rsaKeyPassphrase=\"host key passphrase\"/>"
				+ "</server>";
		Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));

		// As the program starts: DPAWebAppListener loads the antivirus settings that every upload
		// stream reads, then starts the services; GSFTPService.startService (past a licence check
		// that no test can pass) starts the daemon and publishes its listeners. The login methods
		// are loaded again, as a cache refresh does: a test that stopped the program before this
		// one (its shutdown destroys them) shares this JVM.
		IcapAPI.refresh();
		LoginMethods.refreshLoginMethods();
		daemon = new SFTPDaemon();
		daemon.startup();
		GSFTPListenerInfoCache.getInstance().startLoading();
		for (GSFTPListenerInfo info : daemon.getListenerInformation().values())
			GSFTPListenerInfoCache.getInstance().addListenerInfo(info);
		GSFTPListenerInfoCache.getInstance().finishedLoading();
	}

	/**
	 * A web user with SFTP allowed, added as the admin screen adds one (TestWebUsers). The name is
	 * new on each run, as the test home's database outlives the run.
	 */
	private static void addWebUser() throws Exception {
		webUserName = "sftp" + System.currentTimeMillis();
		webUserHome = TestWebUsers.add(webUserName, WEB_USER_PASSWORD, ServicePermission.GSFTP);
	}

	@AfterAll
	static void stop() throws Exception {
		if (daemon != null)
			daemon.shutdown();
		GSFTPListenerInfoCache.getInstance().startLoading();
		GSFTPListenerInfoCache.getInstance().clearListenerInfo();
		GSFTPListenerInfoCache.getInstance().finishedLoading();
		if (previousConfig != null)
			Files.write(configFile.toPath(), previousConfig);
		else if (configFile != null)
			Files.deleteIfExists(configFile.toPath());
		if (createdConfigDirectory != null)
			Files.deleteIfExists(createdConfigDirectory.toPath());
	}

	/**
	 * A client sees the configured software version and the host key of the key file, and a user
	 * without an account is refused.
	 */
	@Test
	void servesItsHostKeyAndRefusesAnUnknownUser() throws Exception {
		JSch jsch = new JSch();
		HostKey[] seen = new HostKey[1];
		jsch.setHostKeyRepository(new AcceptingRepository(seen));
		Session session = jsch.getSession("no-such-user", "127.0.0.1", port);
		session.setPassword("no password");
		session.setUserInfo(new NoPrompts());

		assertThrows(JSchException.class, () -> session.connect(10000));

		assertEquals("SSH-2.0-TestSFTP1.0", session.getServerVersion());
		assertNotNull(seen[0]);
		assertEquals(new Ssh2RsaPublicKey((RSAPublicKey) hostKey.getPublic()).getFingerprint(), seen[0].getFingerPrint(jsch));
	}

	/**
	 * The web user logs in with its password, uploads a file into its home folder and finds it in
	 * the listing; the bytes land in the home folder on disk.
	 */
	@Test
	void webUserLogsInWithPasswordUploadsAndLists() throws Exception {
		JSch jsch = new JSch();
		jsch.setHostKeyRepository(new AcceptingRepository(new HostKey[1]));
		Session session = jsch.getSession(webUserName, "127.0.0.1", port);
		session.setPassword(WEB_USER_PASSWORD);
		session.setUserInfo(new NoPrompts());
		session.setConfig("PreferredAuthentications", "password");
		byte[] content = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
		List<String> names = new ArrayList<String>();
		long size = -1;
		session.connect(10000);
		try {
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(10000);
			sftp.put(new ByteArrayInputStream(content), "orders.txt");
			Vector<?> entries = sftp.ls(".");
			for (Object o : entries) {
				ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
				names.add(entry.getFilename());
				if ("orders.txt".equals(entry.getFilename()))
					size = entry.getAttrs().getSize();
			}
			sftp.disconnect();
		} finally {
			session.disconnect();
		}

		assertTrue(names.contains("orders.txt"), names.toString());
		assertEquals(content.length, size);
		assertArrayEquals(content, Files.readAllBytes(new File(webUserHome, "orders.txt").toPath()));
	}

	/**
	 * An SFTP task's session that names another host key fingerprint than the server's is refused
	 * before it sends the web user's credentials: the server sees no login.
	 */
	@Test
	void sessionNamingAnotherHostKeyFingerprintSendsNoLogin() throws Exception {
		List<AfterLoginEvent> logins = new ArrayList<AfterLoginEvent>();
		ServiceEventAdapter listener = new ServiceEventAdapter() {
			@Override
			public void afterLogin(AfterLoginEvent event) {
				logins.add(event);
			}
		};
		SSHConnectionInfo info = new SSHConnectionInfo();
		info.setHost("127.0.0.1");
		info.setPort(port);
		info.setUser(webUserName);
		info.setPassword(WEB_USER_PASSWORD);
		info.setHostKeyFingerprint("00:11:22:33:44:55:66:77:88:99:aa:bb:cc:dd:ee:ff");
		SFTPImpl sftp = new SFTPImpl(0, info);
		GSFTPService.getInstance().addServiceEventListener(listener);
		try {
			assertThrows(FTPInterfaceException.class, sftp::connectAndLogin);
		} finally {
			GSFTPService.getInstance().removeServiceEventListener(listener);
		}

		assertTrue(logins.isEmpty(), logins.toString());
	}

	private static final class AcceptingRepository implements HostKeyRepository {
		private final HostKey[] seen;

		AcceptingRepository(HostKey[] seen) {
			this.seen = seen;
		}

		@Override
		public int check(String host, byte[] key) {
			try {
				seen[0] = new HostKey(host, key);
			} catch (JSchException ex) {
				throw new IllegalStateException(ex);
			}
			return OK;
		}

		@Override
		public void add(HostKey hostkey, UserInfo ui) {
		}

		@Override
		public void remove(String host, String type) {
		}

		@Override
		public void remove(String host, String type, byte[] key) {
		}

		@Override
		public String getKnownHostsRepositoryID() {
			return "test";
		}

		@Override
		public HostKey[] getHostKey() {
			return new HostKey[0];
		}

		@Override
		public HostKey[] getHostKey(String host, String type) {
			return new HostKey[0];
		}
	}

	private static final class NoPrompts implements UserInfo {
		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public boolean promptPassword(String message) {
			return false;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			return false;
		}

		@Override
		public void showMessage(String message) {
		}
	}
}
