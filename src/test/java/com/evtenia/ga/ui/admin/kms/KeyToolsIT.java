package com.evtenia.ga.ui.admin.kms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.sshd.common.NamedResource;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.config.keys.loader.ssh2.Ssh2PublicKeyEntryDecoder;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

/**
 * The key tools that work on files of this server, through their views: an SSH key pair is
 * written to two files, opened again and exported, a PGP key ring is made the preferred one and
 * its keys managed (the size menus of a new key follow its algorithms, a key's view lists its sub
 * keys), an X.509 key store's entries are created, exported, imported from the computer, renamed
 * and viewed, the default key stores open with their saved passwords, and the JDBC URL wizard
 * builds a URL.
 */
class KeyToolsIT {

	@Test
	void sshKeyFilesAreCreatedAndOpenedButNotWithWrongPassphrase() throws Exception {
		Path folder = Files.createTempDirectory("it-ssh-keys");
		String privateKey = folder.resolve("it_rsa").toString();
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/keyman/ssh/CreateSSHKey.xhtml");
		page = browser.post(page, "create", "passphrase", "it-pass-1", "passphrase2", "it-pass-2", "public",
			privateKey + ".pub", "private", privateKey);
		assertTrue(page.text().contains("The passphrase and its confirmation do not match."), page.text());

		page = browser.post(page, "create", "passphrase", "it-pass-1", "passphrase2", "it-pass-1", "comment", "it key");
		assertTrue(page.text().contains("The SSH key was created."), page.text());
		assertTrue(Files.exists(folder.resolve("it_rsa")) && Files.exists(folder.resolve("it_rsa.pub")));

		page = browser.post(page, "openPrivateKey", "privateKeyFile", privateKey, "passphrase", "wrong");
		assertTrue(page.text().contains("The passphrase does not decrypt the private key"), page.text());

		page = browser.post(page, "openPrivateKey", "privateKeyFile", privateKey, "passphrase", "it-pass-1");
		assertTrue(page.text().contains("SSH Private Key") && page.text().contains("RSA"), page.text());

		page = browser.post(browser.get("/keyman/ssh/ManageKeys.xhtml"), "openPublicKey", "publicKeyFile", privateKey + ".pub");
		assertTrue(page.text().contains("it key"), page.text());
	}

	@Test
	void sshKeyFilesAreExportedFromTheirViews() throws Exception {
		String privateKey = Files.createTempDirectory("it-ssh-export").resolve("it_rsa").toString();
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/keyman/ssh/CreateSSHKey.xhtml"), "create", "passphrase", "it-pass-1",
			"passphrase2", "it-pass-1", "comment", "it export", "public", privateKey + ".pub", "private", privateKey);
		page = browser.post(page, "openPrivateKey", "privateKeyFile", privateKey, "passphrase", "it-pass-1");
		String fingerprint = page.document.getElementById("form:fingerprint").text();
		Browser.Page export = browser.post(page, "export");
		assertEquals(Files.readString(Path.of(privateKey)), export.body);
		assertEquals(fingerprint, SshPrivateKeyFileFactory.parse(export.body.getBytes(StandardCharsets.UTF_8))
			.toKeyPair("it-pass-1").getPublicKey().getFingerprint());

