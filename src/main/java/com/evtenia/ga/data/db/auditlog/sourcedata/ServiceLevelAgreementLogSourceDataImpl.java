/*
 * Adapts one SLA log value object into an audit SourceData record. The entry id, start time,
 * domain, user name and the SLA name, category, object and status are read from that object on
 * each call, and the parent class supplies fixed values for every other field. getContent joins
 * four of those same values with single spaces into one text.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;

public class ServiceLevelAgreementLogSourceDataImpl extends ServiceLevelAgreementLogSourceDataAdapter {

	/** The sla log. */
	private ServiceLevelAgreementLogVO slaLog = null; 
	
	/**
	 * Constructor.
	 *
	 * @param slaLog the sla log
	 */
	public ServiceLevelAgreementLogSourceDataImpl(ServiceLevelAgreementLogVO slaLog) {
		super();
		
		// No null check is made, but every getter dereferences slaLog, so constructing with null
		// fails only later, on the first getter call.
		this.slaLog = slaLog;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getEntryId()
	 */
	@Override
	public AuditRecordID getEntryId() {
		// The record id pairs the log's event id with its SLA id.
		return new AuditRecordID(this.slaLog.getEventId(), slaLog.getSlaId());
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getContent()
	 */
	@Override
	public String getContent() {
		// Builds name, category label, object name and status label separated by single spaces.
		// For example, name "Daily", category "Folder", object "Reports" and status "Met" give
		// "Daily Folder Reports Met". A null name or object name is appended as the text "null",
		// while a null category or status throws when getLabel is called.
		StringBuffer buffer = new StringBuffer();

		buffer.append(slaLog.getSlaName());
		buffer.append(ServiceLevelAgreementLogSourceDataAdapter.DELIMITER_CHAR);
		buffer.append(slaLog.getCategory().getLabel());
		buffer.append(ServiceLevelAgreementLogSourceDataAdapter.DELIMITER_CHAR);
		buffer.append(slaLog.getCategoryObjectName());
		buffer.append(ServiceLevelAgreementLogSourceDataAdapter.DELIMITER_CHAR);
		buffer.append(slaLog.getStatus().getLabel());

		return buffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getUserName()
	 */
	@Override
	public String getUserName() {
		return slaLog.getUserName();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getStartTime()
	 */
	@Override
	public long getStartTime() {
		return slaLog.getEventTime().getTime();
	}


	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getDomainId()
	 */
	@Override
	public int getDomainId() {
		// The domain id comes from the log's domain object, which must be non-null.
		return slaLog.getDomain().getId();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getSlaName()
	 */
	@Override
	public String getSlaName() {
		return slaLog.getSlaName();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getSlaSource()
	 */
	@Override
	public String getSlaSource() {
		// Same text as the second token of getContent.
		return slaLog.getCategory().getLabel();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getEventStatus()
	 */
	@Override
	public String getEventStatus() {
		return slaLog.getStatus().getLabel();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.ServiceLevelAgreementLogSourceDataAdapter#getSlaSourceName()
	 */
	@Override
	public String getSlaSourceName() {
		// Same text as the third token of getContent.
		return slaLog.getCategoryObjectName();
	}
}
