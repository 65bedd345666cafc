/*
 * Base class for protocol audit records such as SFTP and PESIT. It answers the project, job,
 * trigger, SLA, event-status and content-scan fields with null or 0, and it sets the creation
 * source to USER. Concrete subclasses must supply the remaining SourceData methods themselves,
 * including source, module, protocol, event, content and transfer details.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

public abstract class ProtocolSourceDataAdapter implements SourceData {
	@Override
	public String getTriggerEventName() {
		return null;
	}

	@Override
	public String getTriggerServiceName() {
		return null;
	}

	@Override
	public String getProjectName() {
		return null;
	}
	
	/**
	 * These Boolean flags return null rather than false, so callers must check for null before
	 * unboxing.
	 */
	@Override
	public Boolean isMultipleFiles() {
		return null;
	}
	
	@Override
	public Boolean isFolder() {
		return null;
	}
	
	@Override
	public GlobalCreationSource getCreationSource() {
		// USER here contrasts with JOB in the project adapter.
		return GlobalCreationSource.USER;
	}
	
	@Override
	public String getCreationSourceName() {
		return null;
	}

	@Override
	public int getProjectId() {
		return 0;
	}

	@Override
	public String getProjectFolder() {
		return null;
	}

	@Override
	public long getJobId() {
		return 0;
	}
	
	@Override
	public String getSlaName() {
		return null;
	}
	
	@Override
	public String getSlaSource() {
		return null;
	}
	
	@Override
	public String getSlaSourceName() {
		return null;
	}
	
	@Override
	public String getEventStatus() {
		return null;
	}
	
	@Override
	public Boolean isContentScanSkipped() {
		return null;
	}
	
	@Override
	public Boolean isContentScannerUnreachable() {
		return null;
	}
}
