/*
 * Abstract test case that holds a parsed InSituTestRequest and the path of its definition file,
 * tracks a status and error text, and looks up the response ID for each protocol step through
 * DrummondXMLHelper. Subclasses supply isTestCaseComplete. The configuration is built lazily by
 * loadTestCaseConfiguration. Both payload response getters read that configuration, so it must be
 * loaded before either of them is called. The two payload getters also share a single payloadIndex
 * counter.
 */
package com.evtenia.ga.drummond;

import com.evtenia.ga.drummond.xml.InSituTestRequest;
import com.evtenia.ga.drummond.xml.TransmissionType;

import java.io.FileNotFoundException;

import javax.xml.bind.JAXBException;

public abstract class TestCase {
	/**
	 * Starts as the path where the monitor found the file, and is replaced through the setter with
	 * the absolute path in the processing directory once the file has been moved.
	 */
	private String testCaseDefinitionFilePath = null;
	private InSituTestRequest testRequest = null;
	/**
	 * Every new test case starts ACTIVE until someone calls setStatus.
	 */
	private TestCaseStatus status = TestCaseStatus.ACTIVE;
	private String testCaseError = null;
	protected TestCaseConfiguration configuration = null;
	/**
	 * Shared by the send and receive payload getters and incremented before use, so the first
	 * indexed lookup asks for index 1; nothing shown resets it.
	 */
	private int payloadIndex = 0;
	
	/**
	 * Only stores both arguments; no parsing or file access happens here.
	 */
	public TestCase(String testCaseDefinitionFilePath, InSituTestRequest testRequest) throws FileNotFoundException, JAXBException {
		this.testCaseDefinitionFilePath = testCaseDefinitionFilePath;
		this.testRequest = testRequest;
	}
	
	/******* ABSTRACT METHODS ***********/
	
	public abstract boolean isTestCaseComplete();
	
	/*********** BUSINESS METHODS ***************/
	
	public InSituTestRequest getTestRequest() {
		return testRequest;
	}
	
	public String getTestCaseDefinitionFilePath() {
		return testCaseDefinitionFilePath;
	}

	public void setTestCaseDefinitionFilePath(String testCaseDefinitionFilePath) {
		this.testCaseDefinitionFilePath = testCaseDefinitionFilePath;
	}

	/**
	 * Checks only the first transmission's AS2 headers, case-insensitively: from against AS2-From
	 * and to against AS2-To, so "ACME" matches "acme". An empty transmission list throws from
	 * get(0), and a null header value throws NullPointerException.
	 */
	public boolean isMessageTestCase(String from, String to) {
		boolean result = false;
		TransmissionType.Settings.Headers headers = testRequest.getTransmission().get(0).getSettings().getHeaders();
		if (headers.getAS2From().equalsIgnoreCase(from) && headers.getAS2To().equalsIgnoreCase(to)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Uses the same header pair as isMessageTestCase, with mdnOrigin compared to AS2-From and
	 * mdnDDN compared to AS2-To.
	 */
	public boolean isMDNTestCase(String mdnDDN, String mdnOrigin) {
		boolean result = false;
		TransmissionType.Settings.Headers headers = testRequest.getTransmission().get(0).getSettings().getHeaders();
		if (headers.getAS2From().equalsIgnoreCase(mdnOrigin) && headers.getAS2To().equalsIgnoreCase(mdnDDN)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns null rather than throwing when no request is held.
	 */
	public String getTestCaseID() {
		String result = null;
		if (testRequest != null) {
			result = testRequest.getDescription().getTestRequestID();
		}
		return result;
	}
	
	public String getAckResponseID(String transmissionID) {
		return DrummondXMLHelper.getAckResponseID(testRequest, transmissionID);
	}

	public String getEvalResponseID(String transmissionID) {
		return DrummondXMLHelper.getEvalResponseID(testRequest, transmissionID);
	}

	public String getSendTransportResponseID(String transmissionID) {
		return DrummondXMLHelper.getSendTransportResponseID(testRequest, transmissionID);
	}

	/**
	 * Needs the configuration to be loaded first. With more than one payload, each call advances
	 * payloadIndex before the lookup, so two calls ask for index 1 and then 2; with zero or one
	 * payload the non-indexed lookup runs and the counter stays unchanged.
	 */
	public String getSendPayloadResponseID(String transmissionID) {
		String responseId = null;
		
		if (configuration.getMessagePayloads().size() > 1) {
			payloadIndex++;
			responseId = DrummondXMLHelper.getSendPayloadResponseID(testRequest, transmissionID, payloadIndex);
		} else {
			responseId = DrummondXMLHelper.getSendPayloadResponseID(testRequest, transmissionID);
		}
		
		return responseId;
	}

	public String getReceiveTransportResponseID(String transmissionID) {
		return DrummondXMLHelper.getReceiveTransportResponseID(testRequest, transmissionID);
	}

	/**
	 * Advances the same counter as the send variant, so one send call followed by one receive call
	 * on a multi-payload case yields indexes 1 and then 2.
	 */
	public String getReceivePayloadResponseID(String transmissionID) {
		String responseId = null;
		
		if (configuration.getMessagePayloads().size() > 1) {
			payloadIndex++;
			responseId = DrummondXMLHelper.getReceivePayloadResponseID(testRequest, transmissionID, payloadIndex);
		} else {
			responseId = DrummondXMLHelper.getReceivePayloadResponseID(testRequest, transmissionID);
		}
		
		return responseId;
	}

	public String getMDNSendTransportResponseID(String transmissionID) {
		return DrummondXMLHelper.getSendMDNTransportResponseID(testRequest, transmissionID);
	}

	public String getMDNReceiveTransportResponseID(String transmissionID) {
		return DrummondXMLHelper.getReceiveMDNTransportResponseID(testRequest, transmissionID);
	}
	
	public TestCaseStatus getStatus() {
		return status;
	}

	public void setStatus(TestCaseStatus status) {
		this.status = status;
	}

	public String getTestCaseError() {
		return testCaseError;
	}

	public void setTestCaseError(String testCaseError) {
		this.testCaseError = testCaseError;
	}
	
	/**
	 * Builds the configuration only once; later calls with other IDs keep the first result.
	 */
	public void loadTestCaseConfiguration(String participantId, String partnerId) {
		if (configuration == null) {
			configuration = DrummondXMLHelper.getTestCaseConfiguration(testRequest, participantId, partnerId);
		}
	}
	
	public TestCaseConfiguration getTestCaseConfiguration() {
		return configuration;
	}
}
