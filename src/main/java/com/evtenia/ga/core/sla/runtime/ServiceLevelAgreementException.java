/*
 * Checked exception that the SLA workers throw and catch to report a failed step, with or without
 * a wrapped cause.
 */
package com.evtenia.ga.core.sla.runtime;

public class ServiceLevelAgreementException extends Exception {

  private static final long serialVersionUID = -8329192121049758618L;

  public ServiceLevelAgreementException(String message) {
    super(message);
  }

  public ServiceLevelAgreementException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
