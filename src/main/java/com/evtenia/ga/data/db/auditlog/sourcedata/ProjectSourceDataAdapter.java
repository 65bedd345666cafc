/*
 * Base class for project source data. Subclasses override only what their record actually holds.
 * It fixes the module to PROJECTS, the user type to ADMINUSER and the creation source to JOB.
 * Everything a project record may lack defaults to null, 0, NO_TRANSFER, NO_PROTOCOL or UNKNOWN.
 * Source, entry id, content, start time, severity, user name, time taken and domain id are not
 * implemented here. Concrete subclasses must supply them.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

public abstract class ProjectSourceDataAdapter implements SourceData {
	@Override
	public GlobalIndexEvent getEvent() {
		// Subclasses whose record carries an event type, like the project file source, replace
		// this UNKNOWN.
		return GlobalIndexEvent.UNKNOWN;
	}

	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.PROJECTS;
	}

	@Override
	public GlobalIndexUserType getUserType() {
		return GlobalIndexUserType.ADMINUSER;
	}

	@Override
	public GlobalIndexTransferType getTransferType() {
		// A job log keeps NO_TRANSFER. The project file source overrides this with a direction
		// read from its record.
		return GlobalIndexTransferType.NO_TRANSFER;
	}

	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.NO_PROTOCOL;
	}

	@Override
	public String getSourcePath() {
		return null;
	}

	@Override
	public long getSourceFileSize() {
		return 0;
	}

	@Override
	public String getDestinationPath() {
		return null;
	}

	@Override
	public long getDestFileSize() {
		return 0;
	}
	
	@Override
	public String getRemoteIPAddress() {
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
	public String getTriggerEventName() {
		return null;
	}

	@Override
	public String getTriggerServiceName() {
		return null;
	}
	
	@Override
	public int getProjectId() {
		return 0;
	}
	
	@Override
	public String getProjectName() {
		return null;
	}
	
	@Override
	public String getProjectFolder() {
		return null;
	}
	
	/**
	 * These Boolean flags return null rather than false, so a caller that unboxes them without a
	 * null check gets NullPointerException.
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
		// Project entries are marked as created by a JOB, where the protocol adapter uses USER.
		return GlobalCreationSource.JOB;
	}
	
	@Override
	public String getCreationSourceName() {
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
