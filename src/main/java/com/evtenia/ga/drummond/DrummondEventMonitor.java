/*
 * Records, per worker thread, what happens during an AS2 exchange that belongs to a monitored test
 * case, then hands each finished record to TestCaseManager. Three hooks start a record:
 * sendingMessage, receiveMessageHeaders and receiveMDNHeaders each register a result object under
 * the current thread id. The transfer code then asks for file paths and reports encryption,
 * signing, compression, MIC and error facts. Each fact is stored only on a result of the matching
 * kind. A report method passes the result to the manager and removes it, and may register a
 * follow-up MDN result on the same thread, so each thread holds at most one result at a time.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.tasks.as.ASMessage;
import com.evtenia.ga.projects.tasks.as.ReceiptDestination;
import com.evtenia.ga.projects.tasks.as.RequestReceipt;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;
import com.evtenia.ga.projects.tasks.as2.AS2Utilities;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Process-wide singleton whose only state is results. Every lookup uses the current thread id, so
 * an exchange's hooks must run on one thread from registration to report.
 */
public class DrummondEventMonitor {
	/**
	 * Concurrent map shared by all threads; each entry is read and written only by the thread whose
	 * id is its key.
	 */
	private Map<Long, TestCaseResult> results = null;
	/**
	 * Private so that the only instance is the one the holder creates.
	 */
	private DrummondEventMonitor() {
		results = new ConcurrentHashMap<Long, TestCaseResult>();
	}
	/**
	 * The JVM initialises this holder once, thread-safely, on the first getInstance call, which
	 * gives lazy singleton creation without locking.
	 */
	private static class EventMonitorHolder {
		public static final DrummondEventMonitor INSTANCE = new DrummondEventMonitor();
	}
	public static DrummondEventMonitor getInstance() {
		return EventMonitorHolder.INSTANCE;
	}
	/**
	 * Registers a sent-message result only when monitoring is on and the from/to pair maps to a
	 * test case. A null or empty id means the message is not part of a test, and nothing is
	 * recorded.
	 */
	public void sendingMessage(ASMessage message) {
		if (TestCaseManager.getInstance().isMonitoring()) {
			String uuid = TestCaseManager.getInstance().getMessageTestCaseID(message.getFromId(), message.getToId(), true);
			if (!StringUtilities.isEmpty(uuid)) {
				MessageSentResult result = new MessageSentResult();
				result.setTestCaseID(uuid);
				// Captures the outgoing message's configured compress, encrypt and sign options at
				// send time.
				result.setMessageCompressed(message.getCompress());
				result.setMessageEncrypted(message.getEncrypt());
				result.setMessageSigned(message.getSign());
				result.setMdnRequested(message.getRequestReceipt() != RequestReceipt.NONE);
				// A receipt written to a file, written to the job log or discarded counts as a
				// synchronous MDN. Any other destination does not, and that choice decides whether
				// reportSendStatus queues an MDN-received result.
				result.setSyncMdnRequested((message.getReceiptDestination() == ReceiptDestination.FILE) || 
										   (message.getReceiptDestination() == ReceiptDestination.JOBLOG) ||
										   (message.getReceiptDestination() == ReceiptDestination.DISCARD));
				// put replaces any result already held for this thread, so an unreported earlier
				// exchange on the same thread is dropped.
				results.put(Thread.currentThread().getId(), result);
			}
		}
	}
	/**
	 * Registers a received-message result from the inbound AS2-From and AS2-To headers, after
	 * deenvelopHeader has processed each value.
	 */
	public void receiveMessageHeaders(HttpServletRequest request) {
		if (TestCaseManager.getInstance().isMonitoring()) {
			String from = AS2Utilities.deenvelopHeader(request.getHeader("as2-from"));
			String to = AS2Utilities.deenvelopHeader(request.getHeader("as2-to"));
			String uuid = TestCaseManager.getInstance().getMessageTestCaseID(from, to, false);
			if (!StringUtilities.isEmpty(uuid)) {
				MessageReceivedResult result = new MessageReceivedResult();
				result.setTestCaseID(uuid);
				results.put(Thread.currentThread().getId(), result);
			}
		}
	}
	/**
	 * An inbound MDN that arrives as its own HTTP request is recorded with syncMdn false.
	 * Synchronous MDN results are registered by reportSendStatus instead.
	 */
	public void receiveMDNHeaders(HttpServletRequest request) {
		if (TestCaseManager.getInstance().isMonitoring()) {
			String from = AS2Utilities.deenvelopHeader(request.getHeader("as2-from"));
			String to = AS2Utilities.deenvelopHeader(request.getHeader("as2-to"));
			String uuid = TestCaseManager.getInstance().getMDNTestCaseID(from, to);
			if (!StringUtilities.isEmpty(uuid)) {
				MDNReceivedResult result = new MDNReceivedResult();
				result.setTestCaseID(uuid);
				result.setSyncMdn(false);
				results.put(Thread.currentThread().getId(), result);
			}
		}
	}
	/**
	 * True only when monitoring is on and the calling thread has a registered result. Every setter
	 * and report method below does nothing otherwise.
	 */
	public boolean isTestCase() {
		return (TestCaseManager.getInstance().isMonitoring() && 
				(results.get(Thread.currentThread().getId()) != null));
	}
	/**
	 * Returns the content type of the first configured payload whose filename matches ignoring
	 * case; for example "ORDER.EDI" matches a payload named "order.edi". With no configuration or
	 * no match, the default below is returned. A result must already be registered for the calling
	 * thread, because its test case id is read without a null check.
	 */
	public String getFileContentType(String filename) {
		String contentType = null;
		TestCaseResult result = results.get(Thread.currentThread().getId());
		TestCaseConfiguration configuration = TestCaseManager.getInstance().getTestCaseConfiguration(result.getTestCaseID());
		contentType = "application/edi-consent";//Default!
		if (configuration != null) {
			Iterator<PayloadConfiguration> it = configuration.getMessagePayloads().iterator();
			while (it.hasNext()) {
				PayloadConfiguration payload = it.next();
				if (payload.getFilename().equalsIgnoreCase(filename)) {
					contentType = payload.getContentType();
					break;
				}
			}
		}
		return contentType;
	}
	/**
	 * The path getters share one pattern and skip the monitoring check. Each asks the manager for
	 * a path for the thread's test case, stores it on the result so the report carries it, and
	 * returns it. If the thread's result is missing or of another kind, the getter returns null
	 * and records nothing.
	 */
	public String getReceiveTransportFilePath() {
		TestCaseResult result = results.get(Thread.currentThread().getId());
		if (result instanceof MessageReceivedResult) {
			MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
			String path = TestCaseManager.getInstance().getMessageReceivedTransportFilePath(messageReceivedResult.getTestCaseID());
			messageReceivedResult.setMessageTransportPath(path);
			return path;
		}
		return null;
	}
	/**
	 * Each call appends a PayloadResult, so a message with several payloads builds a list in call
	 * order. The manager is asked with the test case id only, not with the payload name.
	 */
	public String getReceivePayloadFilePath(String payloadName) {
		TestCaseResult result = results.get(Thread.currentThread().getId());
		if (result instanceof MessageReceivedResult) {
			MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
			String path = TestCaseManager.getInstance().getMessageReceivedPayloadFilePath(messageReceivedResult.getTestCaseID());
			messageReceivedResult.addMessagePayload(new PayloadResult(path, payloadName));
			return path;
		}
		return null;
	}
	public String getSendMDNTransportFilePath() {
		TestCaseResult result = results.get(Thread.currentThread().getId());
		if (result instanceof MDNSentResult) {
			MDNSentResult mdnSentResult = (MDNSentResult) result;
			String path = TestCaseManager.getInstance().getMDNSendTransportFilePath(mdnSentResult.getTestCaseID());
			mdnSentResult.setMdnTransportPath(path);
			return path;
		}
		return null;
	}
	public String getSendMessageTransportFilePath() {
		TestCaseResult result = results.get(Thread.currentThread().getId());
		if (result instanceof MessageSentResult) {
			MessageSentResult messageSentResult = (MessageSentResult) result;
			String path = TestCaseManager.getInstance().getMessageSentTransportFilePath(messageSentResult.getTestCaseID());
			messageSentResult.setMessageTransportPath(path);
			return path;
		}
		return null;
	}
	public String getSendMessagePayloadFilePath(String payloadname) {
		TestCaseResult result = results.get(Thread.currentThread().getId());
		if (result instanceof MessageSentResult) {
			MessageSentResult messageSentResult = (MessageSentResult) result;
			String path = TestCaseManager.getInstance().getMessageSentPayloadFilePath(messageSentResult.getTestCaseID());
			messageSentResult.addMessagePayload(new PayloadResult(path, payloadname));
			return path;
		}
		return null;
	}
	public String getReceiveMDNTransportFilePath() {
		TestCaseResult result = results.get(Thread.currentThread().getId());
		if (result instanceof MDNReceivedResult) {
			MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
			String path = TestCaseManager.getInstance().getMDNReceivedTransportFilePath(mdnReceivedResult.getTestCaseID());
			mdnReceivedResult.setMdnTransportPath(path);
			return path;
		}
		return null;
	}
	
