package com.evtenia.ga.ui.admin.services;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The software library as the first admin uses it: its folder set, agent installer packages
 * imported from the computer (an empty file, a zip without metadata and a package already there
 * refused), an installer configured from a package (its host required), and the agent upgrade
 * page of an upgrade package.
 */
class SoftwareLibraryIT {

	private static final String LIBRARY = "/admin/software/Library.xhtml";

	@Test
	void packagesAreImportedAndTheirInstallersConfigured() throws Exception {
		Browser browser = AdminSession.signedIn();
		// Both tests point the library at this same folder under the server's home, so packages
		// imported by one test are still there for the other.
		File folder = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/it-library");
		browser.post(browser.get("/admin/software/LibrarySettings.xhtml"), "update", "libraryDirectory", folder.getAbsolutePath());

		Page page = importPackage(browser, "agent-linux.zip", softwarePackage("install", "linux64", "2.1.0", "agent-linux64.sh"));
		assertTrue(page.text().contains("The software was imported into the library."), page.text());
		page = importPackage(browser, "agent-windows.zip", softwarePackage("install", "win64", "2.1.0", "agent-win64.exe"));
		assertTrue(page.text().contains("agent-linux64.sh") && page.text().contains("agent-win64.exe"), page.text());

		// An empty upload is refused with the same message as when no file is chosen; the zip is
		// never opened.
		assertTrue(importPackage(browser, "empty.zip", new byte[0]).text().contains("Select the file to import."));
		// A valid zip without a metadata.xml entry, so the refusal comes from the missing
		// description, not from a broken archive.
		assertTrue(importPackage(browser, "plain.zip", zip("readme.txt", "no metadata".getBytes(StandardCharsets.UTF_8)))
			.text().contains("The software description is missing."));
		// Byte for byte the same package as the first import, so only the duplicate check can
		// refuse it.
		assertTrue(importPackage(browser, "agent-linux.zip", softwarePackage("install", "linux64", "2.1.0", "agent-linux64.sh"))
			.text().contains("This software is already in the library."));

		page = browser.get(LIBRARY);
		page = browser.post(page, TableRows.containing(page, "agent-linux64.sh", "configureInstaller"));
		// An empty host is posted to get the required-host message instead of a generated
		// installer.
		page = browser.post(page, "generate", "host", "");
		assertTrue(page.text().contains("Enter the host the agent connects to."), page.text());
	}

	@Test
	void agentsAreOfferedTheLibrarysUpgrade() throws Exception {
		Browser browser = AdminSession.signedIn();
		File folder = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/it-library");
		browser.post(browser.get("/admin/software/LibrarySettings.xhtml"), "update", "libraryDirectory", folder.getAbsolutePath());
		// Type "upgrade" for "all" systems; the upgrade page below shows its version, 9.0.0.
		importPackage(browser, "agent-upgrade.zip", softwarePackage("upgrade", "all", "9.0.0", "agent-upgrade.jar"));

		Page page = browser.post(browser.get(LIBRARY), "applyAgentUpgrade");
		assertTrue(page.text().contains("Agent upgrade 9.0.0"), page.text());
		// Cancel leads back to the library listing, which still holds the package's file.
		page = browser.post(page, "cancel");
		assertTrue(page.text().contains("agent-upgrade.jar"), page.text());
	}

	private static Page importPackage(Browser browser, String name, byte[] content) throws Exception {
		return browser.upload(browser.get("/admin/software/LibraryImport.xhtml"), "importPackage", "pcFile", name, content);
	}

	/**
	 * A package as the library takes it: the file and its metadata (type, system, version, size and
	 * SHA-256 checksum) in one zip.
	 */
	private static byte[] softwarePackage(String packageType, String os, String version, String fileName) throws Exception {
		// The content names type, system and version, so each package differs in bytes and
		// checksum, e.g. "agent install linux64 2.1.0".
		byte[] file = ("agent " + packageType + " " + os + " " + version).getBytes(StandardCharsets.UTF_8);
		Properties metadata = new Properties();
		metadata.setProperty("displayName", "Agent " + packageType);
		metadata.setProperty("productTypeName", "agent");
		metadata.setProperty("packageTypeName", packageType);
		metadata.setProperty("releaseDate", "12-01-2026");
		metadata.setProperty("releaseSummary", "Agent " + version);
		metadata.setProperty("filename", fileName);
		// Size and checksum are taken from the same bytes the zip carries, so they agree with it;
		// the example content above is 27 bytes.
		metadata.setProperty("filesize", String.valueOf(file.length));
		metadata.setProperty("version", version);
		metadata.setProperty("osLabel", os);
		metadata.setProperty("osName", os);
		// The SHA-256 digest as 64 lowercase hex characters.
		metadata.setProperty("checksum", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file)));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// A null comment writes no comment element.
		metadata.storeToXML(xml, null);
		return zip("metadata.xml", xml.toByteArray(), fileName, file);
	}

	/**
	 * Arguments alternate entry name (String) and content (byte[]). A trailing name without
	 * content is skipped by the loop bound, and a wrong type throws ClassCastException.
	 */
	private static byte[] zip(Object... namesAndContents) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream writes the zip's central directory, so the bytes are read only after
		// this block.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
				zip.write((byte[]) namesAndContents[i + 1]);
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}
}
