package com.evtenia.ga.core.as;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.dpa.ghttps.as.EncryptionAlgorithm;
import com.evtenia.dpa.ghttps.as.MdnType;
import com.evtenia.dpa.util.FileList;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * A received AS message: its transport headers, its MIME layers (original, decrypted, signed,
 * decompressed) and what processing found out (MIC, algorithms, MDN request, stored files).
 * <p>
 * The AS2 headers are read as they are added: AS2-From, AS2-To, Message-ID, Subject,
 * Disposition-Notification-To, Disposition-Notification-Options and Receipt-Delivery-Option set
 * the matching properties, which processing may change afterwards.
 */
public class ASMessage {

	/**
	 * Keeps every header added, repeats included, also those not read into properties.
	 */
	private InternetHeaders headers = new InternetHeaders();
	private ContentType contentType = null;
	private DataSource dataSource = null;

	private MimeBodyPart originalPart = null;
	private MimeBodyPart decryptedPart = null;
	private MimeBodyPart signedPart = null;
	private MimeBodyPart decompressedPart = null;
	/** "decrypted", "signed", "decompressed", or anything else for the original part */
	private String partWithFiles = null;

	private String fromId = null;
	private String toId = null;
	private String messageId = null;
	/**
	 * Keeps the received Message-ID.
	 */
	private String origMessageId = null;
	private String subject = null;

	/**
	 * Null when the sender asked for no MDN.
	 */
	private MdnType mdnType = null;
	private String asyncMdnUrl = null;
	private String mdnProtocolImportance = null;
	private String mic = null;
	private String micAlgorithm = null;
	private DigestAlgorithm signatureAlgorithm = null;
	private EncryptionAlgorithm encryptionAlgorithm = null;
	private boolean compressed = false;

	/**
	 * Both start false; mdnSigned is also set when the options ask for a signed receipt.
	 */
	private boolean mdnSent = false;
	private boolean mdnSigned = false;
	private byte[] mdnBytes = null;

	private String virtualFolder = null;
	private String physicalFolder = null;
	private List<String> virtualFiles = new ArrayList<String>();
	private FileList<BaseFile> fileList = null;

	/**
	 * Adds a transport header and reads the AS2 headers that this message keeps as properties.
	 */
	public void addHeader(String name, String value) {
		// Stored before the null check, so only the property reading is skipped for a null name or
		// value.
		headers.addHeader(name, value);
		if (name == null || value == null) {
			return;
		}
		// Lower-cased because header names are case insensitive: "AS2-From" and "as2-from" both
		// match.
		String header = name.toLowerCase();
		if (header.equals("as2-from")) {
			fromId = value;
		} else if (header.equals("as2-to")) {
			toId = value;
		} else if (header.equals("message-id")) {
			messageId = value;
			origMessageId = value;
		} else if (header.equals("subject")) {
			subject = value;
		} else if (header.equals("disposition-notification-to")) {
			// Keeps ASYNCHRONOUS when Receipt-Delivery-Option came before this header.
			if (mdnType == null) {
				mdnType = MdnType.SYNCRONOUS;
			}
		} else if (header.equals("receipt-delivery-option")) {
			asyncMdnUrl = value;
			// Asynchronous whatever the order: this header always wins over
			// Disposition-Notification-To.
			mdnType = MdnType.ASYNCHRONOUS;
		} else if (header.equals("disposition-notification-options")) {
			readDispositionNotificationOptions(value);
		}
	}

	/**
	 * Reads "signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional,
	 * sha1, md5": the importance of the protocol (a signed MDN is asked for), and the first MIC
	 * algorithm asked for.
	 */
	private void readDispositionNotificationOptions(String value) {
		for (String option : value.split(";")) {
			int index = option.indexOf('=');
			// Options without "=" are skipped.
			if (index < 0) {
				continue;
			}
			// Trimmed because options after the first follow "; " with a space.
			String attribute = option.substring(0, index).trim();
			String[] values = option.substring(index + 1).split(",");
			if (attribute.equalsIgnoreCase("signed-receipt-protocol")) {
				// Only the importance, e.g. "optional"; the MDN is marked signed whatever it says.
				mdnProtocolImportance = values[0].trim();
				mdnSigned = true;
			} else if (attribute.equalsIgnoreCase("signed-receipt-micalg") && values.length > 1) {
				micAlgorithm = values[1].trim();
			}
		}
	}

