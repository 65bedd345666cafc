package com.evtenia.gofast.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.services.gofast.GoFastDataConnectionFactory;
import com.evtenia.gofast.client.ClientConfiguration;
import com.evtenia.gofast.client.GoFastClient;
import com.evtenia.gofast.client.GoFastClientFile;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.common.file.GoFastFile;
import com.evtenia.gofast.server.impl.GoFastFileSystem;
import com.evtenia.gofast.server.impl.GoFastUser;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a real server on a loopback address with a certificate made here. A client that trusts only
 * that certificate then covers login, upload, list, download, folder and delete commands over it.
 */
class GoFastServerTest {

	@TempDir
	Path tmp;

	/** The files of a folder, as a GoFast user sees them. */
	private static class FolderFile implements GoFastFile {
		private final File file;

		FolderFile(File file) {
			this.file = file;
		}

		public String getName() {
			return file.getName();
		}

		public boolean isDirectory() {
			return file.isDirectory();
		}

		public boolean isFile() {
			return file.isFile();
		}

		public long getLastModified() {
			return file.lastModified();
		}

		public long getSize() {
			return file.length();
		}

		public boolean exists() {
			return file.exists();
		}

		public boolean mkdir() {
			return file.mkdir();
		}

		public boolean mkdirs() {
			return file.mkdirs();
		}

		public boolean delete() {
			return file.delete();
		}

		/**
		 * The wrapped file of the target is cast to File, so the target must be another FolderFile
		 * or wrap a java.io.File.
		 */
		public boolean move(GoFastFile newFile) {
			return file.renameTo((File) newFile.getWrappedFile());
		}

		/**
		 * The file must be an existing folder, because File.listFiles returns null for anything
		 * else.
		 */
		public List<? extends GoFastFile> listFiles() {
			List<FolderFile> list = new ArrayList<FolderFile>();
			for (File child : file.listFiles()) {
				list.add(new FolderFile(child));
			}
			return list;
		}

		public Object getWrappedFile() {
			return file;
		}

		/**
		 * The monitored flag is not used here. append=false truncates an existing file.
		 */
		public OutputStream getOutputStream(boolean append, boolean monitored) throws GoFastException {
			try {
				return new FileOutputStream(file, append);
			} catch (IOException e) {
				throw new GoFastException((byte) -11, e.getMessage(), e);
			}
		}

		public InputStream getInputStream(boolean monitored) throws GoFastException {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new GoFastException((byte) -11, e.getMessage(), e);
			}
		}

		/**
		 * A missing file passes so that the upload can create it, and the appending flag is
		 * ignored. Only a folder is refused.
		 */
		public void validateBeforeUpload(boolean appending) throws GoFastException {
			if (file.isDirectory()) {
				throw new GoFastException((byte) -43, "Target is not a file");
			}
		}

