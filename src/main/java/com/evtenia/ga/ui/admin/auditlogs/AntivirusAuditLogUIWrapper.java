package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.dpa.services.contentscan.ContentScanEventType;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogBE;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

/**
 * One antivirus scan record as the audit log pages show it: the record's values, with times, size,
 * service and event type formatted in the admin interface language.
 */
public class AntivirusAuditLogUIWrapper extends UIWrapperVO {
	private static final long serialVersionUID = -4093525862733195604L;

	private static final String BUNDLE = "com.evtenia.ga.ui.admin.auditlogs.AntivirusAuditLog";

	private AntivirusAuditLogBE be = null;

	public AntivirusAuditLogUIWrapper(AntivirusAuditLogBE be) {
		// The wrapper's formatting and labels use the AntivirusAuditLog bundle.
		super(BUNDLE);
		this.be = be;
	}

	public AntivirusAuditLogBE getBE() {
		return be;
	}

	public long getEventId() {
		return be.getEventId();
	}

	public short getFileId() {
		return be.getFileId();
	}

	/**
	 * The code of the service that scanned the file.
	 */
	public short getService() {
		return be.getService();
	}

	public String getServiceName() {
		// The bundle key is "option.service." followed by the service's label. A code with no
		// label entry in the bundle throws MissingResourceException.
		return getBundleString("option.service." + GlobalContentScanService.parse(be.getService()).getLabel());
	}

	public String getEventTypeName() {
		// Event type labels come from "event.type." plus the type name, from the same bundle.
		return getBundleString("event.type." + ContentScanEventType.parse(be.getEventType()).getName());
	}

	public char getStatus() {
		return be.getStatus();
	}

	public String getStartTime() {
		return formatTimestamp(be.getStartTime());
	}

	public String getEndTime() {
		return formatTimestamp(be.getEndTime());
	}

	public long getTimeTaken() {
		return be.getTimeTaken();
	}

	public String getFileName() {
		return be.getFileName();
	}

	public String getFilePath() {
		return be.getFilePath();
	}

	public String getFileSize() {
		return formatSize(be.getFileSize(), false, false);
	}

	public String getRemarks() {
		return be.getRemarks();
	}

	public String getChecksum() {
		return be.getChecksum();
	}

	public boolean isUnreachable() {
		return be.isUnreachable();
	}

	public Integer getScannerStatusCode() {
		return be.getScannerStatusCode();
	}

	public Integer getHttpStatusCode() {
		return be.getHttpStatusCode();
	}

	public String getDomainName() {
		// A record without a domain shows no domain name instead of failing.
		return be.getDomain() == null ? null : be.getDomain().getName();
	}
}
