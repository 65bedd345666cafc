/*
 * Carries a list of ServiceLevelAgreementEvent objects in one message; the list is null until set
 * and is held by reference.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEvent;

import java.io.Serializable;
import java.util.List;

public class SubmitServiceLevelAgreementEventsMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -153383873354073340L;
	private List<ServiceLevelAgreementEvent> serviceLevelAgreementEvents = null;

	/**
	 * @return the serviceLevelAgreementEvents
	 */
	public List<ServiceLevelAgreementEvent> getServiceLevelAgreementEvents() {
		// Returns the stored reference, so caller changes to the list show in this message.
		return serviceLevelAgreementEvents;
	}
	/**
	 * @param serviceLevelAgreementEvents the serviceLevelAgreementEvents to set
	 */
	public void setServiceLevelAgreementEvents(
			List<ServiceLevelAgreementEvent> serviceLevelAgreementEvents) {
		// Keeps the caller's list itself rather than a copy; null is accepted.
		this.serviceLevelAgreementEvents = serviceLevelAgreementEvents;
	}
}
