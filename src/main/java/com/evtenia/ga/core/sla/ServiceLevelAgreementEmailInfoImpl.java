/*
 * Adapts a stored SLA log record to ServiceLevelAgreementEmailInfo, and each getter reads from
 * that one record. The recipient list passed to the constructor is kept alongside it but is
 * outside the interface.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementException;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;

public class ServiceLevelAgreementEmailInfoImpl implements ServiceLevelAgreementEmailInfo {

	public ServiceLevelAgreementEmailInfoImpl(ServiceLevelAgreementLogVO slaLog, String emailList) {
		this.slaLog = slaLog;
		this.emailList = emailList;
	}
	
	public String getEmailList() { return this.emailList; }

	@Override
	public String getName() {
		return this.slaLog.getSlaName();
	}

	@Override
	public String getStatus() {
		// Returns the status label rather than its code, so the text shown depends on the status
		// enum's labels.
		return this.slaLog.getStatus().getLabel();
	}

	@Override
	public String getSource() {
		return this.slaLog.getCategory().getLabel();
	}

	@Override
	public String getSourceName() {
		return this.slaLog.getCategoryObjectName();
	}
	
	@Override
	public String getFormattedEventTime() {
		// Formats with the global timestamp format from DPASettings at call time.
		return DPASettings.getCurrentSettings().getTimestampFormat().format(this.slaLog.getEventTime());
	}

	@Override
	public ServiceLevelAgreementException getException() {
		return exception;
	}
	
	private ServiceLevelAgreementLogVO slaLog = null;
	private String emailList = null;
	private ServiceLevelAgreementException exception = null;
}
