/*
 * Holds the data for one SLA event: the SLA value object it concerns, an optional event type, a
 * date-time window, a daily time window, expected and recorded execution counts, a source flag, a
 * message and a calling project id. It is a plain mutable holder. The constructors fill only the
 * SLA and, optionally, the window and type; every other field is set afterwards through setters.
 * Because it is Serializable with default serialization, the field types must themselves be
 * serializable for an instance to be written out.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.ga.core.sla.ServiceLevelAgreementEventType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class ServiceLevelAgreementEvent implements Serializable {

  private static final long serialVersionUID = 2425763274612016964L;
  private ServiceLevelAgreementEventType eventType = null;
  private ServiceLevelAgreementVO serviceLevelAgreement = null;
  private LocalDateTime eventStartTime = null;
  private LocalDateTime eventEndTime = null;
  private LocalTime startTime = null;
  private LocalTime endTime = null;
  /**
   * One expected execution and zero recorded executions are the defaults, so an event built
   * without setters expects a single run and has seen none.
   */
  private int expectedExecutionCount = 1;
  private int executionCount = 0;
  private boolean submittedFromSource = false;
  private String message = null;
  private int callingProjectId = 0;

  /**
   * The event type and both date-time bounds stay null here, so callers reading them must handle
   * null.
   */
  public ServiceLevelAgreementEvent(ServiceLevelAgreementVO serviceLevelAgreement) {
    this.serviceLevelAgreement = serviceLevelAgreement;
  }

  public ServiceLevelAgreementEvent(ServiceLevelAgreementVO serviceLevelAgreement,
      LocalDateTime eventStartTime, LocalDateTime eventEndTime,
      ServiceLevelAgreementEventType eventType) {
    // Delegates to the three-argument constructor so the SLA and window are assigned in one place,
    // then adds the type.
    this(serviceLevelAgreement, eventStartTime, eventEndTime);
    this.eventType = eventType;
  }

  public ServiceLevelAgreementEvent(ServiceLevelAgreementVO serviceLevelAgreement,
      LocalDateTime eventStartTime, LocalDateTime eventEndTime) {
    this.serviceLevelAgreement = serviceLevelAgreement;
    this.eventStartTime = eventStartTime;
    this.eventEndTime = eventEndTime;
  }

  public void setServiceLevelAgreement(ServiceLevelAgreementVO serviceLevelAgreement) {
    this.serviceLevelAgreement = serviceLevelAgreement;
  }

  public ServiceLevelAgreementVO getServiceLevelAgreement() {
    return this.serviceLevelAgreement;
  }

  /**
   * Returns 0 when no SLA is attached, so 0 acts as the "no SLA" id instead of a
   * NullPointerException being thrown.
   */
  public int getSlaId() {
    if (serviceLevelAgreement == null) {
      return 0;
    }
    return serviceLevelAgreement.getId();
  }

  public ServiceLevelAgreementEventType getEventType() {
    return eventType;
  }

  public void setEventType(ServiceLevelAgreementEventType eventType) {
    this.eventType = eventType;
  }

  public LocalTime getStartTime() {
    return startTime;
  }

  public void setStartTime(LocalTime startTime) {
    this.startTime = startTime;
  }

  public int getExpectedExecutionCount() {
    return expectedExecutionCount;
  }

  public void setExpectedExecutionCount(int expectedExecutionCount) {
    this.expectedExecutionCount = expectedExecutionCount;
  }

  public LocalDateTime getEventStartTime() {
    return eventStartTime;
  }

  /**
   * This sets the event start date-time, not the daily start time held in startTime.
   */
  public void setEventStartTime(LocalDateTime eventTime) {
    this.eventStartTime = eventTime;
  }

  public LocalDateTime getEventEndTime() {
    return eventEndTime;
  }

  public void setEventEndTime(LocalDateTime eventEndTime) {
    this.eventEndTime = eventEndTime;
  }

  public int getExecutionCount() {
    return executionCount;
  }

  public void setExecutionCount(int executionCount) {
    this.executionCount = executionCount;
  }

  public LocalTime getEndTime() {
    return endTime;
  }

  public void setEndTime(LocalTime endTime) {
    this.endTime = endTime;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public boolean isSubmittedFromSource() {
    return submittedFromSource;
  }

  public void setSubmittedFromSource(boolean submittedFromSource) {
    this.submittedFromSource = submittedFromSource;
  }

  public int getCallingProjectId() {
    return callingProjectId;
  }

  public void setCallingProjectId(int callingProjectId) {
    this.callingProjectId = callingProjectId;
  }
}
