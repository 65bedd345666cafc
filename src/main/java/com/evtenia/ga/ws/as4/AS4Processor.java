/*
 * Handles one inbound AS4 SOAP request (ebMS messaging headers plus WS-Security) and produces the
 * reply to send back. handleRequest parses the ebMS header, then records the signature, digest and
 * encryption algorithms, and then dispatches on what the header carries. A receipt and an error
 * signal are processed first, for their side effects only. A user message is then handled as a
 * push, which stores the payload and may answer with a receipt, or a pull request is handled by
 * answering with the next queued channel entry. Both push and pull authenticate the sender through
 * WSS4J, a username/password validator and certificate trust checks. Along the way they fill
 * shared instance state that callers read afterwards: the logged-in web user, the matched push
 * PMode and an audit event. Any AS4Exception is turned into an ebMS error reply that refers to the
 * inbound message id.
 */
package com.evtenia.ga.ws.as4;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.net.MimeUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.BeforeAS4PullReceiveEvent;
import com.evtenia.dpa.services.events.BeforeAS4ReceiptSendEvent;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.listeners.BeforeTriggerResponse;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.ga.core.as4.AS4API;
import com.evtenia.ga.core.as4.AS4ErrorCode;
import com.evtenia.ga.core.as4.AS4Exception;
import com.evtenia.ga.core.as4.AS4FileExistsException;
import com.evtenia.ga.core.as4.AS4ReceptionAwarenessAPI;
import com.evtenia.ga.core.as4.CryptoPrivateKey;
import com.evtenia.ga.core.as4.EBMSError;
import com.evtenia.ga.core.as4.EncryptionAlgorithm;
import com.evtenia.ga.core.as4.ErrorMessage;
import com.evtenia.ga.core.as4.LookupPotentialPModesResult;
import com.evtenia.ga.core.as4.PartInfo;
import com.evtenia.ga.core.as4.PullKeyContexts;
import com.evtenia.ga.core.as4.PullMessage;
import com.evtenia.ga.core.as4.PullPmodeKeyWrapper;
import com.evtenia.ga.core.as4.PushPModeLookupResponse;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.SignatureAlgorithm;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.as4.in.AS4MessageProvider;
import com.evtenia.ga.core.as4.in.AS4Messaging;
import com.evtenia.ga.core.as4.in.AS4MessagingParser;
import com.evtenia.ga.core.as4.in.AS4MessagingParserException;
import com.evtenia.ga.core.as4.in.AS4ReceiptMessageWorker;
import com.evtenia.ga.core.as4.in.AS4ReceiptValidationException;
import com.evtenia.ga.core.as4.in.AS4UserMessageWorker;
import com.evtenia.ga.core.as4.in.PasswordCallbackHandler;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelEntryAPI;
import com.evtenia.ga.core.as4.out.AS4OutMessage;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.core.as4.out.AS4UserMessageType;
import com.evtenia.ga.core.as4.out.SOAPAttachment;
import com.evtenia.ga.core.auditlog.as4.AS4EventUtilities;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4Event;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryVO;
import com.evtenia.ga.data.db.as4.messagechannel.PotentialReceiptMatchResult;
import com.evtenia.ga.data.db.as4.messagechannel.PropertyVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.auditlog.as4.AS4ReceiptFailureReason;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.projects.tasks.as.ContentTransferEncoding;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;
import com.evtenia.ga.projects.tasks.as4.WhenAttachmentExists;
import com.evtenia.ga.ui.admin.webusers.AS4ReceiptType;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.security.ssl.UserSANDNValidationType;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;
import com.evtenia.security.ssl.util.CertificateTrustUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSSConfig;
import org.apache.wss4j.dom.WSSecurityEngine;
import org.apache.wss4j.dom.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Holds per-request state, so each instance serves one inbound SOAP message and handleRequest is
 * expected to run once per instance; the getters only return meaningful values after that call.
 */
