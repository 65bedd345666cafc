package com.evtenia.ga.ui.admin.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

/**
 * System screens as the first admin uses them: a gateway added and a duplicate refused, a disabled
 * gateway whose port is no number refused by name, the
 * system alerts saved and a value out of range refused, the database's statistics, tuning and its
 * schedule saved, and
 * agent templates added with a duplicate name refused, the global settings and the ICAP settings
 * saved after their required values are refused, an ICAP custom header saved and shown again, an ICAP
 * header value with an unclosed variable and a file exemption with an unclosed parenthesis refused on
 * the page, an ICAP
 * file exemption (its value with an apostrophe) passing its file when no ICAP server answers, PeSIT file templates and agent groups with unique names,
 * the admin server's engines and listener port, the cluster view, the update check without an update
 * server and the active transfers.
 */
class SystemSettingsIT {

	@Test
	void gatewayIsAddedOnceForItsController() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.get("/admin/ManageGateway.xhtml");
		page = browser.post(page, "addSystemGateway");
		page = browser.post(page, "save", "controllerAddress", "localhost", "controllerPort", "9199", "autoStart", null,
			"form:rows:0:label", "ftp", "form:rows:0:serviceId", "2", "form:rows:0:fromAddress", "localhost",
			"form:rows:0:fromPort", "2121", "form:rows:0:toAddress", "localhost", "form:rows:0:toPort", "2122");
		assertTrue(page.url.endsWith("/admin/ManageGateway.xhtml"), page.url);
		assertEquals(1, page.document.select("table[id$=gateways] tbody tr").size(), page.text());

