/*
 * Carries the settings of one PeSIT file transfer on top of the common audit record fields. These
 * include partner ids, the transfer id, encoding, compression, record layout, error code and
 * phase. Like the GOFAST record, it is tagged with its index log type and sealed by a salted
 * SHA-512 checksum. Here the checksum covers the common fields followed by every PeSIT field, so a
 * change to any of them changes the checksum.
 */
package com.evtenia.ga.data.db.auditlog.pesit;

import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.ga.data.db.auditlog.IndexLogType;
import com.evtenia.ga.data.db.pesit.DataEncodingType;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.PesitCompressionType;
import com.evtenia.ga.data.db.pesit.RecordFormatType;
import com.evtenia.ga.data.db.pesit.StorageUnitType;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PesitAuditLogVO extends AuditLogVO
{
	private static final long serialVersionUID = 6502813609196251073L;

	/**
	 * This version is written as the prefix of every checksum this class produces, and the
	 * no-argument generateChecksum delegates with it.
	 */
	private static final int CURRENT_CHECKSUM_VERSION = 1;

	/**
	 * The PeSIT fields start as null or 0 and are filled in one by one through the setters. Unset
	 * fields still enter the checksum, a null reference as the text "null" and an unset int as
	 * "0". A setter called after the checksum was stored makes a recomputed checksum differ from
	 * it.
	 */
	private String preconnectId = null;
	private String requesterId = null;
	private String serverId = null;
	private int transferId = 0;
	private String applicationName = null;
	private TransferPriority priorityType = null;
	private String userMessage = null;
	private int maxMessageLength = 0;
	private DataEncodingType dataEncodingType = null;
	private PesitCompressionType compressionType = null;
	private StorageUnitType storageUnitType = null;
	private RecordFormatType recordFormatType = null;
	private int recordLength = 0;
	private FileStructureType localFileStructureType = null;
	private String localTranslationTableId = null;
	private PeSITErrorCode errorCode = null;
	private PeSITPhase phase = null;

	public String getPreconnectId()
	{
		return preconnectId;
	}

	public void setPreconnectId(String preconnectId)
	{
		this.preconnectId = preconnectId;
	}

	public String getRequesterId()
	{
		return requesterId;
	}

	public void setRequesterId(String requesterId)
	{
		this.requesterId = requesterId;
	}

	public String getServerId()
	{
		return serverId;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public int getTransferId()
	{
		return transferId;
	}

	public void setTransferId(int transferId)
	{
		this.transferId = transferId;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public TransferPriority getPriorityType()
	{
		return priorityType;
	}

	public void setPriorityType(TransferPriority priorityType)
	{
		this.priorityType = priorityType;
	}

	public String getUserMessage()
	{
		return userMessage;
	}

	public void setUserMessage(String userMessage)
	{
		this.userMessage = userMessage;
	}

	public int getMaxMessageLength()
	{
		return maxMessageLength;
	}

	public void setMaxMessageLength(int maxMessageLength)
	{
		this.maxMessageLength = maxMessageLength;
	}

	public DataEncodingType getDataEncodingType()
	{
		return dataEncodingType;
	}

	public void setDataEncodingType(DataEncodingType dataEncodingType)
	{
		this.dataEncodingType = dataEncodingType;
	}

	public PesitCompressionType getCompressionType()
	{
		return compressionType;
	}

	public void setCompressionType(PesitCompressionType compressionType)
	{
		this.compressionType = compressionType;
	}

	public StorageUnitType getStorageUnitType()
	{
		return storageUnitType;
	}

	public void setStorageUnitType(StorageUnitType storageUnitType)
	{
		this.storageUnitType = storageUnitType;
	}

	public RecordFormatType getRecordFormatType()
	{
		return recordFormatType;
	}

	public void setRecordFormatType(RecordFormatType recordFormatType)
	{
		this.recordFormatType = recordFormatType;
	}

	public int getRecordLength()
	{
		return recordLength;
	}

	public void setRecordLength(int recordLength)
	{
		this.recordLength = recordLength;
	}

	public FileStructureType getLocalFileStructureType()
	{
		return localFileStructureType;
	}

	public void setLocalFileStructureType(FileStructureType localFileStructureType)
	{
		this.localFileStructureType = localFileStructureType;
	}

	public String getLocalTranslationTableId()
	{
		return localTranslationTableId;
	}

	public void setLocalTranslationTableId(String localTranslationTableId)
	{
		this.localTranslationTableId = localTranslationTableId;
	}

	public PeSITErrorCode getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(PeSITErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}

	public PeSITPhase getPhase()
	{
		return phase;
	}

	public void setPhase(PeSITPhase phase)
	{
		this.phase = phase;
	}

	/**
	 * Reports PESIT as this record's log type, where the GOFAST record reports GOFAST.
	 */
	@Override
	public IndexLogType getIndexLogType()
	{
		return IndexLogType.PESIT;
	}

	@Override
	public String generateChecksum()
	{
		return generateChecksum(CURRENT_CHECKSUM_VERSION);
	}

	@Override
	public String generateChecksum(int version)
	{
		// The switch holds only a default branch, so every version number hashes the same fields
		// in the same way, and the returned prefix is CURRENT_CHECKSUM_VERSION whatever version is
		// passed in.
		switch (version)
		{
		default:
			// This fixed prefix string is hashed before the field text and acts as a salt, so the
			// digest cannot be rebuilt from the field values alone.
			String prependString = "CHECKSUM_SALT_PLACEHOLDER";
			String algorithm = "SHA-512";
			// The common fields come first, in the same order as in the GOFAST record, followed by
			// the PeSIT fields. Values are joined without separators, and enums contribute their
			// toString text. Reordering, removing or adding a term changes the checksum of every
			// record and makes stored checksums stop matching.
			String inputString = getEventId() + getSeverity() + getLocalIPAddress() + getLocalPort() + getRemoteIPAddress() + getRemotePort() + getTrackingId() + getUser() + getCommand()
					+ getEventType() + getTimeTaken() + getFilePath() + getFileSize() + getRemarks() + getSystemName() + getUserID() + getVirtualPath() + getDomain().getId() + getPreconnectId()
					+ getRequesterId() + getServerId() + getTransferId() + getApplicationName() + getPriorityType() + getUserMessage() + getMaxMessageLength() + getDataEncodingType() + getCompressionType()
					+ getStorageUnitType() + getRecordFormatType() + getRecordLength() + getLocalFileStructureType() + getLocalTranslationTableId() + getErrorCode() + getPhase();

			MessageDigest md;
			try
			{
				md = MessageDigest.getInstance(algorithm);
				// getBytes uses the platform default charset, so text outside ASCII hashes the
				// same only where that charset is the same.
				md.update((prependString + inputString).getBytes());
				byte[] digest = md.digest();
				String encoded = new String(java.util.Base64.getEncoder().encode(digest));
				// The 64-byte SHA-512 digest becomes 88 Base64 characters, giving a 90-character
				// value: "1:" followed by those 88.
				return CURRENT_CHECKSUM_VERSION + ":" + encoded;
			}
			catch (NoSuchAlgorithmException e)
			{
				// If the algorithm is unavailable, the checksum is an empty string with no version
				// prefix.
				return "";
			}
		}
	}
}