public class AS4Processor {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AS4Processor.class);
	
	/**
	 * Qualified names for the WS-Security, XML Signature and XML Encryption elements that the
	 * header scans below look for; UsernameToken also keys the custom validator registered with
	 * WSS4J.
	 */
	public static final QName QNAME_WSSE = new QName(
			"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
	public static final QName QNAME_SIGNATURE = new QName("http://www.w3.org/2000/09/xmldsig#", 
			"Signature");
	
	public static final QName QNAME_SIGNED_INFO = new QName("http://www.w3.org/2000/09/xmldsig#", "SignedInfo");
	public static final QName QNAME_SIGN_METHOD = new QName("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod");
	public static final QName QNAME_REFERENCE = new QName("http://www.w3.org/2000/09/xmldsig#", "Reference");
	public static final QName QNAME_DIGEST_METHOD = new QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
	public static final QName QNAME_ENCRYPTED_KEY = new QName("http://www.w3.org/2001/04/xmlenc#", "EncryptedKey");
	public static final QName QNAME_ENCRYPTED_DATA = new QName("http://www.w3.org/2001/04/xmlenc#", "EncryptedData");
	public static final QName QNAME_ENCRYPTION_METHOD = new QName("http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod");
	public static final QName QNAME_REFERENCE_LIST = new QName("http://www.w3.org/2001/04/xmlenc#", "ReferenceList");
	public static final QName QNAME_DATA_REFERENCE = new QName("http://www.w3.org/2001/04/xmlenc#", "DataReference");
	public static final QName QNAME_UT = new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd","UsernameToken");
	/**
	 * SOAP 1.2 envelope namespace and local name of the role attribute, used to find the Security
	 * header whose role is "ebms" (compared case-insensitively).
	 */
	public static final String NS_ROLE = "http://www.w3.org/2003/05/soap-envelope";
	public static final String LN_ROLE = "role";
	
	/**
	 * Start of the timed span for the next audit or login event; it is reset after each login or
	 * step, so durations reported by later events exclude the earlier steps.
	 */
	private long startTime = 0;
	
	/**
	 * Inbound SOAP message plus its parsed ebMS form (inMessage) and the reply being built for a
	 * push (outMessage); a pull builds its own reply object instead.
	 */
	private SOAPMessage soapMessage = null;
	private AS4InMessage inMessage = null;
	private AS4OutMessage outMessage = null;
	private PushProcessingModeVO pushPmode = null;
	/**
	 * Multipart item iterator handed to the user message worker so it can read the push
	 * attachments as a stream.
	 */
	private FileItemIterator iter = null;
	private InetSocketAddress clientAddress = null;
	private String sessionId = null;
	private ListenerInfo listenerInfo = null;
	/**
	 * Id of the inbound user message or pull request, used as RefToMessageId when an error reply
	 * is built; it stays null if parsing failed before it was read.
	 */
	private String messageId = null;
	
	/**
	 * User the sender was authenticated as, or the anonymous user, or the PMode owner when login
	 * is assumed; null until authentication has run.
	 */
	private WebUserVO loggedInWebUser = null;
	
	/**
	 * True when a push is accepted without a username-token login, either because the PMode does
	 * not require authentication or because no token user was found but the auth type allowed it;
	 * it makes the PMode owner the logged-in user.
	 */
	private boolean loginAssumed = false;
	/**
	 * Guards against firing a second login-failed audit event for the same request, since the
	 * validator, checkCertificate and the catch blocks can each fire one.
	 */
	private boolean failedLoginAuditLogged = false;
	
	/**
	 * Audit event describing the outcome of the push or pull, left for the caller through
	 * getAuditEvent; its id also ends the generated message ids.
	 */
	private AfterAS4Event auditEvent = null;
	
	/**
	 * Algorithm URIs read from the inbound security header and copied onto the success audit
	 * events; each stays null when the matching element is absent.
	 */
	private String encryptionAlg = null;
	private String signatureAlg = null;
	private String digestMethod = null;
	
	
	/**
	 * Stores the request context only; the reply starts with no message and is filled in by
	 * handlePushRequest when a receipt is sent.
	 */
	public AS4Processor(SOAPMessage soapMessage, FileItemIterator iter, InetSocketAddress clientAddress, String sessionId, ListenerInfo listenerInfo) {
		this.soapMessage = soapMessage;
		this.iter = iter;
		this.clientAddress = clientAddress;
		this.sessionId = sessionId;
		this.listenerInfo = listenerInfo;
		inMessage = new AS4InMessage();
		outMessage = new AS4OutMessage(null);
	}
	
	/**
	 * Returns the error reply for any AS4 failure, the receipt for a push that answers (null when
	 * the push mode gives no receipt), the user message for a pull, or null when the request held
	 * only a receipt and/or an error signal.
	 */
	public AS4OutMessage handleRequest() {
		startTime = System.currentTimeMillis();
		
		try {
			// Parsing failures surface as AS4MessagingParserException and are reported to the
			// sender as INVALID_HEADER.
			AS4Messaging messaging = AS4MessagingParser.parse(soapMessage);
			inMessage.setMessage(messaging);
			readAlgorithms();
			// A receipt and an error signal are handled for their side effects and do not end the
			// request, so a message that also carries a user message or pull request still gets
			// its reply.
			if(messaging.getReceipt() != null) {
				handleReceiptRequest();
			}
			if (messaging.getError() != null){
				handleErrorMessage();
			}
			// A user message takes precedence over a pull request if the header somehow holds
			// both.
			if (messaging.getUserMessage() != null){
				messageId = messaging.getUserMessage().getMessageId();
				return handlePushRequest();
			}else if (messaging.getPullRequest() != null){
				messageId = messaging.getPullRequest().getMessageId();
				return handlePullRequest();
			}
		} catch (AS4MessagingParserException e) {
			return handleException(new AS4Exception(AS4ErrorCode.INVALID_HEADER, e.getMessage(),e));
		} catch (AS4Exception e) {
			return handleException(e);
		}
		
		return null;	
	}
	
	/**
	 * Reads all three algorithm URIs before any handling, so the audit events can report them even
	 * for messages that fail later.
	 */
	private void readAlgorithms() throws AS4Exception {
		try {
			signatureAlg = readSignMethod();
			digestMethod = readDigestMethod();
			encryptionAlg = readEncMethod();
		}catch (SOAPException e) {
			throw new AS4Exception(AS4ErrorCode.INVALID_HEADER, e.getMessage(),e);
		}
	}
	
	/**
	 * Walks the first Signature found in any Security header, then its first SignedInfo, then that
	 * element's first SignatureMethod; the first missing step yields null.
	 */
	private String readSignMethod() throws SOAPException {

		SOAPElement signatureElement = getSignatureElement(soapMessage.getSOAPHeader());
		if (signatureElement == null) {
			return null;
		}

		Iterator signedInfos = signatureElement.getChildElements(QNAME_SIGNED_INFO);
		if (!signedInfos.hasNext()) {
			return null;
		}

		SOAPElement signedInfoElement = (SOAPElement) signedInfos.next();
		Iterator signMethods = signedInfoElement.getChildElements(QNAME_SIGN_METHOD);
		if (!signMethods.hasNext()) {
			return null;
		}

		SOAPElement signMethodElement = (SOAPElement) signMethods.next();
		// DOM getAttribute returns an empty string rather than null when the element has no
		// Algorithm attribute.
		return signMethodElement.getAttribute("Algorithm");
	}
	
	
	/**
	 * Same path as readSignMethod, but it reports only the DigestMethod of the first Reference, so
	 * other references with different digests are not reflected.
	 */
	private String readDigestMethod() throws SOAPException {
		SOAPElement signatureElement = getSignatureElement(soapMessage.getSOAPHeader());
		if (signatureElement == null) {
			return null;
		}

		Iterator signedInfos = signatureElement.getChildElements(QNAME_SIGNED_INFO);
		if (!signedInfos.hasNext()) {
			return null;
		}

		SOAPElement signedInfoElement = (SOAPElement) signedInfos.next();
		Iterator references = signedInfoElement.getChildElements(QNAME_REFERENCE);
		if (!references.hasNext()) {
			return null;
		}

		SOAPElement referenceElement = (SOAPElement) references.next();
		Iterator digestMethods = referenceElement.getChildElements(QNAME_DIGEST_METHOD);
		if (!digestMethods.hasNext()) {
			return null;
		}

		SOAPElement digestMethodElement = (SOAPElement) digestMethods.next();
		return digestMethodElement.getAttribute("Algorithm");
	}


	/**
	 * getElementsByTagNameNS searches all header descendants in document order, so the first
	 * EncryptedData anywhere in the header decides the reported encryption algorithm.
	 */
	private String readEncMethod() throws SOAPException {

		SOAPElement encryptedData = null;
		encryptedData = (SOAPElement) soapMessage.getSOAPHeader().getElementsByTagNameNS(
				"http://www.w3.org/2001/04/xmlenc#", "EncryptedData").item(0);

		if (encryptedData == null) {
			return null;
		}

		Iterator encryptionMethods = encryptedData.getChildElements(QNAME_ENCRYPTION_METHOD);
		if (!encryptionMethods.hasNext()) {
			return null;
		}

		SOAPElement encMethodElement = (SOAPElement) encryptionMethods.next();
		return encMethodElement.getAttribute("Algorithm");
	}


	/**
	 * Builds an ebMS error signal carrying one EBMSError with the exception's code; the detail is
	 * a fixed "saving file" text for file-exists failures, otherwise the exception message, or the
	 * code's description when the message is empty.
	 */
	private AS4OutMessage handleException(AS4Exception e) {
		List<EBMSError> errors = new ArrayList();
		EBMSError error = new EBMSError();
		error.setErrorCode(e.getErrorCode());
		if(e instanceof AS4FileExistsException){
			error.setErrorDetail(AS4Messages.getString("error.savingFile"));
		}else{
			if (StringUtilities.isEmpty(e.getMessage())){
				error.setErrorDetail(e.getErrorCode().getDesc());
			}else{
				error.setErrorDetail(e.getMessage());
			}
		}
			
		errors.add(error);
		ErrorMessage message = new ErrorMessage();
		message.setEbmsErrors(errors);
		// The new signal gets its own message id and refers to the inbound user message or pull
		// request id, which is null when the failure came before that id was read.
		message.setMessageId(generateMessageId());
		message.setRefToMessageId(this.messageId);
		
		return new AS4OutMessage(message);
	}

	/**
	 * Fires one audit error event per EBMSError, with detail text built as "code:description -
	 * detail", and then deletes the reception-awareness record of the message the error refers to;
	 * a failed delete is only logged.
	 */
	private void handleErrorMessage() {
		ErrorMessage message = this.inMessage.getMessage().getError();
		
		for(EBMSError error : message.getEbmsErrors()) {
			AS4EventUtilities.fireAS4ErrorEvent(AS4Service.getInstance(), 
					this.getWebUserSession(null), 
					this.inMessage, 
					this.startTime, 
					error.getErrorCode().getCode() + ":" + error.getErrorCode().getDesc() + " - " + error.getErrorDetail());
		}
		try {
			AS4ReceptionAwarenessAPI.deleteMessage(message.getRefToMessageId());
		} catch (DAOException e) {
			LOGGER.error("Error deleting the reception awareness record", e);
		}
	}


	
	/**
	 * Matches a receipt to the stored outbound message it acknowledges, verifies it, and on
	 * success deletes the stored record and fires a success event; any verification or lookup
	 * failure fires a warning or failed event and returns early, so the record is kept.
	 */
	private void handleReceiptRequest(){
		ReceiptMessage receipt = this.inMessage.getMessage().getReceipt();
		PotentialReceiptMatchResult potential = null;
		UserMessage refMessage = null;
		
		try {
			// The stored outbound message is looked up by the receipt's RefToMessageId;
			// NoDataFoundException means no awaiting message matches and is reported as a warning,
			// not a failure.
			potential = AS4ReceptionAwarenessAPI.findMatchingMessage(receipt.getRefToMessageId());
			// The stored bytes of the outbound user message are re-read as a SOAP 1.2 message so
			// the worker can compare the receipt against it.
			SOAPMessage userMessage = MessageFactory.newInstance("SOAP 1.2 Protocol")
				.createMessage(null, new ByteArrayInputStream(potential.getUserMessage()));
			
			AS4Messaging refMessaging = AS4MessagingParser.parse(userMessage);
			refMessage = refMessaging.getUserMessage();
			
			// The provider gets no file root, iterator, user, session or file-exists policy, since
			// a receipt carries no payload to store.
			AS4MessageServerProvider provider = new AS4MessageServerProvider(soapMessage, this.inMessage, null, null, null, null, null);
			AS4ReceiptMessageWorker worker = new AS4ReceiptMessageWorker(provider, refMessage, userMessage);
			
			// For a receipt to a pushed message, the key used to verify its signature comes from
			// the key vault named on the stored record; for a pulled message it comes from the
			// partner's AS4 certificates.
			if (potential.getMessageType().equals(AS4UserMessageType.PUSH)){
				
	    		CertificateKeyVO certKey = null;
				SSLPublicKeyContext keyContext = null;
				String keyVaultId = null;
				
				// Key lookup failures are only logged, so worker.process still runs; it then has
				// no verification key context from this branch.
				if(potential.getReceiptKeyName() != null){
					try{
						// A blank key vault name means the default key vault of the record's
						// domain is used; otherwise the vault is looked up by name within that
						// domain.
						if (StringUtilities.isEmpty(potential.getKeyVault())){
							keyVaultId = KeyVaultAPI.getKeyVault(DomainWorker.getDomain(potential.getDomainId()).getDefaultKeyVault()).getId();
						}else{
							keyVaultId = KeyVaultAPI.findKeyVault(potential.getDomainId(), potential.getKeyVault()).getId();
						}
						
						try{
							certKey = CertificateKeyAPI.find(keyVaultId, potential.getReceiptKeyName());					
							X509Certificate certificate;
							try {
								
								// The first certificate of the stored chain is taken as the
								// partner's signing certificate.
								certificate = (X509Certificate) CertificateKeyUtilities.getCertificateChain(certKey)[0];
								keyContext = new SSLPublicKeyContext(certKey.getName(), certificate);
								this.inMessage.setVerificationKeyContext(keyContext);		
							} catch (Exception e) {
								LOGGER.error("Could not create the public key context for: " + potential.getReceiptKeyName(), e);
							}
						} catch (DAOException e) {
							LOGGER.error("Could not load the key: " + potential.getReceiptKeyName(), e);
						}
					} catch (DAOException e) {
						LOGGER.error("Could not load the key vault: " + potential.getKeyVault(), e);
					}
				}
				
				
				worker.process();
			}else{
				// When the stored record has a fingerprint, the receipt is checked against the AS4
				// authentication certificates of that user for that fingerprint; without one the
				// worker verifies with no certificate list.
				if (!StringUtilities.isEmpty(potential.getFingerprint())){
					worker.process(AS4API.getAS4AuthenticationCertificates(potential.getUserId(), potential.getFingerprint()), potential.getFingerprint());
				}else{
					worker.process();
				}

				// Only pulled entries are marked as confirmed on their message channel, and only
				// after the receipt passed validation.
				MessageChannelEntryAPI.markAsConfirmed(potential.getEntryType(), potential.getEntryId(), potential.getChannelId());
			}
		} catch(NoDataFoundException e) {
			AS4EventUtilities.fireAS4ReceiptWarningEvent(AS4Service.getInstance(), getWebUserSession(null), this.inMessage, this.startTime, null);
			return;
		} catch(AS4ReceiptValidationException e) {
			String channelName = null;
			
			if (potential.getMessageType().equals(AS4UserMessageType.PULL)){
				try {
					channelName = AS4ReceptionAwarenessAPI.getMessageChannelName(potential.getChannelId(), potential.getEntryType()); 
				} catch (DAOException e1) {
					LOGGER.error("Issue finding the message channel name",e1);
				}
			}
			
			AS4EventUtilities.fireAS4ReceiptFailedEvent(AS4Service.getInstance(), getWebUserSession(null), this.inMessage, refMessage, AS4ReceiptFailureReason.INVALID_RECEIPT, potential.getMessageType(), channelName, this.startTime, AS4Messages.getString("error.receiptValidation"));
			return;
		} catch (SOAPException | WSSecurityException | IOException | AS4MessagingParserException | DAOException e) {
			LOGGER.error("Unexpected error occurred while processing the reception awareness record: " + e.getMessage(), e);
			AS4EventUtilities.fireAS4ReceiptFailedEvent(AS4Service.getInstance(), getWebUserSession(null), this.inMessage, refMessage, AS4ReceiptFailureReason.INVALID_RECEIPT, potential.getMessageType(), null, this.startTime, AS4Messages.getString("error.receiptValidation"));
			return;
		}
		// Reached only after successful validation; the stored outbound message is deleted so it
		// is no longer awaiting a receipt, and a failed delete is only logged before the success
		// event.
		try {
			AS4ReceptionAwarenessAPI.deleteMessages(Arrays.asList(potential.getMessageId()));
		} catch (DAOException e) {
			LOGGER.error("Error deleting the user message", e);
		}
		AS4EventUtilities.fireAS4ReceiptSuccessfulEvent(AS4Service.getInstance(), getWebUserSession(null), this.inMessage, potential.getMessageType(), signatureAlg, this.startTime, null);
	}
	
	/**
	 * Looks up candidate pull PModes for the requested MPC, authenticates the puller, picks the
	 * PMode owned by that user, loads the next queued channel entry and builds the outgoing user
	 * message from it; every failure sets a failed pull audit event before the exception leaves.
	 */
	private AS4OutMessage handlePullRequest()throws AS4Exception {
		PullMessage pullRequest = inMessage.getMessage().getPullRequest();

		String mpcName = null;
		String subchannelName = null;

		try {

			// An empty MPC is treated as the channel named "Default" both for the PMode lookup and
			// for the audit name.
			String mpc = pullRequest.getMpc();

			mpcName = pullRequest.getMpc();
			if (StringUtilities.isEmpty(mpc)) {
				mpc = "Default";
				mpcName = "Default";
			}

			//Retrieves a potential Pull Pmodes. Based on the found mpc, the signature and encryption flag
			//and the partner certificates and keys.
			LookupPotentialPModesResult pdoResult = AS4API.lookupPotentialPModes(mpc, inMessage.isSigned(), inMessage.isEncrypted());
			List<PullProcessingModeVO> potentialPmodes = pdoResult.getPotentialPmodes();

			// An empty or null candidate list means no PMode fits this MPC and security
			// combination, which is reported as PMODE_MISMATCH.
			if(potentialPmodes != null && potentialPmodes.size() > 0){
				DecryptionKeysCrypto decryptionCrypto = null;
				// For an encrypted request a crypto is built over all candidate decryption keys,
				// because the right PMode is only known after authentication; the certificate
				// array follows the map's value order.
				if (this.inMessage.isEncrypted()) {
					Map<String,PullPmodeKeyWrapper> decryptionKeys = pdoResult.getDecryptionKeys();
					X509Certificate[] decRsaCerts
							= new X509Certificate[decryptionKeys.size()];
					int i = 0;
					for (PullPmodeKeyWrapper wrapper : decryptionKeys.values()) {
						X509Certificate tmpCert =
								(X509Certificate)CertificateKeyUtilities.getCertificateChain(wrapper.getCertificateKey())[0];
						decRsaCerts[i++] = tmpCert;
					}
					decryptionCrypto = new DecryptionKeysCrypto(decryptionKeys, decRsaCerts);
				}

				CertificateStore verificationCrypto = null;
				// Signature verification trusts only the certificates returned for the candidate
				// PModes.
				if (this.inMessage.isSigned()) {
					verificationCrypto = new CertificateStore(pdoResult.getTrustedCertificates());
				}


				// Authentication sets loggedInWebUser and returns the certificate the request's
				// key was encrypted for, or null; the clock then restarts so pull timing excludes
				// login.
				X509Certificate transportCertificate = authenticatePullMessage(decryptionCrypto, verificationCrypto);
				startTime = System.currentTimeMillis();

				PullProcessingModeVO pullPmode = null;

				// The first candidate owned by the authenticated user wins; a user who owns none
				// of them gets PMODE_MISMATCH.
				for(PullProcessingModeVO tmp : potentialPmodes){
					if (tmp.getUserId() == this.loggedInWebUser.getId()){
						pullPmode = tmp;
						break;
					}
				}

				if (pullPmode == null){
					throw new AS4Exception(AS4ErrorCode.PMODE_MISMATCH);
				}

				// The encrypted pull request must have been encrypted for the signal decryption
				// key of the chosen PMode, not merely for any candidate key; otherwise the request
				// fails with FAILED_DECRYPTION.
				PullKeyContexts keyContexts = AS4API.getPullKeyContexts(pullPmode, this.loggedInWebUser, this.inMessage.isEncrypted());

				if(inMessage.isEncrypted() && !keyContexts.getSignalDecryptionKey().getCertificate().equals(transportCertificate)
						){
					throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION);
				}


				MessageChannelEntryVO entry = null;

				// Throws NoDataFoundException when the channel has no waiting entry, reported as
				// the empty MPC warning.
				entry = MessageChannelEntryAPI.loadNextMessage(pullPmode);
				subchannelName = entry.getSubchannelName();

				// The subchannel name is stripped from the end of the MPC name (as a regular
				// expression), so for an MPC "ordersEU" with subchannel "EU" the audit shows
				// channel "orders" and subchannel "EU".
				mpcName = mpcName.replaceAll(subchannelName + "$", "");

				BeforeAS4PullReceiveEvent event = new BeforeAS4PullReceiveEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, mpcName, subchannelName);
				// Triggers can veto the pull; a denial records the trigger's job id and reason in
				// the audit event and becomes an OTHER error for the sender.
				BeforeTriggerResponse response = TriggerExecutor.getInstance().processBeforeEvent(event);
				if(response.isDenied()){
					String message = MessageFormat.format(getBundleString("error.as4MessageDenied"), new Object[] {String.valueOf(response.getJobId()),response.getReason()});
					this.auditEvent =  new AS4PullFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, mpcName, subchannelName, this.startTime, message);
					throw new AS4Exception(AS4ErrorCode.OTHER, response.getReason());
				}

				// Stored attachment and body paths are resolved in the user's domain as that
				// user's default principal.
				List<BaseFile> attachments = new ArrayList<BaseFile>(entry.getAttachmentCount());
				for (String attachmentFilePath : entry.getAttachmentFilePaths()) {
					BaseFile afile = FileSystemUtilities.resolveFile(this.loggedInWebUser.getDomain().getId(), attachmentFilePath,
							this.loggedInWebUser.getDefaultWebUserPrincipal());
					attachments.add(afile);
				}
				BaseFile bodyXMLFile = null;
				if (!StringUtilities.isEmpty(entry.getBodyXMLPath())) {
					bodyXMLFile = FileSystemUtilities.resolveFile(this.loggedInWebUser.getDomain().getId(), entry.getBodyXMLPath(),
							this.loggedInWebUser.getDefaultWebUserPrincipal());
				}
				// The success event is built before the reply is finished; if populating the
				// message later throws, the AS4Exception handler replaces it with a failed event.
				this.auditEvent = new AS4PullSuccessfulEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, mpcName, subchannelName, attachments, bodyXMLFile, pullPmode, this.startTime, null);
				this.auditEvent.setEncryptAlgorithm(encryptionAlg);
				this.auditEvent.setSignatureAlgorithm(signatureAlg);
				this.auditEvent.setSignatureDigest(digestMethod);
				// The reply's security and compression settings come from the chosen PMode, and
				// its keys come from the PMode key contexts.
				UserMessage userMessage = new UserMessage();
				userMessage.setMessageId(this.generateMessageId());
				AS4OutMessage aOutMessage = new AS4OutMessage(userMessage);
				aOutMessage.setContentTransferEncoding(ContentTransferEncoding.BINARY);
				aOutMessage.setEncrypted(pullPmode.isEncrypt());
				aOutMessage.setEncryptionAlgorithm(EncryptionAlgorithm.parse(pullPmode.getEncryptionAlgorithm()));
				aOutMessage.setEncryptionKeyContext(keyContexts.getUserMessageEncryptionKey());
				aOutMessage.setSigned(pullPmode.isSignMessage());
				aOutMessage.setSignatureAlgorithm(SignatureAlgorithm.parse(pullPmode.getSignatureAlgorithm()));
				aOutMessage.setSignatureKeyContext(keyContexts.getUserMessageSignatureKey());
				aOutMessage.setCompressed(pullPmode.isCompress());
				aOutMessage.buildAttachmentList(attachments);
				this.populateUserMessage(userMessage, this.loggedInWebUser, pullPmode, entry, aOutMessage.getAttachments());

				// A nonzero subchannel id means the entry sits in a subchannel, so that id is
				// used; otherwise the entry's MPC id identifies the channel.
				ChannelType channelType = entry.getSubchannelId() != 0 ? ChannelType.SUBCHANNEL : ChannelType.MESSAGE_CHANNEL;
				int channelId = entry.getSubchannelId() != 0 ? entry.getSubchannelId() : entry.getMpcId();

				// With reception awareness on, the reply carries a record keyed by its new message
				// id, the user's AS4 fingerprint and the channel entry, which a later receipt
				// matches in handleReceiptRequest.
				if(pullPmode.isEnableReceptionAwareness()) {
					Integer domainId = this.loggedInWebUser.getDomain() == null ? null : this.loggedInWebUser.getDomain().getId();
					aOutMessage.setReceptionAwareness(new AS4ReceptionAwarenessVO(aOutMessage.getMessage().getMessageId(), this.loggedInWebUser.getAs4Fingerprint(), this.loggedInWebUser.getId(),
							entry.getEntryId(), channelType.getCode(), channelId, domainId));
				}

				return aOutMessage;
			}else{
				throw new AS4Exception(AS4ErrorCode.PMODE_MISMATCH);
			}
		} catch (NoDataFoundException e) {
			String warningMessage = AS4ErrorCode.EMPTY_MPC_WARNING.getDesc();
			this.auditEvent = new AS4PullFailedEvent(AS4Service.getInstance(), getWebUserSession(this.loggedInWebUser), 
					this.inMessage, mpcName, subchannelName, this.startTime, warningMessage);
            throw new AS4Exception(AS4ErrorCode.EMPTY_MPC_WARNING);
		} catch (DAOException | KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | CryptoException | FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			this.auditEvent = new AS4PullFailedEvent(AS4Service.getInstance(), getWebUserSession(this.loggedInWebUser),  
					this.inMessage, mpcName, subchannelName, this.startTime, e.getMessage());
			throw new AS4Exception(AS4ErrorCode.OTHER, e.getMessage(),e);
		} catch(AS4Exception e){
			String message = e.getMessage();
			if(StringUtilities.isEmpty(message)){
				message = e.getErrorCode().getDesc();
			}
			
			this.auditEvent = new AS4PullFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, mpcName, subchannelName, this.startTime, message);
			throw e;
		}
	}
	
	
	/**
	 * Fills the outgoing user message from the pull PMode (parties, roles, agreement, service,
	 * action), the requesting user and the channel entry (conversation id, properties, optional
	 * body XML), plus one PartInfo per attachment.
	 */
	private void populateUserMessage(UserMessage userMessage, WebUserVO user, PullProcessingModeVO pullPmode, MessageChannelEntryVO entry, List<SOAPAttachment> attaches)
				throws AS4Exception {
			// The MPC echoes the raw value of the pull request, which may be empty even though
			// "Default" was used for the lookup.
			userMessage.setMpc(this.inMessage.getMessage().getPullRequest().getMpc());
			userMessage.setFromId(pullPmode.getFromId());
			userMessage.setFromPartyType(pullPmode.getFromIdPartyType());
			userMessage.setFromRole(pullPmode.getFromRole());
			// The receiving party id is the user's AS4 partner id, while the party type and role
			// still come from the PMode.
			userMessage.setToId(user.getAs4PartnerId());
			userMessage.setToPartyType(pullPmode.getToIdPartyType());
			userMessage.setToRole(pullPmode.getToRole());
			userMessage.setAgreementRef(pullPmode.getAgreementReference());
			userMessage.setAgreementType(pullPmode.getAgreementType());
			userMessage.setService(pullPmode.getService());
			userMessage.setServiceType(pullPmode.getServiceType());
			userMessage.setAction(pullPmode.getAction());
			userMessage.setConversationId(entry.getConversationId());

			// Each stored property is copied field by field; an entry with no properties yields an
			// empty property list.
			List<PropertyVO> properties = entry.getProperties();
			List<PropertyElement> pelements = new ArrayList<PropertyElement>(properties.size());
			for (PropertyVO property : properties) {
				PropertyElement pe = new PropertyElement();
				pe.setName(property.getName());
				pe.setValue(property.getValue());
				pe.setType(property.getType());
				pelements.add(pe);
			}
			userMessage.setMessageProperties(pelements);

			// The body XML is parsed into a DOM document; read or parse errors become an OTHER
			// error, and the stream is closed in every case.
			if (!StringUtilities.isEmpty(entry.getBodyXMLPath())) {
				InputStream in = null;
				try {
					Document doc = null;
					// The parser keeps entity references unexpanded as well as refusing external
					// entities.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities from the body XML
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();

					BaseFile bodyXMLFile = FileSystemUtilities.resolveFile(user.getDomain().getId(), entry.getBodyXMLPath(),
							user.getDefaultWebUserPrincipal());
					in = bodyXMLFile.getInputStream();

					doc = builder.parse(in);
					userMessage.setBodyXML(doc);
					userMessage.setBodyXMLFilename(bodyXMLFile.getName());
				} catch (IOException | SAXException | FileSystemException | ParserConfigurationException e) {
					throw new AS4Exception(AS4ErrorCode.OTHER,
							"Failed to add UserMessage body XML file: " + e.getMessage(), e);
				} finally {
					IOUtils.closeQuietly(in);
				}
			}

			// Each attachment is referenced as "cid:" plus its id; when the PMode compresses, the
			// part also states the original MIME type guessed from the file name and gzip as
			// compression type.
			List<PartInfo> parts = new ArrayList<PartInfo>();
			for (SOAPAttachment attachment : attaches) {
				Map<String, String> map = new HashMap<String, String>();

				if (pullPmode.isCompress()) {
					map.put("MimeType", MimeUtilities.getMimeType(attachment.getName()));
					map.put("CompressionType", "application/gzip");
				}
				PartInfo part = new PartInfo("cid:" + attachment.getId(), map);
				parts.add(part);
			}
			userMessage.setPartInfoList(parts);
		}
	

	/**
	 * Matches the user message to a push PMode, enforces that PMode's encryption, signature and
	 * authentication rules, authenticates the sender, stores the payload through the user message
	 * worker and, unless the reply mode gives no receipt, returns a receipt; each failure sets a
	 * failed push audit event.
	 */
	private AS4OutMessage handlePushRequest() throws AS4Exception {
		UserMessage userMessage = inMessage.getMessage().getUserMessage();
		PushPModeLookupResponse response;
		
		boolean sent = false;
		
		try {
			// A message that matches no PMode is reported as PMODE_MISMATCH.
			try {
		    	response = AS4API.lookupMatchingPMode(this.inMessage);
		    } catch(NoDataFoundException e) {
		    	throw new AS4Exception(AS4ErrorCode.PMODE_MISMATCH, e.getMessage(), e);
		    }
		   
		    WebUserVO user = response.getWebUser();
		    PushProcessingModeVO pmode = response.getPmode();
		    // Stored before any policy check so callers can read the matched PMode even when the
		    // push is later rejected.
		    this.pushPmode = pmode;
		    
		    
		    // An encrypted message is decrypted with the PMode's key; an unencrypted one is
		    // rejected only if the PMode requires encryption.
		    if(this.inMessage.isEncrypted()){
		    	SSLPrivateKeyContext ctx = response.getUserMessageDecryptionKey();
		    	inMessage.setDecryptionKeyContext(ctx);
		    }else if (pmode.isRequireEncryption()){
		    	throw new AS4Exception(AS4ErrorCode.POLICY_NONCOMPLIANCE, getBundleString("error.encryptionRequired"));
		    }
		    
		    // A signed message is verified with the PMode's key, and that certificate must pass
		    // the user's trust checks.
		    if(this.inMessage.isSigned()){
		    	SSLPublicKeyContext ctx = response.getUserMessageSignatureKey();
		    	inMessage.setVerificationKeyContext(ctx);		    	
		    	this.checkCertificate(ctx.getCertificate(), user);
		    }else if (pmode.isRequireAuthentication()){
		    	AuthType authType = AuthType.parse(user.getGas4AuthType());
		    	if(pmode.isRequireSignature() || authType == AuthType.CERTIFICATE || authType == AuthType.BOTH){
		    		throw new AS4Exception(AS4ErrorCode.POLICY_NONCOMPLIANCE, getBundleString("error.signatureRequired"));
		    	}
		    }else if (pmode.isRequireSignature()){
		    	throw new AS4Exception(AS4ErrorCode.POLICY_NONCOMPLIANCE, getBundleString("error.signatureRequired"));
		    }
			
			
			// Wraps the decryption private key so WSS4J can decrypt an encrypted username token;
			// it stays null for unencrypted messages.
			CryptoPrivateKey decryptionCrypto = null;
			
			SSLPrivateKeyContext decryptionKeyContext = inMessage.getDecryptionKeyContext();
			
			if (decryptionKeyContext != null){
				decryptionCrypto = new CryptoPrivateKey(decryptionKeyContext.getPrivateKey(),
						decryptionKeyContext.getCertificateChain());
			}
			
			AS4MessageProvider provider;
			
			try {
				// Without required authentication the sender is taken to be the PMode owner, with
				// no token check.
				boolean authenticate = pmode.isRequireAuthentication();
				if(authenticate){
					this.authenticatePushMessage(user, decryptionCrypto);
				}else{
					this.loginAssumed = true;
				}

			    // Received files are stored under the PMode's virtual folder in the user's file
			    // system, with the PMode's rule for existing files.
			    ServiceFile rootFile = user.getFileSystem().getFile(pmode.getVirtualFolder());

			    provider = new AS4MessageServerProvider(soapMessage, inMessage, rootFile, iter, user, getWebUserSession(user), WhenAttachmentExists.parse(pmode.getWhenFileExist()));
			    AS4UserMessageWorker worker = new AS4UserMessageWorker(provider);
			    sent = worker.process();
			} catch(AS4Exception e) {
				// Failed authentication fires one login-failed event unless one was already fired,
				// then restarts the clock for the failed push event.
				if (e.getErrorCode() == AS4ErrorCode.FAILED_AUTHENTICATION && !failedLoginAuditLogged) {
	                GenericLoginException ex = new GenericLoginException(e.getMessage(), e);
	                AS4EventUtilities.fireAS4LoginFailedEvent(AS4Service.getInstance(), this.getWebUserSession(user), this.startTime, e.getMessage(), ex);
	                failedLoginAuditLogged = true;
	                this.startTime = System.currentTimeMillis();
	            }
				throw e;
			}
		    
			// Picks the login success text: anonymous, dual (token plus signature), basic (token
			// only) or, with no token login but a signature, certificate; with neither, no login
			// event is fired.
			String message = null;
			if(this.loggedInWebUser != null){
				if(this.loggedInWebUser.isAnonymous()){
					message = getBundleString("info.auth.anonymous");
				}else if(this.inMessage.isSigned()){
					message = MessageFormat.format(getBundleString("info.auth.dual"), new Object[] {this.loggedInWebUser.getName()});				
				}else{
					message = MessageFormat.format(getBundleString("info.auth.basic"), new Object[] {this.loggedInWebUser.getName()});				
				}
			}else if (this.inMessage.isSigned()){
				message = MessageFormat.format(getBundleString("info.auth.cert"), new Object[] {user.getName()});				
			}
			
			if (message != null){		    
				AS4EventUtilities.fireAS4LoginSuccessfulEvent(AS4Service.getInstance(), getWebUserSession(user), this.startTime, message);
		    }
			
			// An assumed login makes the PMode owner the logged-in user, so later audit events and
			// callers see who the message was accepted for.
			if(this.loginAssumed){
				this.loggedInWebUser = user;
			}
			
			this.startTime = System.currentTimeMillis();
			
			// ASYNCHRONOUS falls through into SYNCHRONOUS, so both modes set async true and only
			// ASYNCHRONOUS also marks the reply as asynchronous; any other reply mode leaves async
			// false.
			boolean async = false;
			AS4ReceiptType replyMode = AS4ReceiptType.parse(pmode.getReplyMode());
			switch(replyMode){
			case ASYNCHRONOUS:
				async = true;
				outMessage.setAsynchMessage(true);
			case SYNCHRONOUS:
				async = true;
			}
			
		    // The success event is recorded even when no receipt follows; a trigger denial below
		    // replaces it with a failed event.
		    this.startTime = System.currentTimeMillis();
		    this.auditEvent = new AS4PushSuccessfulEvent(AS4Service.getInstance(), this.getWebUserSession(user), this.inMessage, async, provider.getReceivedFiles(),provider.getBodyXML(), pmode, this.startTime, sent, null);
		    this.auditEvent.setEncryptAlgorithm(encryptionAlg);
			this.auditEvent.setSignatureAlgorithm(signatureAlg);
			this.auditEvent.setSignatureDigest(digestMethod);
		    
		    // A reply mode with no receipt returns null, so no ebMS reply message is built.
		    if(!async){
		    	return null;
		    }
	   
		    // Triggers may veto sending the receipt after the payload has already been stored; a
		    // denial becomes an OTHER error.
		    BeforeAS4ReceiptSendEvent event = new BeforeAS4ReceiptSendEvent(AS4Service.getInstance(), this.getWebUserSession(user), this.inMessage, provider.getReceivedFiles(), sent);
			BeforeTriggerResponse beforeReceiptResponse = TriggerExecutor.getInstance().processBeforeEvent(event);
			if(beforeReceiptResponse.isDenied()){
				message = MessageFormat.format(getBundleString("error.as4MessageDenied"), new Object[] {String.valueOf(beforeReceiptResponse.getJobId()), beforeReceiptResponse.getReason()});
				this.auditEvent =  new AS4PushFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, this.startTime, sent, message);
				throw new AS4Exception(AS4ErrorCode.OTHER, beforeReceiptResponse.getReason());
			}
		    ReceiptMessage receipt = new ReceiptMessage();
		    receipt.setMessageId(this.generateMessageId());
		    receipt.setRefToMessageId(userMessage.getMessageId());
		    
		    // The receipt carries the received user message, and for a signed message whose PMode
		    // signs receipts it also lists the references from the sender's signature as
		    // non-repudiation data.
		    receipt.setUserMessage(userMessage);
		    if (this.inMessage.isSigned() && pmode.isSignReceipt()){
		    	receipt.setNrrReferences(this.getSignatureReferences(soapMessage.getSOAPHeader()));	    	
		    }
		    outMessage.setMessage(receipt);
		    outMessage.setSigned(pmode.isSignReceipt());
		    
		    // A signed receipt uses the PMode's receipt signature algorithm and the receipt
		    // signing key from the lookup.
		    if(pmode.isSignReceipt()){
		    	outMessage.setSignatureAlgorithm(SignatureAlgorithm.parse(pmode.getReceiptSignatureAlgorithm()));
		    	outMessage.setSignatureKeyContext(response.getReceiptSignatureKey());
		    }
		    
			return outMessage;
		} catch (DAOException | FileSystemException e) {
			this.auditEvent = new AS4PushFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, this.startTime, sent, e.getMessage());
			LOGGER.error(e.getMessage(), e);
			throw new AS4Exception(AS4ErrorCode.OTHER, e.getMessage(),e);
		} catch (SOAPException e) {
			this.auditEvent = new AS4PushFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, this.startTime, sent, e.getMessage());
			LOGGER.error(e.getMessage(), e);
			throw new AS4Exception(AS4ErrorCode.INVALID_HEADER, e.getMessage(),e);
		} catch(AS4FileExistsException e) {
			String message = MessageFormat.format(AS4Messages.getString("error.fileExists"), new Object[] {e.getfile().getName()});
			this.auditEvent = new AS4PushFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, this.startTime, sent, message);
	        throw e;
		} catch (AS4Exception e) {
			this.auditEvent = new AS4PushFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.inMessage, this.startTime, sent, e.getMessage());
	        throw e;
		}
		
	}
	
	/**
	 * Builds a unique ebMS message id from a fixed prefix, the current time to the millisecond, a
	 * random UUID and, after the "@", the current audit event id.
	 */
	protected String generateMessageId() {
        // The pattern yields 18 characters, for example eight date digits, a dash and nine time
        // digits with milliseconds.
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date());
        // An error found before any audit event, such as a body that is no SOAP message, has no event id.
        return "GOANYWHEREAS4" + timeStamp + "-" + UUID.randomUUID().toString() + "@" + (this.auditEvent != null ? this.auditEvent.getId() : 0);
    }
	
	/**
	 * Runs WSS4J over every Security header of a pull request to decrypt, verify the signature and
	 * check any username token, then decides who the puller is and whether the user's auth type is
	 * satisfied; returns the certificate the request's key was encrypted for, or null.
	 */
	private X509Certificate authenticatePullMessage(Crypto encCrypto, Crypto verCrypto) throws AS4Exception {
        UsernamePasswordValidator validator = null;
		try {
			WSSecurityEngine engine = new WSSecurityEngine();
			WSSConfig config = engine.getWssConfig();

			// The validator checks username-token credentials and remembers the user it logged in
			// and whether it already audited a failed login.
			validator = new UsernamePasswordValidator(startTime, sessionId, clientAddress, listenerInfo);
			config.setValidator(QNAME_UT, validator);
			RequestData rd = new RequestData();
			rd.setWssConfig(config);
			rd.setDecCrypto(encCrypto);
			rd.setSigVerCrypto(verCrypto);
			rd.setCallbackHandler(new PasswordCallbackHandler());
			rd.setAllowRSA15KeyTransportAlgorithm(true);
			
			// Each Security header is processed in turn; if several yield signature or
			// key-transport results, the last one seen wins.
			Iterator iter = soapMessage.getSOAPHeader().getChildElements(QNAME_WSSE);
			
			List<WSSecurityEngineResult> results;
			X509Certificate signatureCertificate = null;
			X509Certificate transportCertificate = null;
			
			while (iter.hasNext()) {
				SOAPElement element = (SOAPElement)iter.next();
				results = engine.processSecurityHeader(element, rd);
				
				for (WSSecurityEngineResult result : results) {
		            // A result with a signature value comes from a verified signature, so its
		            // certificate identifies the signer.
		            if (result.get(WSSecurityEngineResult.TAG_SIGNATURE_VALUE) != null){
		            	signatureCertificate = (X509Certificate) result.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
		            }
		            // A result with a key transport method comes from a decrypted EncryptedKey;
		            // its certificate is the one the caller compares with the PMode's decryption
		            // key.
		            if (result.get(WSSecurityEngineResult.TAG_ENCRYPTED_KEY_TRANSPORT_METHOD) != null){
		            	transportCertificate = (X509Certificate) result.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
		            }
		        }
				
			}
	
			String fingerprint = null;
			// The signer is identified by the SHA-1 fingerprint of the signing certificate,
			// matched against users' stored AS4 fingerprints.
			if(signatureCertificate != null){
				fingerprint = X509Utilities.getFingerprint(signatureCertificate, "SHA1");
			}
			
			// userLoggedIn records whether a username token succeeded, before the fallbacks below
			// may fill loggedInWebUser.
			this.loggedInWebUser = validator.getLoggedInWebUser();
			boolean userLoggedIn = loggedInWebUser != null;

			// Without a token login, an unsigned request falls back to the anonymous user, which
			// must be enabled and allowed AS4, and a signed one identifies the user by
			// fingerprint; an unknown fingerprint is a failed login.
			if (this.loggedInWebUser == null) {

				if(fingerprint == null){
					this.loggedInWebUser = WebUserAPI.getAnonymousWebUser();
					if (!this.loggedInWebUser.isEnabled() || !this.loggedInWebUser.isAS4ServiceAllowed()) {
						throw new AS4Exception(AS4ErrorCode.FEATURE_NOT_SUPPORTED, "Anonymous user is not enabled for AS4");
					}
				}else{
					try {
						this.loggedInWebUser = WebUserAPI.findWebUserByAS4Fingerprint(fingerprint);
					} catch (NoDataFoundException e1) {
						String message = MessageFormat.format(getBundleString("error.noUserForAS4Fingerprint"),
								new Object[] {fingerprint});
						throw new FailedLoginException(message);
					}
				}
				
			}else if (fingerprint != null){
				if(!this.loggedInWebUser.getAs4Fingerprint().equals(fingerprint)){
					String messageShort = MessageFormat.format(getBundleString("error.fingerprintMismatch"),
							new Object[] {this.loggedInWebUser.getAs4Fingerprint(), fingerprint});
					throw new GenericLoginException(messageShort);
				}
			}
			// The anonymous user skips the certificate trust check even when the request is
			// signed.
			if(signatureCertificate != null && !this.loggedInWebUser.isAnonymous()){
				this.checkCertificate(signatureCertificate, this.loggedInWebUser);
			}

			// The user's auth type must be met: BOTH needs a signature and a token login,
			// CERTIFICATE a signature, PASSWORD a token login; other types add no requirement
			// here.
			if(!this.loggedInWebUser.isAnonymous()){
				AuthType authType = AuthType.parse(loggedInWebUser.getGas4AuthType());

				if(authType == AuthType.BOTH){
					if(fingerprint == null || !userLoggedIn){
						String message = getBundleString("error.auth.dual");
						throw new GenericLoginException(message);
					}
				}else if(authType == AuthType.CERTIFICATE){
					if(fingerprint == null){
						String message = getBundleString("error.auth.cert");
						throw new GenericLoginException(message);
					}
				}else if(authType == AuthType.PASSWORD){
					if(!userLoggedIn){
						String message = getBundleString("error.auth.basic");
						throw new GenericLoginException(message);
					}
				}
			}
			// The success text reflects how the puller was identified, checked in order: dual,
			// certificate, basic, then anonymous.
			String message = null;
			if (fingerprint != null && userLoggedIn){
				message = MessageFormat.format(getBundleString("info.auth.dual"), new Object[] {this.loggedInWebUser.getName()});
			}else if (fingerprint != null){
				message = MessageFormat.format(getBundleString("info.auth.cert"), new Object[] {this.loggedInWebUser.getName()});
			}else if (userLoggedIn){
				message = MessageFormat.format(getBundleString("info.auth.basic"), new Object[] {this.loggedInWebUser.getName()});
			}else if (this.loggedInWebUser.isAnonymous()){
				message = getBundleString("info.auth.anonymous");
			}
			
			AS4EventUtilities.fireAS4LoginSuccessfulEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.startTime, message);
			
			return transportCertificate;
			
		}catch (SOAPException e) {
			throw new AS4Exception(AS4ErrorCode.INVALID_HEADER, e.getMessage(),e);
		} catch (WSSecurityException e) {
			// A failed check on an encrypted request is reported as a decryption failure; every
			// other WSS4J error counts as failed authentication and is audited once.
			if(e.getErrorCode() == WSSecurityException.ErrorCode.FAILED_CHECK && this.inMessage.isEncrypted()){
				throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, e.getMessage(),e);
			}else{
				if(!validator.isFailedLoginAuditLogged()){
	                AS4EventUtilities.fireAS4LoginFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.startTime, e.getMessage(), new GenericLoginException(e.getMessage()));
	                this.failedLoginAuditLogged = true;
	            }
				throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, e.getMessage(),e);
			}
		} catch (DAOException | NoSuchAlgorithmException | CertificateEncodingException e) {
			throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, e.getMessage(),e);
		} catch (LoginException e) {
			AS4EventUtilities.fireAS4LoginFailedEvent(AS4Service.getInstance(), this.getWebUserSession(this.loggedInWebUser), this.startTime, e.getMessage(), e);
			this.failedLoginAuditLogged = true;
			throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, "Permission Denied");

		}finally{
			// Takes over the validator's flag so a failed login it already audited is not audited
			// again by callers.
			if(!this.failedLoginAuditLogged){
				if(validator != null){
					this.failedLoginAuditLogged = validator.isFailedLoginAuditLogged();
				}
			}
		}
	}
	
	/**
	 * Builds the session handed to audit events and triggers; with no user the name is empty and
	 * the id 0, and addresses come from the listener and the client socket.
	 */
	private WebUserSession getWebUserSession(WebUserVO user) {
        String loggedInUsername = "";
        int loggedInUserId = 0;
        if (user != null){
        	loggedInUsername = user.getName();
        	loggedInUserId = user.getId();
        }
        return new WebUserSession(this.sessionId, AS4Service.getInstance().getTrackingId(this.sessionId), loggedInUserId, loggedInUsername, 
        		user, this.listenerInfo.getAddress(), this.listenerInfo.getPort(), this.clientAddress.getAddress().getHostAddress(), this.clientAddress.getPort(), null);
    }
	
	
	/**
	 * Checks the username token of a push for the PMode's user, decrypting it first when the
	 * message is encrypted; sets loggedInWebUser, or sets loginAssumed when the token did not log
	 * anyone in but the auth type allows that.
	 */
	private void authenticatePushMessage(WebUserVO currUser, Crypto decryptionCrypto) throws AS4Exception {
		UsernamePasswordValidator validator = null;
		try {
			SOAPHeader soapHeader = soapMessage.getSOAPHeader();
			SOAPElement usernameTokenDomElement = null;
			
			// For an encrypted message a fresh SOAP 1.2 header is built with a Security header for
			// role "ebms", holding a copy of the EncryptedKey and the encrypted username token, so
			// WSS4J processes only the token and not the payload.
			if (this.inMessage.isEncrypted()) {
				MessageFactory factory = MessageFactory.newInstance("SOAP 1.2 Protocol");
				SOAPMessage tempMsg = factory.createMessage();
				soapHeader = tempMsg.getSOAPHeader();
				Document document = soapHeader.getOwnerDocument();

				WSSecHeader locSecHeader = new WSSecHeader();
				locSecHeader.setActor("ebms");
				locSecHeader.insertSecurityHeader(document);

				SOAPElement wsseHeaderElement = (SOAPElement) locSecHeader.getSecurityHeader();

				// Deep-cloned so that trimming its reference list below leaves the original
				// message's EncryptedKey untouched.
				SOAPElement encKeyElement = (SOAPElement) this.getEncryptedKeyElement(this.soapMessage.getSOAPHeader())
						.cloneNode(true);
				SOAPElement encDataElement = this.getEncryptedDataUsernameToken(this.soapMessage.getSOAPHeader());

				if (encDataElement != null) {
					// Parse through referencelist & remove reference other than UsernameToken
					String tokenId = encDataElement.getAttribute("Id");

					// Keeps only DataReference entries whose URI ends with the token's Id (for
					// "#UT-1" and Id "UT-1"), so decryption does not look for the other referenced
					// parts that are absent from this header.
					SOAPElement referenceListElem = (SOAPElement) encKeyElement.getChildElements(QNAME_REFERENCE_LIST).next();
					for (Iterator list = referenceListElem.getChildElements(QNAME_DATA_REFERENCE); list.hasNext();) {
						SOAPElement refElem = (SOAPElement) list.next();
						String data = refElem.getAttribute("URI");
						if (!data.endsWith(tokenId)) {
							referenceListElem.removeChild(refElem);
						}
					}

					// Without an encrypted token the new Security header stays empty, so
					// processing finds no user.
					wsseHeaderElement.addChildElement(encKeyElement);
					wsseHeaderElement.addChildElement(encDataElement);
				}

				// In the encrypted case this element is never null, so only an unencrypted message
				// can take the anonymous shortcut below.
				usernameTokenDomElement = wsseHeaderElement;
			} else {
				usernameTokenDomElement = getUTSecHeaderElement(soapHeader);
			}

			// An anonymous PMode user with no username token is accepted only when enabled and
			// allowed AS4, and is then logged in directly without WSS4J.
			if(currUser.isAnonymous() && usernameTokenDomElement == null){
				if(!currUser.isAS4ServiceAllowed() || !currUser.isEnabled()){
					throw new AS4Exception(AS4ErrorCode.FEATURE_NOT_SUPPORTED, getBundleString("error.anonymousNotSupported"));
				}else{
					this.loggedInWebUser = currUser;
					return;
				}
			}

			WSSecurityEngine engine = new WSSecurityEngine();
			WSSConfig config = engine.getWssConfig();

			validator = new UsernamePasswordValidator(startTime, sessionId, clientAddress, listenerInfo);
			config.setValidator(QNAME_UT, validator);
			RequestData rd = new RequestData();
			rd.setWssConfig(config);
			rd.setDecCrypto(decryptionCrypto);
			rd.setCallbackHandler(new PasswordCallbackHandler());

			// The validator registered for UsernameToken performs the password check while the
			// header is processed.
			engine.processSecurityHeader(usernameTokenDomElement, rd);
			this.loggedInWebUser = validator.getLoggedInWebUser();

			AuthType authType = AuthType.parse(currUser.getGas4AuthType());

			// No token user is an error for PASSWORD and BOTH, and for EITHER when the message is
			// unsigned too; a token user must be the PMode's own user.
			if (this.loggedInWebUser == null){
				if(authType == AuthType.PASSWORD || authType == AuthType.BOTH || (authType == AuthType.EITHER && !inMessage.isSigned())){
					throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, getBundleString("error.auth.basic"));
				}
			}else{
				if(this.loggedInWebUser.getId() != currUser.getId()){
					throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, getBundleString("error.auth.basic"));
				}
			}
			
			// BOTH and CERTIFICATE also need the message to be signed, whether or not the token
			// succeeded.
			if((authType == AuthType.BOTH || authType == AuthType.CERTIFICATE) && !inMessage.isSigned()){
				throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, getBundleString("error.auth.cert"));
			}
			
			// Reached with no token user only when the auth type accepted that, so the PMode owner
			// is assumed.
			if(this.loggedInWebUser == null){
				this.loginAssumed = true;
			}
			
		} catch (SOAPException e) {
			throw new AS4Exception(AS4ErrorCode.INVALID_HEADER, e.getMessage(),e);
		} catch (WSSecurityException e) {
			// A failed check during token processing is reported as failed decryption, other WSS4J
			// errors as failed authentication.
			if(e.getErrorCode() == WSSecurityException.ErrorCode.FAILED_CHECK){
				throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, e.getMessage(),e);
			}else{
				throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, e.getMessage(),e);
			}	
		}finally{
			// Overwrites the flag with the validator's, so handlePushRequest knows whether a login
			// failure was already audited.
			if (validator != null) {
				this.failedLoginAuditLogged = validator.isFailedLoginAuditLogged();
			}
		}
		
	}

	/**
	 * Returns the Security header with role "ebms" as it is; otherwise finds a UsernameToken that
	 * is the first child node of any Security header and places it alone in a new "ebms" header;
	 * null when neither exists.
	 */
	private SOAPElement getUTSecHeaderElement(SOAPHeader soapHeader) throws SOAPException, WSSecurityException {
		Iterator iterWSSE = soapHeader.getChildElements(QNAME_WSSE);

		SOAPElement securityElementToProcess = null;
		// Only the first header with role "ebms" is used, even if later headers also have that
		// role.
		while (iterWSSE.hasNext() && securityElementToProcess == null) {
			SOAPElement possibleSecHeaderElement = (SOAPElement) iterWSSE.next();
			if (possibleSecHeaderElement.getAttributeNS(NS_ROLE, LN_ROLE).equalsIgnoreCase("ebms")) {
				securityElementToProcess = possibleSecHeaderElement;
			}
		}

		SOAPElement utElem = null;
		if (securityElementToProcess == null) {
			iterWSSE = soapHeader.getChildElements(QNAME_WSSE);
			while (iterWSSE.hasNext() && utElem == null) {
				SOAPElement possibleSecHeaderElement = (SOAPElement) iterWSSE.next();
				if (possibleSecHeaderElement.hasChildNodes()) {
					// Only the very first child node is inspected, so a token preceded by any
					// other node, including a text node, is not found.
					Node chldNode = possibleSecHeaderElement.getFirstChild();
					String searchLNwsse = chldNode.getLocalName();
					if ("UsernameToken".equals(searchLNwsse)) {
						utElem = (SOAPElement) chldNode;
					}
				}
			}
		}

		if (utElem != null) {
			MessageFactory factory = MessageFactory.newInstance("SOAP 1.2 Protocol");
			SOAPMessage tempMsg = factory.createMessage();
			SOAPHeader header = tempMsg.getSOAPHeader();
			Document document = header.getOwnerDocument();

			WSSecHeader locSecHeader = new WSSecHeader();
			locSecHeader.setActor("ebms");
			locSecHeader.insertSecurityHeader(document);
			securityElementToProcess = (SOAPElement) locSecHeader.getSecurityHeader();

			securityElementToProcess.addChildElement(utElem);

		}

		return securityElementToProcess;
	}


	/**
	 * Returns the first Signature child found in the Security headers, in header order, or null
	 * when none has one.
	 */
	private SOAPElement getSignatureElement(SOAPHeader soapHeader) {
		SOAPElement signatureElement = null;

		Iterator secElemIter = soapHeader.getChildElements(QNAME_WSSE);
		while (secElemIter.hasNext() && signatureElement == null) {
			SOAPElement wsseElement = (SOAPElement) secElemIter.next();
			Iterator signatureIter = wsseElement.getChildElements(QNAME_SIGNATURE);
			if (signatureIter.hasNext()) {
				signatureElement = (SOAPElement) signatureIter.next();
			}
		}

		return signatureElement;
	}
	
	
	/**
	 * Collects every Reference of the first SignedInfo for the receipt's non-repudiation list; it
	 * is only called for signed messages, where a Signature element is expected.
	 */
	private List<Element> getSignatureReferences(SOAPHeader soapHeader) {

		SOAPElement signatureElement = this.getSignatureElement(soapHeader);

		Iterator signedInfoIter = signatureElement.getChildElements(QNAME_SIGNED_INFO);

		// A Signature without SignedInfo yields null rather than an empty list.
		if (signedInfoIter == null || !signedInfoIter.hasNext()) {
			return null;
		}

		Iterator referenceIter = ((SOAPElement) signedInfoIter.next()).getChildElements(QNAME_REFERENCE);
		List<Element> refList = new ArrayList<Element>();
		while (referenceIter.hasNext()) {
			refList.add((Element) referenceIter.next());
		}

		return refList;
	}
	
	
	/**
	 * Returns the first EncryptedKey child found in the Security headers, in header order, or
	 * null.
	 */
	private SOAPElement getEncryptedKeyElement(SOAPHeader soapHeader) {
		SOAPElement encryptedKeyElement = null;

		Iterator secElemIter = soapHeader.getChildElements(QNAME_WSSE);
		while (secElemIter.hasNext() && encryptedKeyElement == null) {
			SOAPElement wsseElement = (SOAPElement) secElemIter.next();
			Iterator encKeyIter = wsseElement.getChildElements(QNAME_ENCRYPTED_KEY);
			if (encKeyIter.hasNext()) {
				encryptedKeyElement = (SOAPElement) encKeyIter.next();
			}
		}

		return encryptedKeyElement;
	}
	
	
	/**
	 * Finds the encrypted username token: first the first EncryptedData of a Security header with
	 * role "ebms", otherwise the first EncryptedData of any header whose Type attribute marks it
	 * as encrypted element content rather than attachment content.
	 */
	private SOAPElement getEncryptedDataUsernameToken(SOAPHeader soapHeader) {
		SOAPElement encDataElem1 = null;

		Iterator iterWSSE = soapHeader.getChildElements(QNAME_WSSE);
		while (iterWSSE.hasNext() && encDataElem1 == null) {
			SOAPElement possibleSecHeaderElement = (SOAPElement) iterWSSE.next();
			// equalsIgnoreCase is safe here because getAttributeNS returns an empty string, not
			// null, for a missing role.
			if (possibleSecHeaderElement.getAttributeNS(NS_ROLE, LN_ROLE).equalsIgnoreCase("ebms")) {
				Iterator encDataIter = possibleSecHeaderElement.getChildElements(QNAME_ENCRYPTED_DATA);
				if (encDataIter.hasNext()) {
					encDataElem1 = (SOAPElement) encDataIter.next();
				}
			}
		}

		// In the fallback only the first EncryptedData of each header is checked for the element
		// Type.
		if (encDataElem1 == null) {
			iterWSSE = soapHeader.getChildElements(QNAME_WSSE);
			while (iterWSSE.hasNext() && encDataElem1 == null) {
				SOAPElement possibleSecHeaderElement = (SOAPElement) iterWSSE.next();
				if (possibleSecHeaderElement.hasChildNodes()) {

					Iterator encDataIter = possibleSecHeaderElement.getChildElements(QNAME_ENCRYPTED_DATA);
					if (encDataIter.hasNext()) {
						SOAPElement encDataElem2 = (SOAPElement) encDataIter.next();

						NamedNodeMap attributes = encDataElem2.getAttributes();
						for (int i = 0; i < attributes.getLength(); i++) {
							Node n = attributes.item(i);
							if ("Type".equals(n.getLocalName())
									&& "http://www.w3.org/2001/04/xmlenc#Element".equals(n.getNodeValue())) {
								encDataElem1 = encDataElem2;
							}
						}
					}
				}
			}
		}

		return encDataElem1;
	}

	
	

	/**
	 * The audit event for this request, or null when no push or pull outcome was recorded, such as
	 * for receipt-only requests or failures before the PMode lookup.
	 */
	public AfterAS4Event getAuditEvent() {
		return auditEvent;
	}

	
	/**
	 * Checks the signer's certificate as a one-element client chain, optionally matching the
	 * user's name against the certificate DN and the user's email against its SAN or DN according
	 * to the user's settings.
	 */
	private void checkCertificate(X509Certificate certificate, WebUserVO user) throws AS4Exception{
		EnumSet<CertificateTrustContext> contexts = EnumSet.of(CertificateTrustContext.CLIENT);
		
		X509Certificate[] clientRsaCert = new X509Certificate[1];
		clientRsaCert[0] = certificate;
		
		CertificateTrustPolicy policy = new CertificateTrustPolicy();
		policy.setContexts(contexts);
		policy.setCheckingUsernameAgainstDn(user.isValidateDnUserName(UserSANDNValidationType.AS4_USERNAME));
		policy.setCheckingEmailsAgainstSanDn(user.isValidateSanDnEmailAddress(UserSANDNValidationType.AS4_EMAIL));
		
		CertificateTrustSubject subject = new CertificateTrustSubject();
		subject.setUsername(user.getName());
		subject.setEmail(user.getEmail());
		
		try {
			// A rejected certificate is audited as a failed login with the trust error, marked as
			// already audited, and the clock restarts for the later failed push or pull event.
			CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(clientRsaCert, policy, subject);		
		} catch (CertificateException e) {
			GenericLoginException exception = new GenericLoginException(e.getMessage(), e);
			AS4EventUtilities.fireAS4LoginFailedEvent(AS4Service.getInstance(), this.getWebUserSession(user), this.startTime, exception.getMessage(), exception);
			this.failedLoginAuditLogged = true;
			this.startTime = System.currentTimeMillis();
			// The sender only learns "Permission Denied"; the trust details stay in the audit log.
			throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, "Permission Denied");
		}
	}

	/**
	 * The push PMode matched by handlePushRequest, or null for pull, receipt-only and unmatched
	 * requests.
	 */
	public PushProcessingModeVO getPushPmode() {
		return pushPmode;
	}

	
	/**
	 * Set by authentication, or to the PMode owner when login was assumed; null when handling
	 * failed before a user was known.
	 */
	public WebUserVO getLoggedInWebUser() {
		return loggedInWebUser;
	}

	/**
	 * Reads texts from the AS4 message bundle in the system log locale; a missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.core.as4.AS4Messages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
