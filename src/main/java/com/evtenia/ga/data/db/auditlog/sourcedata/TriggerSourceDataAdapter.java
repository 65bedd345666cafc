/*
 * Supplies the fixed part of an audit record for a trigger run. Source, event and module are all
 * TRIGGERS, protocol, transfer and user type take their "none" values, creation source is USER,
 * and the file, project, user, SLA and content-scan fields are null or 0. The class is abstract:
 * the entry id, content, start time, severity, time taken, trigger event and service names and
 * domain id are left to a subclass that reads them from trigger log data. With no state, these
 * defaults are identical for every instance.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

public abstract class TriggerSourceDataAdapter  implements SourceData {

	/**
	 * Constructor
	 * 
	 */
	public TriggerSourceDataAdapter() {

	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSource()
	 */
	@Override
	public GlobalIndexSource getSource() {
		// Source, event and module all agree on TRIGGERS here, whereas the SLA adapter reports its
		// event as UNKNOWN.
		return GlobalIndexSource.TRIGGERS;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getEvent()
	 */
	@Override
	public GlobalIndexEvent getEvent() {
		return GlobalIndexEvent.TRIGGERS;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getModule()
	 */
	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.TRIGGERS;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProtocol()
	 */
	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.NO_PROTOCOL;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getRemoteIPAddress()
	 */
	@Override
	public String getRemoteIPAddress()
	{
		// No client address is recorded for a trigger run; null marks the field as absent.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getUserName()
	 */
	public String getUserName()
	{
		// The user name is null for triggers, while the SLA subclass reads one from its log; the
		// id and type below stay at 0 and NO_USER to match.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getUserId()
	 */
	public int getUserId()
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTarget()
	 */
	public String getTarget() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getUserType()
	 */
	 public GlobalIndexUserType getUserType() {
		return GlobalIndexUserType.NO_USER;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTransferType()
	 */
	 public GlobalIndexTransferType getTransferType() {
		return GlobalIndexTransferType.NO_TRANSFER;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSourcePath()
	 */
	 public String getSourcePath() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSourceFileSize()
	 */
	 public long getSourceFileSize() {
		// Sizes are 0 where no file is involved, because long cannot hold null.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getDestinationPath()
	 */
	 public String getDestinationPath() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getDestFileSize()
	 */
	 public long getDestFileSize() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProjectName()
	 */
	 public String getProjectName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isMultipleFiles()
	 */
	 public Boolean isMultipleFiles() {
		// The Boolean flags return null rather than false, so unboxing them to boolean would throw
		// a NullPointerException.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isFolder()
	 */
	 public Boolean isFolder() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getCreationSource()
	 */
	 public GlobalCreationSource getCreationSource() {
		// Creation source is fixed at USER, and the creation source name below is null.
		return GlobalCreationSource.USER;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getCreationSourceName()
	 */
	 public String getCreationSourceName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProjectId()
	 */
	 public int getProjectId() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProjectFolder()
	 */
	 public String getProjectFolder() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getJobId()
	 */
	 public long getJobId() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSlaName()
	 */
	 public String getSlaName() {
		// The SLA fields stay null; only the SLA subclass fills them.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSlaSource()
	 */
	 public String getSlaSource() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSlaSourceName()
	 */
	 public String getSlaSourceName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getEventStatus()
	 */
	 public String getEventStatus() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isContentScanSkipped()
	 */
	 public Boolean isContentScanSkipped() {
		// The content-scan flags are null, not false, for every trigger record.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isContentScannerUnreachable()
	 */
	 public Boolean isContentScannerUnreachable() {
		return null;
	}

}
