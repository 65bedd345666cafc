/*
 * Wraps one AntivirusAuditLogVO and fills the record-dependent fields that
 * AntivirusLogSourceDataAdapter leaves open. Command and service codes are turned into labels, and
 * the status character is turned into a severity.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.contentscan.ContentScanEventType;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;

public class AntivirusLogSourceDataImpl extends AntivirusLogSourceDataAdapter {

	/**
	 * Status characters compared in getSeverity; any other character means FAILED.
	 */
	private static final char SUCCESS_CODE = 'I';
	private static final char WARNING_CODE = 'W';
	/**
	 * Read by every getter in this class; a null record makes them throw NullPointerException.
	 */
	private AntivirusAuditLogVO vo = null;

	public AntivirusLogSourceDataImpl(AntivirusAuditLogVO vo) {
		this.vo = vo;
	}
	
	/**
	 * Appends every field without checks, with single spaces between fields and none at the end; a
	 * null file name, path or remark becomes the text "null".
	 */
	@Override
	public String getContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(Command.parse(vo.getCommand()).getLabel());
		sb.append(" ");
		sb.append(GlobalContentScanService.parse(vo.getService()).getLabel());
		sb.append(" ");
		sb.append(vo.getFileName());
		sb.append(" ");
		sb.append(vo.getFilePath());
		sb.append(" ");
		sb.append(vo.getRemarks());
		
		return sb.toString();
	}

	/**
	 * The id pairs the event id with the file id.
	 */
	@Override
	public AuditRecordID getEntryId() {
		return new AuditRecordID(vo.getEventId(), vo.getFileId());
	}

	@Override
	public long getStartTime() {
		return vo.getStartTime().getTime();
	}

	/**
	 * 'I' gives SUCCESS and 'W' gives WARNING; every other status, including unexpected
	 * characters, gives FAILED.
	 */
	@Override
	public GlobalIndexSeverity getSeverity() {
		if (vo.getStatus() == SUCCESS_CODE)
			return GlobalIndexSeverity.SUCCESS;
		else if (vo.getStatus() == WARNING_CODE)
			return GlobalIndexSeverity.WARNING;
		else
			return GlobalIndexSeverity.FAILED;
	}

	@Override
	public long getTimeTaken() {
		return vo.getTimeTaken();
	}

	@Override
	public Boolean isContentScanSkipped() {
		// True only when the event type code equals the ANTIVIRUS_SCAN_SKIPPED code.
		return vo.getEventType() == ContentScanEventType.ANTIVIRUS_SCAN_SKIPPED.getCode();
	}

	@Override
	public String getDestinationPath() {
		// Uses the file path when it is non-null, otherwise the bare file name, which may itself
		// be null.
		return vo.getFilePath() == null ? vo.getFileName() : vo.getFilePath();
	}

	@Override
	public Boolean isContentScannerUnreachable() {
		return vo.isUnreachable();
	}

}