		page = browser.post(browser.get("/keyman/ssh/ManageKeys.xhtml"), "openPublicKey", "publicKeyFile", privateKey + ".pub");
		assertEquals(fingerprint, page.document.getElementById("form:fingerprint").text());
		String openSSH = browser.post(page, "exportOpenSSH").body;
		assertEquals("MD5:" + fingerprint, KeyUtils.getFingerPrint(BuiltinDigests.md5,
			PublicKeyEntry.parsePublicKeyEntry(openSSH.trim()).resolvePublicKey(null, null, PublicKeyEntryResolver.FAILING)));
		String ssh2 = browser.post(page, "exportSecureShell").body;
		assertEquals("MD5:" + fingerprint, KeyUtils.getFingerPrint(BuiltinDigests.md5, Ssh2PublicKeyEntryDecoder.INSTANCE
			.readPublicKey(null, NamedResource.ofName("it_rsa.pub"), Arrays.asList(ssh2.split("\\r?\\n")))));
	}

	@Test
	void jdbcUrlIsBuiltButNotWithoutHost() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/tools/JdbcUrlWizard.xhtml");
		page = browser.post(page, "generateUrl", "selectedPredefinedDriver", "postgres");
		assertTrue(page.text().contains("Enter the database host."), page.text());

		page = browser.post(page, "generateUrl", "host", "localhost", "port", "5432", "db", "mft");
		assertTrue(page.body.contains("jdbc:postgresql://localhost:5432/mft"), page.body);
	}

	@Test
	void pgpKeyRingIsPreferredAndItsKeysManagedButNotWithMistakes() throws Exception {
		PGPPreferences before = (PGPPreferences) PGPPreferences.getCurrentPreferences().clone();
		Path folder = Files.createTempDirectory("it-pgp-ring");
		String pubring = folder.resolve("it.pkr").toString();
		String secring = folder.resolve("it.skr").toString();
		Browser browser = AdminSession.signedIn();
		try {
			Browser.Page page = savePGPPreferences(browser, pubring, secring);
			assertTrue(page.text().contains("The public key ring " + pubring + " does not exist or cannot be read."), page.text());

			page = browser.post(browser.get("/keyman/pgp/CreateKeyRing.xhtml"), "create", "pubring", pubring, "secring", secring);
			assertTrue(page.text().contains("The key rings were created."), page.text());
			page = savePGPPreferences(browser, pubring, secring);
			assertTrue(page.text().contains("The PGP preferences were saved.") && page.text().contains(pubring), page.text());

			page = browser.post(browser.get("/keyman/pgp/ManageKeyRing.xhtml"), "newKey");
			page = browser.post(page, "create", "name", "it-alice", "email", "alice@example.com", "passphrase", "it-pass-1",
				"passphrase2", "it-pass-2");
			assertTrue(page.text().contains("The passphrase and its confirmation do not match."), page.text());
			page = browser.post(page, "create", "passphrase", "it-pass-1", "passphrase2", "it-pass-1");
			assertTrue(page.text().contains("The key was created with key ID"), page.text());
			page = browser.post(browser.post(page, "newKey"), "create", "name", "it-bob", "email", "bob@example.com",
				"passphrase", "it-pass-1", "passphrase2", "it-pass-1");
			assertTrue(page.text().contains("it-bob <bob@example.com>"), page.text());

			page = browser.post(page, TableRows.containing(page, "it-alice", "viewKey"));
			assertTrue(page.text().contains("it-alice <alice@example.com>") && page.text().contains("AES256"), page.text());

			page = browser.get("/keyman/pgp/ManageKeyRing.xhtml");
			page = browser.post(page, TableRows.containing(page, "it-bob", "changePassphrase"));
			Browser.Page wrong = browser.post(page, "changePassphrase", "currentPassphrase", "wrong", "newPassphrase",
				"it-pass-2", "newPassphrase2", "it-pass-2");
			assertTrue(wrong.text().contains("Change Passphrase it-bob"), wrong.text());
			page = browser.post(page, "changePassphrase", "currentPassphrase", "it-pass-1", "newPassphrase", "it-pass-2",
				"newPassphrase2", "it-pass-2");
			assertTrue(page.text().contains("was changed."), page.text());

			Browser.Page export = browser.post(page, TableRows.containing(page, "it-alice", "exportKeyPair"));
			assertTrue(export.body.contains("BEGIN PGP PRIVATE KEY BLOCK"), export.body);
			Path exported = folder.resolve("it-alice.asc");
			Files.write(exported, export.body.getBytes(StandardCharsets.UTF_8));

			page = browser.post(page, TableRows.containing(page, "it-alice", "deleteKey"));
			assertTrue(!page.text().contains("it-alice"), page.text());
			page = browser.post(browser.post(page, "importKeys"), "importKeys", "source", "server", "serverFile", exported.toString());
			assertTrue(page.text().contains("Imported 1 public and 1 secret keys.") && page.text().contains("it-alice"),
				page.text());
		} finally {
			restorePGPPreferences(before);
		}
	}

	@Test
	void pgpKeySizeMenusFollowTheChosenAlgorithms() throws Exception {
		PGPPreferences before = (PGPPreferences) PGPPreferences.getCurrentPreferences().clone();
		Browser browser = AdminSession.signedIn();
		try {
			Browser.Page page = browser.behavior(browser.post(preferNewPGPKeyRing(browser), "newKey"), "subKeyAlgorithmName", "change",
				"subKeyAlgorithmName", "RSA");
			assertEquals("512 1024 2048 3072 4096", page.document.select("select[id=form:subKeySize] option").text(), page.body);
			page = browser.post(page, "create", "name", "it-rsa", "email", "rsa@example.com", "masterKeySize", "3072",
				"subKeyAlgorithmName", "RSA", "subKeySize", "2048", "passphrase", "it-pass-1", "passphrase2", "it-pass-1");
			page = browser.behavior(browser.post(page, "newKey"), "masterKeyAlgorithmName", "change", "masterKeyAlgorithmName", "ECDSA");
			assertEquals("256 384 521", page.document.select("select[id=form:masterKeySize] option").text(), page.body);
			page = browser.post(page, "create", "name", "it-ec", "email", "ec@example.com", "masterKeyAlgorithmName", "ECDSA",
				"masterKeySize", "384", "subKeySize", "384", "passphrase", "it-pass-1", "passphrase2", "it-pass-1");

			assertEquals(List.of(PublicKeyAlgorithmTags.RSA_GENERAL + "/3072", PublicKeyAlgorithmTags.RSA_GENERAL + "/2048"),
				exportedPublicKeys(browser, page, "it-rsa").stream().map(key -> key.getAlgorithm() + "/" + key.getBitStrength()).toList());
			assertEquals(List.of(PublicKeyAlgorithmTags.ECDSA + "/384", PublicKeyAlgorithmTags.ECDH + "/384"),
				exportedPublicKeys(browser, page, "it-ec").stream().map(key -> key.getAlgorithm() + "/" + key.getBitStrength()).toList());
		} finally {
			restorePGPPreferences(before);
		}
	}

	@Test
	void pgpKeyViewListsItsSubKey() throws Exception {
		PGPPreferences before = (PGPPreferences) PGPPreferences.getCurrentPreferences().clone();
		Browser browser = AdminSession.signedIn();
		try {
			Browser.Page page = browser.post(browser.post(preferNewPGPKeyRing(browser), "newKey"), "create", "name", "it-carol",
				"email", "carol@example.com", "expirationDate", "2030-01-01", "passphrase", "it-pass-1", "passphrase2", "it-pass-1");
			String sub = String.format("%016X", exportedPublicKeys(browser, page, "it-carol").get(1).getKeyID());

			page = browser.post(page, TableRows.containing(page, "it-carol", "viewKey"));
			assertEquals(List.of(sub, "ECDH", "256", page.document.getElementById("form:creationDate").text(),
				page.document.getElementById("form:expirationDate").text()), TableRows.row(page, sub).children().eachText());
		} finally {
			restorePGPPreferences(before);
		}
	}

	@Test
	void x509KeyStoreEntriesAreExportedImportedRenamedButNotOntoAnotherAndViewed() throws Exception {
		String store = Files.createTempDirectory("it-x509").resolve("it.p12").toString();
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.get("/keyman/x509/ManageKeyStore.xhtml"), "createKeyStore");
		page = browser.post(page, "create", "type", "PKCS12", "keyStoreLocation", store, "password", "it-pass-1", "password2",
			"it-pass-2");
		assertTrue(page.text().contains("The password and its confirmation do not match."), page.text());
		page = browser.post(page, "create", "password", "it-pass-1", "password2", "it-pass-1");
		assertTrue(page.text().contains("The key store was created.") && page.text().contains(store), page.text());
		for (String alias : new String[] { "it-first", "it-second" }) {
			page = browser.post(browser.post(page, "newCertificate"), "create", "alias", alias, "commonName", alias + ".example.com");
			assertTrue(page.text().contains("Certificate " + alias + " was created."), page.text());
		}

		page = browser.post(page, TableRows.containing(page, "it-first", "showExportDialog"));
		Browser.Page export = browser.post(page, "export", "exportEntryForm:exportType", "HEAD_CERTIFICATE");
		assertTrue(export.body.startsWith("-----BEGIN CERTIFICATE-----"), export.body);
		export = browser.post(page, "export", "exportEntryForm:exportType", "PRIVATE_KEY_AND_CERTIFICATES",
			"exportEntryForm:exportPassword", "it-pass-1", "exportEntryForm:exportPassword2", "it-pass-2");
		assertTrue(export.text().contains("The password and its confirmation do not match."), export.text());
		String certificate = browser.post(page, "export", "exportEntryForm:exportType", "HEAD_CERTIFICATE").body;
		Browser.Page form = browser.post(page, "importCertificate");
		form.document.getElementById("form:alias").attr("value", "it-first");
		Browser.Page refused = browser.upload(form, "importCertificate", "pcFile", "it.crt", certificate);
		assertTrue(refused.text().contains("The key store already has an entry named it-first."), refused.text());
		refused.document.getElementById("form:alias").attr("value", "it-trusted");
		page = browser.upload(refused, "importCertificate", "pcFile", "it.crt", certificate);
		assertTrue(page.text().contains("Certificate it-trusted was imported.") && page.text().contains("CERTIFICATE"), page.text());

		page = browser.post(page, TableRows.containing(page, "it-second", "showRenameDialog"));
		page = browser.post(page, "renameEntry", "renameEntryForm:newAlias", "it-first");
		assertTrue(page.text().contains("The key store already has an entry named it-first."), page.text());
		page = browser.post(browser.post(page, TableRows.containing(page, "it-second", "showRenameDialog")), "renameEntry",
			"renameEntryForm:newAlias", "it-renamed");
		assertTrue(page.text().contains("Entry it-second was renamed to it-renamed."), page.text());
		page = browser.post(page, TableRows.containing(page, "it-trusted", "viewCertificate"));
		assertTrue(page.text().contains("Certificate it-trusted") && page.text().contains("1 / 1"), page.text());
	}

	@Test
	void x509CertificateIsSignedWithThePageDefaultAlgorithm() throws Exception {
		String store = Files.createTempDirectory("it-x509-default").resolve("it.p12").toString();
		Browser browser = AdminSession.signedIn();
		Browser.Page page = newX509KeyStore(browser, store, "PKCS12", "it-pass-1");
		page = browser.post(browser.post(page, "newCertificate"), "create", "alias", "it-default", "commonName", "it-default.example.com");
		assertTrue(page.text().contains("Certificate it-default was created."), page.text());
		assertEquals("SHA256withRSA", ((X509Certificate) x509KeyStore(store).getCertificate("it-default")).getSigAlgName());
		page = browser.post(page, TableRows.containing(page, "it-default", "viewCertificate"));
		assertTrue(page.text().contains("SHA256withRSA"), page.text());
	}

	/**
	 * The signature menu of a new certificate in a key store file offers the SHA-2 signatures, and
	 * shows MD2 and MD5 disabled.
	 */
	@Test
	void x509CertificateSignatureMenuDisablesMD2AndMD5() throws Exception {
		String store = Files.createTempDirectory("it-x509-menu").resolve("it.p12").toString();
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(newX509KeyStore(browser, store, "PKCS12", "it-pass-1"), "newCertificate");
		String offered = page.document.select("select[id=form:signatureAlgorithm] option").text();
		assertTrue(offered.contains("SHA256withRSA SHA384withRSA SHA512withRSA"), offered);
		assertEquals("MD2withRSA MD5withRSA", page.document.select("select[id=form:signatureAlgorithm] option[disabled]").text(), offered);
	}

	@Test
	void x509PrivateKeyIsImportedFromPEM() throws Exception {
		String store = Files.createTempDirectory("it-x509-pem").resolve("it.p12").toString();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=it-pem.example.com");
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
			BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		StringWriter pem = new StringWriter();
		try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
			writer.writeObject(keyPair.getPrivate());
			writer.writeObject(certificate);
		}
		Browser browser = AdminSession.signedIn();
		Browser.Page page = newX509KeyStore(browser, store, "PKCS12", "it-pass-1");
		page = browser.upload(browser.post(page, "importPrivateKey"), "importPrivateKey", "pcFile", "it.pem",
			pem.toString().getBytes(StandardCharsets.UTF_8), "alias", "it-pem", "fileFormat", "PEM");
		assertTrue(page.text().contains("Private key it-pem was imported."), page.text());
		KeyStore keyStore = x509KeyStore(store);
		assertTrue(keyStore.entryInstanceOf("it-pem", KeyStore.PrivateKeyEntry.class));
		assertEquals(certificate, keyStore.getCertificate("it-pem"));
	}

	/**
	 * Creates a key store through Create Key Store, and returns the page that lists its entries.
	 */
	private static Browser.Page newX509KeyStore(Browser browser, String store, String type, String password) throws Exception {
		return browser.post(browser.post(browser.get("/keyman/x509/ManageKeyStore.xhtml"), "createKeyStore"), "create", "type", type,
			"keyStoreLocation", store, "password", password, "password2", password);
	}

	private static KeyStore x509KeyStore(String store) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of(store))) {
			keyStore.load(in, "it-pass-1".toCharArray());
		}
		return keyStore;
	}

	@Test
	void x509OpenKeyStoreChoiceFillsTheDefaultStore() throws Exception {
		X509Preferences before = (X509Preferences) X509Preferences.getCurrentPreferences().clone();
		Path folder = Files.createTempDirectory("it-x509-defaults");
		Browser browser = AdminSession.signedIn();
		try {
			saveX509Defaults(browser, folder);
			Browser.Page page = browser.post(browser.get("/keyman/x509/ManageKeyStore.xhtml"), "openKeyStore");
			page = browser.behavior(page, "keyStoreOption", "change", "keyStoreOption", "defaultKeyStore");
			assertEquals(folder.resolve("keys.p12").toString(), page.document.getElementById("form:keyStoreLocation").val(), page.body);
			assertEquals("PKCS12", page.document.select("select[id=form:type] option[selected]").val(), page.body);
			page = browser.behavior(page, "keyStoreOption", "change", "keyStoreOption", "other");
			assertEquals("", page.document.getElementById("form:keyStoreLocation").val(), page.body);
		} finally {
			before.save();
			X509Preferences.getCurrentPreferences().refresh();
		}
	}

	@Test
	void x509DefaultKeyStoresOpenWithTheirSavedPasswords() throws Exception {
		X509Preferences before = (X509Preferences) X509Preferences.getCurrentPreferences().clone();
		Path folder = Files.createTempDirectory("it-x509-defaults");
		String keys = folder.resolve("keys.p12").toString();
		Browser browser = AdminSession.signedIn();
		try {
			saveX509Defaults(browser, folder);
			Browser.Page page = browser.post(browser.get("/keyman/x509/ManageKeyStore.xhtml"), "openKeyStore");
			page = browser.post(page, "open");
			assertTrue(page.text().contains(folder.resolve("trust.jks").toString()) && page.text().contains("it-trusted"), page.text());
			page = browser.post(browser.behavior(browser.post(page, "openKeyStore"), "keyStoreOption", "change", "keyStoreOption",
				"defaultKeyStore"), "open");
			assertTrue(page.text().contains(keys) && page.text().contains("it-key"), page.text());

			page = browser.behavior(browser.post(page, "openKeyStore"), "keyStoreOption", "change", "keyStoreOption", "other");
			Browser.Page refused = browser.post(page, "open", "type", "PKCS12", "keyStoreLocation", keys, "password", "wrong");
			assertTrue(refused.text().contains("password was incorrect"), refused.text());
			page = browser.post(refused, "open", "type", "PKCS12", "keyStoreLocation", keys, "password", "it-keys-pass");
			assertTrue(page.text().contains("X.509 Certificates") && page.text().contains("it-key"), page.text());
		} finally {
			before.save();
			X509Preferences.getCurrentPreferences().refresh();
		}
	}

	/**
	 * Creates a JKS trust store and a PKCS#12 key store in the folder, each with one certificate,
	 * and saves them with their passwords as the default stores of the X.509 preferences.
	 */
	private static void saveX509Defaults(Browser browser, Path folder) throws Exception {
		String[][] stores = { { "trust.jks", "JKS", "it-trust-pass", "it-trusted" }, { "keys.p12", "PKCS12", "it-keys-pass", "it-key" } };
		for (String[] store : stores) {
			Browser.Page page = newX509KeyStore(browser, folder.resolve(store[0]).toString(), store[1], store[2]);
			page = browser.post(browser.post(page, "newCertificate"), "create", "alias", store[3], "commonName", store[3] + ".example.com");
			assertTrue(page.text().contains("Certificate " + store[3] + " was created."), page.text());
		}
		Browser.Page page = browser.post(browser.post(browser.get("/keyman/x509/ManageKeyStore.xhtml"), "openPreferences"), "save",
			"trustStoreLocation", folder.resolve(stores[0][0]).toString(), "trustStoreType", "JKS", "trustStorePassword", stores[0][2],
			"keyStoreLocation", folder.resolve(stores[1][0]).toString(), "keyStoreType", "PKCS12", "keyStorePassword", stores[1][2]);
		assertTrue(page.text().contains("The key store preferences were saved."), page.text());
	}

	/**
	 * Saves the PGP preferences with the key rings and one algorithm of each kind, as the picklists
	 * send them.
	 */
	private static Browser.Page savePGPPreferences(Browser browser, String pubring, String secring) throws Exception {
		return browser.post(browser.get("/keyman/pgp/Preferences.xhtml"), "save", "defaultPublicKeyRing", pubring,
			"defaultSecretKeyRing", secring, "encryptionAlgorithms_target", "AES256", "hashAlgorithms_target", "SHA512",
			"compressionAlgorithms_target", "ZLIB");
	}

	/**
	 * Creates a key ring in a new folder, makes it the preferred one and opens it.
	 */
	private static Browser.Page preferNewPGPKeyRing(Browser browser) throws Exception {
		Path folder = Files.createTempDirectory("it-pgp-ring");
		String pubring = folder.resolve("it.pkr").toString();
		String secring = folder.resolve("it.skr").toString();
		browser.post(browser.get("/keyman/pgp/CreateKeyRing.xhtml"), "create", "pubring", pubring, "secring", secring);
		savePGPPreferences(browser, pubring, secring);
		return browser.get("/keyman/pgp/ManageKeyRing.xhtml");
	}

	private static void restorePGPPreferences(PGPPreferences before) throws Exception {
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(Arrays.asList(
			new SettingVO(PGPPreferences.PGP_PUBRING, before.getPubring()),
			new SettingVO(PGPPreferences.PGP_SECRING, before.getSecring()),
			new SettingVO(PGPPreferences.PGP_ENCRYPTION_ALGORITHMS, before.getEncryptionAlgorithms()),
			new SettingVO(PGPPreferences.PGP_HASH_ALGORITHMS, before.getHashAlgorithms()),
			new SettingVO(PGPPreferences.PGP_COMPRESSION_ALGORITHMS, before.getCompressionAlgorithms())));
		PGPPreferences.getCurrentPreferences().refresh();
	}

	/**
	 * The master key and the sub keys of what the key ring's Export Public Key gives for the key of
	 * that user.
	 */
	private static List<PGPPublicKey> exportedPublicKeys(Browser browser, Browser.Page page, String user) throws Exception {
		return publicKeys(browser.post(page, TableRows.containing(page, user, "exportPublicKey")).body);
	}

	/**
	 * The master key and the sub keys of an ASCII-armored public key, as gpg lists them.
	 */
	static List<PGPPublicKey> publicKeys(String armored) throws Exception {
		List<PGPPublicKey> keys = new ArrayList<PGPPublicKey>();
		new PGPPublicKeyRing(PGPUtil.getDecoderStream(new ByteArrayInputStream(armored.getBytes(StandardCharsets.UTF_8))),
			new JcaKeyFingerprintCalculator()).getPublicKeys().forEachRemaining(keys::add);
		return keys;
	}

	/**
	 * A CA reply is imported from a file on the server named by a path relative to the home
	 * folder, as the other import forms read one: the entry then holds the certificate the CA
	 * issued for its key.
	 */
	@Test
	void x509CAReplyIsImportedFromAServerFileUnderTheHome() throws Exception {
		String store = Files.createTempDirectory("it-x509-reply").resolve("it.p12").toString();
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.post(newX509KeyStore(browser, store, "PKCS12", "it-pass-1"), "newCertificate"), "create",
			"alias", "it-reply", "commonName", "it-reply.example.com");
		X509Certificate request = (X509Certificate) x509KeyStore(store).getCertificate("it-reply");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair ca = generator.generateKeyPair();
		X509Certificate issued = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=it-ca"),
			BigInteger.TWO, new Date(), new Date(System.currentTimeMillis() + 86400000L),
			new X500Name(request.getSubjectX500Principal().getName()), request.getPublicKey())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
		StringWriter pem = new StringWriter();
		try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
			writer.writeObject(issued);
		}
		String reply = "userdata/it-reply" + System.currentTimeMillis() + ".crt";
		Files.writeString(Path.of(System.getProperty(SystemInfo.HOME_PROPERTY), reply), pem.toString());

		page = browser.post(browser.post(page, TableRows.containing(page, "it-reply", "importCAReply")), "importCAReply", "source",
			"server", "serverFile", reply);
		assertTrue(page.text().contains("The CA reply was imported."), page.text());
		assertEquals(issued, x509KeyStore(store).getCertificate("it-reply"));
	}
}
