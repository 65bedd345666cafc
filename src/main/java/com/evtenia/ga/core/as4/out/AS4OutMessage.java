package com.evtenia.ga.core.as4.out;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.net.MimeUtilities;
import com.evtenia.ga.core.as4.AS4Message;
import com.evtenia.ga.core.as4.EncryptionAlgorithm;
import com.evtenia.ga.core.as4.SignatureAlgorithm;
import com.evtenia.ga.projects.tasks.as.ContentTransferEncoding;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An AS4 message to send (a user message, receipt or error) and how: signed and with which key
 * and algorithm, encrypted for which certificate, compressed, with which attachments, answered
 * on a new connection (asynchronously) or in the HTTP response.
 */
public class AS4OutMessage {

	/**
	 * The message unit may be null until setMessage is called; the sender reads its id for every
	 * log line.
	 */
	private AS4Message message;
	private boolean asyncMessage = false;
	private boolean compressed = false;
	private ContentTransferEncoding contentTransferEncoding = ContentTransferEncoding.BINARY;
	private boolean encrypted = false;
	private EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithm.AES128;
	private SSLPublicKeyContext encryptionKeyContext = null;
	private boolean signed = false;
	private SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.SHA256;
	private SSLPrivateKeyContext signatureKeyContext = null;
	private AS4ReceptionAwarenessVO receptionAwareness = null;
	/**
	 * Final and handed out by getAttachments as the same list, so buildAttachmentList refills what
	 * earlier callers hold.
	 */
	private final List<SOAPAttachment> attachments = new ArrayList<SOAPAttachment>();
	private String startCID = null;

	/**
	 * @param message the message unit to send; may be set later
	 */
	public AS4OutMessage(AS4Message message) {
		this.message = message;
	}

	public AS4Message getMessage() {
		return message;
	}

	public void setMessage(AS4Message message) {
		this.message = message;
	}

	/**
	 * Whether the message is sent on a connection of its own rather than as the HTTP response.
	 */
	public boolean isAsyncMessage() {
		return asyncMessage;
	}

	public void setAsynchMessage(boolean asyncMessage) {
		this.asyncMessage = asyncMessage;
	}

	public boolean isCompressed() {
		return compressed;
	}

	/**
	 * Set before {@link #buildAttachmentList(List)}: the attachments are gzip-compressed.
	 */
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public ContentTransferEncoding getContentTransferEncoding() {
		return contentTransferEncoding;
	}

	public void setContentTransferEncoding(ContentTransferEncoding contentTransferEncoding) {
		this.contentTransferEncoding = contentTransferEncoding;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * The partner certificate the message is encrypted for.
	 */
	public SSLPublicKeyContext getEncryptionKeyContext() {
		return encryptionKeyContext;
	}

	public void setEncryptionKeyContext(SSLPublicKeyContext encryptionKeyContext) {
		this.encryptionKeyContext = encryptionKeyContext;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * Our private key the message is signed with.
	 */
	public SSLPrivateKeyContext getSignatureKeyContext() {
		return signatureKeyContext;
	}

	public void setSignatureKeyContext(SSLPrivateKeyContext signatureKeyContext) {
		this.signatureKeyContext = signatureKeyContext;
	}

	/**
	 * The record kept until the receipt of this message arrives; null when none is awaited.
	 */
	public AS4ReceptionAwarenessVO getReceptionAwareness() {
		return receptionAwareness;
	}

	public void setReceptionAwareness(AS4ReceptionAwarenessVO receptionAwareness) {
		this.receptionAwareness = receptionAwareness;
	}

	public List<SOAPAttachment> getAttachments() {
		return attachments;
	}

	/**
	 * Makes the files the message's attachments, each with a new content id.
	 */
	public void buildAttachmentList(List<BaseFile> files) {
		// Cleared first, so a second call replaces the attachments instead of appending; null
		// files leave the message with none.
		attachments.clear();
		if (files == null) {
			return;
		}
		for (BaseFile file : files) {
			// The compressed flag is copied into each attachment here, so setCompressed after this
			// call does not change attachments already built. Each content id is a random UUID
			// followed by "@as4".
			attachments.add(new SOAPAttachment(file, UUID.randomUUID().toString() + "@as4", MimeUtilities.getMimeType(file.getName()),
					compressed));
		}
	}

	/**
	 * The content id of the SOAP part (the multipart start parameter); the same for every call.
	 */
	public String generateStartCID() {
		// Created once and cached, so every rebuilt entity (one per send attempt) uses the same
		// start parameter and SOAP part Content-ID.
		if (startCID == null) {
			startCID = "soappart-" + UUID.randomUUID().toString() + "@as4";
		}
		return startCID;
	}
}
