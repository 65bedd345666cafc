/*
 * Read-only view of one SLA event: agreement name, status, source, event time and exception.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementException;

public interface ServiceLevelAgreementEmailInfo {

	String getName();
	
	String getStatus();
	
	String getSource();
	
	String getSourceName();
		
	String getFormattedEventTime();
	
	ServiceLevelAgreementException getException();

}
