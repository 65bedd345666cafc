package com.evtenia.ga.drummond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.drummond.xml.InSituTestRequest;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestCaseManagerTest {

	/**
	 * A new case whose ID starts another pending case's ID clears its own files only: the pending
	 * case keeps its acknowledgement.
	 */
	@Test
	void aNewCaseKeepsTheFilesOfAPendingCaseWhoseIdItStarts(@TempDir Path dir) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("participantID", "ME");
		for (String folder : new String[] {"temp", "testCase", "status", "process", "payload", "certificate", "archive"}) {
			settings.setProperty(folder + "Directory", Files.createDirectory(dir.resolve(folder)).toString());
		}
		Path config = GAFileUtilities.resolveFile("config" + File.separator + "drummond.xml").toPath();
		Files.createDirectories(config.getParent());
		try (OutputStream out = Files.newOutputStream(config)) {
			settings.storeToXML(out, null);
		}
		// the monitor's first pass empties the temp folder; wait for it before adding cases
		Path firstPass = Files.createFile(dir.resolve("temp").resolve("first-pass"));
		TestCaseManager manager = TestCaseManager.getInstance();
		manager.startMonitoring();
		try {
			for (int i = 0; i < 100 && Files.exists(firstPass); i++) {
				Thread.sleep(100);
			}
			manager.addNewTestCase(new RecipientTestCase(dir.resolve("process").resolve("TC10.xml").toString(), request("TC10")));
			manager.addNewTestCase(new RecipientTestCase(dir.resolve("process").resolve("TC1.xml").toString(), request("TC1")));
			assertEquals(2, manager.getTestCaseMonitoringCount());
			assertTrue(Files.exists(dir.resolve("status").resolve("TC10-Ack_P.sts")), "the acknowledgement of TC10 was deleted");
		} finally {
			manager.stopMonitoring();
			Files.delete(config);
		}
	}

	private static InSituTestRequest request(String id) throws Exception {
		String xml = "<InSituTestRequest><Description><TestRequestID>" + id + "</TestRequestID></Description>"
			+ "<Transmission><Payload Type=\"X12\" Filename=\"payload.edi\"/><Originator ParticipantID=\"THEM\"/>"
			+ "<Recipient ParticipantID=\"ME\"/><Settings><Transport><HTTP URL=\"http://localhost/\"/></Transport>"
			+ "<PayloadSecurity Signed=\"false\" Encrypted=\"false\" Compression=\"false\"/>"
			+ "<Headers AS2-From=\"THEM\" AS2-To=\"ME\"/></Settings></Transmission>"
			+ "<Instructions><Ack ParticipantID=\"ME\" ResponseID=\"" + id + "-Ack\"/></Instructions></InSituTestRequest>";
		return (InSituTestRequest) JAXBContext.newInstance(InSituTestRequest.class).createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
