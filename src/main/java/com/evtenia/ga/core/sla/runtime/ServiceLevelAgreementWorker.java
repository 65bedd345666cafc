/*
 * Runs one scheduled SLA check. It loads the SLA definition, decides MET or NOTMET from source
 * activity, writes the SLA log and then runs the SLA's action unless the action type is NONE.
 * These steps run only when checkForServiceLevelAgreementLog sets createSla. A
 * ServiceLevelAgreementException from any step is stored in the exception field and logged instead
 * of escaping run. The status decision depends on the definition's run count: above one it counts
 * source runs within a time range, otherwise it uses the recorded execution count.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementWorker extends AbstractServiceLevelAgreementWorker {

  public ServiceLevelAgreementWorker(ServiceLevelAgreementVO serviceLevelAgreement,
      LocalDateTime eventStartTime, LocalDateTime eventEndTime, int expectedExecutionCount) {
    super(serviceLevelAgreement, eventStartTime, eventEndTime, expectedExecutionCount);
    LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementWorker.class);
  }

  @Override
  public void run() {
    logStartMessage();

    try {
      checkForServiceLevelAgreementLog();
      if (createSla) {
        // The definition must be loaded before the status step, which reads its run count and
        // daily time window.
        loadServiceLevelAgreementDefinition();
        getServiceLevelAgreementStatus();
        createServiceLevelAgreementLog();
        if (ActionType.NONE.equals(submittedServiceLevelAgreement.getActionType())) {
          logStopMessage();
          return;
        }
        executeServiceLevelAgreementAction();
      }
    } catch (ServiceLevelAgreementException e) {
      this.exception = e;
      LOGGER.error(e.getMessage(), e);
    }
    logStopMessage();
  }

  /**
   * Gets the SLA status from the source executions.
   * 
   * @throws ServiceLevelAgreementException if an error occurs determining the SLA status
   */
  @Override
  protected void getServiceLevelAgreementStatus() throws ServiceLevelAgreementException {
    try {
      // Any failure in this block, including a NullPointerException from a null definition or time
      // field, is wrapped in a ServiceLevelAgreementException that keeps the original as its
      // cause.
      int runCount = definition.getRunCount();
      // If the run SLA type, get the number of source executions
      // versus the run count
      if (runCount > 1) {
        LocalTime startTime = definition.getStartLocalTime();
        LocalTime endTime = definition.getEndLocalTime();
        LocalDate startDate = eventStartTime.toLocalDate();
        LocalDate endDate = eventEndTime.toLocalDate();
        // The range joins each event date with the definition's daily time. For example, an event
        // starting on day D at any hour, with a definition start time of 08:00, gives a range
        // starting at 08:00 on day D; the end works the same way from the event end date.
        LocalDateTime startRange = LocalDateTime.of(startDate, startTime);
        LocalDateTime endRange = LocalDateTime.of(endDate, endTime);
        long targetId = submittedServiceLevelAgreement.getCategoryObjectId();
        // A positive calling project id replaces the SLA's category object id as the source whose
        // runs are counted.
        if (callingProjectId > 0) {
          targetId = callingProjectId;
        }

        // With a run count of 3 and only 2 runs found in the range, 2 < 3 gives NOTMET and moves
        // the event end to the range end. Three or more runs give MET.
        if (ServiceLevelAgreementAPI.getSourceStats(submittedServiceLevelAgreement.getCategory(),
            targetId, startRange, endRange, runCount).getRunCount() < runCount) {
          this.eventEndTime = endRange;
          status = ServiceLevelAgreementStatus.NOTMET;
        } else {
          status = ServiceLevelAgreementStatus.MET;
        }
      } else {
        // With a run count of one or less, any recorded execution meets the SLA and zero
        // executions does not.
        if (executionCount == 0) {
          status = ServiceLevelAgreementStatus.NOTMET;
        } else {
          status = ServiceLevelAgreementStatus.MET;
        }
      }
    } catch (Exception e) {
      throw new ServiceLevelAgreementException(e.getMessage(), e);
    }
  }
}