	/**
	 * @return the first value of the header (names are not case sensitive), or null
	 */
	public String getHeader(String name) {
		String[] values = headers.getHeader(name);
		// Null both for a missing header and for one with no values; repeats after the first are
		// ignored.
		return (values == null || values.length == 0) ? null : values[0];
	}

	public InternetHeaders getHeaders() {
		return headers;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public MimeBodyPart getOriginalPart() {
		return originalPart;
	}

	public void setOriginalPart(MimeBodyPart originalPart) {
		this.originalPart = originalPart;
	}

	public MimeBodyPart getDecryptedPart() {
		return decryptedPart;
	}

	public void setDecryptedPart(MimeBodyPart decryptedPart) {
		this.decryptedPart = decryptedPart;
	}

	public MimeBodyPart getSignedPart() {
		return signedPart;
	}

	public void setSignedPart(MimeBodyPart signedPart) {
		this.signedPart = signedPart;
	}

	public MimeBodyPart getDecompressedPart() {
		return decompressedPart;
	}

	public void setDecompressedPart(MimeBodyPart decompressedPart) {
		this.decompressedPart = decompressedPart;
	}

	public String getPartWithFiles() {
		return partWithFiles;
	}

	public void setPartWithFiles(String partWithFiles) {
		this.partWithFiles = partWithFiles;
	}

	public String getFromId() {
		return fromId;
	}

	public String getToId() {
		return toId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getOrigMessageId() {
		return origMessageId;
	}

	public String getSubject() {
		return subject;
	}

	public MdnType getMdnType() {
		return mdnType;
	}

	public void setMdnType(MdnType mdnType) {
		this.mdnType = mdnType;
	}

	public String getAsyncMdnUrl() {
		return asyncMdnUrl;
	}

	public String getMdnProtocolImportance() {
		return mdnProtocolImportance;
	}

	public String getMic() {
		return mic;
	}

	public void setMic(String mic) {
		this.mic = mic;
	}

	public String getMicAlgorithm() {
		return micAlgorithm;
	}

	public void setMicAlgorithm(String micAlgorithm) {
		this.micAlgorithm = micAlgorithm;
	}

	public DigestAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(DigestAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public boolean isMdnSent() {
		return mdnSent;
	}

	public void setMdnSent(boolean mdnSent) {
		this.mdnSent = mdnSent;
	}

	public boolean isMdnSigned() {
		return mdnSigned;
	}

	public void setMdnSigned(boolean mdnSigned) {
		this.mdnSigned = mdnSigned;
	}

	public byte[] getMdnBytes() {
		return mdnBytes;
	}

	public void setMdnBytes(byte[] mdnBytes) {
		this.mdnBytes = mdnBytes;
	}

	public String getVirtualFolder() {
		return virtualFolder;
	}

	public void setVirtualFolder(String virtualFolder) {
		this.virtualFolder = virtualFolder;
	}

	public String getPhysicalFolder() {
		return physicalFolder;
	}

	public void setPhysicalFolder(String physicalFolder) {
		this.physicalFolder = physicalFolder;
	}

	public void addVirtualFile(String path) {
		// Paths are appended in the order the files are added, and duplicates are kept.
		virtualFiles.add(path);
	}

	public List<String> getVirtualFiles() {
		return virtualFiles;
	}

	public FileList<BaseFile> getFileList() {
		return fileList;
	}

	public void setFileList(FileList<BaseFile> fileList) {
		this.fileList = fileList;
	}
}
