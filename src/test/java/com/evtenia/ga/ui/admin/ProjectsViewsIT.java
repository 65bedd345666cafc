package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

/**
 * The project screens run through their views as the first administrator: folders and their
 * permissions, creating a project and adding to it in the designer (a PGP encrypt task, a variable,
 * a module with a loop; the task catalogue has no file copy task), running it and seeing its job,
 * a SQL task and its query made in the designer whose rows a loop goes over, a Call Project passing
 * a variable added through the add menu, copy, move, export, import and promote, the histories
 * and the search.
 */
class ProjectsViewsIT {

	/**
	 * Ends the names of this run's folders and projects, since the test home keeps those of
	 * earlier runs.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis() % 1000000L, 36);

	/**
	 * The name of the designer's input whose label is the attribute's name.
	 */
	static String field(Page page, String attribute) {
		for (Element label : page.document.select("label[for]")) {
			// Required fields have " *" after their label, so it is removed before comparing. The
			// label's for attribute is the input's id.
			if (label.ownText().replace(" *", "").equals(attribute)) {
				return label.attr("for");
			}
		}
		throw new IllegalStateException("no field " + attribute + " in " + page.text());
	}

	/**
	 * The row key of the tree node of the given tree that shows text.
	 */
	static String node(Page page, String tree, String text) {
		for (Element li : page.document.select("[id=form:" + tree + "] li[data-rowkey]")) {
			// Only the node's own label is checked. A parent li also contains its children's
			// labels, and without "> span" it could match a child's text.
			Element label = li.selectFirst("> span .ui-treenode-label");
			if (label != null && label.text().equals(text)) {
				return li.attr("data-rowkey");
			}
		}
		throw new IllegalStateException("no node " + text + " in " + page.text());
	}

	private static String messages(Page page) {
		// Joins every list item's text, including the form messages, for assertion failure
		// messages.
		return page.document.select("li").eachText().toString();
	}

	/**
	 * The explorer at the root folder.
	 */
	static Page explorer(Browser browser) throws Exception {
		Page page = browser.get("/pd/BrowseProjects.xhtml");
		// Clicking the first node of the folders tree opens the root folder.
		return browser.post(page, "form:folders:0:nodeClicked");
	}

	/**
	 * A new project made through the create project view, open in the designer.
	 */
	static Page createProject(Browser browser, String name) throws Exception {
		// The create view is reached from the explorer at the root, where the tests expect the new
		// project to be.
		explorer(browser);
		Page page = browser.get("/pd/CreateProject.xhtml");
		page = browser.post(page, "createProject", "name", name, "description", "Payroll files");
		// The component library is shown only once the designer is open.
		assertTrue(page.text().contains("Component library"), page.text());
		return page;
	}

	@Test
	void folderWithVariableAndPermissions() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = explorer(browser);
		page = browser.post(page, "createFolder");
		page = browser.post(page, "addCategory", "categoryName", "");
		assertTrue(page.text().contains("Enter a folder name."), messages(page));
		// RUN is the time in milliseconds modulo 1,000,000, written in base 36. For example,
		// 123456 gives "2n9c", and it is never more than four characters. Names repeat only for
		// runs a multiple of 1,000,000 ms apart.
		page = browser.post(page, "addCategory", "categoryName", "Invoices" + RUN);
		assertTrue(page.text().contains("Folder /Invoices" + RUN), page.text());
		// A second folder with the same name in the same place is refused.
		page = browser.post(explorer(browser), "createFolder");
		page = browser.post(page, "addCategory", "categoryName", "Invoices" + RUN);
		assertTrue(page.text().contains("a folder with that name already exists here"), messages(page));

		Page root = explorer(browser);
		page = browser.post(root, rowLinkOfFolder(root, "Invoices" + RUN));
		page = browser.post(page, "editFolder");
		page = browser.post(page, "addVariable");
		// The variable row that addVariable made is filled and saved in the same post.
		page = browser.post(page, "updateCategory", "description", "Invoice runs", "form:variables:0:name", "region",
			"form:variables:0:value", "EU");
		assertTrue(page.text().contains("The folder was saved."), messages(page));

