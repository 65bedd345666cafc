/*
 * Holds one AS4 audit log entry, adding AS4 message metadata (parties, roles, algorithms, receipt
 * state, files and the raw messaging part) to the common fields of AuditLogVO. Besides plain
 * accessors it offers derived views: the messaging part decoded as UTF-8 text, whether a receipt
 * may still be sent, and the domain ID, which is -1 when no domain is set. generateChecksum hashes
 * a salted concatenation of most fields with SHA-512 and prefixes the result with a version tag,
 * so a stored checksum can later be checked against the field set that produced it.
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASPartData;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.Command;
import com.evtenia.ga.data.db.auditlog.IndexLogType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.webusers.AS4ReceiptType;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

public class AS4AuditLogVO extends AuditLogVO
{
	private static final long serialVersionUID = -5634688590841225693L;
	
	/**
	 * Version used by the no-argument generateChecksum; only versions 1 and 2 produce distinct
	 * field sets.
	 */
	private static final int CURRENT_CHECKSUM_VERSION = 2;

	private String messageId = null;
	private boolean compressed = false;
	private String signatureAlgorithm = null;
	private String encryptionAlgorithm = null;
	private AS4ReceiptType receiptType = null;
	private boolean receiptSigned = false;
	private boolean receiptSent = false;
	private String fromId = null;
	private String fromPartyType = null;
	private String fromRole = null;
	private String toId = null;
	private String toPartyType = null;
	private String toRole = null;
	private String mpc = null;
	private List<ASFile> files = null;
	/**
	 * Raw messaging part bytes; getMessagePartFormatted decodes them as text.
	 */
	private ASPartData messagingPart = null;
	private String bodyXmlPath = null;

	public String getMessageId() 
	{
		return messageId;
	}
	public void setMessageId(String messageId) 
	{
		this.messageId = messageId;
	}
	public boolean isCompressed() 
	{
		return compressed;
	}
	public void setCompressed(boolean compressed) 
	{
		this.compressed = compressed;
	}
	public String getSignatureAlgorithm() 
	{
		return signatureAlgorithm;
	}
	public void setSignatureAlgorithm(String signatureAlgorithm) 
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}
	public String getEncryptionAlgorithm() 
	{
		return encryptionAlgorithm;
	}
	public void setEncryptionAlgorithm(String encryptionAlgorithm) 
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}
	public AS4ReceiptType getReceiptType() 
	{
		return receiptType;
	}
	public void setReceiptType(AS4ReceiptType receiptType) 
	{
		this.receiptType = receiptType;
	}
	public boolean isReceiptSigned() 
	{
		return receiptSigned;
	}
	public void setReceiptSigned(boolean receiptSigned) 
	{
		this.receiptSigned = receiptSigned;
	}
	public boolean isReceiptSent() 
	{
		return receiptSent;
	}
	public void setReceiptSent(boolean receiptSent) 
	{
		this.receiptSent = receiptSent;
	}
	public String getFromId() 
	{
		return fromId;
	}
	public void setFromId(String fromId) 
	{
		this.fromId = fromId;
	}
	public String getFromPartyType() 
	{
		return fromPartyType;
	}
	public void setFromPartyType(String fromPartyType) 
	{
		this.fromPartyType = fromPartyType;
	}
	public String getFromRole() 
	{
		return fromRole;
	}
	public void setFromRole(String fromRole) 
	{
		this.fromRole = fromRole;
	}
	public String getToId() 
	{
		return toId;
	}
	public void setToId(String toId) 
	{
		this.toId = toId;
	}
	public String getToPartyType() 
	{
		return toPartyType;
	}
	public void setToPartyType(String toPartyType) 
	{
		this.toPartyType = toPartyType;
	}
	public String getToRole() 
	{
		return toRole;
	}
	public void setToRole(String toRole) 
	{
		this.toRole = toRole;
	}
	public String getMpc() 
	{
		return mpc;
	}
	public void setMpc(String mpc) 
	{
		this.mpc = mpc;
	}
	public List<ASFile> getFiles() 
	{
		return files;
	}
	public void setFiles(List<ASFile> files) 
	{
		this.files = files;
	}
	public ASPartData getMessagingPart() 
	{
		return messagingPart;
	}
	public void setMessagingPart(ASPartData messagingPart) 
	{
		this.messagingPart = messagingPart;
	}
	
	/**
	 * Returns an empty string, never null, when there is no part, no data, or the charset is
	 * unavailable.
	 */
	public String getMessagePartFormatted()
	{
		String msg = "";
		
		if(messagingPart != null && messagingPart.getData() != null)
		{
			try 
			{
				msg = new String(messagingPart.getData(), "UTF-8");
			} 
			catch (UnsupportedEncodingException p_ex) 
			{
				// leave the message empty
			}
		}

		return msg;
	}
	
	/**
	 * All four conditions must hold: the entry is a push, no receipt has been sent yet, receipts
	 * are asynchronous, and the current user holds the send-receipt action. A synchronous receipt
	 * or one already sent always gives false, and because && short-circuits, the permission lookup
	 * runs only when the other three pass.
	 */
	public boolean isSendReceiptAllowed()
	{
		boolean allowed = false;
		
		if(getCommand() == Command.PUSH.getCode() &&
			!isReceiptSent() &&
			getReceiptType() == AS4ReceiptType.ASYNCHRONOUS &&
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_SENDRECEIPT))
			allowed = true;

		return allowed;
	}
	@Override
	public IndexLogType getIndexLogType()
	{
		return IndexLogType.AS4;
	}
	public int getDomainId() 
	{
		DomainVO domainVO = getDomain();
		// -1 marks a missing domain and is also the value that enters the checksum in that case.
		if(domainVO == null) return -1;
		return domainVO.getId();
	}
	
	public String getBodyXmlPath() 
	{
		return bodyXmlPath;
	}
	public void setBodyXmlPath(String p_bodyXmlPath) 
	{
		bodyXmlPath = p_bodyXmlPath;
	}
	
	/**
	 * New checksums always use CURRENT_CHECKSUM_VERSION, so entries written now carry the prefix
	 * 2:.
	 */
	@Override
	public String generateChecksum()
	{
		return generateChecksum(CURRENT_CHECKSUM_VERSION);
	}

	/**
	 * Version 1 covers the fields up to getDomainId. Every other value, including 0 or 3, falls to
	 * the default branch, which adds getBodyXmlPath. Fields are joined with no separator, so null
	 * values enter as the text null and booleans as true or false.
	 */
	@Override
	public String generateChecksum(int p_nVersion)
	{
		final String salt = "CHECKSUM_SALT_PLACEHOLDER";
		final String DIGEST_ALGORITHM = "SHA-512";
		String strChecksum = null;

		switch (p_nVersion)
		{
		case 1:
		{
			String eventData = this.getEventId() + this.getSeverity()
					+ this.getLocalIPAddress() + this.getLocalPort()
					+ this.getRemoteIPAddress() + this.getRemotePort()
					+ this.getTrackingId() + this.getUser() + this.getCommand()
					+ this.getEventType() + this.getTimeTaken()
					+ this.getRemarks() + this.getMessageId() + this.isCompressed()
					+ this.getSignatureAlgorithm() + this.getEncryptionAlgorithm()
					+ this.getFromId() + this.getFromPartyType() + this.getFromRole()
					+ this.getToId() + this.getToPartyType() + this.getToRole()
					+ this.getSystemName() + this.getUserID() + this.getMpc()
					+ this.getDomainId();

			try
			{
				MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
				// getBytes uses the platform default charset, so non-ASCII field values are hashed
				// as encoded by that charset.
				digest.update((salt + eventData).getBytes());
				byte[] digestBytes = digest.digest();

				// A SHA-512 digest is 64 bytes, which Base64 turns into 88 characters ending in
				// ==, so a version 1 checksum reads as 1: plus 88 characters, 90 in all.
				strChecksum = new String(Base64.getEncoder().encode(digestBytes));
				strChecksum = p_nVersion + ":" + strChecksum;
			} catch (NoSuchAlgorithmException e)
			{
				// If SHA-512 is unavailable, the checksum is the empty string, without a version
				// prefix.
				strChecksum = "";
			}
			break;
		}

		default:
		{
			// any other version is computed and tagged as version 2
			String eventData = this.getEventId() + this.getSeverity()
					+ this.getLocalIPAddress() + this.getLocalPort()
					+ this.getRemoteIPAddress() + this.getRemotePort()
					+ this.getTrackingId() + this.getUser() + this.getCommand()
					+ this.getEventType() + this.getTimeTaken()
					+ this.getRemarks() + this.getMessageId() + this.isCompressed()
					+ this.getSignatureAlgorithm() + this.getEncryptionAlgorithm()
					+ this.getFromId() + this.getFromPartyType() + this.getFromRole()
					+ this.getToId() + this.getToPartyType() + this.getToRole()
					+ this.getSystemName() + this.getUserID() + this.getMpc()
					+ this.getDomainId() + this.getBodyXmlPath();

			try
			{
				MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
				digest.update((salt + eventData).getBytes());
				byte[] digestBytes = digest.digest();

				strChecksum = new String(Base64.getEncoder().encode(digestBytes));
				// The tag is the literal 2, not p_nVersion, so a caller asking for version 3 gets
				// a 2: checksum identical to one computed for version 2.
				strChecksum = "2:" + strChecksum;
			} catch (NoSuchAlgorithmException e)
			{
				strChecksum = "";
			}
			break;
		}
		}

		return strChecksum;

	}
}