		page = browser.post(page, "addSystemGateway");
		page = browser.post(page, "save", "controllerAddress", "localhost", "controllerPort", "9199", "autoStart", null,
			"form:rows:0:label", "ftp", "form:rows:0:serviceId", "2", "form:rows:0:fromAddress", "localhost",
			"form:rows:0:fromPort", "2121", "form:rows:0:toAddress", "localhost", "form:rows:0:toPort", "2122");
		assertTrue(page.text().contains("Another gateway already uses this controller address and port."), page.text());
	}

	@Test
	void disabledGatewayWithAPortThatIsNoNumberIsRefusedByName() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/ManageGateway.xhtml"), "addSystemGateway");
		page = browser.post(page, "save", "enabled", null, "controllerAddress", "localhost", "controllerPort", "abc",
			"form:rows:0:label", "ftp", "form:rows:0:serviceId", "2", "form:rows:0:fromAddress", "localhost",
			"form:rows:0:fromPort", "2131", "form:rows:0:toAddress", "localhost", "form:rows:0:toPort", "2132");
		assertEquals(List.of("Controller port must be a whole number."), page.document.select("li.error").eachText(), page.text());
	}

	@Test
	void systemAlertsAreSavedWithinTheirRanges() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.get("/admin/SystemAlerts.xhtml");
		page = browser.post(page, "save", "licenseExpiresWithin", "150");
		assertTrue(page.text().contains("Days before the license expires must be a number from 0 to 99."), page.text());

		page = browser.post(browser.get("/admin/SystemAlerts.xhtml"), "save", "systemAlertsEnabled", "true",
			"emailSubjectPrefix", "[MFT]", "addEmailOptTriggerFailed", "true", "addEmailsTriggerFailed", "ops@example.com");
		page = browser.get("/admin/SystemAlerts.xhtml");
		assertEquals("[MFT]", page.document.getElementById("form:emailSubjectPrefix").val());
		assertEquals("ops@example.com", page.document.getElementById("form:addEmailsTriggerFailed").val());
	}

	@Test
	void databaseShowsItsTablesAndIsTuned() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.get("/admin/dbconfig/ViewConfiguration.xhtml");
		assertTrue(page.text().contains("jdbc:derby:"), page.text());
		page = browser.post(page, "viewStatistics");
		assertTrue(page.text().contains("DPA_SETTING"), page.text());
		page = browser.post(browser.get("/admin/dbconfig/TuneDatabase.xhtml"), "tune");
		assertTrue(page.text().contains("The database was tuned in"), page.text());
		// the schedule saved on, then off again, as it reopens
		page = browser.post(page, "save", "tuningEnabled", "true");
		assertTrue(page.url.endsWith("/admin/dbconfig/ViewConfiguration.xhtml"), page.text());
		page = browser.get("/admin/dbconfig/TuneDatabase.xhtml");
		assertTrue(page.document.getElementById("form:tuningEnabled").hasAttr("checked"), page.text());
		page = browser.post(page, "save", "tuningEnabled", null);
		assertTrue(page.url.endsWith("/admin/dbconfig/ViewConfiguration.xhtml"), page.text());
		page = browser.get("/admin/dbconfig/TuneDatabase.xhtml");
		assertTrue(!page.document.getElementById("form:tuningEnabled").hasAttr("checked"), page.text());
	}

	@Test
	void agentTemplateNamesAreUniqueInTheirDomain() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/agent/ListAgentTemplates.xhtml"), "addTemplate");
		page = browser.post(page, "save", "name", "Windows agents", "description", "Agents on Windows hosts",
			"featureSet", "S", "offlineThreshold", "120");
		assertTrue(page.text().contains("Agent template Windows agents was saved."), page.text());

		page = browser.post(browser.get("/agent/ListAgentTemplates.xhtml"), "addTemplate");
		page = browser.post(page, "save", "name", "Windows agents");
		assertTrue(page.text().contains("An agent template named Windows agents already exists in the domain."), page.text());
	}

	@Test
	void globalSettingsNeedTheMailServer() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/GlobalSettings.xhtml"), "update", "environmentName", "Test env",
			"smtpHost", "localhost", "smtpPort", "");
		assertTrue(page.text().contains("Enter the SMTP server port."), page.text());
		page = browser.post(browser.get("/admin/GlobalSettings.xhtml"), "update", "environmentName", "Test env",
			"smtpHost", "localhost", "smtpPort", "2525");
		assertTrue(page.text().contains("global settings were saved."), page.text());
		page = browser.get("/admin/GlobalSettings.xhtml");
		assertEquals("Test env", page.document.getElementById("form:environmentName").val());
		assertEquals("2525", page.document.getElementById("form:smtpPort").val());
	}

	@Test
	void icapSettingsNeedTheServerUrl() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/IcapSettings.xhtml"), "save", "enabled", "true", "icapUrl", "");
		assertTrue(page.text().contains("Enter the ICAP server URL."), page.text());
		page = browser.post(page, "save", "enabled", "true", "icapUrl", "icap://localhost:1344/avscan", "fileBufferSize", "1024");
		assertTrue(page.text().contains("The antivirus (ICAP) settings were saved."), page.text());
		page = browser.get("/admin/IcapSettings.xhtml");
		assertEquals("icap://localhost:1344/avscan", page.document.getElementById("form:icapUrl").val());
		// off again: no ICAP server listens, and every upload of the other tests would be refused
		assertTrue(browser.post(page, "save", "enabled", null).text().contains("The antivirus (ICAP) settings were saved."));
	}

	@Test
	void icapCustomHeaderIsSavedAndShownOnReopening() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/IcapSettings.xhtml"), "addCustomHeader");
		try {
			page = browser.post(page, "save", "enabled", "true", "icapUrl", "icap://localhost:1344/avscan",
				"form:customHeaders:0:headerName", "X-Test", "form:customHeaders:0:headerValue", "one");
			assertTrue(page.text().contains("The antivirus (ICAP) settings were saved."), page.text());
			page = browser.get("/admin/IcapSettings.xhtml");
			assertEquals("X-Test", page.document.getElementById("form:customHeaders:0:headerName").val(), page.text());
			assertEquals("one", page.document.getElementById("form:customHeaders:0:headerValue").val());
		} finally {
			browser.post(browser.get("/admin/IcapSettings.xhtml"), "save", "enabled", null);
		}
	}

	@Test
	void icapHeaderWithAnUnclosedVariableIsRefusedOnThePage() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/IcapSettings.xhtml"), "save", "enabled", "true",
			"icapUrl", "icap://localhost:1344/avscan", "contentType", "${user.name}-${user");
		assertEquals(List.of("Unclosed ${ in: ${user.name}-${user"), page.document.select("li.error").eachText(), page.text());
	}

	@Test
	void icapFileExemptionWithAnUnclosedParenthesisIsRefusedOnThePage() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/IcapSettings.xhtml"), "addFileExemption", "enabled", "true",
			"icapUrl", "icap://localhost:1/avscan");
		// the new row is the first one, before any exemption saved earlier; each row is joined to the next by And
		int rows = page.document.select("select[id$=:attributeId]").size();
		String row = "form:fileExemptions:0:";
		List<String> values = new ArrayList<>(List.of(row + "conditionalValue", "abc", row + "openParen", "("));
		for (int i = 0; i < rows - 1; i++) {
			values.addAll(List.of("form:fileExemptions:" + i + ":operand", "A"));
		}
		page = browser.post(page, row + "attributeId", row + "attributeId", "107",
			"javax.faces.source", row + "attributeId", "javax.faces.behavior.event", "valueChange");
		page = browser.post(page, row + "exemptionExpressionId", row + "exemptionExpressionId", "108",
			"javax.faces.source", row + "exemptionExpressionId", "javax.faces.behavior.event", "valueChange");
		page = browser.post(page, "save", values.toArray(new String[0]));
		assertEquals(List.of("Unbalanced parentheses in expression"), page.document.select("li.error").eachText(), page.text());
	}

	@Test
	void icapFileExemptionLetsItsFilePassWithoutAServer() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "icap" + System.currentTimeMillis();
		TestWebUsers.add(name, "Icap-Pa55word", ServicePermission.GFTP);
		Page page = browser.post(browser.get("/admin/IcapSettings.xhtml"), "save", "enabled", "true",
			"icapUrl", "icap://localhost:1/avscan", "unreachableRule", "D");
		page = browser.post(page, "addFileExemption");
		// the attribute's and then the expression's change, as the page's script posts them
		page = browser.post(page, "form:fileExemptions:0:attributeId", "form:fileExemptions:0:attributeId", "107",
			"javax.faces.source", "form:fileExemptions:0:attributeId", "javax.faces.behavior.event", "valueChange");
		page = browser.post(page, "form:fileExemptions:0:exemptionExpressionId", "form:fileExemptions:0:exemptionExpressionId", "108",
			"javax.faces.source", "form:fileExemptions:0:exemptionExpressionId", "javax.faces.behavior.event", "valueChange");
		page = browser.post(page, "save", "form:fileExemptions:0:conditionalValue", "o'brien");
		assertTrue(page.text().contains("The antivirus (ICAP) settings were saved."), page.text());
		try {
			FTPClient ftp = new FTPClient();
			ftp.connect("localhost", LicensedServer.port("config/ftp.xml"));
			assertTrue(ftp.login(name, "Icap-Pa55word"));
			ftp.makeDirectory("inbound");
			ftp.changeWorkingDirectory("inbound");
			// no ICAP server answers, and the rule for an unreachable server denies the file
			assertFalse(ftp.storeFile("scan.txt", new ByteArrayInputStream("scanned".getBytes(StandardCharsets.UTF_8))));
			assertTrue(ftp.storeFile("o'brien.txt", new ByteArrayInputStream("exempted".getBytes(StandardCharsets.UTF_8))));
			ftp.disconnect();
		} finally {
			page = browser.get("/admin/IcapSettings.xhtml");
			assertEquals("o'brien", page.document.getElementById("form:fileExemptions:0:conditionalValue").val());
			browser.post(page, "save", "enabled", null);
		}
	}

	@Test
	void pesitFileTemplateNamesAreUnique() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/pesit/ListFileTemplates.xhtml"), "add");
		page = browser.post(page, "save", "name", "INVOICES", "path", "/tmp/pesit/invoices", "recordLength", "512",
			"maximumDataBlockLength", "4096");
		assertTrue(page.text().contains("INVOICES"), page.text());

		page = browser.post(browser.get("/admin/pesit/ListFileTemplates.xhtml"), "add");
		page = browser.post(page, "save", "name", "INVOICES", "path", "/tmp/pesit/other");
		assertTrue(page.text().contains("A file template with that name already exists."), page.text());
	}

	@Test
	void agentGroupNamesAreUnique() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/agent/AgentGroupManager.xhtml"), "performAddAction");
		page = browser.post(page, "save", "name", "Branch offices", "description", "Agents of the branches");
		assertTrue(page.text().contains("Agent group Branch offices was saved."), page.text());

		page = browser.post(browser.get("/agent/AgentGroupManager.xhtml"), "performAddAction");
		page = browser.post(page, "save", "name", "Branch offices");
		assertTrue(page.text().contains("An agent group with that name already exists."), page.text());
	}

	@Test
	void adminServerEnginesAndListenerPort() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.get("/admin/AdminServer.xhtml");
		page = browser.post(page, "form:engines:0:disable");
		assertTrue(page.text().contains("Scheduler was disabled."), page.text());
		page = browser.post(page, "form:engines:0:enable");
		assertTrue(page.text().contains("Scheduler was enabled."), page.text());

		page = browser.post(browser.post(page, "editServer"), "form:components:1:componentClicked");
		String port = page.document.getElementById("form:port").val();
		assertTrue(browser.post(page, "save", "port", "").text().contains("Port required."));
		page = browser.post(page, "save", "port", port);
		assertTrue(page.text().contains("settings were saved on"), page.text());
		assertTrue(Files.readString(new File(System.getProperty(SystemInfo.HOME_PROPERTY), "tomcat/conf/server.xml").toPath())
			.contains("port=\"" + port + "\""));
	}

	@Test
	void clusterUpdatesAndTransfersShowThisSystem() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.post(browser.get("/admin/ClusterManager.xhtml"), "refresh");
		assertTrue(page.text().contains("Clustering is not enabled on this system.") && page.text().contains("Systems: 1"), page.text());
		page = browser.post(browser.get("/admin/CheckForUpdates.xhtml"), "refresh");
		assertTrue(page.text().contains("Unable to connect to the update server."), page.text());
		page = browser.post(browser.get("/admin/ActiveTransfers.xhtml"), "refresh");
		assertTrue(page.text().contains("Outbound 0.00 Bytes/s"), page.text());
	}
}
