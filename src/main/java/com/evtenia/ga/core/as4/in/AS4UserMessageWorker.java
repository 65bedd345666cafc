package com.evtenia.ga.core.as4.in;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.ga.core.as4.AS4ErrorCode;
import com.evtenia.ga.core.as4.AS4Exception;
import com.evtenia.ga.core.as4.AS4FileExistsException;
import com.evtenia.ga.core.as4.CryptoPrivateKey;
import com.evtenia.ga.core.as4.PartInfo;
import com.evtenia.ga.core.as4.UserMessage;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.xml.soap.SOAPException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.wss4j.common.crypto.CertificateStore;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;

/**
 * Processes a received (pushed) user message once its sender is known: checks the signature and
 * decrypts with the keys set on the message, then saves the SOAP body XML and every attachment
 * named by a PartInfo in the provider's folder (decompressing gzip payloads).
 */
public class AS4UserMessageWorker {

	private final AS4MessageProvider provider;

	public AS4UserMessageWorker(AS4MessageProvider provider) {
		this.provider = provider;
	}

	/**
	 * @return whether the payloads arrived compressed
	 * @throws AS4FileExistsException when a file exists and the P-Mode says to fail then
	 * @throws AS4Exception when the message fails the security checks or its payloads do not
	 *         match its PartInfo
	 */
	public boolean process() throws AS4Exception {
		AS4InMessage in = provider.getInMessage();
		UserMessage message = in.getMessage().getUserMessage();
		// The MIME parts are read before the security processing so it can work on them; cleanUp
		// runs in the finally block whatever the outcome.
		InboundAttachments attachments = new InboundAttachments();
		try {
			attachments.read(provider.getIterator());
			applySecurity(in, attachments);
			boolean compressed = false;
			// Read again here rather than taken from the parse, which gave null for a body that
			// was encrypted then.
			Document body = AS4MessagingParser.readBody(provider.getSOAPMessage().getSOAPBody());
			if (body != null) {
				message.setBodyXML(body);
				saveBody(message, body);
			}
			for (PartInfo part : message.getPartInfoList()) {
				String cid = part.getContentId();
				// A PartInfo with no content id is not looked up among the MIME parts.
				if (cid == null) {
					continue;
				}
				InboundAttachments.Part attachment = attachments.get(cid);
				if (attachment == null) {
					// Fails the whole message; files saved for earlier parts stay where they were
					// written.
					throw new AS4Exception(AS4ErrorCode.VALUE_INCONSISTENT, "No MIME part holds the payload " + part.getHref() + ".");
				}
				// A single compressed part makes the result true.
				compressed |= part.isCompressed();
				saveAttachment(part, cid, attachment);
			}
			provider.logMessage("AS4 user message " + message.getMessageId() + " processed: " + provider.getReceivedFiles().size()
					+ " attachment(s) saved.");
			return compressed;
		} catch (IOException e) {
			throw new AS4Exception(AS4ErrorCode.MIME_INCONSISTENCY, e.getMessage(), e);
		} catch (SOAPException | AS4MessagingParserException e) {
			throw new AS4Exception(AS4ErrorCode.INVALID_HEADER, e.getMessage(), e);
		} finally {
			attachments.cleanUp();
		}
	}

