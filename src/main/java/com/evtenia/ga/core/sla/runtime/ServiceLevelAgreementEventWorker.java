/*
 * Runs one SLA check triggered by an event, taking the status straight from the event type instead
 * of counting source runs. run calls the inherited steps in a fixed order: check for an existing
 * log, derive the status, write the log, then run the action unless the SLA's action type is NONE.
 * All of these except the first happen only when the check set createSla. A
 * ServiceLevelAgreementException from any step is stored in the exception field and logged, so it
 * does not escape run.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.ga.core.sla.ServiceLevelAgreementEventType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.text.MessageFormat;
import java.time.LocalDateTime;

import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementEventWorker extends AbstractServiceLevelAgreementWorker {

  public ServiceLevelAgreementEventWorker(ServiceLevelAgreementVO serviceLevelAgreement,
      LocalDateTime eventStartTime, LocalDateTime eventEndTime,
      ServiceLevelAgreementEventType eventType) {
    super(serviceLevelAgreement, eventStartTime, eventEndTime, eventType);
    // Assigns the inherited logger so that messages are tagged with this class.
    LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementEventWorker.class);
  }

  @Override
  public void run() {
    logStartMessage();

    try {
      checkForServiceLevelAgreementLog();
      if (createSla) {
        getServiceLevelAgreementStatus();
        createServiceLevelAgreementLog();
        // This returns right after the log is written, so the stop message is logged here because
        // the return skips the one at the end.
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
   * Gets the SLA status from the event type.
   * 
   * @throws ServiceLevelAgreementException if an error occurs determining the SLA status
   */
  @Override
  protected void getServiceLevelAgreementStatus() throws ServiceLevelAgreementException {
    // FILE_EXISTS maps to MET and FILE_NOT_EXISTS to NOTMET. Any other type, including null,
    // assigns no status.
    if (ServiceLevelAgreementEventType.FILE_EXISTS.equals(eventType)) {
      status = ServiceLevelAgreementStatus.MET;
    } else if (ServiceLevelAgreementEventType.FILE_NOT_EXISTS.equals(eventType)) {
      status = ServiceLevelAgreementStatus.NOTMET;
    }

    // A status still null here means the event type had no mapping, so the error message names
    // both the type and the SLA.
    if (status == null) {
      String message = MessageFormat.format(
          ServiceLevelAgreementRuntimeMessages.getSystemString("error.missingEventType"), eventType,
          submittedServiceLevelAgreement.getName());

      throw new ServiceLevelAgreementException(message);
    }
  }
}
