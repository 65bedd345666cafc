/*
 * Reads the Drummond test settings from an XML properties file in the config folder, copies each
 * entry into a field, and then checks that the participant ID is present and that every configured
 * directory resolves to an existing directory. load() runs the steps in a set order: mapProperties
 * fills the fields and throws on the first missing required entry, and validateProperties then
 * checks those same fields, so it must run second. The getters expose the results after load()
 * returns. Until then, or when the settings file is absent, every path and the participant ID stay
 * null and automatic mode stays false.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrummondSettings {
	private static final Logger LOGGER = LoggerFactory.getLogger(DrummondSettings.class);

	/**
	 * load() puts the config folder and the platform separator in front of this name before
	 * resolving it, e.g. config/drummond.xml on a Unix-like system.
	 */
	private static final String SETTINGS_FILE_NAME = "drummond.xml";
	/**
	 * Keys looked up in the loaded Properties; getProperty is case-sensitive, so each key must
	 * match an entry key in the XML file exactly.
	 */
	private static final String SETTINGS_ATTR_AUTOMATIC_MODE = "automaticMode";
	private static final String SETTINGS_ATTR_TEMP_DIR = "tempDirectory";
	private static final String SETTINGS_ATTR_TESTCASE_DIR = "testCaseDirectory";
	private static final String SETTINGS_ATTR_STATUS_DIR = "statusDirectory";
	private static final String SETTINGS_ATTR_PROCESS_DIR = "processDirectory";
	private static final String SETTINGS_ATTR_ARCHIVE_DIR = "archiveDirectory";
	private static final String SETTINGS_ATTR_PAYLOAD_DIR = "payloadDirectory";
	private static final String SETTINGS_ATTR_CERTIFICATE_DIR = "certificateDirectory";
	private static final String SETTINGS_ATTR_PARTICIPANT_ID = "participantID";

	/**
	 * Stays false unless the file sets automaticMode to text that Boolean.parseBoolean reads as
	 * true.
	 */
	private boolean automaticMode = false;

	/**
	 * Each of these stays null until mapProperties reaches its key, which either sets the field or
	 * throws.
	 */
	private String participantID = null;
	private String tempDirectoryPath = null;
	private String testCaseDirectoryPath = null;
	private String statusDirectoryPath = null;
	private String processDirectoryPath = null;
	private String payloadDirectoryPath = null;
	private String certificateDirectoryPath = null;
	private String archiveDirectoryPath = null;

	public DrummondSettings() {
		super();
	}

	/**
	 * Reads the settings file only if it exists; a missing file raises no error and leaves every
	 * setting at its initial value. Any failure while reading, mapping or validating reaches the
	 * caller, and the finally block closes the stream in every case.
	 */
	public void load() throws Exception {
		FileInputStream fis = null;

		Properties props = new Properties();
		try {
			File settingsFile = GAFileUtilities.resolveFile("config" + File.separator + SETTINGS_FILE_NAME);
			if (settingsFile.exists()) {
				fis = new FileInputStream(settingsFile);
				// loadFromXML expects the java.util.Properties XML format, with one entry element
				// per key.
				props.loadFromXML(fis);

				mapProperties(props);
				// Validation runs after mapping because it checks the fields that mapping has just
				// set; if mapping throws, validation never runs.
				validateProperties();
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged, so the caller sees the original failure while
			// the finally block still closes the stream.
			throw e;
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Throws on the first failed check, in this order: participant ID, then the temp, test case,
	 * status, process, payload, certificate and archive directories. A path that exists but names
	 * a regular file fails the same way as a missing one, and the message quotes the path as
	 * written in the settings file.
	 */
	private void validateProperties() throws Exception {
		if (StringUtilities.isEmpty(participantID)) {
			throw new Exception("Drummond Participant ID is missing");
		}

		File tempDirectory;
		tempDirectory = GAFileUtilities.resolveFile(tempDirectoryPath);
		if (!tempDirectory.exists() || !tempDirectory.isDirectory()) {
			throw new Exception("Drummond Temp Directory unreachable or is not a directory.  Path: " + tempDirectoryPath);
		}

		File testCaseDirectory = GAFileUtilities.resolveFile(testCaseDirectoryPath);
		if (!testCaseDirectory.exists() || !testCaseDirectory.isDirectory()) {
			throw new Exception("Drummond Test Case Directory unreachable or is not a directory.  Path: "
					+ testCaseDirectoryPath);
		}

		File statusDirectory = GAFileUtilities.resolveFile(statusDirectoryPath);
		if (!statusDirectory.exists() || !statusDirectory.isDirectory()) {
			throw new Exception("Drummond Status Directory unreachable or is not a directory.  Path: "
					+ statusDirectoryPath);
		}

		File processDirectory = GAFileUtilities.resolveFile(processDirectoryPath);
		if (!processDirectory.exists() || !processDirectory.isDirectory()) {
			throw new Exception("Drummond Process Directory unreachable or is not a directory.  Path: "
					+ processDirectoryPath);
		}

		File payloadDirectory = GAFileUtilities.resolveFile(payloadDirectoryPath);
		if (!payloadDirectory.exists() || !payloadDirectory.isDirectory()) {
			throw new Exception("Drummond Payload Directory unreachable or is not a directory.  Path: "
					+ payloadDirectoryPath);
		}

		File certificateDirectory = GAFileUtilities.resolveFile(certificateDirectoryPath);
		if (!certificateDirectory.exists() || !certificateDirectory.isDirectory()) {
			throw new Exception("Drummond Certificate Directory unreachable or is not a directory.  Path: "
					+ certificateDirectoryPath);
		}

		File archiveDirectory = GAFileUtilities.resolveFile(archiveDirectoryPath);
		if (!archiveDirectory.exists() || !archiveDirectory.isDirectory()) {
			throw new Exception("Drummond Archive Directory unreachable or is not a directory.  Path: "
					+ archiveDirectoryPath);
		}
	}

	/**
	 * Reads the keys one at a time. automaticMode is optional and falls back to manual mode with a
	 * warning. Every other key is required: an empty or missing value throws at once, so fields
	 * read after it stay unset.
	 */
	private void mapProperties(Properties props) throws Exception {
		String value;

		value = props.getProperty(SETTINGS_ATTR_AUTOMATIC_MODE);
		if (!StringUtilities.isEmpty(value)) {
			try {
				// parseBoolean returns true only for "true" in any letter case; any other text,
				// such as "yes" or "1", gives false.
				automaticMode = Boolean.parseBoolean(value);
			} catch (Exception e) {
				LOGGER.warn("Setting to manual mode");
				automaticMode = false;
			}
		} else {
			// A missing key and an empty value are handled alike here, both giving manual mode.
			LOGGER.warn("Missing Setting: " + SETTINGS_ATTR_AUTOMATIC_MODE + ", defaulting to manual mode");
			automaticMode = false;
		}

		value = props.getProperty(SETTINGS_ATTR_PARTICIPANT_ID);
		if (!StringUtilities.isEmpty(value)) {
			participantID = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_PARTICIPANT_ID);
		}

		value = props.getProperty(SETTINGS_ATTR_TEMP_DIR);
		if (!StringUtilities.isEmpty(value)) {
			tempDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_TEMP_DIR);
		}

		value = props.getProperty(SETTINGS_ATTR_TESTCASE_DIR);
		if (!StringUtilities.isEmpty(value)) {
			testCaseDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_TESTCASE_DIR);
		}

		value = props.getProperty(SETTINGS_ATTR_STATUS_DIR);
		if (!StringUtilities.isEmpty(value)) {
			statusDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_STATUS_DIR);
		}

		value = props.getProperty(SETTINGS_ATTR_PROCESS_DIR);
		if (!StringUtilities.isEmpty(value)) {
			processDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_PROCESS_DIR);
		}

		value = props.getProperty(SETTINGS_ATTR_PAYLOAD_DIR);
		if (!StringUtilities.isEmpty(value)) {
			payloadDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_PAYLOAD_DIR);
		}

		value = props.getProperty(SETTINGS_ATTR_CERTIFICATE_DIR);
		if (!StringUtilities.isEmpty(value)) {
			certificateDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_CERTIFICATE_DIR);
		}

		value = props.getProperty(SETTINGS_ATTR_ARCHIVE_DIR);
		if (!StringUtilities.isEmpty(value)) {
			archiveDirectoryPath = value;
		} else {
			throw new Exception("Missing Setting: " + SETTINGS_ATTR_ARCHIVE_DIR);
		}
	}

	/**
	 * The path getters return the strings as written in the settings file; validation resolved
	 * them only to check them and kept no File objects.
	 */
	public boolean isAutomaticMode() {
		return automaticMode;
	}

	public String getParticipantID() {
		return participantID;
	}

	public String getTempDirectoryPath() {
		return tempDirectoryPath;
	}

	public String getTestCaseDirectoryPath() {
		return testCaseDirectoryPath;
	}

	public String getStatusDirectoryPath() {
		return statusDirectoryPath;
	}

	public String getProcessDirectoryPath() {
		return processDirectoryPath;
	}

	public String getPayloadDirectoryPath() {
		return payloadDirectoryPath;
	}

	public String getCertificateDirectoryPath() {
		return certificateDirectoryPath;
	}

	public String getArchiveDirectoryPath() {
		return archiveDirectoryPath;
	}

}