	private void applySecurity(AS4InMessage in, InboundAttachments attachments) throws AS4Exception, SOAPException {
		// A message neither signed nor encrypted never reaches the processor, even when keys are
		// configured.
		if (!in.isSigned() && !in.isEncrypted()) {
			return;
		}
		CertificateStore verification = null;
		SSLPublicKeyContext verificationKey = in.getVerificationKeyContext();
		// With no verification key the store stays null, and the verified check after processing
		// does not apply.
		if (in.isSigned() && verificationKey != null) {
			verification = new CertificateStore(new X509Certificate[] { verificationKey.getCertificate() });
		}
		CryptoPrivateKey decryption = null;
		SSLPrivateKeyContext decryptionKey = in.getDecryptionKeyContext();
		if (in.isEncrypted()) {
			// Fails before processing, so an encrypted message is never handed over without a key.
			if (decryptionKey == null) {
				throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, "No key is configured to decrypt the message.");
			}
			// The configured chain is preferred; a null or empty chain falls back to the single
			// certificate.
			decryption = new CryptoPrivateKey(decryptionKey.getPrivateKey(), decryptionKey.getCertificateChain() != null
					&& decryptionKey.getCertificateChain().length > 0 ? decryptionKey.getCertificateChain()
							: new X509Certificate[] { decryptionKey.getCertificate() });
		}
		SecurityHeaderProcessor processor = new SecurityHeaderProcessor();
		try {
			// Null rather than an empty set when no MIME parts followed the SOAP part.
			processor.process(provider.getSOAPMessage(), verification, decryption, attachments.isEmpty() ? null : attachments);
		} catch (WSSecurityException e) {
			// A failed check on an encrypted message is reported as a decryption failure; every
			// other security error as an authentication failure.
			if (in.isEncrypted() && e.getErrorCode() == WSSecurityException.ErrorCode.FAILED_CHECK) {
				throw new AS4Exception(AS4ErrorCode.FAILED_DECRYPTION, e.getMessage(), e);
			}
			throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, e.getMessage(), e);
		}
		if (in.isSigned() && verification != null && !processor.isSignatureVerified()) {
			throw new AS4Exception(AS4ErrorCode.FAILED_AUTHENTICATION, "The signature of the message was not verified.");
		}
	}

	private void saveBody(UserMessage message, Document body) throws AS4Exception {
		// With no folder nothing is written, but the body has already been set on the message.
		if (provider.getRootFolder() == null) {
			return;
		}
		String name = message.getBodyXMLFilename();
		// A blank name falls back to the message id made safe, plus ".xml".
		if (name == null || name.trim().isEmpty()) {
			name = safeName(message.getMessageId()) + ".xml";
		}
		BaseFile target = target(name);
		if (target == null) {
			return;
		}
		// The stream is closed before the file is recorded, so a failed close is handled as a
		// failed save.
		try (OutputStream out = provider.getOutputStream(target)) {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(body), new StreamResult(out));
		} catch (IOException | FileSystemException | TransformerException e) {
			// handleSaveFileError is meant to throw; if it returns, the body is simply not
			// recorded.
			provider.handleSaveFileError(e);
			return;
		}
		// The target's own name is used, since auto-renaming may have changed it.
		message.setBodyXMLFilename(target.getName());
		provider.setBodyXML(target);
	}

	private void saveAttachment(PartInfo part, String cid, InboundAttachments.Part attachment) throws AS4Exception {
		if (provider.getRootFolder() == null) {
			return;
		}
		// Name order: the FileName part property, then the MIME part's file name, then the content
		// id; safeName is applied to whichever is chosen.
		String name = part.getProperties().get("FileName");
		if (name == null || name.trim().isEmpty()) {
			name = attachment.fileName;
		}
		if (name == null || name.trim().isEmpty()) {
			name = safeName(cid);
		}
		BaseFile target = target(safeName(name));
		if (target == null) {
			return;
		}
		// Compressed parts are unzipped while copying, so the saved file holds the plain payload.
		try (InputStream raw = new FileInputStream(attachment.file);
				InputStream in = part.isCompressed() ? new GZIPInputStream(raw) : raw;
				OutputStream out = provider.getOutputStream(target)) {
			IOUtils.copy(in, out);
		} catch (IOException | FileSystemException e) {
			provider.handleSaveFileError(e);
			return;
		}
		provider.addReceivedFile(target);
	}

	/**
	 * The file to write, following the P-Mode's rule for existing files; null to skip.
	 */
	private BaseFile target(String name) throws AS4Exception {
		try {
			BaseFile folder = provider.getRootFolder();
			BaseFile target = folder.resolve(name);
			if (!target.exists()) {
				return target;
			}
			// Never null, since the provider defaults the rule to RENAME.
			switch (provider.getWhenFileExists()) {
			case OVERWRITE:
				return target;
			case SKIP:
				return null;
			case ERROR:
				throw new AS4FileExistsException(target);
			default:
				// RENAME and any other value end up here.
				return FileSystemUtilities.autoRename(target);
			}
		} catch (FileSystemException e) {
			provider.handleSaveFileError(e);
			return null;
		}
	}

	/**
	 * A name without path separators or characters file systems refuse.
	 */
	static String safeName(String name) {
		// Backslashes become slashes so both kinds of directory part are cut off: "a\b/c.txt"
		// gives "c.txt", and "..\" gives "" and then "payload".
		String n = name.replace('\\', '/');
		int slash = n.lastIndexOf('/');
		if (slash >= 0) {
			n = n.substring(slash + 1);
		}
		n = n.replaceAll("[<>:\"|?*\\x00-\\x1f]", "_");
		// "." and ".." are replaced because they would resolve to the folder itself or to its
		// parent.
		return n.isEmpty() || ".".equals(n) || "..".equals(n) ? "payload" : n;
	}
}
