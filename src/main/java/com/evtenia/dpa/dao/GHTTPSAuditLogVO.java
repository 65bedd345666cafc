/*
 * HTTPS audit record that adds package, payload, recipient email and recipient phone fields to the
 * base record. It computes a salted SHA-512 checksum over all of them and tags itself for the
 * HTTPS index.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.auditlog.IndexLogType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class GHTTPSAuditLogVO extends AuditLogVO
{
	private static final long serialVersionUID = -8711332368921630944L;

	private static final int CURRENT_CHECKSUM_VERSION = 1;

	/**
	 * These four fields default to null, and each is part of the checksum.
	 */
	private String packageId = null;
	private String payloadId = null;
	private String recipientEmail = null;
	private String recipientPhone = null;

	public String getPackageId()
	{
		return packageId;
	}

	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	public String getPayloadId()
	{
		return payloadId;
	}

	public void setPayloadId(String payloadId)
	{
		this.payloadId = payloadId;
	}

	public String getRecipientEmail()
	{
		return recipientEmail;
	}

	public void setRecipientEmail(String recipientEmail)
	{
		this.recipientEmail = recipientEmail;
	}

	public String getRecipientPhone()
	{
		return recipientPhone;
	}

	public void setRecipientPhone(String recipientPhone)
	{
		this.recipientPhone = recipientPhone;
	}

	@Override
	public String generateChecksum()
	{
		return generateChecksum(CURRENT_CHECKSUM_VERSION);
	}

	@Override
	public String generateChecksum(int version)
	{
		switch (version)
		{
			// Only this branch exists, so every version number yields the version 1 digest, and
			// the prefix is 1: whatever the argument.
			default : // v1
				String salt = "6}@:d?(Y}3&R`=~E";
				String algName = "SHA-512";

				// The order is fixed: package, payload and email follow remarks, and phone comes
				// last after domain. There are no separators, a null reads as null, and any change
				// alters every digest.
				String txt = 
						getEventId() +
						getSeverity() +
						getLocalIPAddress() +
						getLocalPort() +
						getRemoteIPAddress() +
						getRemotePort() +
						getTrackingId() +
						getUser() +
						getCommand() +
						getEventType() +
						getTimeTaken() +
						getFilePath() +
						getFileSize() +
						getRemarks() +
						getPackageId() +
						getPayloadId() +
						getRecipientEmail() +
						getSystemName() +
						getUserID() +
						getVirtualPath() +
						getDomain().getId() +
						getRecipientPhone();

				MessageDigest algorithm;
				try
				{
					algorithm = MessageDigest.getInstance(algName);
					algorithm.update((salt + txt).getBytes());
					byte[] hash = algorithm.digest();

					// Base64
					String hashBytesBase64 = new String(Base64.getEncoder().encode(hash)); // encode
					// Example: 64 digest bytes encode to 88 Base64 characters, giving a
					// 90-character result.
					String checksum = CURRENT_CHECKSUM_VERSION + ":" + hashBytesBase64;

					return checksum;
				}
				catch (NoSuchAlgorithmException e)
				{
					return "";
				}
		}
	}

	@Override
	public IndexLogType getIndexLogType()
	{
		return IndexLogType.HTTPS;
	}
}
