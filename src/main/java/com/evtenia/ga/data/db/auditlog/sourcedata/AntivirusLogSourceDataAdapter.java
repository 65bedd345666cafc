/*
 * Supplies the fixed index values shared by antivirus scan records: the source is content scan,
 * the module antivirus and the event ANTIVIRUS_SCAN, with no transfer, protocol or user. No
 * content, entry id, start time, severity, time taken or destination path is defined here; a
 * subclass such as AntivirusLogSourceDataImpl reads those from its own record.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

public abstract class AntivirusLogSourceDataAdapter implements SourceData {

	@Override
	public GlobalIndexTransferType getTransferType() {
		return GlobalIndexTransferType.NO_TRANSFER;
	}

	@Override
	public String getProjectName() {
		return null;
	}

	@Override
	public GlobalIndexSource getSource() {
		return GlobalIndexSource.CONTENT_SCAN;
	}

	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.ANTIVIRUS;
	}

	@Override
	public GlobalIndexEvent getEvent() {
		return GlobalIndexEvent.ANTIVIRUS_SCAN;
	}

	@Override
	public String getRemoteIPAddress() {
		return null;
	}

	@Override
	public String getUserName() {
		return null;
	}
	
	@Override
	public int getUserId() {
		return 0;
	}

	@Override
	public String getTarget() {
		return null;
	}

	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.NO_PROTOCOL;
	}

	@Override
	public GlobalIndexUserType getUserType() {
		return GlobalIndexUserType.NO_USER;
	}

	@Override
	public String getSourcePath() {
		return null;
	}

	@Override
	public long getSourceFileSize() {
		return 0L;
	}

	@Override
	public long getDestFileSize() {
		return 0L;
	}

	/**
	 * The Boolean getters return null rather than false, so a caller that unboxes them needs a
	 * null check first.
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
	public String getTriggerEventName() {
		return null;
	}

	@Override
	public String getTriggerServiceName() {
		return null;
	}

	/**
	 * The domain id is -1 here, while the project and job ids are 0.
	 */
	@Override
	public int getDomainId() {
		return -1;
	}

	@Override
	public String getEventStatus() {
		return null;
	}

}
