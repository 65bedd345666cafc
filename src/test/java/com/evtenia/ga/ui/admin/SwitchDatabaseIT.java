package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;

import java.net.URI;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The database pages as the first admin uses them: the switch wizard taken to PostgreSQL up to its
 * last step (the switch itself would stop this server's services for the other tests), with a wrong
 * password refused at the connection check, and to a new embedded Derby database; the saved
 * configuration edited with its URL left empty.
 */
class SwitchDatabaseIT {

	@Test
	void wizardConnectsToPostgreSQLAfterAWrongPassword() throws Exception {
		String url = System.getenv("TEST_POSTGRESQL_URL");
		// The test is skipped, not failed, when no PostgreSQL server is configured.
		assumeTrue(url != null, "TEST_POSTGRESQL_URL is not set");
		// With "jdbc:" removed, java.net.URI can parse the rest into host, port and path.
		URI target = URI.create(url.substring("jdbc:".length()));
		// The path begins with "/", and dropping it leaves the database name.
		String database = target.getPath().substring(1);

		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/dbconfig/ViewConfiguration.xhtml"), "switchDatabase");
		assertTrue(page.text().contains("step 1 of 6") && page.text().contains("Apache Derby"), page.text());
		page = browser.post(page, "step2");
		page = browser.post(page, "step3", "selectedDatabase", "POSTGRESQL");
		page = browser.post(page, "step4", "host", target.getHost(), "port", String.valueOf(target.getPort()),
			"databaseName", database, "user", System.getenv("TEST_DB_USER"), "password", "wrong");
		// A failed connection check keeps the wizard at step 3 instead of moving on.
		assertTrue(page.text().contains("step 3 of 6") && page.text().contains("The database could not be connected to with these settings."), page.text());
		// The retry changes only the password field.
		page = browser.post(page, "step4", "password", System.getenv("TEST_DB_PASSWORD"));
		// Step 4 shows the JDBC URL built from the entered settings, which must equal the
		// environment's URL.
		assertTrue(page.text().contains("step 4 of 6") && page.text().contains(url), page.text());
		page = browser.post(page, "step5", "copyOption", "TABLES_WITH_EXISTING_DATA");
		page = browser.post(page, "step6");
		assertTrue(page.text().contains("step 6 of 6") && page.text().contains("PostgreSQL"), page.text());

		// The wizard is cancelled at its last step, before the switch, so the server keeps the
		// database the other tests use.
		page = browser.post(page, "cancel");
		assertTrue(page.text().contains("The database switch was cancelled;"), page.text());
	}

	@Test
	void wizardReachesItsLastStepForANewEmbeddedDerby() throws Exception {
		// The path lies under a new temporary directory and does not exist yet, so createDatabase
		// gets a fresh location.
		String directory = Files.createTempDirectory("switch-derby").resolve("db").toString();
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/dbconfig/ViewConfiguration.xhtml"), "switchDatabase");
		page = browser.post(page, "step2");
		page = browser.post(page, "step3", "selectedDatabase", "DERBYEMBEDDED");
		page = browser.post(page, "step4", "embeddedDerbyDirectory", directory, "createDatabase", "true", "user", "app",
			"password", "app");
		assertTrue(page.text().contains("step 4 of 6") && page.text().contains("jdbc:derby:" + directory), page.text());
		page = browser.post(page, "step5", "copyOption", "TABLES_WITH_EXISTING_DATA");
		page = browser.post(page, "step6");
		assertTrue(page.text().contains("step 6 of 6") && page.text().contains(directory), page.text());
		page = browser.post(page, "cancel");
		assertTrue(page.text().contains("The database switch was cancelled;"), page.text());
	}

	@Test
	void editedConfigurationNeedsItsUrl() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.get("/admin/dbconfig/EditConfiguration.xhtml");
		// Saving with an empty URL must be refused.
		page = browser.post(page, "save", "url", "");
		assertTrue(page.text().contains("URL is required."), page.text());
	}
}
