package com.evtenia.ga.service.log.antivirus;

import com.evtenia.ga.data.db.auditlog.IndexLogType;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One row of the dpa_content_scan_log table: the antivirus scan of one file of an event.
 * Domain id and the two status codes stay null when unknown.
 */
public class AntivirusAuditLogVO implements Serializable, IndexLogVO {

	private static final long serialVersionUID = 877479936940345098L;

	/**
	 * getIndexLogId returns this value, so all files of one event share one index id.
	 */
	private long eventId = 0;
	/**
	 * Together with eventId, this tells one file's record apart in getDetails.
	 */
	private short fileId = 0;
	private Integer domainId = null;
	/**
	 * The start and end times are not in the checksum, so changing them does not make isValid
	 * fail.
	 */
	private Timestamp startTime = null;
	private Timestamp endTime = null;
	private long timeTaken = 0;
	/** 'I' success, 'W' warning, 'E' error. */
	private char status = '\0';
	/**
	 * The command stays 0 unless it is given to the constructor or set later.
	 */
	private int command = 0;
	private int eventType = 0;
	private short service = 0;
	private String fileName = null;
	private String filePath = null;
	private long fileSize = 0;
	private boolean unreachable = false;
	private Integer scannerStatusCode = null;
	private Integer httpStatusCode = null;
	private String remarks = null;
	/**
	 * The scan info is not in the checksum, so a change to it is not detected by isValid.
	 */
	private ScanInfoVO scanInfo = null;
	/**
	 * insert sets this in the form "version:Base64 hash"; a record read without one fails isValid.
	 */
	private String checksum = null;

	public AntivirusAuditLogVO() {
	}

	public AntivirusAuditLogVO(int command) {
		this.command = command;
	}

	public long getEventId() {
		return this.eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public short getFileId() {
		return this.fileId;
	}

	public void setFileId(short fileId) {
		this.fileId = fileId;
	}

	public Integer getDomainId() {
		return this.domainId;
	}

	public void setDomainId(Integer domainId) {
		this.domainId = domainId;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public long getTimeTaken() {
		return this.timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public char getStatus() {
		return this.status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public int getCommand() {
		return this.command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getEventType() {
		return this.eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public short getService() {
		return this.service;
	}

	public void setService(short service) {
		this.service = service;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isUnreachable() {
		return this.unreachable;
	}

	public void setUnreachable(boolean unreachable) {
		this.unreachable = unreachable;
	}

	public Integer getScannerStatusCode() {
		return this.scannerStatusCode;
	}

	public void setScannerStatusCode(Integer scannerStatusCode) {
		this.scannerStatusCode = scannerStatusCode;
	}

	public Integer getHttpStatusCode() {
		return this.httpStatusCode;
	}

	public void setHttpStatusCode(Integer httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public ScanInfoVO getScanInfo() {
		return this.scanInfo;
	}

	public void setScanInfo(ScanInfoVO scanInfo) {
		this.scanInfo = scanInfo;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	@Override
	public IndexLogType getIndexLogType() {
		return IndexLogType.CONTENT_SCANNER;
	}

	@Override
	public long getIndexLogId() {
		return this.eventId;
	}
}
