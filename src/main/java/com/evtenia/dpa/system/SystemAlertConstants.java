/*
 * Holds the display names of the system alerts, each read from the alert resource bundle through
 * SystemAlertMessages when this class initialises.
 */
package com.evtenia.dpa.system;

public class SystemAlertConstants
{
  /**
   * All twelve values are resolved once, in the system log locale in effect at class
   * initialisation, so a later locale change does not alter them. If any key is missing,
   * getBundleString throws MissingResourceException and the whole class fails to initialise.
   */
  public static final String GOANYWHERE_STARTED = SystemAlertMessages.getBundleString("alertName.goanywhereStarted");
  public static final String GOANYWHERE_SHUTDOWN = SystemAlertMessages.getBundleString("alertName.goanywhereShutdown");
  public static final String JVM_MEMORY = SystemAlertMessages.getBundleString("alertName.jvmMemory");
  public static final String LICENSE_EXPIRE = SystemAlertMessages.getBundleString("alertName.licenseExpire");
  public static final String SSL_EXPIRE = SystemAlertMessages.getBundleString("alertName.sslExpire");
  public static final String TRIGGER_FAILED = SystemAlertMessages.getBundleString("alertName.triggerFailed");
  public static final String PGP_EXPIRE = SystemAlertMessages.getBundleString("alertName.pgpExpire");
  public static final String GATEWAY_CONNECT = SystemAlertMessages.getBundleString("alertName.gatewayConnect");
  public static final String GATEWAY_DISCONNECT = SystemAlertMessages.getBundleString("alertName.gatewayDisconnect");
  public static final String WEBUSER_DEACTIVATED = SystemAlertMessages.getBundleString("alertName.webUserDeactivated");
  public static final String CLUSTER_CHANGED = SystemAlertMessages.getBundleString("alertName.clusterChanged");
  public static final String CLUSTER_MULTI_COORD = SystemAlertMessages.getBundleString("alertName.clusterMultipleCoordinator");
}
