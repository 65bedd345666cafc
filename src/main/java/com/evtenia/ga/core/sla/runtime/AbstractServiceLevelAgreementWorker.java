/*
 * Base for workers that evaluate one submitted service level agreement over an event window.
 * Subclasses compute status in getServiceLevelAgreementStatus, and this class supplies the steps
 * around it: checking for an existing log on the window's days, decoding the XML definition,
 * writing the log and running the compiled action with the worker as context.
 * validDayOfWeekAndTime loads the definition on demand and gates a run on its configured days and
 * time range. It also counts executions against an expected number and times runs for debug
 * logging.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEventType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.action.Action;
import com.evtenia.ga.core.sla.action.ActionFactory;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.slf4j.Logger;

public abstract class AbstractServiceLevelAgreementWorker extends
		ServiceLevelAgreementRunnable {

	/**
	 * createSla starts true and is cleared when a log for the window's days already exists.
	 */
	protected boolean updated = false;
	protected boolean createSla = true;

	/**
	 * Defaults to 1; only the count-taking constructor overrides it, and the event-type
	 * constructor keeps the default.
	 */
	protected int expectedExecutionCount = 1;
	protected int executionCount = 0;
	protected int callingProjectId = 0;

	public AbstractServiceLevelAgreementWorker(ServiceLevelAgreementVO sladefID, LocalDateTime startTime, LocalDateTime endTime, int expectedExecutionCount) {
		super(sladefID, startTime, endTime);
		this.expectedExecutionCount = expectedExecutionCount;
	}

	public AbstractServiceLevelAgreementWorker(ServiceLevelAgreementVO sladefID, LocalDateTime startTime, LocalDateTime endTime, ServiceLevelAgreementEventType eventType) {
		super(sladefID, startTime, endTime, eventType);
	}

	/**
	 * Null until a subclass assigns it; every logging path here dereferences it, including the
	 * load-failure branch of validDayOfWeekAndTime.
	 */
	protected Logger LOGGER = null;
	/**
	 * Decoded definition, loaded on demand by validDayOfWeekAndTime or explicitly through
	 * loadServiceLevelAgreementDefinition.
	 */
	protected ServiceLevelAgreementDefinition definition = null;

	protected void checkForServiceLevelAgreementLog()
			throws ServiceLevelAgreementException {
		try {
			// The query spans whole days: an event from 10:00 to 11:00 on one day is widened to
			// run from 00:00 to the last instant of that day.
			int count = ServiceLevelAgreementAPI.getLogCount(
					submittedServiceLevelAgreement.getId(),
					eventStartTime.with(LocalTime.MIN),
					eventEndTime.with(LocalTime.MAX));

			// An existing log marks the window as already recorded; nothing here sets createSla
			// back to true.
			if (count > 0)
				createSla = false;
		} catch (DAOException e) {
			throw new ServiceLevelAgreementException(e.getMessage(), e);
		}
	}

	protected void loadServiceLevelAgreementDefinition()
			throws ServiceLevelAgreementException {
		try {
			definition = ServiceLevelAgreementUtilities
					.getServiceLevelAgreementDefintion(submittedServiceLevelAgreement
							.getServiceLevelAgreementDefinitionXml());
		} catch (DecodingException e) {
			throw new ServiceLevelAgreementException(e.getMessage(), e);
		}
	}

	protected abstract void getServiceLevelAgreementStatus()
			throws ServiceLevelAgreementException;

	protected void createServiceLevelAgreementLog()
			throws ServiceLevelAgreementException {
		// Stamps the log with the window end and the status set by the subclass step; actions such
		// as EmailAction read this log, so it must be created before
		// executeServiceLevelAgreementAction.
		submittedServiceLevelAgreementLog = ServiceLevelAgreementAPI.createLog(
				submittedServiceLevelAgreement, status, eventEndTime);
	}

	protected void executeServiceLevelAgreementAction()
			throws ServiceLevelAgreementException {
		// The action XML is compiled afresh on each call.
		Action action = ActionFactory.getInstance().compile(
				submittedServiceLevelAgreement.getAction());
		try {
			action.execute(this);
		} catch (ExecutionException e) {
			throw new ServiceLevelAgreementException(e.getMessage(), e);
		}
	}

	protected boolean validDayOfWeek() {
		int[] daysOfWeek = definition.getDaysToRun();

		boolean valid = false;
		// Uses ISO numbering, where Monday is 1 and Sunday is 7; only the day of the window start
		// is tested.
		int dayOfWeek = eventStartTime.getDayOfWeek().getValue();
		valid = ServiceLevelAgreementUtilities.isValidDayOfWeek(dayOfWeek,
				daysOfWeek);

		if (!valid)
			return false;

		return true;
	}

	/**
	 * The start is inclusive and the end exclusive: with an 08:00–17:00 range, an event from 08:00
	 * to 16:59 passes, while one ending at 17:00 fails. The dates are ignored and only the times
	 * are compared.
	 */
	protected boolean validTime() {
		LocalTime startTime = definition.getStartLocalTime();
		LocalTime endTime = definition.getEndLocalTime();

		LocalTime startDate = eventStartTime.toLocalTime();
		LocalTime endDate = eventEndTime.toLocalTime();

		if (startDate.isBefore(startTime))
			return false;

		if (endDate.isBefore(endTime))
			return true;

		return false;
	}

	public boolean validDayOfWeekAndTime() {
		// A definition that fails to decode is logged and treated as not runnable rather than
		// thrown.
		if (definition == null) {
			try {
				loadServiceLevelAgreementDefinition();
			} catch (ServiceLevelAgreementException e) {
				LOGGER.error(e.getMessage(), e);
				return false;
			}
		}
		if (!validDayOfWeek())
			return false;

		return validTime();
	}

	protected void logStartMessage() {
		// Overwrites the inherited startTime and endTime fields with epoch milliseconds; these are
		// separate from the event window fields.
		startTime = System.currentTimeMillis();

		if (LOGGER.isDebugEnabled()) {
			String message = MessageFormat.format(
					ServiceLevelAgreementRuntimeMessages
							.getSystemString("info.slaStarted"),
					submittedServiceLevelAgreement.getName());

			LOGGER.debug(message);
		}
	}

	protected void logStopMessage() {
		endTime = System.currentTimeMillis();
		// Elapsed milliseconds, meaningful only if logStartMessage ran first on this worker.
		long intervalTime = endTime - startTime;

		if (LOGGER.isDebugEnabled()) {
			String message = MessageFormat.format(
					ServiceLevelAgreementRuntimeMessages
							.getSystemString("info.slaStopped"),
					submittedServiceLevelAgreement.getName(), intervalTime);

			LOGGER.debug(message);
		}
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public void setCreateSla(boolean createSla) {
		this.createSla = createSla;
	}

	public boolean isCreateSla() {
		return createSla;
	}

	public int getExpectedExecutionCount() {
		return expectedExecutionCount;
	}

	public int getExecutionCount() {
		return executionCount;
	}

	public void setExecutionCount(int executionCount) {
		this.executionCount = executionCount;
	}

	public void updateExecutionCount() {
		this.executionCount++;
	}

	/**
	 * Becomes true once executions reach the expected count, e.g. an expected count of 3 is met
	 * after the third updateExecutionCount; an expected count of 0 or less is met at once.
	 */
	public boolean isExecutionCountMet() {
		return (this.expectedExecutionCount <= this.executionCount);
	}

	public int getCallingProjectId() {
		return callingProjectId;
	}

	public void setCallingProjectId(int callingProjectId) {
		this.callingProjectId = callingProjectId;
	}
}
