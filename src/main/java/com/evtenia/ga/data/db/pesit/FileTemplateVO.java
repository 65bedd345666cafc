/*
 * Holds one file template as FileTemplateDAOImpl reads it from or writes it to the
 * dpa_pesit_file_tmp table; the id, name and description accessors come from BasicVO. The enum
 * fields hold decoded codes and stay null until set. Insert and update call getCode on each of
 * them, so all must be set before saving. createdOn and modifiedOn are only filled when reading,
 * since writes use the database's current_timestamp.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.ga.data.db.BasicVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FileTemplateVO extends BasicVO {

	private static final long serialVersionUID = 4542333431319356346L;
	/**
	 * Zero until set; the DAO writes it as it stands, so 0 reaches domain_id when it is never
	 * assigned.
	 */
	private int domainId = 0;
	private PesitTransferType transferType = null;
	private String path = null;
	/**
	 * Both lengths default to 0 and are stored as given; this class does no range check.
	 */
	private int maximumDataBlockLength = 0;
	private int recordLength = 0;
	private DataEncodingType dataEncodingType = null;
	private PesitCompressionType compressionType = null;
	private StorageUnitType storageUnitType = null;
	private RecordFormatType recordFormatType = null;
	private FileStructureType fileStructureType = null;
	private String fileLabel = null;
	private String freeText = null;
	private Timestamp createdOn = null;
	private String createdBy = null;
	private Timestamp modifiedOn = null;
	private String modifiedBy = null;
	/**
	 * Partner ids. The constructor starts an empty list, so getPartners is non-null for a new
	 * object, but setPartners can replace it with null. FileTemplateDAOImpl neither reads nor
	 * writes this list.
	 */
	private List<Integer> partners = null;

	public FileTemplateVO() {
		partners = new ArrayList<Integer>();
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public PesitTransferType getTransferType() {
		return transferType;
	}

	public void setTransferType(PesitTransferType transferType) {
		this.transferType = transferType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMaximumDataBlockLength() {
		return maximumDataBlockLength;
	}

	public void setMaximumDataBlockLength(int maximumDataBlockLength) {
		this.maximumDataBlockLength = maximumDataBlockLength;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public DataEncodingType getDataEncodingType() {
		return dataEncodingType;
	}

	public void setDataEncodingType(DataEncodingType dataEncodingType) {
		this.dataEncodingType = dataEncodingType;
	}

	public PesitCompressionType getCompressionType() {
		return compressionType;
	}

	public void setCompressionType(PesitCompressionType compressionType) {
		this.compressionType = compressionType;
	}

	public StorageUnitType getStorageUnitType() {
		return storageUnitType;
	}

	public void setStorageUnitType(StorageUnitType storageUnitType) {
		this.storageUnitType = storageUnitType;
	}

	public RecordFormatType getRecordFormatType() {
		return recordFormatType;
	}

	public void setRecordFormatType(RecordFormatType recordFormatType) {
		this.recordFormatType = recordFormatType;
	}

	public FileStructureType getFileStructureType() {
		return fileStructureType;
	}

	public void setFileStructureType(FileStructureType fileStructureType) {
		this.fileStructureType = fileStructureType;
	}

	public String getFileLabel() {
		return fileLabel;
	}

	public void setFileLabel(String fileLabel) {
		this.fileLabel = fileLabel;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * Returns the held list itself, not a copy, so callers that add ids change this object.
	 */
	public List<Integer> getPartners() {
		return partners;
	}

	public void setPartners(List<Integer> partners) {
		this.partners = partners;
	}

}
