package com.evtenia.ga.ui.admin.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.TestProjects;

/**
 * Resources through their views: an SFTP server is added (not without its name, nor with a port
 * that is no number, not twice under one name) and edited, one is exported and imported again
 * from a file on the server and from the computer, a database server's connection is tested,
 * and the SQL wizard runs a query on one. An FTP server is tested, used by a project's task and
 * browsed for a monitor's folder, an SFTP server saved unchanged from its edit screen still tests,
 * and one is used by an imported project. Two ticked SFTP servers are deleted together.
 */
class ResourcesIT {

	/**
	 * Names of this run: the test home keeps what earlier runs made.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private static final String FIELD = "form:panels:0:tabs:0:properties:";

	@Test
	void sftpServerIsAddedAndEditedButNotWithoutNameOrTwice() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(listOfType(browser, "ssh"), "addResource");
		assertTrue(page.text().contains("Add SFTP server"), page.text());

		page = browser.post(page, "saveExit");
		assertTrue(page.text().contains("Name is required."), page.text());
		page = browser.post(page, "saveExit", FIELD + "0:textField", "it-sftp-" + RUN, FIELD + "2:textField", "localhost",
			FIELD + "3:textField", "abc");
		assertTrue(page.text().contains("Port must be a whole number, not abc."), page.text());

		page = browser.post(page, "saveExit", FIELD + "0:textField", "it-sftp-" + RUN, FIELD + "2:textField", "localhost",
			FIELD + "3:textField", "2222");
		assertTrue(page.url.endsWith("/resources/ListResources.xhtml"), page.url);
		page = browser.get("/resources/ListResources.xhtml");
		assertTrue(page.text().contains("it-sftp-" + RUN), page.text());

		page = browser.post(page, TableRows.containing(page, "it-sftp-" + RUN, "editResource"));
		assertTrue(page.text().contains("Edit SFTP server"), page.text());
		page = browser.post(page, "saveExit", FIELD + "1:textArea", "edited through its view");
		page = browser.get("/resources/ListResources.xhtml");
		assertTrue(page.text().contains("edited through its view"), page.text());

		page = browser.post(page, "addResource");
		page = browser.post(page, "saveExit", FIELD + "0:textField", "it-sftp-" + RUN, FIELD + "2:textField", "localhost");
		assertTrue(page.text().contains("A resource named it-sftp-" + RUN + " already exists."), page.text());
	}

	@Test
	void deleteActsOnTheTickedRows() throws Exception {
		Browser browser = AdminSession.signedIn();
		String[] names = {"it-tick-a-" + RUN, "it-tick-b-" + RUN};
		for (String name : names) {
			browser.post(browser.post(listOfType(browser, "ssh"), "addResource"), "saveExit", FIELD + "0:textField", name,
				FIELD + "2:textField", "localhost");
		}
		Browser.Page page = listOfType(browser, "ssh");
		String ticked = "";
		for (String name : names) {
			// the table sends each tick as it is made, with the rows ticked so far
			String key = TableRows.row(page, name).attr("data-rk");
			ticked += (ticked.isEmpty() ? "" : ",") + key;
			page = browser.behavior(page, "resources", "rowSelectCheckbox", "resources_selection", ticked,
				"resources_instantSelectedRowKey", key);
		}
		page = browser.post(page, "deleteResources", "resources_selection", ticked);
		assertTrue(page.text().contains("2 of 2 resources were deleted."), page.text());
	}

	@Test
	void exportedResourceIsImportedFromTheServerAndTheComputer() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(listOfType(browser, "ssh"), "addResource");
		page = browser.post(page, "saveExit", FIELD + "0:textField", "it-export-" + RUN, FIELD + "2:textField", "localhost");
		page = browser.get("/resources/ListResources.xhtml");
		Browser.Page export = browser.post(page, TableRows.containing(page, "it-export-" + RUN, "exportResource"));
		assertTrue(export.body.contains("<resourceName>it-export-" + RUN + "</resourceName>"), export.body);
		Path file = Files.createTempFile("it-resource", ".xml");
		Files.write(file, export.body.getBytes(StandardCharsets.UTF_8));

		page = browser.get("/resources/ListResources.xhtml");
		page = browser.post(page, TableRows.containing(page, "it-export-" + RUN, "deleteResource"));
		assertTrue(!page.text().contains("it-export-" + RUN + " "), page.text());

		page = browser.post(browser.get("/resources/ListResources.xhtml"), "importXml");
		page = browser.post(page, "importResource", "source", "server", "serverFile", file.toString());
		assertTrue(page.text().contains("The ssh resource it-export-" + RUN + " was imported."), page.text());
		assertTrue(browser.get("/resources/ListResources.xhtml").text().contains("it-export-" + RUN));

		page = browser.upload(browser.post(browser.get("/resources/ListResources.xhtml"), "importXml"), "importResource", "pcFile",
			"it-resource.xml", export.body.replace("it-export-" + RUN, "it-upload-" + RUN));
		assertTrue(page.text().contains("The ssh resource it-upload-" + RUN + " was imported."), page.text());
	}

	@Test
	void databaseServerConnectionIsTested() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(listOfType(browser, "database"), "addResource");
		page = browser.post(page, "test", FIELD + "0:textField", "it-database-" + RUN, FIELD + "2:textField",
			"org.apache.derby.jdbc.EmbeddedDriver", FIELD + "3:textField", "jdbc:derby:memory:it-resources;create=true");
		assertTrue(page.text().contains("The test succeeded."), page.text());
		page = browser.post(page, "test", FIELD + "2:textField", "no.such.Driver");
		assertTrue(page.text().contains("The test failed."), page.text());
	}

	@Test
	void sqlWizardQueriesADatabaseServerButDoesNotConnectToOneWithoutDriver() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(listOfType(browser, "database"), "addResource");
		browser.post(page, "saveExit", FIELD + "0:textField", "it-sql-" + RUN, FIELD + "2:textField",
			"org.apache.derby.jdbc.EmbeddedDriver", FIELD + "3:textField", "jdbc:derby:memory:it-sql;create=true");
		page = browser.post(listOfType(browser, "database"), "addResource");
		browser.post(page, "saveExit", FIELD + "0:textField", "it-nodriver-" + RUN, FIELD + "2:textField", "no.such.Driver",
			FIELD + "3:textField", "jdbc:none");

		page = browser.get("/tools/SQLWizard.xhtml");
		page = browser.post(page, "resourceChanged", "selectedResource", option(page, "selectedResource", "it-nodriver-" + RUN));
		assertTrue(page.text().contains("Unable to connect to the resource: it-nodriver-" + RUN), page.text());

		page = browser.post(page, "resourceChanged", "selectedResource", option(page, "selectedResource", "it-sql-" + RUN));
		page = browser.post(page, "addSchemas", "schemas_selection", "SYS");
		page = browser.post(page, "addTables", "tables_selection", "SYS.SYSSCHEMAS");
		page = browser.post(page, "addColumns", "columns_selection", "SYS.SYSSCHEMAS.SCHEMANAME");
		page = browser.post(page, "addOrderBy", "form:wheres:0:column", "SYS.SYSSCHEMAS.SCHEMANAME", "form:wheres:0:operator",
			"CONTAINS", "form:wheres:0:value", "SYSCS");
		page = browser.post(page, "testQuery", "form:orderBys:0:column", "SYS.SYSSCHEMAS.SCHEMANAME", "form:orderBys:0:order",
			"DESCENDING");
		String rows = page.document.getElementById("form:resultData").select("tbody").text();
		assertTrue(rows.equals("SYSCS_UTIL SYSCS_DIAG"), page.text());
	}

	@Test
	void sqlWizardIsNotLeftConnectedWhenItsNextServerFails() throws Exception {
		Browser browser = AdminSession.signedIn();
		browser.post(browser.post(listOfType(browser, "database"), "addResource"), "saveExit", FIELD + "0:textField", "it-sqlok-" + RUN,
			FIELD + "2:textField", "org.apache.derby.jdbc.EmbeddedDriver", FIELD + "3:textField", "jdbc:derby:memory:it-sqlok;create=true");
		browser.post(browser.post(listOfType(browser, "database"), "addResource"), "saveExit", FIELD + "0:textField", "it-sqlbad-" + RUN,
			FIELD + "2:textField", "no.such.Driver", FIELD + "3:textField", "jdbc:none");
		Browser.Page page = browser.get("/tools/SQLWizard.xhtml");
		page = browser.post(page, "resourceChanged", "selectedResource", option(page, "selectedResource", "it-sqlok-" + RUN));
		assertTrue(page.document.getElementById("form:wizard") != null, page.text());
		page = browser.post(page, "resourceChanged", "selectedResource", option(page, "selectedResource", "it-sqlbad-" + RUN));
		assertTrue(page.text().contains("Unable to connect to the resource: it-sqlbad-" + RUN), page.text());
		assertTrue(page.document.getElementById("form:wizard") == null, page.text());
	}

	@Test
	void groupIsGivenPermissionsOnAResourceButNotWithNobodyChosen() throws Exception {
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(listOfType(browser, "ssh"), "addResource");
		browser.post(page, "saveExit", FIELD + "0:textField", "it-perm-" + RUN, FIELD + "2:textField", "localhost");
		page = browser.get("/resources/ListResources.xhtml");
		page = browser.post(page, TableRows.containing(page, "it-perm-" + RUN, "showPermissions"));
		Browser.Page add = browser.post(page, "addPermissions");
		String group = null;
		for (Element item : add.document.getElementById("form:groups").select("li[data-item-value]")) {
			if (item.attr("data-item-label").equals("All Admin Users")) {
				group = item.attr("data-item-value");
			}
		}
		assertTrue(group != null, add.body);
		page = browser.post(add, "addPermissions", "groups_source", group, "permissions", "32");
		assertTrue(page.text().contains("Choose at least one user or group."), page.text());
		page = browser.post(page, "addPermissions", "groups_target", group, "permissions", "32");
		assertTrue(page.text().contains("The permissions were added."), page.text());
		page = browser.post(page, "save", "form:groupPermissions:0:edit", "true");
		assertTrue(page.text().contains("The permissions were updated."), page.text());
		Element row = page.document.getElementById("form:groupPermissions").selectFirst("tbody tr");
		assertTrue(page.document.getElementById("form:groupPermissions").select("tbody tr").size() == 1
			&& row.selectFirst("[id$=:view]").hasAttr("checked") && row.selectFirst("[id$=:edit]").hasAttr("checked"), page.body);
	}

	@Test
	void ftpServerIsTestedSavedAndUsedByAProjectTask() throws Exception {
		File home = TestWebUsers.add("resftp" + RUN, "Ftp-Pa55word", ServicePermission.GFTP);
		Files.writeString(new File(home, "report.txt").toPath(), "ftp report");
		Browser browser = AdminSession.signedIn();
		Browser.Page page = browser.post(listOfType(browser, "ftp"), "addResource");
		String[] fields = { field(page, "Name"), "it-ftp-" + RUN, field(page, "Host"), "localhost", field(page, "Port"),
			String.valueOf(LicensedServer.port("config/ftp.xml")), field(page, "User"), "resftp" + RUN, field(page, "Password"), "wrong" };
		Browser.Page test = browser.post(page, "test", fields);
		assertTrue(test.text().contains("The test failed.") && test.text().contains("530 Authentication failed."), test.text());
		fields[9] = "Ftp-Pa55word";
		test = browser.post(page, "test", fields);
		assertTrue(test.text().contains("The test succeeded."), test.text());
		page = browser.post(page, "saveExit", fields);
		assertTrue(page.url.endsWith("/resources/ListResources.xhtml"), page.text());

		Path out = Files.createTempDirectory("it-ftp");
		String project = TestProjects.add("/Resources" + RUN, "FtpReport", "<project name=\"FtpReport\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><ftp resourceId=\"it-ftp-" + RUN + "\"><get sourceFile=\"/report.txt\" destDir=\"" + out
			+ "\"/></ftp></module></project>");
		assertEquals("Successful", TestProjects.run(project));
		assertEquals("ftp report", Files.readString(out.resolve("report.txt")));

		String missing = TestProjects.add("/Resources" + RUN, "FtpMissing", "<project name=\"FtpMissing\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><ftp resourceId=\"it-ftp-" + RUN + "\"><get sourceFile=\"/missing.txt\" destDir=\"" + out
			+ "\"/></ftp></module></project>");
		String failed = TestProjects.run(missing);
		assertTrue(failed.startsWith("Failed.") && failed.contains("The file /missing.txt was not found"), failed);

		// a resource monitor's folder, chosen in the FTP browser of the resource
		new File(home, "inbox").mkdir();
		Browser.Page monitor = browser.post(browser.post(browser.get("/monitors/ListMonitors.xhtml"), "addMonitor"),
			"changeMonitorType", "monitorType", "FTP");
		Browser.Page opened = browser.post(monitor, "showFTPBrowser", "resourceName", "it-ftp-" + RUN);
		Browser.Page dialog = browser.dialog(opened);
		assertTrue(dialog.text().contains("report.txt"), dialog.text());
		browser.post(browser.post(dialog, TableRows.action(dialog, "inbox/", "openDirectory")), "select");
		monitor = browser.dialogReturn(opened);
		assertEquals("/inbox", monitor.document.getElementById("form:folderLocation").val());
	}

	@Test
	void sftpServerSavedUnchangedFromItsEditScreenStillTests() throws Exception {
		TestWebUsers.add("resedit" + RUN, "Sftp-Pa55word", ServicePermission.GSFTP);
		Browser browser = AdminSession.signedIn();
		addSftpServer(browser, "it-edit-" + RUN, "resedit" + RUN, "Sftp-Pa55word");
		Browser.Page page = browser.get("/resources/ListResources.xhtml");
		page = browser.post(page, TableRows.containing(page, "it-edit-" + RUN, "editResource"));
		page = browser.post(page, "saveExit");
		assertTrue(page.url.endsWith("/resources/ListResources.xhtml"), page.text());
		page = browser.get("/resources/ListResources.xhtml");
		page = browser.post(page, TableRows.containing(page, "it-edit-" + RUN, "testResource"));
		assertTrue(page.text().contains("The test succeeded."), page.text());
	}

	@Test
	void importedProjectRunsItsSftpTaskByResource() throws Exception {
		File home = TestWebUsers.add("resimport" + RUN, "Sftp-Pa55word", ServicePermission.GSFTP);
		Files.writeString(new File(home, "report.txt").toPath(), "sftp report");
		addSftpServer(AdminSession.signedIn(), "it-import-" + RUN, "resimport" + RUN, "Sftp-Pa55word");

		Path out = Files.createTempDirectory("it-sftp");
		String project = TestProjects.add("/Resources" + RUN, "SftpReport", "<project name=\"SftpReport\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><sftp resourceId=\"it-import-" + RUN + "\"><get sourceFile=\"/report.txt\" destDir=\"" + out
			+ "\"/></sftp></module></project>");
		assertEquals("Successful", TestProjects.run(project));
		assertEquals("sftp report", Files.readString(out.resolve("report.txt")));
	}

	/**
	 * Adds an SFTP server resource for the program's own SFTP service through its add screen.
	 */
	private static void addSftpServer(Browser browser, String name, String user, String password) throws Exception {
		Browser.Page page = browser.post(listOfType(browser, "ssh"), "addResource");
		page = browser.post(page, "saveExit", FIELD + "0:textField", name, FIELD + "2:textField", "localhost", FIELD + "3:textField",
			String.valueOf(LicensedServer.port("config/sftp.xml")), FIELD + "4:textField", user, FIELD + "5:encryptedField", password);
		assertTrue(page.url.endsWith("/resources/ListResources.xhtml"), page.text());
	}

