/*
 * Wraps a stored TriggerVO and applies it to events. evaluate decides whether an event matches,
 * first by the trigger's service code and then by the expression TriggerUtilities builds for the
 * trigger. execute runs the configured action and logs its start, then its success or failure. On
 * failure it also writes a detail entry and raises a system alert before rethrowing. In every case
 * it submits service level agreement events timed from the logged start.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.action.Action;
import com.evtenia.dpa.services.triggers.action.ActionFactory;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.data.db.domain.DomainVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trigger {
	private static final Logger LOGGER = LoggerFactory.getLogger(Trigger.class);

	private TriggerVO triggerVO = null;

	public Trigger(TriggerVO triggerVO) {
		super();
		this.triggerVO = triggerVO;
	}

	public TriggerVO getTriggerVO() {
		return triggerVO;
	}

	public void setTriggerVO(TriggerVO triggerVO) {
		this.triggerVO = triggerVO;
	}

	public boolean evaluate(BaseEvent event) throws EvaluationException {
		//If the service code is > 0 check it against the submitting service
		int serviceCode = triggerVO.getService();

		if (serviceCode > 0) { // if > 0 then service code was specified
			// The codes are compared as bit masks. A trigger code of 6 (bits 2 and 4) matches an
			// event whose service code is 4, while an event code of 1 shares no bit and is
			// rejected.
			if ((event.getService().getServiceCode() & serviceCode) == 0) { // the service code doesn't match what the trigger requires
				return false;
			}
		}

		return TriggerUtilities.getExpression(triggerVO).evaluate(event);
	}


	
	/**
	 * Executes the Trigger per its configured action
	 * @param event
	 */
	public Object execute(BaseEvent event) throws Throwable {
		Action action;
		Object status;
		
		long eventID = event.getId();
		// The event's source must be a Service. Any other source throws ClassCastException before
		// anything is logged.
		int service = ((Service) event.getSource()).getServiceCode();
		int triggerID = triggerVO.getId();
		String triggerName = triggerVO.getName();
		int eventTypeID = triggerVO.getEventTypeID();
		DomainVO domain = triggerVO.getDomain();
		// The log record returned here is needed by both outcome paths and by the finally block,
		// which reads its start time.
		TriggerLogVO log = TriggerLogger.logTriggerStarted(eventID, service, triggerID, triggerName, eventTypeID, domain);

		try {
			ActionVO vo = triggerVO.getAction();
			// Writes the domain id into the trigger's own ActionVO before compiling, so the change
			// stays on triggerVO after this call.
			vo.setDomainId(domain.getId());
			action = ActionFactory.getInstance().compile(vo);
			
			action.loadPopupVariables(triggerVO.getEventTypeID());
			status = action.execute(event, triggerVO.getId());
			
			TriggerLogger.logTriggerSuccessful(log);
			return status;
		} catch (Throwable e) {
			
			LOGGER.error("Trigger '" + triggerName + "' for event type '" + EventType.parse(eventTypeID).getLabel() + "' failed:", e);
			
			TriggerLogger.logTriggerFailed(log);
			TriggerDetailLogger.logError(eventID, triggerID, e.getMessage());

			SystemAlertWorker.getInstance().alertTriggerFailed(triggerName, e, domain.getId());

			// Rethrows the original throwable after logging and alerting, so callers still see the
			// failure.
			throw e;
		} finally {
			// Runs after both success and failure, and uses the trigger log's start time as the
			// SLA event time.
			ServiceLevelAgreementEngine.getInstance().submitServiceLevelAgreementEvents(triggerID, domain.getId(), triggerName, ServiceLevelAgreementCategory.TRIGGER, ServiceLevelAgreementUtilities.toLocalDateTime(log.getStartTime()));
		}

	}

}
