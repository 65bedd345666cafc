package com.evtenia.ga.ui.admin.kms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

/**
 * The key tools that work on files of this server, through their views: an SSH key pair is
 * written to two files and opened again, and the JDBC URL wizard builds a URL.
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
		assertTrue(page.text().contains("passphrase mismatch"), page.text());

		page = browser.post(page, "create", "passphrase", "it-pass-1", "passphrase2", "it-pass-1", "comment", "it key");
		assertTrue(page.text().contains("created"), page.text());
		assertTrue(Files.exists(folder.resolve("it_rsa")) && Files.exists(folder.resolve("it_rsa.pub")));

		page = browser.post(page, "openPrivateKey", "privateKeyFile", privateKey, "passphrase", "wrong");
		assertTrue(page.text().contains("The passphrase does not decrypt the private key."), page.text());

		page = browser.post(page, "openPrivateKey", "privateKeyFile", privateKey, "passphrase", "it-pass-1");
		assertTrue(page.text().contains("SSH Private Key") && page.text().contains("RSA"), page.text());

		page = browser.post(browser.get("/keyman/ssh/ManageKeys.xhtml"), "openPublicKey", "publicKeyFile", privateKey + ".pub");
		assertTrue(page.text().contains("it key"), page.text());
	}

	@Test
	void jdbcUrlIsBuiltButNotWithoutHost() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.get("/tools/JdbcUrlWizard.xhtml");
		page = browser.post(page, "generateUrl", "selectedPredefinedDriver", "postgres");
		assertTrue(page.text().contains("Host required."), page.text());

		page = browser.post(page, "generateUrl", "host", "localhost", "port", "5432", "db", "mft");
		assertTrue(page.body.contains("jdbc:postgresql://localhost:5432/mft"), page.body);
	}
}
