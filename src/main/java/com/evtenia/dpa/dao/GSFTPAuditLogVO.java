/*
 * SFTP audit record that adds a salted SHA-512 checksum over its fields and tags itself for the
 * SFTP index; the no-argument form builds version 1.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.auditlog.IndexLogType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class GSFTPAuditLogVO extends AuditLogVO
{
	private static final long serialVersionUID = -8619172556831573064L;

	private static final int CURRENT_CHECKSUM_VERSION = 1;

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
			// Any version number reaches this branch, so the output is always the version 1
			// digest.
			default : // v1
				String salt = "6}@:d?(Y}3&R`=~E";
				String algName = "SHA-512";

				// Concatenated in this order with no separators, and null references read as null;
				// reordering or adding a field changes all digests.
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
						getSystemName() +
						getUserID() +
						getVirtualPath() +
						getDomain().getId();

				MessageDigest algorithm;
				try
				{
					algorithm = MessageDigest.getInstance(algName);
					algorithm.update((salt + txt).getBytes());
					byte[] hash = algorithm.digest();

					// Base64
					String hashBytesBase64 = new String(Base64.getEncoder().encode(hash)); // encode
					// Example: 64 hash bytes give 88 Base64 characters, so the checksum has 90
					// characters.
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
		return IndexLogType.SFTP;
	}
}
