package com.evtenia.ga.ui.admin.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyWorker;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.nodes.Element;

/**
 * The services screen and the configuration pages of a service as the tests use them: a row
 * action of a service, its configuration page with one of its components chosen and saved (then
 * the service restarted), the global
 * settings page (where GoFast and SMS are set) saved, and an SFTP host key file as an admin has
 * one on the server.
 */
public final class ServicePages {

	public static final String SERVICES = "/admin/services/ManageServers.xhtml";

	private ServicePages() {
	}

	/**
	 * The services screen after a row action of the service (startSystemService,
	 * stopSystemService, restartSystemService or editSystemServer).
	 */
	public static Page action(Browser browser, String service, String action) throws Exception {
		Page services = browser.get(SERVICES);
		// The action id is taken from the same page that is posted.
		return browser.post(services, TableRows.action(services, service, action));
	}

	/**
	 * The configuration page of the service with the component whose description (as the page
	 * lists it, "AS2 (AS2)") starts with the given text chosen.
	 */
	public static Page component(Browser browser, String service, String description) throws Exception {
		return component(browser, action(browser, service, "editSystemServer"), description);
	}

	/**
	 * The configuration page with another of its components chosen; the values of the page, with
	 * the given name/value pairs as Browser.post takes them, are posted with it.
	 */
	public static Page component(Browser browser, Page page, String description, String... nameValues) throws Exception {
		// Components are links whose ids end with componentClicked. The first in page order whose
		// text starts with the description wins, so "Listener: " plus a name picks a listener by
		// prefix.
		Element link = page.document.select("a[id$=componentClicked]").stream()
			.filter(a -> a.text().startsWith(description)).findFirst()
			.orElseThrow(() -> new AssertionError("no component " + description + " in " + page.text()));
		// The pairs go with the click, so values entered on the current component are posted
		// before the page switches.
		return browser.post(page, link.id(), nameValues);
	}

	/**
	 * The configuration page of the service saved with the given name/value pairs (as Browser.post
	 * takes them): the page it leads to, which says the settings were saved.
	 */
	public static Page save(Browser browser, Page page, String service, String... nameValues) throws Exception {
		Page saved = browser.post(page, "save", nameValues);
		// A refused save fails here, at the caller, with the page's messages.
		assertTrue(saved.text().contains("The " + service + " settings were saved on "), saved.text());
		return saved;
	}

	/**
	 * As save, then the service restarted: the services screen after the restart.
	 */
	public static Page saveAndRestart(Browser browser, Page page, String service, String... nameValues) throws Exception {
		save(browser, page, service, nameValues);
		// The restart runs from a fresh load of the services screen, not from the page the save
		// led to.
		return action(browser, service, "restartSystemService");
	}

	/**
	 * The status the services screen shows for the service.
	 */
	public static String status(Page page, String service) {
		// The status is the row's second cell.
		return TableRows.row(page, service).child(1).text();
	}

	/**
	 * The global settings page saved with the given name/value pairs (as Browser.post takes
	 * them), and the page it leads to; a home without a mail server yet gets localhost:25, which
	 * the page requires.
	 */
	public static Page saveGlobalSettings(Browser browser, String... nameValues) throws Exception {
		return saveGlobalSettings(browser, browser.get("/admin/GlobalSettings.xhtml"), nameValues);
	}

	/**
	 * As saveGlobalSettings, from the global settings page as it is open (with a country added).
	 */
	public static Page saveGlobalSettings(Browser browser, Page page, String... nameValues) throws Exception {
		List<String> values = new ArrayList<String>();
		// Host and port are added only when empty, so a home with a mail server keeps its own; the
		// caller's pairs follow them.
		if (page.document.getElementById("form:smtpHost").val().isEmpty()) {
			values.addAll(Arrays.asList("smtpHost", "localhost"));
		}
		if (page.document.getElementById("form:smtpPort").val().isEmpty()) {
			values.addAll(Arrays.asList("smtpPort", "25"));
		}
		values.addAll(Arrays.asList(nameValues));
		// "update" is the button that saves this page.
		return browser.post(page, "update", values.toArray(new String[0]));
	}

	/**
	 * A new RSA host key file in the home's key folder, for the SFTP service's Host Keys page.
	 */
	public static File hostKeyFile(String name) throws Exception {
		// The file goes under userdata/keys in the home named by the system property.
		File keyFile = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/keys/" + name);
		// A fresh home may not have the key folder yet; an existing folder is left as it is.
		keyFile.getParentFile().mkdirs();
		// A file of the same name is overwritten, and each call writes a new 2048-bit RSA key.
		try (Writer out = Files.newBufferedWriter(keyFile.toPath(), StandardCharsets.UTF_8)) {
			SSHKeyWorker.encodePrivateKey(AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 2048).getPrivate(), null, null, out);
		}
		return keyFile;
	}
}
