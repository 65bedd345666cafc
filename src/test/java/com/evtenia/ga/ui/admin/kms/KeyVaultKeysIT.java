package com.evtenia.ga.ui.admin.kms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.evtenia.dpa.crypto.pgp.OpenPGPKeyPairGenerator;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

/**
 * The keys of the default key vault through their views: a PGP key pair, an SSH key pair and a
 * certificate are created (not with a mistyped confirmation, not twice under one name) and shown;
 * a PGP key pair's size menus follow the algorithms chosen, and its view shows the master key and
 * each sub key; keys exported are imported again from the computer (not twice), PGP key ring files
 * as a key pair, and a CA reply for another key is refused; a certificate carries the extended key
 * usages chosen, and none without a choice; the key pairs of a Java key store are imported; a key
 * vault is added (not without a domain, not twice), edited (logged from the old value to the new) and deleted.
 */
class KeyVaultKeysIT {

	/**
	 * Names of this run: the test home keeps what earlier runs made.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	void pgpKeyPairIsCreatedAndViewedButNotWithMistypedPassphraseOrTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "managePGPKeys"), "addKeyPair");
		assertTrue(page.text().contains("Create PGP Key Pair: Default"), page.text());

		page = browser.post(page, "add", "name", "it-pgp-" + RUN, "email", "it@example.com", "passphrase", "it-pass-1",
			"confirmPassphrase", "it-pass-2");
		assertTrue(page.text().contains("The passphrase and its confirmation do not match."), page.text());

		page = browser.post(page, "add", "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("Key it-pgp-" + RUN + " was created."), page.text());

		page = browser.post(page, TableRows.containing(page, "it-pgp-" + RUN, "viewKey"));
		assertTrue(page.text().contains("it-pgp-" + RUN + " <it@example.com>"), page.text());

		page = browser.post(browser.get("/kms/pgp/ListPGPKeys.xhtml"), "addKeyPair");
		page = browser.post(page, "add", "name", "it-pgp-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("The key vault already has a PGP key with that name."), page.text());
	}

	@Test
	void pgpKeyPairSizeMenusFollowTheChosenAlgorithms() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "managePGPKeys"), "addKeyPair");
		page = browser.behavior(page, "masterKeyAlgorithmName", "change", "masterKeyAlgorithmName", "ECDSA");
		assertEquals("256 384 521", page.document.select("select[id=form:masterKeySize] option").text(), page.body);
		page = browser.behavior(page, "subKeyAlgorithmName", "change", "subKeyAlgorithmName", "RSA");
		assertTrue(page.document.select("select[id=form:subKeySize] option").text().contains("3072"), page.body);
		page = browser.post(page, "add", "name", "it-pgp-ec-" + RUN, "masterKeyAlgorithmName", "ECDSA", "masterKeySize", "384",
			"subKeyAlgorithmName", "RSA", "subKeySize", "3072", "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("Key it-pgp-ec-" + RUN + " was created."), page.text());

		List<String> made = new ArrayList<String>();
		for (PGPPublicKey key : exportedPublicKeys(browser, page, "it-pgp-ec-" + RUN)) {
			made.add(key.getAlgorithm() + "/" + key.getBitStrength());
		}
		assertEquals(List.of(PublicKeyAlgorithmTags.ECDSA + "/384", PublicKeyAlgorithmTags.RSA_GENERAL + "/3072"), made);
	}

	@Test
	void pgpKeyViewShowsTheMasterKeyAndEachSubKey() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.post(vaultKeys(browser, "managePGPKeys"), "addKeyPair"), "add", "name",
			"it-pgp-view-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		List<PGPPublicKey> keys = exportedPublicKeys(browser, page, "it-pgp-view-" + RUN);
		String master = String.format("%016X", keys.get(0).getKeyID());
		String sub = String.format("%016X", keys.get(1).getKeyID());

		page = browser.get("/kms/pgp/ListPGPKeys.xhtml");
		page = browser.post(page, TableRows.containing(page, "it-pgp-view-" + RUN, "viewKey"));
		assertTrue(page.text().contains("Master key Algorithm RSA Key size 2048 Key ID " + master + " Created"), page.text());
		assertTrue(TableRows.row(page, sub).text().startsWith("ECDH 256 " + sub + " "), page.text());
	}

	@Test
	void sshKeyPairIsCreatedButNotTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "manageSSHKeys"), "addKeyPair");
		page = browser.post(page, "add", "name", "it-ssh-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("Key it-ssh-" + RUN + " was created."), page.text());

		page = browser.post(page, TableRows.containing(page, "it-ssh-" + RUN, "viewKey"));
		assertTrue(page.text().contains("SSH Key: it-ssh-" + RUN), page.text());

		page = browser.post(browser.get("/kms/ssh/ListSSHKeys.xhtml"), "addKeyPair");
		page = browser.post(page, "add", "name", "it-ssh-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("The key vault already has an SSH key with that name."), page.text());
	}

	@Test
	void certificateIsCreatedButNotWithMistypedPasswordOrTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "manageCertificates"), "createCertificate");
		page = browser.post(page, "save", "name", "it-cert-" + RUN, "commonName", "localhost", "password", "it-pass-1",
			"confirmPassword", "it-pass-2");
		assertTrue(page.text().contains("The password and its confirmation do not match."), page.text());

		page = browser.post(page, "save", "password", "it-pass-1", "confirmPassword", "it-pass-1");
		assertTrue(page.text().contains("Certificate it-cert-" + RUN + " was saved."), page.text());
		assertTrue(page.text().contains("CN=localhost") || page.text().contains("localhost"), page.text());

		page = browser.post(browser.get("/kms/cert/ListCertificates.xhtml"), "createCertificate");
		page = browser.post(page, "save", "name", "it-cert-" + RUN, "commonName", "localhost", "password", "it-pass-1",
			"confirmPassword", "it-pass-1");
		assertTrue(page.text().contains("The key vault already has a certificate or key with that name."), page.text());
	}

	/**
	 * The signature menu of a new certificate offers the SHA-2 signatures, and shows MD2 and MD5 disabled.
	 */
	@Test
	void newCertificateSignatureMenuDisablesMD2AndMD5() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "manageCertificates"), "createCertificate");
		String offered = page.document.select("select[id=form:signatureAlgorithm] option").text();
		assertTrue(offered.contains("SHA256withRSA SHA384withRSA SHA512withRSA"), offered);
		assertEquals("MD2withRSA MD5withRSA", page.document.select("select[id=form:signatureAlgorithm] option[disabled]").text(), offered);
	}

	@Test
	void certificateCarriesTheExtendedKeyUsagesChosenAndNoneWithoutAChoice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = vaultKeys(browser, "manageCertificates");
		page = browser.post(browser.post(page, "createCertificate"), "save", "name", "it-cert-eku-" + RUN, "commonName", "eku.example.com",
			"password", "it-pass-1", "confirmPassword", "it-pass-1", "selectedKeyUsage", "SERVER", "selectedKeyUsage", "CLIENT");
		page = browser.post(browser.post(page, "createCertificate"), "save", "name", "it-cert-noeku-" + RUN, "commonName",
			"noeku.example.com", "password", "it-pass-1", "confirmPassword", "it-pass-1");
		assertEquals(Arrays.asList(KeyPurposeId.id_kp_serverAuth.getId(), KeyPurposeId.id_kp_clientAuth.getId()),
			exported(browser, page, "it-cert-eku-" + RUN).getExtendedKeyUsage());
		assertNull(exported(browser, page, "it-cert-noeku-" + RUN).getExtendedKeyUsage());
	}

	/**
	 * The certificate of the key that the list's Export sends.
	 */
	private static X509Certificate exported(Browser browser, Browser.Page page, String name) throws Exception {
		page = browser.post(page, TableRows.containing(page, name, "showExportDialog"));
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
			new ByteArrayInputStream(bytes(browser.post(page, "export", "exportEntryForm:exportType", "HEAD_CERTIFICATE").body)));
	}

	@Test
	void keyVaultIsAddedEditedAndDeletedButNotTwiceOrWithoutDomain() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page form = browser.post(browser.get("/kms/ListKeyVaults.xhtml"), "addKeyVault");
		String domain = null;
		for (Element item : form.document.getElementById("form:vaultDomains").select("li[data-item-value]")) {
			if (item.attr("data-item-label").equals("Default")) {
				domain = item.attr("data-item-value");
			}
		}
		Browser.Page page = browser.post(form, "save", "name", "it-vault-" + RUN, "vaultDomains_source", domain);
		assertTrue(page.text().contains("Choose at least one domain for the key vault."), page.text());
		page = browser.post(page, "save", "name", "it-vault-" + RUN, "description", "it vault", "vaultDomains_target", domain);
		assertTrue(page.text().contains("Key vault it-vault-" + RUN + " was saved."), page.text());
		page = browser.post(browser.post(page, "addKeyVault"), "save", "name", "it-vault-" + RUN, "vaultDomains_target", domain);
		assertTrue(page.text().contains("A key vault with that name already exists."), page.text());

		page = browser.get("/kms/ListKeyVaults.xhtml");
		page = browser.post(browser.post(page, TableRows.containing(page, "it-vault-" + RUN, "editKeyVault")), "save", "description",
			"it vault edited", "vaultDomains_target", domain);
		assertTrue(page.text().contains("it vault edited"), page.text());
		page = browser.post(page, TableRows.containing(page, "it-vault-" + RUN, "deleteKeyVault"));
		assertTrue(!page.text().contains("it-vault-" + RUN), page.text());
		// the edit is logged from the old description to the new
		Browser.Page found = browser.get("/logs/AdminLog.xhtml");
		Element row = TableRows.row(browser.post(found, TableRows.containing(found, "modified key vault 'it-vault-" + RUN + "'", "viewAuditLog")), "Description");
		assertEquals("it vault", row.child(1).text(), row.text());
		assertEquals("it vault edited", row.child(2).text(), row.text());
	}

	@Test
	void pgpPublicKeyIsExportedAndImportedFromTheComputerButNotTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.post(vaultKeys(browser, "managePGPKeys"), "addKeyPair"), "add", "name",
			"it-pgp-out-" + RUN, "email", "out@example.com", "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		page = browser.post(page, TableRows.containing(page, "it-pgp-out-" + RUN, "prepareForExportPublicKey"));
		String key = browser.post(page, "export").body;
		assertTrue(key.startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"), key);
		page = browser.post(page, TableRows.containing(page, "it-pgp-out-" + RUN, "deleteEntry"));
		assertTrue(page.text().contains("Key it-pgp-out-" + RUN + " was deleted."), page.text());

		Browser.Page form = browser.post(page, "importKey");
		page = browser.upload(form, "importKey", "ascPCFile", "it.asc", bytes(key), "fileFormat", "ASC", "source", "pc");
		assertTrue(page.text().contains("<out@example.com>") && page.text().contains("was imported."), page.text());
		form = browser.post(page, "importKey");
		page = browser.upload(form, "importKey", "ascPCFile", "it.asc", bytes(key), "fileFormat", "ASC", "source", "pc");
		assertTrue(page.text().contains("was not imported because the key vault already holds it"), page.text());
	}

	@Test
	void pgpKeyRingFilesAreImportedFromTheComputerAsAKeyPair() throws Exception {
		var rings = OpenPGPKeyPairGenerator.getInstance().generateKeyringPair(PublicKeyAlgorithmTags.RSA_GENERAL,
			PublicKeyAlgorithmTags.RSA_GENERAL, 2048, 2048, HashAlgorithmTags.SHA256, "it-ring-" + RUN, "ring@example.com",
			"it-pass-1".toCharArray(), 0L, null, null, null);
		Browser browser = AdminSession.signedIn();
		Browser.Page form = browser.behavior(browser.post(vaultKeys(browser, "managePGPKeys"), "importKey"), "fileFormat", "change",
			"fileFormat", "RING");
		Browser.Page page = browser.upload(form, "importKey", Map.of("publicKeyRingPCFile", new Object[] { "it.pkr",
			rings.getPkr().getEncoded() }, "secretKeyRingPCFile", new Object[] { "it.skr", rings.getSkr().getEncoded() }), "source", "pc");
		assertTrue(page.text().contains("The key it-ring-" + RUN + " <ring@example.com> (") && page.text().contains("was imported."),
			page.text());
		assertTrue(TableRows.row(page, "it-ring-" + RUN + " <ring@example.com>").text().contains("Key pair"), page.text());
	}

	@Test
	void sshPublicKeyIsExportedAndImportedFromTheComputerButNotUnderATakenName() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(browser.post(vaultKeys(browser, "manageSSHKeys"), "addKeyPair"), "add", "name",
			"it-ssh-out-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		page = browser.post(page, TableRows.containing(page, "it-ssh-out-" + RUN, "prepareForExport"));
		String key = browser.post(page, "exportKey").body;
		assertTrue(key.startsWith("ssh-rsa "), key);

		Browser.Page form = browser.post(page, "importPublicKey");
		page = browser.upload(form, "importKey", "pcFile", "it.pub", bytes(key), "name", "it-ssh-out-" + RUN, "source", "pc");
		assertTrue(page.text().contains("with that name."), page.text());
		page = browser.upload(page, "importKey", "pcFile", "it.pub", bytes(key), "name", "it-ssh-in-" + RUN, "source", "pc");
		assertTrue(page.text().contains("it-ssh-in-" + RUN), page.text());
	}

	@Test
	void certificateIsExportedAndImportedFromTheComputerButNotAsAnotherKeysCAReply() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = vaultKeys(browser, "manageCertificates");
		for (String name : new String[] { "it-cert-out-" + RUN, "it-cert-other-" + RUN }) {
			page = browser.post(browser.post(page, "createCertificate"), "save", "name", name, "commonName", name + ".example.com",
				"password", "it-pass-1", "confirmPassword", "it-pass-1");
		}
		page = browser.post(page, TableRows.containing(page, "it-cert-out-" + RUN, "showExportDialog"));
		String certificate = browser.post(page, "export", "exportEntryForm:exportType", "HEAD_CERTIFICATE").body;
		assertTrue(certificate.startsWith("-----BEGIN CERTIFICATE-----"), certificate);

		Browser.Page form = browser.post(vaultKeys(browser, "manageCertificates"), "importCertificate");
		page = browser.upload(form, "importKey", "pcFile", "it.crt", bytes(certificate), "fileFormat", "CRT", "name",
			"it-cert-in-" + RUN, "source", "pc");
		assertTrue(page.text().contains("it-cert-in-" + RUN + " was imported."), page.text());

		page = browser.post(page, TableRows.containing(page, "it-cert-other-" + RUN, "importCA"));
		page = browser.upload(page, "importCAReply", "pcFile", "it.crt", bytes(certificate), "source", "pc", "password", "it-pass-1");
		assertTrue(page.text().contains("does not match with the public key of the specified entry: it-cert-other-" + RUN),
			page.text());
	}

	@Test
	void javaKeyStoreEntriesAreImportedByTheKindChosen() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name subject = new X500Name("CN=it-jks-" + RUN);
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
			BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), subject, keys.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance("JKS");
		store.load(null, null);
		store.setKeyEntry("it-jks-pair-" + RUN, keys.getPrivate(), "it-pass-1".toCharArray(), new Certificate[] { certificate });
		store.setCertificateEntry("it-jks-cert-" + RUN, certificate);
		ByteArrayOutputStream jks = new ByteArrayOutputStream();
		store.store(jks, "it-pass-1".toCharArray());

		Browser browser = AdminSession.signedIn();
		Browser.Page form = browser.post(vaultKeys(browser, "manageCertificates"), "importCertificate");
		Browser.Page page = browser.upload(form, "importKey", "pcFile", "it.jks", jks.toByteArray(), "fileFormat", "JKS",
			"password", "it-pass-1", "source", "pc", "keyTypes", "keypair");
		assertTrue(page.text().contains("0 certificates and 1 key pairs were imported."), page.text());
		page = vaultKeys(browser, "manageCertificates");
		assertTrue(page.text().contains("it-jks-pair-" + RUN) && !page.text().contains("it-jks-cert-" + RUN), page.text());
	}

	/**
	 * The master key and the sub keys of what the list's Export Public Key gives for the key of
	 * that name.
	 */
	private static List<PGPPublicKey> exportedPublicKeys(Browser browser, Browser.Page page, String name) throws Exception {
		return KeyToolsIT.publicKeys(browser.post(browser.post(page, TableRows.containing(page, name, "prepareForExportPublicKey")),
			"export").body);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The list of the default key vault's keys that the vault list's action opens.
	 */
	private static Browser.Page vaultKeys(Browser browser, String action) throws Exception {
		Browser.Page page = browser.get("/kms/ListKeyVaults.xhtml");
		return browser.post(page, TableRows.containing(page, "Default", action));
	}
}
