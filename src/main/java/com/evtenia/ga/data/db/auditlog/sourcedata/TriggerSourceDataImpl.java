/*
 * Turns one trigger log entry and its detail rows into an audit SourceData record. Event type,
 * service, trigger name, status, timing and domain come from the TriggerLogVO, the detail remarks
 * go only into the content text, and all other fields keep the parent's fixed defaults. Both
 * inputs are stored as given and read on each call.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.dpa.dao.TriggerDetailLogVO;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;

import java.util.List;

public class TriggerSourceDataImpl extends TriggerSourceDataAdapter {

	/** The vo. */
	private TriggerLogVO vo = null;

	/**
	 * Detail rows whose remarks are appended to getContent; the list must be non-null because the
	 * loop iterates it, but it may be empty.
	 */
	private List<TriggerDetailLogVO> triggerDetails;
	
	/**
	 * Constructor
	 * @param vo TriggerLogVO
	 */
	public TriggerSourceDataImpl(TriggerLogVO vo, List<TriggerDetailLogVO> triggerDetails) {
		super();
		this.vo = vo;
		this.triggerDetails = triggerDetails;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getContent()
	 */
	@Override
	public String getContent() {		
		// Produces event type, service and trigger name, then each remark, with a single space
		// after each item past the second. For example, "Upload", "Mail" and "T1" with remarks
		// "sent" and "ok" give "Upload Mail T1 sent ok " with a trailing space. With no remarks
		// the result is "Upload Mail T1 ".
		StringBuffer buffer = new StringBuffer();

		buffer.append(this.vo.getEventTypeLabel());
		// DELIMITER_CHAR resolves to the single space inherited from SourceData.
		buffer.append(TriggerSourceDataAdapter.DELIMITER_CHAR);
		buffer.append(this.vo.getServiceLabel());
		buffer.append(TriggerSourceDataAdapter.DELIMITER_CHAR);
		buffer.append(this.vo.getTriggerName());
		
		buffer.append(TriggerSourceDataAdapter.DELIMITER_CHAR);
		// Inside this loop, vo names the detail row and hides the field of the same name.
		for (TriggerDetailLogVO vo : triggerDetails) {
			buffer.append(vo.getRemarks());
			buffer.append(TriggerSourceDataAdapter.DELIMITER_CHAR);
		}
	    return buffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getEntryId()
	 */
	@Override
	public AuditRecordID getEntryId() {
		return new AuditRecordID(this.vo.getEventId(),this.vo.getTriggerId());
	}

	@Override
	public long getStartTime() {
		return this.vo.getStartTime().getTime();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getSeverity()
	 */
	@Override
	public GlobalIndexSeverity getSeverity() {
		// Only two outcomes are possible: SUCCESS when the log reports a successful status,
		// otherwise FAILED; UNKNOWN is never returned.
		if (this.vo.isStatusSuccessful()){
			return GlobalIndexSeverity.SUCCESS;
		}
		else{
			return GlobalIndexSeverity.FAILED;
		}		
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getTimeTaken()
	 */
	@Override
	public long getTimeTaken() {
		return this.vo.getTimeTaken();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getTriggerEventName()
	 */
	@Override
	public String getTriggerEventName() {
		// Same label as the first token of getContent.
		return this.vo.getEventTypeLabel();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getTriggerServiceName()
	 */
	@Override
	public String getTriggerServiceName() {
		return this.vo.getServiceLabel();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.data.db.auditlog.sourcedata.TriggerSourceDataAdapter#getDomainId()
	 */
	@Override
	public int getDomainId() {
		return this.vo.getDomain().getId();
	}
	
}
