/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * One file transfer: what the protocol carries, and the local file it is read from or written to.
 */
package com.otonet_lab.interfaces.contexts;

import com.otonet_lab.interfaces.enums.CompressionType;
import com.otonet_lab.interfaces.enums.DataEncoding;
import com.otonet_lab.interfaces.enums.FileStructure;
import com.otonet_lab.interfaces.enums.RecordFormat;
import com.otonet_lab.interfaces.enums.StorageUnit;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.enums.TransferType;

import java.io.InputStream;
import java.io.OutputStream;

public class TransferContext {

	private TransferType transferType;
	private int transferId;
	private int localTransferId;
	private String applicationName;
	private String serverId;
	private String requesterId;
	private String origin;
	private String destination;
	private TransferPriority priority;
	private int size;
	private String fileLabel;
	private String userMessage;
	private int maximumMessageLength;
	private DataEncoding dataEncoding;
	private DataEncoding localDataEncoding;
	private CompressionType compressionType;
	private StorageUnit storageUnit;
	private RecordFormat recordFormat;
	private int recordLength;
	private int localRecordLength;
	private char paddingCharacter;
	private InputStream sendFile;
	private OutputStream receiveFile;
	private String localFileName;
	private String localFilePath;
	private FileStructure localFileStructure;
	private String localTranslationTableId;

	public TransferType getTransferType() {
		return transferType;
	}

	public void setTransferType(TransferType transferType) {
		this.transferType = transferType;
	}

	public int getTransferId() {
		return transferId;
	}

	public void setTransferId(int transferId) {
		this.transferId = transferId;
	}

	public int getLocalTransferId() {
		return localTransferId;
	}

	public void setLocalTransferId(int localTransferId) {
		this.localTransferId = localTransferId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public String getOrigin() {
		return origin;
	}

	public String getDestination() {
		return destination;
	}

	public TransferPriority getPriority() {
		return priority;
	}

	public void setPriority(TransferPriority priority) {
		this.priority = priority;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getFileLabel() {
		return fileLabel;
	}

	public void setFileLabel(String fileLabel) {
		this.fileLabel = fileLabel;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public int getMaximumMessageLength() {
		return maximumMessageLength;
	}

	public void setMaximumMessageLength(int maximumMessageLength) {
		this.maximumMessageLength = maximumMessageLength;
	}

	public DataEncoding getDataEncoding() {
		return dataEncoding;
	}

	public void setDataEncoding(DataEncoding dataEncoding) {
		this.dataEncoding = dataEncoding;
	}

	public DataEncoding getLocalDataEncoding() {
		return localDataEncoding;
	}

	public void setLocalDataEncoding(DataEncoding localDataEncoding) {
		this.localDataEncoding = localDataEncoding;
	}

	public CompressionType getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(CompressionType compressionType) {
		this.compressionType = compressionType;
	}

	public StorageUnit getStorageUnit() {
		return storageUnit;
	}

	public void setStorageUnit(StorageUnit storageUnit) {
		this.storageUnit = storageUnit;
	}

	public RecordFormat getRecordFormat() {
		return recordFormat;
	}

	public void setRecordFormat(RecordFormat recordFormat) {
		this.recordFormat = recordFormat;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public void setLocalRecordLength(int localRecordLength) {
		this.localRecordLength = localRecordLength;
	}

	public char getPaddingCharacter() {
		return paddingCharacter;
	}

	public InputStream getSendFile() {
		return sendFile;
	}

	public void setSendFile(InputStream sendFile) {
		this.sendFile = sendFile;
	}

	public OutputStream getReceiveFile() {
		return receiveFile;
	}

	public void setReceiveFile(OutputStream receiveFile) {
		this.receiveFile = receiveFile;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public FileStructure getLocalFileStructure() {
		return localFileStructure;
	}

	public void setLocalFileStructure(FileStructure localFileStructure) {
		this.localFileStructure = localFileStructure;
	}

	public String getLocalTranslationTableId() {
		return localTranslationTableId;
	}

	public void setLocalTranslationTableId(String localTranslationTableId) {
		this.localTranslationTableId = localTranslationTableId;
	}
}
