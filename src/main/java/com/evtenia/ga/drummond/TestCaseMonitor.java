/*
 * Single-thread scheduled executor that polls one directory for test case definition files,
 * running once at start and then 15 seconds after each run ends. The first run empties the temp
 * and processing directories. Each listed file is parsed with JAXB and becomes an originator or
 * recipient test case according to the participant ID. A .kill file removes the matching
 * registered case, and the file goes to the archive directory. Any other file moves to the
 * processing directory and is registered with TestCaseManager. A file that fails or is not taken
 * stays in place and is tried again on the next poll.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.drummond.xml.InSituTestRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseMonitor extends ScheduledThreadPoolExecutor implements Runnable {
	private final static Logger LOGGER = LoggerFactory.getLogger(TestCaseMonitor.class);
	
	private String directoryPathForTempFiles = null;
	
	private String directoryPathToMonitor = null;
	
	private String directoryPathForProcessing = null;
	
	private String directoryPathForArchiving = null;
	
	private String participantId = null;
	
	private boolean firstRun = true;
	
	private boolean automaticMode = false;

	public TestCaseMonitor(boolean automaticMode, String directoryPathForTempFiles, String directoryPathToMonitor, String directoryPathForProcessing, String directoryPathForArchiving, String participantId) {
		// Uses one pool thread, and fixed-delay runs never overlap, so firstRun and the directory
		// scan are never touched by two runs at once.
		super(1, new CustomThreadFactory("goanywhere-drummond", true));
		this.automaticMode = automaticMode;
		this.directoryPathForTempFiles = directoryPathForTempFiles;
		this.directoryPathToMonitor = directoryPathToMonitor;
		this.directoryPathForProcessing = directoryPathForProcessing;
		this.directoryPathForArchiving = directoryPathForArchiving;
		// All fields are assigned before the scheduling below, because the zero initial delay lets
		// run start on the pool thread right away.
		this.participantId = participantId;

		// Schedule thread in the pool 
        scheduleWithFixedDelay(this, 0, 15, TimeUnit.SECONDS);
	}
	
	/**
	 * Catches everything, because an exception escaping a fixed-delay task would stop all later
	 * runs.
	 */
	@Override
	public void run() {
		try {
			/********* ON THE FIRST RUN, CLEAN UP ANY EXISTING TEMP AND PROCESSING FILES ***********/
			
			if (firstRun) {
				try {
					// listFiles returns null for a missing directory, and iterating it throws. The
					// outer catch then ends this run, the processing cleanup is skipped, and the
					// finally below means the cleanup is never retried.
					File[] files = new File(directoryPathForTempFiles).listFiles();
					for (File file : files) {
						file.delete();
					}
					files = new File(directoryPathForProcessing).listFiles();
					for (File file : files) {
						file.delete();
					}
				} finally {
					firstRun = false;
				}
			}
		
			/*********** CHECK FOR NEWLY ADDED TEST CASE DEFINITION FILES **************/
			
			File file = new File(directoryPathToMonitor);
			// If the monitored directory is missing, the run does nothing and the next poll checks
			// again.
			if (file.exists()) {
				File[] files = file.listFiles(new TestCaseFileFilter());
				for (File testCaseFile : files) {
					try {
						InSituTestRequest testRequest = inflate(testCaseFile.getPath());
						TestCase newTestCase = null;
						if (DrummondXMLHelper.isOriginator(testRequest, participantId)) {
							newTestCase = new OriginatorTestCase(testCaseFile.getPath(), testRequest);
						}
						// Checked after the originator test, so a participant matching both roles
						// gets a RecipientTestCase.
						if (DrummondXMLHelper.isRecipient(testRequest, participantId)) {
							newTestCase = new RecipientTestCase(testCaseFile.getPath(), testRequest);
						}
						
						/******* CHECKS TO PERFORM BEFORE ACCEPTING TEST CASE FOR PROCESSING **************/
						
						if (newTestCase != null) {
							
							/******* ONCE A TEST CASE IS RECEIVED OR CREATED, WE PERFORM ONE CHECK TO DETERMINE IF IT SHOULD BE KILLED ********/
							
							if (testCaseFile.getPath().toLowerCase().endsWith(".kill")) {
								// The test case is built only to obtain its ID for removal. If the
								// rename fails, the .kill file stays and is handled again on the
								// next poll.
								TestCaseManager.getInstance().removeTestCase(newTestCase.getTestCaseID());
								testCaseFile.renameTo(new File(directoryPathForArchiving + File.separator + testCaseFile.getName()));
							} else if (automaticMode || TestCaseManager.getInstance().isReadyForNextTestCase()) {
								/********** MOVE THE DEFINITION FILE TO THE PROCESSING DIRECTORY AND REGISTER THE TEST CASE *******/
								
								File processingFile = new File(directoryPathForProcessing + File.separator + testCaseFile.getName());
								// Reached in automatic mode, or otherwise only when the manager
								// reports it is ready; a file not taken waits in the monitored
								// directory. Registration happens only after a successful move, so
								// a file stuck in place is never registered.
								if (testCaseFile.renameTo(processingFile)) {
									// The original path no longer exists after the move, so the
									// stored path is pointed at the processing copy.
									newTestCase.setTestCaseDefinitionFilePath(processingFile.getAbsolutePath());
									
									TestCaseManager.getInstance().addNewTestCase(newTestCase);
								}
							}
						} else {
							// Neither role matched, so the file is left where it is and logged
							// again on every poll.
							LOGGER.error("Invalid test case found.  No matching participants.  Path: " + testCaseFile.getPath());
						}
					} catch (Exception inflateError) {
						// A failure on one file is logged and the loop continues with the others;
						// the file stays put and is retried every 15 seconds.
						LOGGER.error("Error loading new test case at path: " + testCaseFile.getPath(), inflateError);
					}
				}
			}
		} catch (Exception runtimeError) {
			LOGGER.error("Error monitoring for new test cases", runtimeError);
		}
	}

	/**
	 * Builds a new JAXBContext on every call. XMLStreamException is wrapped as JAXBException so
	 * callers catch a single type.
	 */
	private InSituTestRequest inflate(String path) throws JAXBException, FileNotFoundException {
		InSituTestRequest obj = null;
		
		JAXBContext jaxbContext = JAXBContext.newInstance(InSituTestRequest.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		File file = new File(path);
		// Opened before the try, so a FileNotFoundException propagates with nothing left to close;
		// once opened, the finally closes the stream whether or not parsing succeeds.
		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			// Parse without DTDs or external entities
			XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(fileInputStream);
			obj = (InSituTestRequest)jaxbUnmarshaller.unmarshal(xmlStreamReader);
		} catch (XMLStreamException streamError) {
			throw new JAXBException(streamError);
		} finally {
			IOUtils.closeQuietly(fileInputStream);
		}
		
		return obj;
	}
	
}