		/**
		 * A folder gives the same -41 as a missing path. The test expects that code for /none.bin
		 * and for a second delete.
		 */
		public void validateBeforeDownload() throws GoFastException {
			if (!file.isFile()) {
				throw new GoFastException((byte) -41, "Target not found");
			}
		}
	}

	/**
	 * Port 0 lets the system pick an unused port. The socket is closed again so the port can be
	 * bound or dialled later.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	void fileGoesUpAndComesBackUnchanged() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		CertificateInfo info = new CertificateInfo();
		info.getSubjectDN().setCommonName("localhost");
		// The certificate is valid from a minute ago (60000 ms) to an hour ahead (3600000 ms), so
		// it is already valid when the handshake checks it.
		info.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		info.setValidUntil(new Date(System.currentTimeMillis() + 3600000));
		X509Certificate certificate = X509Utilities.generateV3Certificate(keys, info, null);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// A key store must be loaded, even with nulls to make it empty, before entries can be set.
		keyStore.load(null, null);
		// The listener is given only one password, so the key entry uses the same one as the
		// store.
		keyStore.setKeyEntry("server", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { certificate });
		File keyStoreFile = tmp.resolve("server.p12").toFile();
		try (OutputStream out = new FileOutputStream(keyStoreFile)) {
			keyStore.store(out, "secret".toCharArray());
		}
		File home = Files.createDirectory(tmp.resolve("home")).toFile();

		GoFastServerListenerConfiguration listener = new GoFastServerListenerConfiguration();
		listener.setControlAddress(InetAddress.getLoopbackAddress());
		listener.setControlPort(freePort());
		listener.setKeyStoreFile(keyStoreFile.getPath());
		listener.setKeyStorePassword("secret");
		listener.setKeyStoreType("PKCS12");
		GoFastServerConfiguration configuration = new GoFastServerConfiguration();
		configuration.getListeners().add(listener);
		configuration.setLoginFailureDelay(0);
		configuration.setDataConnectionFactory(new GoFastDataConnectionFactory(0, 0));
		// Only alice/pass logs in. Anything else throws -21, which the refused login below checks.
		GoFastServer server = new GoFastServer(configuration, (user, password, connection) -> {
			if (!"alice".equals(user) || !"pass".equals(password)) {
				throw new GoFastException((byte) -21, "Login incorrect");
			}
			return new GoFastUser() {
				public String getName() {
					return user;
				}

				public GoFastFileSystem getFileSystem() {
					// new File(home, "/big.bin") joins the paths, so every client path lands under
					// home.
					return path -> new FolderFile(new File(home, path));
				}
			};
		});
		// The server is shut down in finally so its port and threads go even when an assertion
		// fails.
		assertTrue(server.start(""));
		try {
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			trustStore.load(null, null);
			trustStore.setCertificateEntry("server", certificate);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trustStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// There are no key managers, so the client presents no certificate and trusts only the
			// one made above.
			sslContext.init(null, trust.getTrustManagers(), null);
			ClientConfiguration clientConfiguration = new ClientConfiguration();
			clientConfiguration.setHost(InetAddress.getLoopbackAddress().getHostAddress());
			clientConfiguration.setPort(listener.getControlPort());
			clientConfiguration.setSslContext(sslContext);
			clientConfiguration.setReadTimeout(60000);

			GoFastClient client = new GoFastClient(clientConfiguration);
			client.connect("");
			// A wrong password must fail with -21 and leave the client logged out. The same
			// connection must still accept the right login.
			GoFastException refused = assertThrows(GoFastException.class, () -> client.login("alice", "wrong"));
			assertEquals(-21, refused.getCode());
			assertFalse(client.isLoggedIn());
			client.login("alice", "pass");

			byte[] data = new byte[300_000];
			// The fixed seed gives the same 300000 bytes on every run.
			new Random(42).nextBytes(data);
			// The returned count must equal the bytes sent, and the stored file must match them
			// byte for byte.
			assertEquals(data.length, client.upload(new ByteArrayInputStream(data), "/big.bin", false));
			assertArrayEquals(data, Files.readAllBytes(home.toPath().resolve("big.bin")));

			List<GoFastClientFile> files = client.list("/");
			assertEquals(1, files.size());
			assertEquals("big.bin", files.get(0).getName());
			assertEquals(data.length, files.get(0).getSize());

			ByteArrayOutputStream received = new ByteArrayOutputStream();
			assertEquals(data.length, client.download("/big.bin", received));
			assertArrayEquals(data, received.toByteArray());

			GoFastException missing = assertThrows(GoFastException.class, () -> client.download("/none.bin", new ByteArrayOutputStream()));
			assertEquals(-41, missing.getCode());

			// File.delete removes only an empty folder, so the file goes before /in. The folder is
			// then already gone when /in is deleted a second time.
			client.mkdir("/in");
			client.rename("/big.bin", "/in/big.bin");
			assertArrayEquals(data, Files.readAllBytes(home.toPath().resolve("in/big.bin")));
			client.delete("/in/big.bin");
			client.delete("/in");
			assertEquals(0, client.list("/").size());
			assertEquals(-41, assertThrows(GoFastException.class, () -> client.delete("/in")).getCode());

			client.logout();
			client.disconnect();
		} finally {
			server.shutdown();
		}
	}

	@Test
	void clientTellsThatNoServerAnswers() throws Exception {
		ClientConfiguration configuration = new ClientConfiguration();
		configuration.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		// Nothing listens on this port, so connect must fail with a message starting "Could not
		// connect".
		configuration.setPort(freePort());
		GoFastException refused = assertThrows(GoFastException.class, () -> new GoFastClient(configuration).connect(""));
		assertTrue(refused.getMessage().startsWith("Could not connect"), refused.getMessage());
	}
}
