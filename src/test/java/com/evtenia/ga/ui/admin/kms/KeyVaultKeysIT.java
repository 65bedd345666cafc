package com.evtenia.ga.ui.admin.kms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.admin.AdminSession;

/**
 * The keys of the default key vault through their views: a PGP key pair, an SSH key pair and a
 * certificate are created (not with a mistyped confirmation, not twice under one name) and shown.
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
		assertTrue(page.text().contains("Created: it-pgp-" + RUN + "."), page.text());

		page = browser.post(page, rowLink(page, "it-pgp-" + RUN, "viewKey"));
		assertTrue(page.text().contains("it-pgp-" + RUN + " <it@example.com>"), page.text());

		page = browser.post(browser.get("/kms/pgp/ListPGPKeys.xhtml"), "addKeyPair");
		page = browser.post(page, "add", "name", "it-pgp-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("Duplicate."), page.text());
	}

	@Test
	void sshKeyPairIsCreatedButNotTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "manageSSHKeys"), "addKeyPair");
		page = browser.post(page, "add", "name", "it-ssh-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("Created: it-ssh-" + RUN + "."), page.text());

		page = browser.post(page, rowLink(page, "it-ssh-" + RUN, "viewKey"));
		assertTrue(page.text().contains("SSH Key: it-ssh-" + RUN), page.text());

		page = browser.post(browser.get("/kms/ssh/ListSSHKeys.xhtml"), "addKeyPair");
		page = browser.post(page, "add", "name", "it-ssh-" + RUN, "passphrase", "it-pass-1", "confirmPassphrase", "it-pass-1");
		assertTrue(page.text().contains("duplicate"), page.text());
	}

	@Test
	void certificateIsCreatedButNotWithMistypedPasswordOrTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(vaultKeys(browser, "manageCertificates"), "createCertificate");
		page = browser.post(page, "save", "name", "it-cert-" + RUN, "commonName", "localhost", "password", "it-pass-1",
			"confirmPassword", "it-pass-2");
		assertTrue(page.text().contains("Passwords mis match."), page.text());

		page = browser.post(page, "save", "password", "it-pass-1", "confirmPassword", "it-pass-1");
		assertTrue(page.text().contains("Saved: it-cert-" + RUN + "."), page.text());
		assertTrue(page.text().contains("CN=localhost") || page.text().contains("localhost"), page.text());

		page = browser.post(browser.get("/kms/cert/ListCertificates.xhtml"), "createCertificate");
		page = browser.post(page, "save", "name", "it-cert-" + RUN, "commonName", "localhost", "password", "it-pass-1",
			"confirmPassword", "it-pass-1");
		assertTrue(page.text().contains("Name exists."), page.text());
	}

	/**
	 * The list of the default key vault's keys that the vault list's action opens.
	 */
	private static Browser.Page vaultKeys(Browser browser, String action) throws Exception {
		Browser.Page page = browser.get("/kms/ListKeyVaults.xhtml");
		return browser.post(page, rowLink(page, "Default", action));
	}

	private static String rowLink(Browser.Page page, String name, String action) {
		for (Element row : page.document.select("tr")) {
			Element link = row.selectFirst("a[id$=':" + action + "']");
			if (link != null && row.text().contains(name)) {
				return link.id();
			}
		}
		throw new AssertionError("no " + action + " for " + name + " in " + page.text());
	}
}
