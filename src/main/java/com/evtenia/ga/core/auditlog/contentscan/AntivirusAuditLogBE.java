package com.evtenia.ga.core.auditlog.contentscan;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;

import java.io.Serializable;
import java.sql.Timestamp;

/** The business entity for antivirus audit log details.
 * 
 *
 */
public class AntivirusAuditLogBE implements Serializable {
	/**
	 * Changing the fields without keeping this value breaks deserialization of entities already
	 * serialized.
	 */
	private static final long serialVersionUID = 145847315340326527L;
	
	/**
	 * Every getter below reads through this object, so a null value object makes them throw a
	 * NullPointerException.
	 */
	private AntivirusAuditLogVO vo = null;
	/**
	 * Filled in after construction by the delegate; stays null until setDomain is called.
	 */
	private DomainVO domain = null;
	/**
	 * Only set when the scan info holds a response, so null is a normal value for entries without
	 * one.
	 */
	private AntivirusResponseBE response = null;
	
	/** The constructor for the business entity.
	 * 
	 * @param vo the data object containing the information for the call
	 */
	public AntivirusAuditLogBE(AntivirusAuditLogVO vo) {
		this.vo = vo;
	}
	
	/** Gets the value object for the antivirus audit log details.
	 * 
	 * @return the value object for the antivirus audit log
	 */
	protected AntivirusAuditLogVO getVO() {
		// Protected so that only this package can reach the raw value object, for example for
		// validation.
		return vo;
	}
	
	/** Get the event ID (this is the unique ID of the scan)
	 * 
	 * @return  the event ID
	 */
	public long getEventId() {
		return vo.getEventId();
	}
	
	/** Get the unique file ID of the file within the event.
	 * 
	 * @return  the file ID of the file within the event
	 */
	public short getFileId() {
		return vo.getFileId();
	}

	/** The start time of the scan.
	 * 
	 * @return  the start time of the scan
	 */
	public Timestamp getStartTime() {
		return vo.getStartTime();
	}
	

	/** The end time of the scan.
	 * 
	 * @return  the end time of the scan
	 */
	public Timestamp getEndTime() {
		return vo.getEndTime();
	}
	

	/** The duration of the scan.
	 * 
	 * @return  the duration of the scan
	 */
	public long getTimeTaken() {
		return vo.getTimeTaken();
	}
	

	/** The status of the scan.
	 * 
	 * @return  the status of the scan
	 */
	public char getStatus() {
		return vo.getStatus();
	}
	

	/** The command that was given.
	 * 
	 * @return  the command that was sent to the virus scan software
	 */
	public int getCommand() {
		return vo.getCommand();
	}
	

	/** The event type.
	 * 
	 * @return  the event type for the scan
	 */
	public int getEventType() {
		return vo.getEventType();
	}
	

	/** The name of the scanned file.
	 * 
	 * @return  the name of the file scanned
	 */
	public String getFileName() {
		return vo.getFileName();
	}
	
	/** The path/directory of the file that was scanned.
	 * 
	 * @return the path location of the file when scanned
	 */
	public String getFilePath() {
		return vo.getFilePath();
	}
	
	/** The size of the file that was scanned.
	 * 
	 * @return the size of the file that was scanned
	 */
	public long getFileSize() {
		return vo.getFileSize();
	}
	
	/** The remarks associated with the scan.
	 * 
	 * @return remarks about the scan
	 */
	public String getRemarks() {
		return vo.getRemarks();
	}
	
	/** The log checksum used to validate the integrity of the log.
	 * 
	 * @return the log checksum
	 */
	public String getChecksum() {
		return vo.getChecksum();
	}
	
	/** The scanned file's corresponding service.
	 * 
	 * @return the scanned file's corresponding service
	 */
	public short getService() {
		return vo.getService();
	}

    /**
     * Whether the scanner was unreachable.
     *
     * @return true if the scanner was unreachable
     */
    public boolean isUnreachable() {
        return vo.isUnreachable();
    }

    /**
     * The status code reported by the scanner.
     *
     * @return the scanner status code
     */
    public Integer getScannerStatusCode() {
        // Boxed so that no status code can be told apart from a code of zero.
        return vo.getScannerStatusCode();
    }

    /**
     * The HTTP status code of the scan response.
     *
	 * @return the HTTP status code
	 */
    public Integer getHttpStatusCode() {
        // Boxed so that a missing HTTP response can be told apart from a real status code.
        return vo.getHttpStatusCode();
	}
	
	/** The details about the domain associated with the log entry.
	 * 
	 * @return the details about the domain
	 */
	public DomainVO getDomain() {
		return domain;
	}
	
	/** Sets the domain details associated with the log entry.
	 * 
	 * @param domain the details about the domain
	 */
	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}
	
	/** The response information.
	 * 
	 * @return  the response information
	 */
	public AntivirusResponseBE getResponse() {
		return response;
	}
	
	/** Set the response information.
	 * 
	 * @param response  the response information
	 */
	public void setResponse(AntivirusResponseBE response) {
		this.response = response;
	}
}