	/**
	 * The name of the input in the row of the resource form whose label is the text.
	 */
	private static String field(Browser.Page page, String label) {
		for (Element row : page.document.select("form tr")) {
			Element text = row.selectFirst("label");
			Element input = row.selectFirst("input, textarea, select");
			if (text != null && input != null && text.text().replace(" *", "").equals(label)) {
				return input.attr("name");
			}
		}
		throw new AssertionError("no field " + label + " in " + page.text());
	}

	/**
	 * The value of the option that shows the label in the select with the id.
	 */
	private static String option(Browser.Page page, String select, String label) {
		for (Element option : page.document.select("select[id$=" + select + "] option")) {
			if (option.text().equals(label)) {
				return option.val();
			}
		}
		throw new AssertionError("no " + label + " in " + page.text());
	}

	/**
	 * The resource list showing the resources of the type: the type's link sends its code as the
	 * request parameter "resourceType", as the page's link does.
	 */
	private static Browser.Page listOfType(Browser browser, String type) throws Exception {
		Browser.Page page = browser.get("/resources/ListResources.xhtml");
		Element link = null;
		for (Element element : page.document.select("a[id$=resourceTypeChanged]")) {
			if (element.attr("onclick").contains("'" + type + "'")) {
				link = element;
			}
		}
		assertTrue(link != null, page.body);
		link.closest("form").appendElement("input").attr("type", "hidden").attr("name", "resourceType").attr("value", type);
		return browser.post(page, link.id());
	}
}
