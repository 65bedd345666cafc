/*
 * Gives an SLA log entry the SourceData shape by fixing every field such an entry never carries.
 * Source and module name SLAs, event and severity are UNKNOWN, and protocol, transfer and user
 * type take their "none" values. Creation source is USER, object fields are null and numeric
 * fields are 0. The class is abstract: the entry id, start time, content, user name, domain id and
 * the SLA getters are left to a subclass that reads them from a log record. Callers reach every
 * value through SourceData, so a subclass overrides only what differs from these defaults.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

public abstract class ServiceLevelAgreementLogSourceDataAdapter implements SourceData {

	/** The Constant DELIMITER_CHAR. */
	public static final String DELIMITER_CHAR = " ";

	/**
	 * Constructor.
	 */
	public ServiceLevelAgreementLogSourceDataAdapter() {
		// Only calls Object's constructor; the class keeps no state, so every value below is the
		// same for all instances.
		super();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSource()
	 */
	@Override
	public GlobalIndexSource getSource() {
		// Source and module both name SLAs, which keeps these entries apart from trigger entries,
		// whose adapter uses TRIGGERS for both.
		return GlobalIndexSource.SERVICE_LEVEL_AGREEMENTS;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getModule()
	 */
	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.SERVICE_LEVEL_AGREEMENTS;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProtocol()
	 */
	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.NO_PROTOCOL;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getEvent()
	 */
	@Override
	public GlobalIndexEvent getEvent() {
		// No event type is derived here, unlike the trigger adapter, so every SLA entry reports
		// UNKNOWN unless a subclass overrides this.
		return GlobalIndexEvent.UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getUserId()
	 */
	@Override
	public int getUserId() {
		// The SLA subclass supplies a user name but leaves this id at 0, matching the NO_USER type
		// returned by getUserType.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getUserType()
	 */
	@Override
	public GlobalIndexUserType getUserType() {
		return GlobalIndexUserType.NO_USER;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProjectName()
	 */
	@Override
	public String getProjectName() {
		// String fields with no SLA meaning return null rather than an empty string, so consumers
		// must handle null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProjectFolder()
	 */
	@Override
	public String getProjectFolder() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSeverity()
	 */
	@Override
	public GlobalIndexSeverity getSeverity() {
		// Severity stays UNKNOWN for SLA entries; the SLA outcome is carried as text by
		// getEventStatus in the subclass instead.
		return GlobalIndexSeverity.UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getRemoteIPAddress()
	 */
	@Override
	public String getRemoteIPAddress() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTarget()
	 */
	@Override
	public String getTarget() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTimeTaken()
	 */
	@Override
	public long getTimeTaken() {
		// Numeric fields with no value use 0, since long and int cannot be null.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTransferType()
	 */
	@Override
	public GlobalIndexTransferType getTransferType() {
		return GlobalIndexTransferType.NO_TRANSFER;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSourcePath()
	 */
	@Override
	public String getSourcePath() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getSourceFileSize()
	 */
	@Override
	public long getSourceFileSize() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getDestinationPath()
	 */
	@Override
	public String getDestinationPath() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getDestFileSize()
	 */
	@Override
	public long getDestFileSize() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTriggerEventName()
	 */
	@Override
	public String getTriggerEventName() {
		// Trigger event and service names are null here; only trigger records fill them.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getTriggerServiceName()
	 */
	@Override
	public String getTriggerServiceName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getProjectId()
	 */
	@Override
	public int getProjectId() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isMultipleFiles()
	 */
	@Override
	public Boolean isMultipleFiles() {
		// The Boolean flags return null rather than false, so an absent flag can be told apart
		// from an explicit false; unboxing them to boolean would throw.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isFolder()
	 */
	@Override
	public Boolean isFolder() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getCreationSource()
	 */
	@Override
	public GlobalCreationSource getCreationSource() {
		// Creation source is fixed at USER, with no creation source name.
		return GlobalCreationSource.USER;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getCreationSourceName()
	 */
	@Override
	public String getCreationSourceName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#getJobId()
	 */
	@Override
	public long getJobId() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isContentScanSkipped()
	 */
	@Override
	public Boolean isContentScanSkipped() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.SourceData#isContentScannerUnreachable()
	 */
	@Override
	public Boolean isContentScannerUnreachable() {
		return null;
	}
}