	/**
	 * The setters below share one pattern: each is skipped unless isTestCase is true and applies
	 * only when the thread's result is the kind it describes. A call made in the wrong phase, such
	 * as setMessageEncrypted while a sent result is held, is silently ignored.
	 */
	public void setMessageEncrypted(boolean encrypted) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageEncrypted(encrypted);
			}
		}
	}
	
	public void setMessageDecrypted(boolean decrypted) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageDecrypted(decrypted);
			}
		}
	}
	
	public void setMessageDecryptionError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageDecryptionError(exception);
			}
		}
	}
	
	public void setMessageSigned(boolean signed) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageSigned(signed);
			}
		}
	}

	/**
	 * Stores the verification outcome together with the algorithm label supplied by the caller.
	 */
	public void setMessageSignatureVerified(boolean verified, String algorithm) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageSignatureVerified(verified);
				messageReceivedResult.setMessageSignedAlgorithm(algorithm);
			}
		}
	}

	public void setMessageSignatureVerificationError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageSignatureVerificationError(exception);
			}
		}
	}
	
	public void setMessageCompressed(boolean compressed) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageCompressed(compressed);
			}
		}
	}

	public void setMessageDecompressed(boolean decompressed) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageDecompressed(decompressed);
			}
		}
	}
	
	public void setMessageDecompressedError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageDecompressedError(exception);
			}
		}
	}
	
	public void setMdnRequested(boolean mdnRequested) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMdnRequested(mdnRequested);
			}
		}
	}
	
	public void setMDNReceiveSigned(boolean signed) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNReceivedResult) {
				MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
				mdnReceivedResult.setMdnSigned(signed);
			}
		}
	}
	
	public void setMDNReceiveSignatureVerificationError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNReceivedResult) {
				MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
				mdnReceivedResult.setMdnSignatureVerificationError(exception);
			}
		}
	}
	
	public void setMDNReceivedError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNReceivedResult) {
				MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
				mdnReceivedResult.setMdnReceivedError(exception);
			}
		}
	}
	public void setMDNSendError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNSentResult) {
				MDNSentResult mdnSentResult = (MDNSentResult) result;
				mdnSentResult.setMdnSentError(exception);
			}
		}
	}
	
	public void setMessageSentError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageSentResult) {
				MessageSentResult messageSentResult = (MessageSentResult) result;
				messageSentResult.setMessageSentError(exception);
			}
		}
	}
	
	public void setPayloadSent() {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageSentResult) {
				MessageSentResult messageSentResult = (MessageSentResult) result;
				messageSentResult.setPayloadSent(true);
			}
		}
	}
	
	public void setMessageReceivedError(String exception) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				messageReceivedResult.setMessageReceivedError(exception);
			}
		}
	}
	
	/**
	 * The originator's calculated MIC goes to a sent result while sending, or to an MDN-received
	 * result. reportSendStatus also copies it forward to a synchronous MDN result, so both MICs
	 * end up on the same MDN record.
	 */
	public void setMicFromOriginator(String mic, SignatureAlgorithm algorithm) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageSentResult) {
				MessageSentResult messageSentResult = (MessageSentResult) result;
				messageSentResult.setCalculatedMic(mic);
				messageSentResult.setCalculatedMicAlgorithm(algorithm);
			} else if (result instanceof MDNReceivedResult) {
				MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
				mdnReceivedResult.setCalculatedMic(mic);
				mdnReceivedResult.setCalculatedMicAlgorithm(algorithm);
			}
		}		
	}
	
	/**
	 * Only an MDN-received result takes the recipient's MIC.
	 */
	public void setMicFromRecipient(String mic, SignatureAlgorithm algorithm) {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNReceivedResult) {
				MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
				mdnReceivedResult.setReceivedMic(mic);
				mdnReceivedResult.setReceivedMicAlgorithm(algorithm);
			}
		}
	}
	
	/**
	 * Ends the received-message phase by reporting the result and removing its entry. When an MDN
	 * was requested, it puts an MDNSentResult for the same test case under this thread, so the MDN
	 * send hooks that follow still see isTestCase as true.
	 */
	public void reportReceivedStatus() {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageReceivedResult) {
				MessageReceivedResult messageReceivedResult = (MessageReceivedResult) result;
				TestCaseManager.getInstance().reportStatus(messageReceivedResult);
				// Removing the entry ends tracking when no MDN follows; without it, later setters
				// on this thread would keep changing a result that has already been reported.
				results.remove(Thread.currentThread().getId());
				if (messageReceivedResult.isMdnRequested()) {
					//If an mdn is requested create a new result object 
					//in order to track mdn events...
					MDNSentResult mdnSentResult = new MDNSentResult();
					mdnSentResult.setTestCaseID(messageReceivedResult.getTestCaseID());
					results.put(Thread.currentThread().getId(), mdnSentResult);
				}
			}
		}
	}

	/**
	 * The MDN send and receive phases are terminal. After reporting, the thread has no result, and
	 * isTestCase stays false until a new registration.
	 */
	public void reportMDNSendStatus() {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNSentResult) {
				MDNSentResult mdnSentResult = (MDNSentResult) result;
				TestCaseManager.getInstance().reportStatus(mdnSentResult);
				results.remove(Thread.currentThread().getId());
			}
		}		
	}

	public void reportMDNReceiveStatus() {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MDNReceivedResult) {
				MDNReceivedResult mdnReceivedResult = (MDNReceivedResult) result;
				TestCaseManager.getInstance().reportStatus(mdnReceivedResult);
				results.remove(Thread.currentThread().getId());
			}
		}		
	}

	/**
	 * Ends the send phase. For a synchronous MDN, the follow-up MDNReceivedResult is flagged
	 * syncMdn true and inherits the calculated MIC and its algorithm, so the MDN-received hooks
	 * that follow on this thread find a result without any header registration.
	 */
	public void reportSendStatus() {
		if (isTestCase()) {
			TestCaseResult result = results.get(Thread.currentThread().getId());
			if (result instanceof MessageSentResult) {
				MessageSentResult messageSentResult = (MessageSentResult) result;
				TestCaseManager.getInstance().reportStatus(messageSentResult);
				results.remove(Thread.currentThread().getId());
				if (messageSentResult.isSyncMdnRequested()) {
					MDNReceivedResult mdnReceivedResult = new MDNReceivedResult();
					mdnReceivedResult.setTestCaseID(messageSentResult.getTestCaseID());
					mdnReceivedResult.setSyncMdn(true);
					mdnReceivedResult.setCalculatedMic(messageSentResult.getCalculatedMic());
					mdnReceivedResult.setCalculatedMicAlgorithm(messageSentResult.getCalculatedMicAlgorithm());
					results.put(Thread.currentThread().getId(), mdnReceivedResult);
				}
			}
		}		
	}
}
