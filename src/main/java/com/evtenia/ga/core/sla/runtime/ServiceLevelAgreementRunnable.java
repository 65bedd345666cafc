package com.evtenia.ga.core.sla.runtime;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEmailInfo;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEventType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Base for SLA work items: holds the event window, status and log, and exposes values for email
 * templates. Ordering is by uniqueId, which sets priority in the pools' priority queues.
 */
public abstract class ServiceLevelAgreementRunnable
    implements ServiceLevelAgreementEmailInfo, Runnable, Comparable<ServiceLevelAgreementRunnable> {

  /**
   * Boxed so compareTo can use Long.compareTo; it is never null here since it defaults to 0.
   */
  protected Long uniqueId = 0L;
  protected long startTime = 0L;
  protected long endTime = 0L;
  protected LocalDateTime eventStartTime = null;
  protected LocalDateTime eventEndTime = null;
  protected int slaId = 0;
  protected ServiceLevelAgreementLogVO submittedServiceLevelAgreementLog = null;
  protected ServiceLevelAgreementStatus status = null;
  protected ServiceLevelAgreementVO submittedServiceLevelAgreement = null;
  protected ServiceLevelAgreementEventType eventType = null;
  protected ServiceLevelAgreementException exception = null;

  /**
   * Creates a runnable for the given SLA and event time range.
   * 
   * @param submittedServiceLevelAgreement The SLA vo to process
   * @param eventStartTime The event start time
   * @param eventEndTime The event end time
   */
  public ServiceLevelAgreementRunnable(ServiceLevelAgreementVO submittedServiceLevelAgreement,
      LocalDateTime eventStartTime, LocalDateTime eventEndTime) {
    this.submittedServiceLevelAgreement = submittedServiceLevelAgreement;
    this.eventStartTime = eventStartTime;
    this.eventEndTime = eventEndTime;
  }

  /**
   * Creates a runnable for the given SLA, event time range and event type.
   * 
   * @param submittedServiceLevelAgreement The SLA vo to process
   * @param eventStartTime The event start time
   * @param eventEndTime The event end time
   * @param eventType The event type (ie SLA event) that triggered this SLA to be processed
   */
  public ServiceLevelAgreementRunnable(ServiceLevelAgreementVO submittedServiceLevelAgreement,
      LocalDateTime eventStartTime, LocalDateTime eventEndTime,
      ServiceLevelAgreementEventType eventType) {
    this(submittedServiceLevelAgreement, eventStartTime, eventEndTime);
    this.eventType = eventType;
  }

  /**
   * Service Level Agreement templates allow the use of variables that are part of the event. This
   * method allows this.classA.classB.methodA to be specified and then evaluated during template
   * processing. The first path segment is skipped.
   * 
   * @param attributePath The value to attempt to retrieve from the event using reflection.
   * @return The value of the submitted attribute path or null if it does not exist.
   * @throws SecurityException If a get method of the path is not accessible.
   * @throws NoSuchMethodException If the get attribute method does not exist for a segment of the
   *         path.
   * @throws IllegalArgumentException If a get method cannot be invoked on its object.
   * @throws IllegalAccessException If a get method of the path is not accessible.
   * @throws InvocationTargetException If a get method of the path throws an exception.
   */
  public Object getAttributeValue(String attributePath)
      throws SecurityException, NoSuchMethodException, IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
    // The first segment names this object and is skipped. For
    // "event.submittedServiceLevelAgreement.name" the calls are
    // getSubmittedServiceLevelAgreement() then getName().
    String[] elements = attributePath.split("\\.");
    Object getObject = this;
    for (int i = 1; i < elements.length; i++) {
      // An empty segment, as in "a..b", makes charAt throw StringIndexOutOfBoundsException.
      String getMethod = Character.toUpperCase(elements[i].charAt(0)) + elements[i].substring(1);
      // getMethod throws NoSuchMethodException rather than returning null, and finds only public
      // no-argument getters.
      Method method = getObject.getClass().getMethod("get" + getMethod);
      if (method == null) {
        return null;
      }

      getObject = method.invoke(getObject);
      // A null anywhere along the path ends the walk with null instead of throwing.
      if (getObject == null) {
        return null;
      }
    }
    return getObject;
  }

  public ServiceLevelAgreementLogVO getSubmittedServiceLevelAgreementLog() {
    return submittedServiceLevelAgreementLog;
  }

  public void setSubmittedServiceLevelAgreement(
      ServiceLevelAgreementVO submittedServiceLevelAgreement) {
    this.submittedServiceLevelAgreement = submittedServiceLevelAgreement;
  }

  public ServiceLevelAgreementVO getSubmittedServiceLevelAgreement() {
    return submittedServiceLevelAgreement;
  }

  public long getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(long uniqueId) {
    this.uniqueId = uniqueId;
  }

  /**
   * This and the other log-based getters need the log to have been created; before that they throw
   * NullPointerException.
   */
  public long getId() {
    return submittedServiceLevelAgreementLog.getEventId();
  }

  public Timestamp getTime() {
    return submittedServiceLevelAgreementLog.getEventTime();
  }

  public LocalDateTime getEventStartTime() {
    return eventStartTime;
  }

  public LocalDateTime getEventEndTime() {
    return eventEndTime;
  }

  /**
   * Returns 0 when no SLA is attached.
   */
  public int getSlaId() {
    if (submittedServiceLevelAgreement == null) {
      return 0;
    }
    return submittedServiceLevelAgreement.getId();
  }

  @Override
  public String getFormattedEventTime() {
    return DPASettings.getCurrentSettings().getTimestampFormat()
        .format(submittedServiceLevelAgreementLog.getEventTime());
  }

  @Override
  public ServiceLevelAgreementException getException() {
    return exception;
  }

  @Override
  public String getName() {
    return submittedServiceLevelAgreementLog.getSlaName();
  }

  @Override
  public String getStatus() {
    return ServiceLevelAgreementRuntimeMessages
        .getSystemString(submittedServiceLevelAgreementLog.getStatus().getProperty());
  }

  @Override
  public String getSource() {
    return ServiceLevelAgreementRuntimeMessages
        .getSystemString(submittedServiceLevelAgreementLog.getCategory().getProperty());
  }

  @Override
  public String getSourceName() {
    return submittedServiceLevelAgreementLog.getCategoryObjectName();
  }

  @Override
  public int compareTo(ServiceLevelAgreementRunnable foreignObject) {
    return uniqueId.compareTo(foreignObject.uniqueId);
  }
}
