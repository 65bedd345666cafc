package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseManager {
	
	// logging
    private static final Logger LOGGER = LoggerFactory.getLogger(TestCaseManager.class);

    /** access to the settings */
    private DrummondSettings settings = null;

	/** contains all pending test cases */
	private Map<String,TestCase> testCases = null;
	
	/** contains all completed test cases */
	private Map<String, TestCase> completedTestCases = null;
	
	/** test case monitor */
	private TestCaseMonitor newTestCaseMonitor = null;
	
	/** manager started state */
	private boolean started = false;
	
	/** 
	 * flag tracks whether the processor is ready for the next test case 
	 * or not. Reset to false whenever a new test case is added.
	 * Flag starts in the false state
	 */
	private boolean readyForNextTestCase = false;
	
	/** private constructor */
	private TestCaseManager() {
		// Synchronized maps, since cases are added, reported on and removed from different
		// threads. Iterating over their values is done while holding the map's lock.
		testCases = Collections.synchronizedMap(new HashMap<String, TestCase>());
		completedTestCases = Collections.synchronizedMap(new HashMap<String, TestCase>());
	} 
	
	/** holder */
	private static class TestCaseManagerHolder {
		/**
		 * The holder class gives lazy, thread-safe creation of the single instance without
		 * explicit locking.
		 */
		public static final TestCaseManager INSTANCE = new TestCaseManager();
	}
	
	/** access to the singleton */
	public static final TestCaseManager getInstance() {
		return TestCaseManagerHolder.INSTANCE;
	}

	/**
	 * Starts the monitoring.
	 * @throws Exception thrown if error
	 */
	public synchronized void startMonitoring() throws Exception {
		// Calling this again while running does nothing, so settings are loaded and the monitor is
		// created only once per start.
		if( !started ) {
			settings = new DrummondSettings();
			settings.load();
			
			// start the file monitoring
			newTestCaseMonitor = new TestCaseMonitor(
					settings.isAutomaticMode(), settings.getTempDirectoryPath(), settings.getTestCaseDirectoryPath(), settings.getProcessDirectoryPath(), 
					settings.getArchiveDirectoryPath(), settings.getParticipantID());
			
			started = true;
		}
	}
	
	/**
	 * Stops the monitoring.
	 */
	public synchronized void stopMonitoring() {
		if( started ) {
			// Only pending cases are cleared; completed cases stay available after stopping.
			started = false;
			
			// stop the thread processing and scheduler
			newTestCaseMonitor.shutdownNow();
			testCases.clear();
		}
	}
	
	/**
	 * Monitoring state access.
	 * @return boolean true means started
	 */
	public boolean isMonitoring() {
		return started;
	}
	
	/**
	 * Access to the number of active test cases.
	 * @return int active test case count
	 */
	public int getTestCaseMonitoringCount() {
		return testCases.size();
	}
	
	/**
	 * Returns the test case configuration.
	 * @param testCaseID test case id
	 * @return TestCaseConfiguration configuration or null
	 */
	public TestCaseConfiguration getTestCaseConfiguration(String testCaseID) {
		// Returns null for an unknown ID rather than throwing.
		if( testCases.containsKey(testCaseID) )
			return testCases.get(testCaseID).getTestCaseConfiguration();
		else
			return null;
	}
	
	/**
	 * Access to all pending test cases.
	 * @return List<TestCase> list of test cases
	 */
	public List<TestCase> getActiveTestCases() { 
		// A copy is returned, so callers can iterate without holding the map's lock.
		return new ArrayList<TestCase>(testCases.values());
	}
	
	/**
	 * Access to the completed test cases
	 * @return List<TestCase> list of completed test cases
	 */
	public List<TestCase> getCompletedTestCases() {
		return new ArrayList<TestCase>(completedTestCases.values());
	}
	
	/**
	 * Adds a new test case. 
	 * @param testCase test case
	 */
	public void addNewTestCase(TestCase testCase) {
		try {
			// remove any existing test case with a matching ID
			purgeExistingTestCaseMatches(testCase);
			
			// now load the config and get things going
			testCase.loadTestCaseConfiguration(this.settings.getPayloadDirectoryPath(), this.settings.getCertificateDirectoryPath());
			
			// and now we can write the success acknowledgement back to the client
			String ackResponseID = testCase.getAckResponseID(this.settings.getParticipantID());
			// The success acknowledgement is written before the case goes into the pending map. If
			// writing it throws, the case is never registered, but the client may already have
			// seen nothing.
			DrummondUtility.writeSuccessfulStatusFile(this.settings.getStatusDirectoryPath(), ackResponseID);
		
			// register the new test case
			testCases.put(testCase.getTestCaseID(), testCase);
		} catch( Exception e ) {
			LOGGER.error("Error registering new test case, path: " + testCase.getTestCaseDefinitionFilePath(), e);
			return;
		} finally {
			// Cleared whether or not registration succeeded, so the processor is never left marked
			// ready once a new case has arrived, even if that case failed to load.
			this.readyForNextTestCase = false;
		}
		
		// if originator, start the transporting
		if( testCase instanceof OriginatorTestCase ) {
			DrummondSender sender = new DrummondSender((OriginatorTestCase) testCase);
			sender.run();
		}
	}
	
	/**
	 * Utility method removing any existing test case with a matching test case id
	 * and clearing out its files.
	 * @param testCase test case
	 */
	private void purgeExistingTestCaseMatches(TestCase testCase) {
		// Any pending case with the same ID is killed first, so resubmitting a case ID replaces
		// the old run and records it as killed.
		if( testCases.containsKey(testCase.getTestCaseID()) ) { 
			removeTestCase(testCase.getTestCaseID());
		}
		
		// clear out any processing files 
		try {
			// listFiles returns null for a missing or unreadable folder; the loop then throws and
			// the error is logged, leaving the later folders to be cleared independently. Any file
			// whose name starts with the ID is deleted, unless it starts with the longer ID of
			// another pending case.
			File[] directoryContents = new File(settings.getProcessDirectoryPath()).listFiles();
			for( File file : directoryContents ) {
				if( isTestCaseFile(file, testCase.getTestCaseID()) )
					file.delete();
			}
		} catch( Exception e ) {
			LOGGER.error("Error clearing out processing folder", e);
		}
		
		// clear out any status files in the outgoing folder
		try {
			File[] directoryContents = new File(settings.getStatusDirectoryPath()).listFiles();
			for( File file : directoryContents ) {
				if( isTestCaseFile(file, testCase.getTestCaseID()) )
					file.delete();
			}
		} catch( Exception e ) {
			LOGGER.error("Error clearing out processing folder", e);
		}

		// clear out any messages already downloaded
		try {
			File[] directoryContents = new File(settings.getTempDirectoryPath()).listFiles();
			for( File file : directoryContents ) {
				if( isTestCaseFile(file, testCase.getTestCaseID()) )
					file.delete();
			}
		} catch( Exception e ) {
			LOGGER.error("Error clearing out processing folder", e);
		}
	}
	
	/**
	 * Whether the file's name starts with the test case ID and not with the longer ID of another
	 * pending case, whose file it then is.
	 */
	private boolean isTestCaseFile(File file, String testCaseID) {
		if( !file.getName().startsWith(testCaseID) )
			return false;
		for( String pendingID : new ArrayList<String>(testCases.keySet()) ) {
			if( pendingID.length() > testCaseID.length() && file.getName().startsWith(pendingID) )
				return false;
		}
		return true;
	}
	
	/**
	 * Explicitly kills an existing test case. 
	 * @param testCaseID test case to remove
	 */
	public void removeTestCase(String testCaseID) {
		try {
			TestCase testCase = testCases.get(testCaseID);
			testCase.setStatus(TestCaseStatus.KILLED);
			testCase.setTestCaseError("Cancelled per user request");
			
			// Killing a case writes a failed evaluation status with the cancellation text, so the
			// client sees it as a failure rather than a missing result.
			String evalResponseID = DrummondXMLHelper.getEvalResponseID(testCase.getTestRequest(), settings.getParticipantID());
			DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
					evalResponseID, testCase.getTestCaseError());
			
			completedTestCases.put(testCaseID, testCase);

			File file = new File(testCase.getTestCaseDefinitionFilePath());
			// The result of renameTo is ignored, so a definition file that cannot be moved stays
			// where it is without any error.
			file.renameTo(new File(settings.getArchiveDirectoryPath() + File.separator + file.getName()));		
			
			// Removed last, so the case is in both maps briefly; a failure before this line leaves
			// it pending and logs the error. A missing ID makes get return null and lands in the
			// catch, so nothing is removed.
			testCases.remove(testCaseID);
		} catch( Exception e ) {
			LOGGER.error("Error killing test case, id: " + testCaseID, e);
		}
	}

	/**
	 * Marks a test case as complete.
	 * @param testCaseID test case id
	 * @param status completed status
	 */
	private synchronized void testCaseCompleted(String testCaseID, TestCaseStatus status) {
		try {
			TestCase testCase = testCases.get(testCaseID);
			testCase.setStatus(status);
			completedTestCases.put(testCaseID, testCase);

			File file = new File(testCase.getTestCaseDefinitionFilePath());
			file.renameTo(new File(settings.getArchiveDirectoryPath() + File.separator + file.getName()));		
			
			testCases.remove(testCaseID);
		} catch( Exception e ) {
			LOGGER.error("Error completing test case, id: " + testCaseID, e);
		}
	}
	
	/**
	 * Returns the matching test case id from the test case map
	 * @param from from participant id
	 * @param to to participant id
	 * @param isOriginator flag indicates connector type
	 * @return String test case id
	 */
	public String getMessageTestCaseID(String from, String to, boolean isOriginator) {
		String testCaseID = null;
		
		synchronized( testCases ) {
			Iterator<TestCase> iter = testCases.values().iterator();
			while( iter.hasNext() ) {
				TestCase testCase = iter.next();
				if( testCase.isMessageTestCase(from, to) ) {
					// Returns the first pending case matching the participants in which this
					// participant plays the requested role; the map is unordered, so if several match,
					// which one wins is not fixed. Returns null when none match.
					if( (isOriginator && testCase.getTestCaseConfiguration().getOriginatorID().equalsIgnoreCase(getSettings().getParticipantID())) ||
						(!isOriginator && testCase.getTestCaseConfiguration().getRecipientID().equalsIgnoreCase(getSettings().getParticipantID())) ) {
						testCaseID = testCase.getTestCaseID();
						break;
					}
				}
			}
		}
		
		return testCaseID;
	}

	/**
	 * Returns the matching test case id from the test case map
	 * @param from from participant id
	 * @param to to participant id
	 * @return String test case id
	 */
	public String getMDNTestCaseID(String from, String to) {
		String testCaseID = null;
		
		synchronized( testCases ) {
			Iterator<TestCase> iter = testCases.values().iterator();
			while( iter.hasNext() ) {
				TestCase testCase = iter.next();
				if( testCase.isMDNTestCase(from, to) ) {
					// An MDN can only belong to a case this participant originated.
					if( testCase.getTestCaseConfiguration().getOriginatorID().equalsIgnoreCase(getSettings().getParticipantID()) ) {
						testCaseID = testCase.getTestCaseID();
						break;
					}
				}
			}
		}
		
		return testCaseID;
	}
	
	/**
	 * Returns the path to the sent transport file.
	 * @param testCaseID test case id
	 * @return String file path
	 */
	public String getMessageSentTransportFilePath(String testCaseID) {
		String responseID = testCases.get(testCaseID).getSendTransportResponseID(settings.getParticipantID());
		// Every transfer file path is the temp folder plus the response ID plus ".uld". An unknown
		// case ID throws a NullPointerException here.
		return buildFilePath(settings.getTempDirectoryPath(), responseID, ".uld");
	}
	
	/**
	 * Returns the path to the sent payload file.
	 * @param testCaseID test case id
	 * @return String file path
	 */
	public String getMessageSentPayloadFilePath(String testCaseID) {
		String responseID = testCases.get(testCaseID).getSendPayloadResponseID(settings.getParticipantID());
		return buildFilePath(settings.getTempDirectoryPath(), responseID, ".uld");
	}
	
	/**
	 * Returns the path to the received transport file.
	 * @param testCaseID test case id
	 * @return String file path
	 */
	public String getMessageReceivedTransportFilePath(String testCaseID) {
		String responseID = testCases.get(testCaseID).getReceiveTransportResponseID(settings.getParticipantID());
		return buildFilePath(settings.getTempDirectoryPath(), responseID, ".uld");
	}

	/**
	 * Returns the path to the received payload file.
	 * @param testCaseID test case id
	 * @return String file path
	 */
	public String getMessageReceivedPayloadFilePath(String testCaseID) {
		String responseID = testCases.get(testCaseID).getReceivePayloadResponseID(settings.getParticipantID());
		return buildFilePath(settings.getTempDirectoryPath(), responseID, ".uld");
	}

	/**
	 * Returns the path to the sent MDN transport file.
	 * @param testCaseID test case id
	 * @return String file path
	 */
	public String getMDNSendTransportFilePath(String testCaseID) {
		String responseID = testCases.get(testCaseID).getMDNSendTransportResponseID(settings.getParticipantID());
		return buildFilePath(settings.getTempDirectoryPath(), responseID, ".uld");
	}
	
	/**
	 * Returns the path to the received MDN transport file.
	 * @param testCaseID test case id
	 * @return String file path
	 */
	public String getMDNReceivedTransportFilePath(String testCaseID) {
		String responseID = testCases.get(testCaseID).getMDNReceiveTransportResponseID(settings.getParticipantID());
		return buildFilePath(settings.getTempDirectoryPath(), responseID, ".uld");
	}

	/**
	 * Utility for all file access.
	 * @param directory directory
	 * @param responseID response id
	 * @param extension file extension
	 * @return directory + separator + responseID + extension
	 */
	private String buildFilePath(String directory, String responseID, String extension) {
		StringBuffer buffer = new StringBuffer(directory);
		buffer.append(File.separator);
		buffer.append(responseID);
		buffer.append(extension);
		return buffer.toString();
	}
	
	/**
	 * Access to the settings file 
	 * @return DrummondSettings
	 */
	public DrummondSettings getSettings() {
		return this.settings;
	}

	/**
	 * @return returns the readyForNextTestCase flag
	 */
	public boolean isReadyForNextTestCase() {
		return readyForNextTestCase;
	}

	/**
	 * @param readyForNextTestCase ready for next test case flag
	 */
	public void setReadyForNextTestCase(boolean readyForNextTestCase) {
		this.readyForNextTestCase = readyForNextTestCase;
	}
	
	/**
	 * Processes the result from the client.
	 * @param result result from client
	 */
	public void reportStatus(MessageReceivedResult result) {
		try {
			// The cast assumes the ID names a recipient case. A missing ID or an originator case
			// throws, and the error is only logged.
			RecipientTestCase rtc = (RecipientTestCase) testCases.get(result.getTestCaseID());
			rtc.setMessageReceivedResult(result);
			
			// receivePayloadReport
			TestCaseNotification receivePayloadReportNotification = DrummondXMLHelper.getReceivePayloadReportNotification(rtc.getTestRequest(), settings.getParticipantID());
			if( receivePayloadReportNotification != null ) {
				if( !result.isMessageReceivedError() && receivePayloadReportNotification.isNotifyAlways() )
					DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), receivePayloadReportNotification.getResponseID());
				
				if( result.isMessageReceivedError() && (receivePayloadReportNotification.isNotifyAlways() || receivePayloadReportNotification.isNotifyWhenFailureOnly()) ) {
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
							receivePayloadReportNotification.getResponseID(), result.getMessageReceivedError());
					rtc.setStatus(TestCaseStatus.FAILED);
					rtc.setTestCaseError(result.getMessageReceivedError());
				}
			}
			
			// receivePayloadUploadTransportNotification
			TestCaseNotification receivePayloadUploadTransportNotification = DrummondXMLHelper.getReceivePayloadUploadTransportNotification(rtc.getTestRequest(), settings.getParticipantID());
			if( receivePayloadUploadTransportNotification != null ) {
				// Upload notifications fire for a case still in good standing only when set to
				// notify always; once failed, notify-on-failure also fires. Since the report step
				// above may already have set FAILED, the order of these blocks matters.
				if( ((rtc.getStatus() != TestCaseStatus.FAILED) && receivePayloadUploadTransportNotification.isNotifyAlways()) || 
					((rtc.getStatus() == TestCaseStatus.FAILED) && (receivePayloadUploadTransportNotification.isNotifyAlways() || receivePayloadUploadTransportNotification.isNotifyWhenFailureOnly())) ) {
				
					if( !StringUtilities.isEmpty(result.getMessageTransportPath()) ) {
						File file = new File(result.getMessageTransportPath());
						if( file.exists() )
							file.renameTo(new File(settings.getStatusDirectoryPath() + File.separator + file.getName()));
					}
				}
			}
			
			// receivePayloadUploadPayloadNotification
			if( result.getMessagePayloads() != null && result.getMessagePayloads().size() > 0 ) {
				if( rtc.getTestCaseConfiguration().getMessagePayloads().size() > 1 ) {
					// With more than one configured payload, each result payload is matched to a
					// numbered notification by its position, starting at 1; with one payload the
					// unnumbered notification is used and only the first result is looked at. For
					// example, two payload results use notifications 1 and 2.
					for( int i = 0; i < result.getMessagePayloads().size(); i++ ) {
						PayloadResult payloadResult = result.getMessagePayloads().get(i);
						uploadMessagePayload(rtc, DrummondXMLHelper.getReceivePayloadUploadPayloadNotification(
								rtc.getTestRequest(), settings.getParticipantID(), i+1), payloadResult);
					}
				} else {
					uploadMessagePayload(rtc, DrummondXMLHelper.getReceivePayloadUploadPayloadNotification(
							rtc.getTestRequest(), settings.getParticipantID()), result.getMessagePayloads().get(0));
				}
			}
			
			// receivePayloadVerifyEncryptionNotification
			TestCaseNotification receivePayloadVerifyEncryptionNotification = DrummondXMLHelper.getReceivePayloadVerifyEncryptionNotification(
					rtc.getTestRequest(), settings.getParticipantID());
			if( receivePayloadVerifyEncryptionNotification != null ) {
				if( receivePayloadVerifyEncryptionNotification.isNotifyAlways() || receivePayloadVerifyEncryptionNotification.isNotifyWhenFailureOnly() ) {
					// This runs when either notify flag is set, so a notify-on-failure setting
					// still writes a success status when decryption works. A message that was
					// never encrypted is always reported as a failure here.
					if( result.isMessageEncrypted() ) {
						if( result.isMessageDecrypted() ) {
							DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), receivePayloadVerifyEncryptionNotification.getResponseID());
						} else {
							DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
									receivePayloadVerifyEncryptionNotification.getResponseID(), result.getMessageDecryptionError());
							rtc.setStatus(TestCaseStatus.FAILED);
							rtc.setTestCaseError(result.getMessageDecryptionError());
						}
					} else {
						String error = "Message not encrypted";
						DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
								receivePayloadVerifyEncryptionNotification.getResponseID(), error);
						rtc.setStatus(TestCaseStatus.FAILED);
						rtc.setTestCaseError(error);
					}
				}
			}
			
			// receivePayloadVerifyCompressionNotification
			TestCaseNotification receivePayloadVerifyCompressionNotification = DrummondXMLHelper.getReceivePayloadVerifyCompressionNotification(
					rtc.getTestRequest(), settings.getParticipantID());
			if( receivePayloadVerifyCompressionNotification != null ) {
				if( receivePayloadVerifyCompressionNotification.isNotifyAlways() || receivePayloadVerifyCompressionNotification.isNotifyWhenFailureOnly() ) {
					if( result.isMessageCompressed() ) {
						if( result.isMessageDecompressed() ) {
							DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), receivePayloadVerifyCompressionNotification.getResponseID());
						} else {
							DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
									receivePayloadVerifyCompressionNotification.getResponseID(), result.getMessageDecompressedError());
							rtc.setStatus(TestCaseStatus.FAILED);
							rtc.setTestCaseError(result.getMessageDecompressedError());
						}
					} else {
						String error = "Message not compressed";
						DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
								receivePayloadVerifyCompressionNotification.getResponseID(), error);
						rtc.setStatus(TestCaseStatus.FAILED);
						rtc.setTestCaseError(error);
					}
				}
			}
			
			// receivePayloadVerifySignatureNotification
			TestCaseNotification receivePayloadVerifySignatureNotification = DrummondXMLHelper.getReceivePayloadVerifySignatureNotification(
					rtc.getTestRequest(), settings.getParticipantID());
			if( receivePayloadVerifySignatureNotification != null ) {
				if( receivePayloadVerifySignatureNotification.isNotifyAlways() || receivePayloadVerifySignatureNotification.isNotifyWhenFailureOnly() ) {
					if( result.isMessageSigned() ) {
						if( result.isMessageSignatureVerified() ) {
							DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), receivePayloadVerifySignatureNotification.getResponseID());
						} else {
							DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
									receivePayloadVerifySignatureNotification.getResponseID(), result.getMessageSignatureVerificationError());
							rtc.setStatus(TestCaseStatus.FAILED);
							rtc.setTestCaseError(result.getMessageSignatureVerificationError());
						}
					} else {
						String error = "Message not signed";
						DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
								receivePayloadVerifySignatureNotification.getResponseID(), error);
						rtc.setStatus(TestCaseStatus.FAILED);
						rtc.setTestCaseError(error);
					}
				}
			}
			
			// receivePayloadVerifyContentDispositionNotification
			if( result.getMessagePayloads() != null && result.getMessagePayloads().size() > 0 ) {
				if( rtc.getTestCaseConfiguration().getMessagePayloads().size() > 1 ) {
					for( int i = 0; i < result.getMessagePayloads().size(); i++ ) {
						PayloadResult payloadResult = result.getMessagePayloads().get(i);
						verifyContentDisposition(rtc, DrummondXMLHelper.getReceivePayloadVerifyContentDispositionNotification(rtc.getTestRequest(), 
								settings.getParticipantID(), i+1), payloadResult);
					}
				} else {
					verifyContentDisposition(rtc, DrummondXMLHelper.getReceivePayloadVerifyContentDispositionNotification(rtc.getTestRequest(), 
							settings.getParticipantID()), result.getMessagePayloads().get(0));
				}
			}
			
			// final evaluation once the test case is complete
			if( rtc.isTestCaseComplete() )
				evaluateTestCase(rtc);
		} catch( Exception e ) {
			LOGGER.error("Error reporting status on message received", e);
		}
	}
	
	/**
	 * Processes message payload upload.
	 * @param testCase test case
	 * @param notification notification
	 * @param payloadResult result
	 * @throws IOException if error
	 */
	private void uploadMessagePayload(TestCase testCase, TestCaseNotification notification, PayloadResult payloadResult) throws IOException {
		if( notification != null ) {
			// Same rule as the transport uploads: the payload file is moved into the status folder
			// always when in good standing with notify-always, and with either flag once the case
			// has failed. A file that is not on disk is skipped.
			if( ((testCase.getStatus() != TestCaseStatus.FAILED) && notification.isNotifyAlways()) || 
				((testCase.getStatus() == TestCaseStatus.FAILED) && (notification.isNotifyAlways() || notification.isNotifyWhenFailureOnly())) ) {
				File file = new File(payloadResult.getFilePath());
				if( file.exists() )
					file.renameTo(new File(settings.getStatusDirectoryPath() + File.separator + file.getName()));
			}
		}
	}
	
	/**
	 * Compares the payloadResult target file name to the notification name for validation checking.
	 * @param testCase test Case
	 * @param notification notification
	 * @param payloadResult result
	 * @throws IOException if error
	 */
	private void verifyContentDisposition(TestCase testCase, TestCaseContentDispositionNotification notification, PayloadResult payloadResult) throws IOException {
		if( notification != null ) {
			// The file name comparison ignores case. A match writes a success status only when set
			// to notify always; a mismatch marks the case failed only if a notify flag is set, so
			// with neither set a mismatch is silently ignored.
			if( payloadResult.getTargetFileName().equalsIgnoreCase(notification.getExpectedFileName()) ) {
				if( notification.isNotifyAlways() )
					DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), notification.getResponseID());
			} else {
				if( notification.isNotifyAlways() || notification.isNotifyWhenFailureOnly() ) {
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
							notification.getResponseID(), "Filenames do not match");
					testCase.setStatus(TestCaseStatus.FAILED);
					testCase.setTestCaseError("Filenames do not match");
				}
			}
		}
	}
	
	/**
	 * Processes the result from the client.
	 * @param result result from client
	 */
	public void reportStatus(MDNSentResult result) {
		try {
			RecipientTestCase rtc = (RecipientTestCase) testCases.get(result.getTestCaseID());
			rtc.setMdnSentResult(result);
			
			// sendMDNReportNotification
			TestCaseNotification sendMDNReportNotification = DrummondXMLHelper.getSendMDNReportNotification(rtc.getTestRequest(), settings.getParticipantID());
			if( sendMDNReportNotification != null ) {
				if( StringUtilities.isEmpty(result.getMdnSentError()) && sendMDNReportNotification.isNotifyAlways() )
					DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), sendMDNReportNotification.getResponseID());
				
				if( !StringUtilities.isEmpty(result.getMdnSentError()) && (sendMDNReportNotification.isNotifyAlways() || sendMDNReportNotification.isNotifyWhenFailureOnly()) ) {
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
							sendMDNReportNotification.getResponseID(), result.getMdnSentError());
					rtc.setStatus(TestCaseStatus.FAILED);
					rtc.setTestCaseError(result.getMdnSentError());
				}
			}
			
			// sendMDNUploadTransportNotification
			TestCaseNotification sendMDNUploadTransportNotification = DrummondXMLHelper.getSendMDNUploadTransportNotification(rtc.getTestRequest(), settings.getParticipantID());
			if( sendMDNUploadTransportNotification != null ) {
				if( ((rtc.getStatus() != TestCaseStatus.FAILED) && sendMDNUploadTransportNotification.isNotifyAlways()) || 
					((rtc.getStatus() == TestCaseStatus.FAILED) && (sendMDNUploadTransportNotification.isNotifyAlways() || sendMDNUploadTransportNotification.isNotifyWhenFailureOnly())) ) {
				
					if( !StringUtilities.isEmpty(result.getMdnTransportPath()) ) {
						File file = new File(result.getMdnTransportPath());
						if( file.exists() )
							file.renameTo(new File(settings.getStatusDirectoryPath() + File.separator + file.getName()));
					}
				}
			}
			
			// final evaluation once the test case is complete
			if( rtc.isTestCaseComplete() )
				evaluateTestCase(rtc);
		} catch( Exception e ) {
			LOGGER.error("Error reporting status on mdn sent", e);
		}
	}
	
	/**
	 * Processes the result from the client.
	 * @param result result from client
	 */
	public void reportStatus(MessageSentResult result) {
		try {
			OriginatorTestCase otc = (OriginatorTestCase) testCases.get(result.getTestCaseID());
			otc.setMessageSentResult(result);
			
			// sendPayloadReport
			TestCaseNotification sendPayloadReportNotification = DrummondXMLHelper.getSendPayloadReportNotification(otc.getTestRequest(), settings.getParticipantID());
			if( sendPayloadReportNotification != null ) {
				if( StringUtilities.isEmpty(result.getMessageSentError()) && sendPayloadReportNotification.isNotifyAlways() )
					DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), sendPayloadReportNotification.getResponseID());
				
				if( !StringUtilities.isEmpty(result.getMessageSentError()) && (sendPayloadReportNotification.isNotifyAlways() || sendPayloadReportNotification.isNotifyWhenFailureOnly()) ) {
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
							sendPayloadReportNotification.getResponseID(), result.getMessageSentError());
					otc.setStatus(TestCaseStatus.FAILED);
					otc.setTestCaseError(result.getMessageSentError());
				}
			}
			
			// sendPayloadUploadTransportNotification
			TestCaseNotification sendPayloadUploadTransportNotification = DrummondXMLHelper.getSendPayloadUploadTransportNotification(otc.getTestRequest(), settings.getParticipantID());
			if( sendPayloadUploadTransportNotification != null ) {
				if( ((otc.getStatus() != TestCaseStatus.FAILED) && sendPayloadUploadTransportNotification.isNotifyAlways()) || 
					((otc.getStatus() == TestCaseStatus.FAILED) && (sendPayloadUploadTransportNotification.isNotifyAlways() || sendPayloadUploadTransportNotification.isNotifyWhenFailureOnly())) ) {
				
					if( !StringUtilities.isEmpty(result.getMessageTransportPath()) ) {
						File file = new File(result.getMessageTransportPath());
						if( file.exists() )
							file.renameTo(new File(settings.getStatusDirectoryPath() + File.separator + file.getName()));
					}
				}
			}
			
			// sendPayloadUploadPayloadNotification
			if( result.getMessagePayloads() != null && result.getMessagePayloads().size() > 0 ) {
				if( otc.getTestCaseConfiguration().getMessagePayloads().size() > 1 ) {
					for( int i = 0; i < result.getMessagePayloads().size(); i++ ) {
						PayloadResult payloadResult = result.getMessagePayloads().get(i);
						uploadMessagePayload(otc, DrummondXMLHelper.getSendPayloadUploadPayloadNotification(
								otc.getTestRequest(), settings.getParticipantID(), i+1), payloadResult);
					}
				} else {
					uploadMessagePayload(otc, DrummondXMLHelper.getSendPayloadUploadPayloadNotification(
							otc.getTestRequest(), settings.getParticipantID()), result.getMessagePayloads().get(0));
				}
			}
			
			// final evaluation once the test case is complete
			if( otc.isTestCaseComplete() )
				evaluateTestCase(otc);
		} catch( Exception e ) {
			LOGGER.error("Error reporting status on message sent", e);
		}
	}
	
	/**
	 * Processes the result from the client.
	 * @param result result from client
	 */
	public void reportStatus(MDNReceivedResult result) {
		try {
			OriginatorTestCase otc = (OriginatorTestCase) testCases.get(result.getTestCaseID());
			otc.setMdnReceivedResult(result);
			
			// receiveMDNReportNotification
			TestCaseNotification receiveMDNReportNotification = DrummondXMLHelper.getReceiveMDNReportNotification(otc.getTestRequest(), settings.getParticipantID());
			if( receiveMDNReportNotification != null ) {
				if( StringUtilities.isEmpty(result.getMdnReceivedError()) && receiveMDNReportNotification.isNotifyAlways() )
					DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), receiveMDNReportNotification.getResponseID());
				
				if( !StringUtilities.isEmpty(result.getMdnReceivedError()) && (receiveMDNReportNotification.isNotifyAlways() || receiveMDNReportNotification.isNotifyWhenFailureOnly()) ) {
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
							receiveMDNReportNotification.getResponseID(), result.getMdnReceivedError());
					otc.setStatus(TestCaseStatus.FAILED);
					otc.setTestCaseError(result.getMdnReceivedError());
				}
			}
			
			// receiveMDNUploadTransportNotification
			TestCaseNotification receiveMDNUploadTransportNotification = DrummondXMLHelper.getReceiveMDNUploadTransportNotification(otc.getTestRequest(), settings.getParticipantID());
			if( receiveMDNUploadTransportNotification != null ) {
				if( ((otc.getStatus() != TestCaseStatus.FAILED) && receiveMDNUploadTransportNotification.isNotifyAlways()) || 
					((otc.getStatus() == TestCaseStatus.FAILED) && (receiveMDNUploadTransportNotification.isNotifyAlways() || receiveMDNUploadTransportNotification.isNotifyWhenFailureOnly())) ) {
				
					if( !StringUtilities.isEmpty(result.getMdnTransportPath()) ) {
						File file = new File(result.getMdnTransportPath());
						if( file.exists() )
							file.renameTo(new File(settings.getStatusDirectoryPath() + File.separator + file.getName()));
					}
				}
			}
			
			// receiveMDNVerifySignatureNotification
			TestCaseNotification receiveMDNVerifySignatureNotification = DrummondXMLHelper.getReceiveMDNVerifySignatureNotification(otc.getTestRequest(), settings.getParticipantID());
			if( receiveMDNVerifySignatureNotification != null ) {
				if( receiveMDNVerifySignatureNotification.isNotifyAlways() || receiveMDNVerifySignatureNotification.isNotifyWhenFailureOnly() ) {
					if( result.isMdnSigned() ) {
						if( result.isMdnSignatureVerified() ) {
							DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), receiveMDNVerifySignatureNotification.getResponseID());
						} else {
							DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
									receiveMDNVerifySignatureNotification.getResponseID(), result.getMdnSignatureVerificationError());
							otc.setStatus(TestCaseStatus.FAILED);
							otc.setTestCaseError(result.getMdnSignatureVerificationError());
						}
					} else {
						String error = "MDN not signed";
						DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), 
								receiveMDNVerifySignatureNotification.getResponseID(), error);
						otc.setStatus(TestCaseStatus.FAILED);
						otc.setTestCaseError(error);
					}
				}
			}
			
			// final evaluation once the test case is complete
			if( otc.isTestCaseComplete() )
				evaluateTestCase(otc);
		} catch( Exception e ) {
			LOGGER.error("Error reporting status on mdn received", e);
		}
	}
	
	/**
	 * Evaluates an originator test case and writes the final status.
	 * @param otc test case
	 */
	private void evaluateTestCase(OriginatorTestCase otc) {
		String evalResponseID = 
			DrummondXMLHelper.getEvalResponseID(otc.getTestRequest(), settings.getParticipantID());
		
		try {
			TestCaseConfiguration tcc = otc.getTestCaseConfiguration();
			
			// if already failed, spit out the failure
			if( otc.getStatus() == TestCaseStatus.FAILED ) {
				DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
						settings.getStatusDirectoryPath(), evalResponseID, otc.getTestCaseError());
				return;
			}
			
			// check for Signed/Unsigned MDN received
			if( tcc.isMdnRequested() ) {
				if( tcc.isMdnSigned() ) {
					if( !otc.getMdnReceivedResult().isMdnSigned() ) {
						otc.setTestCaseError("MDN received was not signed and should be");
						otc.setStatus(TestCaseStatus.FAILED);
						DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
								settings.getStatusDirectoryPath(), evalResponseID, otc.getTestCaseError());
						return;
					}
				} else {
					if( otc.getMdnReceivedResult().isMdnSigned() ) {
						otc.setTestCaseError("MDN received was signed and should not be");
						otc.setStatus(TestCaseStatus.FAILED);
						DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
								settings.getStatusDirectoryPath(), evalResponseID, otc.getTestCaseError());
						return;
					}
				}
			}
			
			// check that the received mic value and algorithm match the calculated ones. the calculated
			// mic comes from the sent message in the asynch case and from the received MDN in the synch case
			if( tcc.isMdnRequested() && tcc.isMdnSigned() ) {
				String receivedMic = otc.getMdnReceivedResult().getReceivedMic();
				SignatureAlgorithm receivedMicAlgorithm = otc.getMdnReceivedResult().getReceivedMicAlgorithm();

				String calculatedMic = null;
				SignatureAlgorithm calculatedMicAlgorithm = null;
				if( !tcc.isMdnSync() ) {
					calculatedMic = otc.getMessageSentResult().getCalculatedMic();
					calculatedMicAlgorithm = otc.getMessageSentResult().getCalculatedMicAlgorithm();
				} else {
					calculatedMic = otc.getMdnReceivedResult().getCalculatedMic();
					calculatedMicAlgorithm = otc.getMdnReceivedResult().getCalculatedMicAlgorithm();
				}
				
				// The comparison ignores case, so MIC values in hex that differ only in letter
				// case still match.
				if( !receivedMic.equalsIgnoreCase(calculatedMic) ) {
					otc.setTestCaseError("MDN mic value mismatch. Calculated MIC:" + calculatedMic + " Received MIC:" + receivedMic);
					otc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(
							settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), evalResponseID, otc.getTestCaseError());
					return;
				}
				
				if( !receivedMicAlgorithm.getApiCode().equalsIgnoreCase(calculatedMicAlgorithm.getApiCode()) ) {
					otc.setTestCaseError("MDN mic algorithm mismatch. Calculated MIC Algorithm:" + calculatedMicAlgorithm.getLabel() + " Received MIC Algorithm:" + receivedMicAlgorithm.getLabel());
					otc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(
							settings.getTempDirectoryPath(), settings.getStatusDirectoryPath(), evalResponseID, otc.getTestCaseError());
					return;
				}
			}
			
			// we're succesful, write it out
			otc.setStatus(TestCaseStatus.SUCCESSFUL);
			DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), evalResponseID);
		} catch( Exception e ) {
			LOGGER.error("Error during final originator test case evaluation", e);
		} finally {
			// Runs on every path, including the early failure returns and a thrown exception, so
			// an evaluated case always moves from the pending map to the completed map and its
			// definition file is archived. The status passed is whatever was set last; if an
			// exception came before any status change, the earlier status is recorded.
			testCaseCompleted(otc.getTestCaseID(), otc.getStatus());
		}
	}
	
	/**
	 * Evaluates a recipient test case and writes the final status.
	 * @param rtc test case
	 */
	private void evaluateTestCase(RecipientTestCase rtc) {
		String evalResponseID = 
			DrummondXMLHelper.getEvalResponseID(rtc.getTestRequest(), settings.getParticipantID());
		
		try {
			TestCaseConfiguration tcc = rtc.getTestCaseConfiguration();
			
			// if already failed, spit out the failure
			if( rtc.getStatus() == TestCaseStatus.FAILED ) {
				DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
						settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
				return;
			}
			
			// check for compressed vs not-compressed
			if( tcc.isMessageCompressed() ) {
				if( !rtc.getMessageReceivedResult().isMessageCompressed() ) {
					rtc.setTestCaseError("Message was not compressed and should be");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					return;
				}
			} else {
				if( rtc.getMessageReceivedResult().isMessageCompressed() ) {
					rtc.setTestCaseError("Message was compressed and should not be");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					return;
				}
			}
			
			// check for encrypted vs not-encrypted
			if( tcc.isMessageEncrypted() ) {
				if( !rtc.getMessageReceivedResult().isMessageEncrypted() ) {
					rtc.setTestCaseError("Message was not encrypted and should be");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					return;
				}
			} else {
				if( rtc.getMessageReceivedResult().isMessageEncrypted() ) {
					rtc.setTestCaseError("Message was encrypted and should not be");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					return;
				}
			}
			
			// check signing
			if( tcc.isMessageSigned() ) {
				if( !rtc.getMessageReceivedResult().isMessageSigned() ) {
					rtc.setTestCaseError("Message was not signed and should be");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					// A received signing algorithm is compared only when one is reported; an empty
					// value passes this check.
					return;
				} else if( !StringUtilities.isEmpty(rtc.getMessageReceivedResult().getMessageSignedAlgorithm()) &&
						   !rtc.getMessageReceivedResult().getMessageSignedAlgorithm().equalsIgnoreCase(tcc.getMessageSignatureAlgorithm())) {
					String testCaseValue = rtc.getMessageReceivedResult().getMessageSignedAlgorithm();
					
					rtc.setTestCaseError("Message was signed with incorrect algorithm(" + testCaseValue + ") instead of test case algorithm(" + tcc.getMessageSignatureAlgorithm() + ")");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					return;
				}
			} else {
				if( rtc.getMessageReceivedResult().isMessageSigned() ) {
					rtc.setTestCaseError("Message was signed and should not be");
					rtc.setStatus(TestCaseStatus.FAILED);
					DrummondUtility.writeFailedStatusFile(settings.getTempDirectoryPath(), 
							settings.getStatusDirectoryPath(), evalResponseID, rtc.getTestCaseError());
					return;
				}
			}
			
			//we're succesful, write it out
			rtc.setStatus(TestCaseStatus.SUCCESSFUL);
			DrummondUtility.writeSuccessfulStatusFile(settings.getStatusDirectoryPath(), evalResponseID);
		} catch( Exception e ) {
			LOGGER.error("Error during final recipient test case evaluation", e);
		} finally {
			// Runs on every path, including early returns and exceptions, so an evaluated
			// recipient case always leaves the pending map and its definition file is archived
			// with the last status set.
			testCaseCompleted(rtc.getTestCaseID(), rtc.getStatus());
		}
	}
}