		page = browser.post(page, "editFolderPermissions");
		page = browser.post(page, "addPermissions");
		// The first group offered in the picklist is used.
		String group = page.document.selectFirst("[id=form:groups] li[data-item-value]").attr("data-item-value");
		// A post with neither project nor folder permissions chosen is refused. The next post goes
		// from the page before the refusal.
		Page none = browser.post(page, "addPermissions", "form:groups_target", group, "form:projectPermissions", null,
			"form:folderPermissions", null);
		assertTrue(none.text().contains("Choose at least one project or folder permission."), messages(none));
		page = browser.post(page, "addPermissions", "form:groups_target", group, "form:projectPermissions", "16",
			"form:folderPermissions", "256");
		assertTrue(page.text().contains("The permissions were added."), messages(page));
		page = browser.post(page, "save", "form:groupPermissions:0:viewProjectPermission", "on");
		assertTrue(page.text().contains("The permissions were updated."), messages(page));
		// Only one group row exists, and its view permission is checked after the save.
		assertEquals(1, page.document.select("[id$=:executeProjectPermission]").size(), page.text());
		assertEquals(1, page.document.select("[id$=:viewProjectPermission][checked]").size(), page.text());
	}

	private static String rowLinkOfFolder(Page page, String folder) {
		for (Element a : page.document.select("a[id$=:nodeClicked]")) {
			if (a.text().equals(folder)) {
				return a.id();
			}
		}
		throw new IllegalStateException("no folder " + folder + " in " + page.text());
	}

	@Test
	void projectDesignedSavedAndRun() throws Exception {
		Browser browser = AdminSession.signedIn();
		explorer(browser);
		Page page = browser.get("/pd/CreateProject.xhtml");
		Page empty = browser.post(page, "createProject", "name", "");
		assertTrue(empty.text().contains("Value is required"), empty.text());

		page = createProject(browser, "EncryptPayroll" + RUN);
		// Adding with nothing selected in the library is refused.
		Page nothing = browser.post(page, "addComponentInto");
		assertTrue(nothing.text().contains("Choose a component in the library first."), messages(nothing));
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection",
			node(page, "componentLibrary", "PGP Encrypt"));
		page = browser.post(page, "save", field(page, "inputFile"), "/tmp/payroll.txt", field(page, "outputDir"),
			"/tmp/encrypted");
		assertTrue(page.text().contains("Project EncryptPayroll" + RUN + " was saved."), messages(page));
		// The outline's first node is selected again so the next component is not added inside the
		// one just saved.
		page = browser.post(page, "form:outline:0:selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection",
			node(page, "componentLibrary", "Variable"));
		page = browser.post(page, "save", field(page, "name"), "region", field(page, "value"), "EU");
		page = browser.post(page, "form:outline:0:selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection",
			node(page, "componentLibrary", "Module"));
		// A module without a name is refused, and the named save is posted from the page before
		// the refusal.
		Page unnamed = browser.post(page, "save", field(page, "name"), "");
		assertTrue(unnamed.text().contains("attribute name of element module is required"), messages(unnamed));
		page = browser.post(page, "save", field(page, "name"), "Cleanup");
		page = browser.post(page, "form:outline:" + node(page, "outline", "Cleanup") + ":selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection",
			node(page, "componentLibrary", "For-Each Loop"));
		// Saving the loop without its current-item variable is reported. The finish below supplies
		// it.
		page = browser.post(page, "save", field(page, "itemsVariable"), "${files}");
		assertTrue(page.text().contains("currentItemVariable of element forEachLoop is required"), messages(page));
		page = browser.post(page, "finish", field(page, "currentItemVariable"), "file");
		assertTrue(page.url.endsWith("/pd/BrowseProjects.xhtml") || page.text().contains("Folders"), page.text());
		String xml = projectXml(browser, "EncryptPayroll" + RUN);
		assertTrue(element(xml, "pgpEncrypt", "inputFile=\"/tmp/payroll.txt\"", "outputDir=\"/tmp/encrypted\"") > 0, xml);
		assertTrue(element(xml, "variable", "value=\"EU\"", "name=\"region\"") > 0, xml);
		assertTrue(element(xml, "forEachLoop", "itemsVariable=\"${files}\"", "currentItemVariable=\"file\"") > 0, xml);
		int module = element(xml, "module", "name=\"Cleanup\"");
		// The module's start tag comes before the loop's, which is where it is when the loop sits
		// inside Cleanup.
		assertTrue(module > 0 && module < xml.indexOf("<forEachLoop"), xml);

		Page duplicate = browser.get("/pd/CreateProject.xhtml");
		duplicate = browser.post(duplicate, "createProject", "name", "EncryptPayroll" + RUN);
		// A second project with the same name in the same folder is refused.
		assertTrue(duplicate.text().contains("a project with that name already exists in the folder"), messages(duplicate));

		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "EncryptPayroll" + RUN, "runProject"));
		// The project has no key ring set, so the run reports publicKeyRingFile.
		assertTrue(page.text().contains("publicKeyRingFile"), messages(page));
		page = browser.post(page, "showJobLog");
		assertTrue(page.text().contains("Job Log"), page.text());

		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "EncryptPayroll" + RUN, "showProjectHistory"));
		assertTrue(page.text().contains("EncryptPayroll" + RUN), page.text());
	}

	@Test
	void sqlQueryMadeInTheDesignerIsLoopedOverRowByRow() throws Exception {
		// A Derby memory database exists in one JVM only, so the project's SQL task finds these
		// tables only if the server runs in this JVM. RUN keeps each run's database apart.
		String url = "jdbc:derby:memory:it-rows-" + RUN + ";create=true";
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE invoices (num VARCHAR(20))");
			statement.execute("INSERT INTO invoices VALUES ('INV-2'), ('INV-1')");
			statement.execute("CREATE TABLE copies (num VARCHAR(20))");
		}
		Browser browser = AdminSession.signedIn();
		Page page = createProject(browser, "Rows" + RUN);
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection", node(page, "componentLibrary", "SQL"));
		page = browser.post(page, "save", field(page, "driver"), "org.apache.derby.jdbc.EmbeddedDriver", field(page, "url"), url);
		page = browser.post(page, "form:outline:" + node(page, "outline", "SQL") + ":selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection", node(page, "componentLibrary", "Query"));
		// A query saved without a statement is refused.
		Page noStatement = browser.post(page, "save", field(page, "outputVariable"), "rows");
		assertTrue(noStatement.text().contains("a query needs a statement"), messages(noStatement));
		page = browser.post(page, "save", field(page, "outputVariable"), "rows", field(page, "statement"),
			"SELECT num FROM invoices ORDER BY num");
		// Main is selected so the loop goes beside the first SQL task and not inside it.
		page = browser.post(page, "form:outline:" + node(page, "outline", "Main") + ":selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection", node(page, "componentLibrary", "For-Each Loop"));
		page = browser.post(page, "save", field(page, "itemsVariable"), "${rows}", field(page, "currentItemVariable"), "row");
		page = browser.post(page, "form:outline:" + node(page, "outline", "For-Each Loop") + ":selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection", node(page, "componentLibrary", "SQL"));
		page = browser.post(page, "save", field(page, "driver"), "org.apache.derby.jdbc.EmbeddedDriver", field(page, "url"), url,
			field(page, "label"), "Copy row");
		page = browser.post(page, "form:outline:" + node(page, "outline", "Copy row") + ":selectNode");
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection", node(page, "componentLibrary", "Query"));
		browser.post(page, "finish", field(page, "statement"), "INSERT INTO copies VALUES (${row[1]})");
		assertTrue(projectXml(browser, "Rows" + RUN).contains("<statement>SELECT num FROM invoices ORDER BY num</statement>"));

		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Rows" + RUN, "runProject"));
		List<String> copies = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
				ResultSet rows = statement.executeQuery("SELECT num FROM copies ORDER BY num")) {
			while (rows.next()) {
				copies.add(rows.getString(1));
			}
		}
		// Both rows of invoices were copied, one for each pass of the loop.
		assertEquals(List.of("INV-1", "INV-2"), copies, messages(page));
	}

	/**
	 * A Call Project made in the designer passes the variable added through its add menu (a
	 * sub-element its class has, with no BeanInfo XML): the called project's query inserts it.
	 */
	@Test
	void callProjectPassesTheVariableAddedInTheDesigner() throws Exception {
		String url = "jdbc:derby:memory:it-called-" + RUN + ";create=true";
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE greetings (text VARCHAR(20))");
		}
		Browser browser = AdminSession.signedIn();
		// The called project inserts whatever ${greeting} holds, so the row shows the value the
		// caller passed.
		String called = TestProjects.add("/Called" + RUN, "Greet", "<project name=\"Greet\" mainModule=\"Main\" version=\"2.0\"><module name=\"Main\">"
			+ "<sql driver=\"org.apache.derby.jdbc.EmbeddedDriver\" url=\"" + url + "\"><query><statement>INSERT INTO greetings VALUES (${greeting})"
			+ "</statement></query></sql></module></project>");
		Page page = createProject(browser, "Caller" + RUN);
		page = browser.post(page, "addComponentInto", "form:componentLibrary_selection", node(page, "componentLibrary", "Call Project"));
		// The Variable item of the add menu is posted together with the called project's location.
		page = browser.post(page, page.document.selectFirst("input[id$=:performAction][value=Variable]").id(), field(page, "project"), called);
		browser.post(page, "finish", field(page, "name"), "greeting", field(page, "value"), "hello");

		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Caller" + RUN, "runProject"));
		List<String> greetings = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
				ResultSet rows = statement.executeQuery("SELECT text FROM greetings")) {
			while (rows.next()) {
				greetings.add(rows.getString(1));
			}
		}
		assertEquals(List.of("hello"), greetings, messages(page));
	}

	private static String projectXml(Browser browser, String name) throws Exception {
		Page page = explorer(browser);
		return browser.post(page, TableRows.action(page, name, "exportProject")).body;
	}

	/**
	 * Where the xml holds the start tag of an element of that name with each of the attributes
	 * (name="value") in whatever order the designer saved them; -1 where none has them all.
	 */
	private static int element(String xml, String name, String... attributes) {
		// The whitespace after the name keeps a longer element name from matching. For example,
		// "<module" does not match "<moduleRef". Elements without attributes never match.
		Matcher tag = Pattern.compile("<" + name + "\\s[^>]*>").matcher(xml);
		while (tag.find()) {
			// Each attribute needs a leading space, so name="region" does not match inside
			// outputName="region".
			if (Arrays.stream(attributes).allMatch(attribute -> tag.group().contains(" " + attribute))) {
				return tag.start();
			}
		}
		return -1;
	}

	@Test
	void copyMoveExportImportPromote() throws Exception {
		Browser browser = AdminSession.signedIn();
		createProject(browser, "Ledger" + RUN);
		createProject(browser, "Journal" + RUN);
		Page page = explorer(browser);
		page = browser.post(page, "createFolder");
		browser.post(page, "addCategory", "categoryName", "Archive" + RUN);

		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Ledger" + RUN, "copyProject"));
		// The copy leaves Ledger in the root and puts a second Ledger in Archive.
		page = browser.post(page, "apply", "destCategory", "/Archive" + RUN);
		assertTrue(page.text().contains("was copied to /Archive" + RUN + "/Ledger" + RUN), messages(page));
		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Ledger" + RUN, "moveProject"));
		// An unknown destination is refused with a message naming it.
		Page wrong = browser.post(page, "apply", "destCategory", "/Nowhere");
		assertTrue(wrong.text().contains("/Nowhere"), messages(wrong));
		// Archive already holds the copied Ledger, so the move needs whenProjectExists Rename.
		page = browser.post(page, "apply", "destCategory", "/Archive" + RUN, "whenProjectExists", "Rename");
		assertTrue(page.text().contains("Move"), messages(page));

		page = explorer(browser);
		page = browser.post(page, "exportFolder");
		Page noName = browser.post(page, "export", "zippedName", "");
		assertTrue(noName.text().contains("Enter a name for the exported file."), messages(noName));
		Page zip = browser.post(page, "export", "zippedName", "all");
		// A zip file starts with the bytes "PK".
		assertTrue(zip.body.startsWith("PK"), zip.url);

		String xml = projectXml(browser, "Journal" + RUN);
		Path file = Files.createTempFile("project", ".xml");
		Files.writeString(file, xml, StandardCharsets.UTF_8);
		page = browser.post(explorer(browser), "importXml");
		// Importing Journal's own export into the root, where Journal exists, is refused until
		// replaceProject is set.
		Page exists = browser.post(page, "importProject", "source", "server", "serverFile", file.toString());
		assertTrue(exists.text().contains("already exists"), messages(exists));
		page = browser.post(exists, "importProject", "source", "server", "serverFile", file.toString(), "replaceProject",
			"true");
		assertTrue(page.text().contains("Folders"), page.text());

		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Journal" + RUN, "promoteProject"));
		String server = LicensedServer.adminUrl("/");
		// The target is this server. A wrong password is refused, and the real one needs
		// replaceTargetProjects because Archive may already hold Journal from earlier runs.
		Page refused = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", "wrong", "targetFolder", "/Archive" + RUN);
		assertTrue(refused.text().contains("The user name, password or passcode was not accepted."), messages(refused));
		page = browser.post(page, "promote", "targetServer", server, "targetServerUser", AdminSession.USER_NAME,
			"targetServerPassword", AdminSession.PASSWORD, "targetFolder", "/Archive" + RUN, "replaceTargetProjects", "true");
		assertTrue(page.text().contains("Promote"), messages(page));
	}

	/**
	 * A project file from this computer imported into the root folder, also as the first project
	 * job of a new home: the start makes the domain's projects folder.
	 */
	@Test
	void projectImportedFromTheComputer() throws Exception {
		Browser browser = AdminSession.signedIn();
		Page page = browser.upload(browser.post(explorer(browser), "importXml"), "importProject", "projectFile", "Diary.xml",
			"<project name=\"Diary" + RUN + "\" mainModule=\"Main\" version=\"2.0\"><module name=\"Main\"></module></project>");
		assertTrue(page.text().contains("Project Diary" + RUN + " was imported from Diary.xml."), messages(page));
	}

	@Test
	void historiesAndSearch() throws Exception {
		Browser browser = AdminSession.signedIn();
		createProject(browser, "Statements" + RUN);
		Page page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Statements" + RUN, "showChanges"));
		assertTrue(page.text().contains("'Statements" + RUN + "'"), page.text());
		page = explorer(browser);
		page = browser.post(page, TableRows.action(page, "Statements" + RUN, "showProjectInfo"));
		assertTrue(page.text().contains("Payroll files"), page.text());

		page = browser.post(explorer(browser), "searchProjects");
		// Refresh before any search
		page = browser.post(page, "polling");
		assertTrue(page.status == 200 && page.document.getElementById("form:search") != null, page.text());
		page = browser.post(page, "search", "searchTerm", "Statements" + RUN);
		// Polls up to 20 times, half a second apart (about 10 seconds), until the search lists the
		// project.
		for (int i = 0; i < 20 && !page.text().contains("/Statements" + RUN); i++) {
			Thread.sleep(500);
			page = browser.post(page, "polling");
		}
		assertTrue(page.text().contains("/Statements" + RUN), page.text());
	}
}
