package com.evtenia.dpa.dao;

import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.dpa.ghttps.as.EncryptionAlgorithm;
import com.evtenia.dpa.ghttps.as.MdnType;
import com.evtenia.ga.data.db.auditlog.IndexLogType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;

/**
 * The audit log record of an AS2 message: the message's identity and security, its receipt (MDN)
 * and the files and headers it carried.
 */
public class AS2AuditLogVO extends AuditLogVO
{
	private static final long serialVersionUID = 1L;

	/**
	 * Every checksum this class produces starts with this number and a colon. isValid reads that
	 * prefix back to pick the layout.
	 */
	private static final int CURRENT_CHECKSUM_VERSION = 1;

	private String messageId = null;
	private String subject = null;
	private String fromId = null;
	private String toId = null;
	private String mic = null;
	private String micAlgorithm = null;
	private DigestAlgorithm signatureAlgorithm = null;
	private EncryptionAlgorithm encryptionAlgorithm = null;
	private boolean compressed = false;
	private MdnType mdnType = null;
	private boolean mdnSigned = false;
	private boolean mdnSent = false;
	/**
	 * Whether the receipt is kept with the record.
	 */
	private boolean mdnStored = false;
	private byte[] mdnBytes = null;
	private ArrayList<ASFile> files = null;
	private ArrayList<ASHeader> headers = null;

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getFromId()
	{
		return fromId;
	}

	public void setFromId(String fromId)
	{
		this.fromId = fromId;
	}

	public String getToId()
	{
		return toId;
	}

	public void setToId(String toId)
	{
		this.toId = toId;
	}

	public String getMic()
	{
		return mic;
	}

	public void setMic(String mic)
	{
		this.mic = mic;
	}

	public String getMicAlgorithm()
	{
		return micAlgorithm;
	}

	public void setMicAlgorithm(String micAlgorithm)
	{
		this.micAlgorithm = micAlgorithm;
	}

	public DigestAlgorithm getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(DigestAlgorithm signatureAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm)
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}

	public MdnType getMdnType()
	{
		return mdnType;
	}

	public void setMdnType(MdnType mdnType)
	{
		this.mdnType = mdnType;
	}

	public boolean isMdnSigned()
	{
		return mdnSigned;
	}

	public void setMdnSigned(boolean mdnSigned)
	{
		this.mdnSigned = mdnSigned;
	}

	public boolean isMdnSent()
	{
		return mdnSent;
	}

	public void setMdnSent(boolean mdnSent)
	{
		this.mdnSent = mdnSent;
	}

	public boolean isMdnStored()
	{
		return mdnStored;
	}

	public void setMdnStored(boolean mdnStored)
	{
		this.mdnStored = mdnStored;
	}

	public byte[] getMdnBytes()
	{
		return mdnBytes;
	}

	public void setMdnBytes(byte[] mdnBytes)
	{
		this.mdnBytes = mdnBytes;
	}

	public ArrayList<ASFile> getFiles()
	{
		return files;
	}

	public void setFiles(ArrayList<ASFile> files)
	{
		this.files = files;
	}

	/**
	 * The list is created on first use, so a record that never gets a file keeps null rather than
	 * an empty list.
	 */
	public void addFile(ASFile file)
	{
		if (files == null)
			files = new ArrayList<ASFile>();
		files.add(file);
	}

	public ArrayList<ASHeader> getHeaders()
	{
		return headers;
	}

	public void setHeaders(ArrayList<ASHeader> headers)
	{
		this.headers = headers;
	}

	/**
	 * Like addFile, the list is created lazily and stays null until the first header.
	 */
	public void addHeader(ASHeader header)
	{
		if (headers == null)
			headers = new ArrayList<ASHeader>();
		headers.add(header);
	}

	/**
	 * The names of the message's files, separated by ", "; null when it has none.
	 */
	public String getFileName()
	{
		if (files == null || files.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		for (ASFile file : files)
		{
			if (sb.length() > 0)
				sb.append(", ");
			String path = file.getPath();
			if (path != null)
			{
				// Either separator ends the directory part. When neither is present, i is -1 and
				// the whole path is kept: "in\\po.edi" gives "po.edi".
				int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
				sb.append(path.substring(i + 1));
			}
		}
		return sb.toString();
	}

	/**
	 * The paths where the message's files were stored, separated by ", "; null when it has none.
	 */
	@Override
	public String getFilePath()
	{
		// With no files, the base record's single path is used instead.
		if (files == null || files.isEmpty())
			return super.getFilePath();
		StringBuilder sb = new StringBuilder();
		for (ASFile file : files)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(file.getPath());
		}
		return sb.toString();
	}

	/**
	 * The paths of the message's files as the user sees them, separated by ", ".
	 */
	@Override
	public String getVirtualPath()
	{
		if (files == null || files.isEmpty())
			return super.getVirtualPath();
		StringBuilder sb = new StringBuilder();
		for (ASFile file : files)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(file.getVirtualPath());
		}
		return sb.toString();
	}

	@Override
	public String generateChecksum()
	{
		return generateChecksum(CURRENT_CHECKSUM_VERSION);
	}

	/**
	 * The checksum over the fields that the audit log row stores; every version uses the v1
	 * layout.
	 */
	@Override
	public String generateChecksum(int version)
	{
		String salt = "6}@:d?(Y}3&R`=~E";
		// These are the fields the row stores. Adding, removing or reordering one changes every
		// checksum, and rows saved before then fail isValid. Null fields join in as "null".
		// mdnType is hashed by its code and the domain by its id.
		String txt = getEventId() + getSeverity() + getLocalIPAddress() + getLocalPort() + getRemoteIPAddress()
				+ getRemotePort() + getTrackingId() + getUser() + getCommand() + getEventType() + getTimeTaken()
				+ getRemarks() + getMessageId() + getMic() + getMicAlgorithm() + getSignatureAlgorithm()
				+ getEncryptionAlgorithm() + isCompressed() + (mdnType == null ? null : mdnType.getCode())
				+ isMdnSigned() + isMdnSent() + getSubject() + getFromId() + getToId() + getSystemName() + getUserID()
				+ (getDomain() == null ? null : Integer.valueOf(getDomain().getId()));
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update((salt + txt).getBytes());
			// The result is "1:" followed by the Base64 of the 64-byte SHA-512 digest, which is 88
			// characters.
			return CURRENT_CHECKSUM_VERSION + ":" + new String(Base64.getEncoder().encode(digest.digest()));
		}
		catch (NoSuchAlgorithmException e)
		{
			// SHA-512 is required on every Java platform, so this branch is not expected to run.
			return "";
		}
	}

	@Override
	public IndexLogType getIndexLogType()
	{
		return IndexLogType.AS2;
	}
}
