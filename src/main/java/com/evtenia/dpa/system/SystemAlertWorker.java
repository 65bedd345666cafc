/*
 * Sends system alert emails for server start and shutdown, failed triggers, expiring certificates,
 * licenses and PGP keys, JVM memory, gateway connections, deactivated web users and cluster
 * changes, all through one lazily created shared instance. Each public alert method follows the
 * same path: it checks its monitor switch on the stored SystemAlertsSettings, gets a recipient
 * string from SystemAlertUtilities, and only when that string is non-empty formats the event
 * details, builds the matching mailer and calls send(). Start and finish are logged with bundle
 * messages. Failures while looking up recipients, formatting or sending are caught and logged, so
 * they do not reach the caller.
 */
package com.evtenia.dpa.system;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.email.mailers.alerts.AlertClusterChangedEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertClusterChangedEmailType;
import com.evtenia.dpa.email.mailers.alerts.AlertGatewayConnectEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertGatewayDisconnectEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertGoAnywhereShutdownEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertGoAnywhereStartedEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertJVMMemoryEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertLicenseExpiringEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertMultipleCoordinatorsDetectedEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertPGPExpiringEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertSSLExpiringEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertTriggerFailedEmail;
import com.evtenia.dpa.email.mailers.alerts.AlertWebUserDeactivatedEmail;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.key.ExpiringPGPKeyVO;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-alert state, so one instance is shared by every caller and the methods can be
 * called in any order.
 */
public class SystemAlertWorker {
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemAlertWorker.class);
	/**
	 * Read once in the constructor; every monitor switch and recipient lookup below goes through
	 * this reference.
	 */
	private SystemAlertsSettings settings = null;


	/**
	 * Private so that the holder class below is the only place an instance is created.
	 */
	private SystemAlertWorker(){
		this.settings = SystemAlertsSettings.getInstance();
	}

	/**
	 * Initialization-on-demand holder: the JVM initializes this nested class on the first
	 * getInstance() call, so the worker and its settings lookup are created lazily and exactly
	 * once, and class initialization makes that thread-safe without synchronization.
	 */
	private static class SystemAlertWorkerHolder {
		public static final SystemAlertWorker INSTANCE = new SystemAlertWorker();
	}

	public static SystemAlertWorker getInstance() {
		return SystemAlertWorkerHolder.INSTANCE;
	}	




	/**
	 * When the started monitor is on, mails the current time, formatted with the DPASettings
	 * timestamp format, to the configured started recipients.
	 */
	public void alertGoAnywhereStarted() {
		if (this.settings.shouldMonitorGoAnywhereStarted()){
			String alert =SystemAlertConstants.GOANYWHERE_STARTED;
			try {
				String strRecipients =SystemAlertUtilities.getGoAnywhereStartedEmails(this.settings);
				// An empty recipient string skips the mail and logs that the alert had no
				// recipients; this is not treated as an error.
				if(!StringUtilities.isEmpty(strRecipients)){
					// The started message gets the alert constant and the recipient string as its
					// format arguments; the stopped and error messages get only the alert
					// constant.
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					
					// The timestamp is taken when the alert is sent, not passed in by the caller.
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
								.format(new Date(System.currentTimeMillis()));
					AlertGoAnywhereStartedEmail mailer = new AlertGoAnywhereStartedEmail(strRecipients,strTimestamp);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Same flow as alertGoAnywhereStarted, but gated by the shutdown switch and sent to the
	 * shutdown recipients with the shutdown mailer.
	 */
	public void alertGoAnywhereShutdown() {
		if (this.settings.shouldMonitorGoAnywhereShutdown()){
			String alert =SystemAlertConstants.GOANYWHERE_SHUTDOWN;
			try {
				String strRecipients =SystemAlertUtilities.getGoAnywhereShutdownEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
								.format(new Date(System.currentTimeMillis()));
					AlertGoAnywhereShutdownEmail mailer = new AlertGoAnywhereShutdownEmail(strRecipients,strTimestamp);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Recipients are resolved per schedule through idSchedule, so different schedules can notify
	 * different people.
	 */
	public void alertTriggerFailed(String triggerName,Throwable th,int idSchedule) {
		if (this.settings.shouldMonitorTriggerFailed()){
			String alert =SystemAlertConstants.TRIGGER_FAILED;
			try {
				String strRecipients =SystemAlertUtilities.getTriggerFailedEmails(this.settings,idSchedule);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					// th must be non-null; a null value throws here inside the try, and that
					// exception is logged as a failed alert rather than propagated.
					String message = th.getMessage();
					// ExceptionUtils renders the full stack trace, including causes, as one string
					// for the mail body.
					String stackTrace = ExceptionUtils.getStackTrace(th);
					AlertTriggerFailedEmail mailer = new AlertTriggerFailedEmail(strRecipients,triggerName,message,stackTrace);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable thx) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(thx.getMessage(),thx);
			}	
		}
	}

	/**
	 * The expiring certificate value object goes to the mailer as is; no formatting happens here.
	 */
	public void alertSSLExpiring(ExpiringCertificateKeyVO expiringCertInfo) {
		if (this.settings.shouldMonitorSSL()){
			String alert=SystemAlertConstants.SSL_EXPIRE;
			try {
				String strRecipients =SystemAlertUtilities.getSSLExpiringEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					
					AlertSSLExpiringEmail mailer = new AlertSSLExpiringEmail(strRecipients,expiringCertInfo);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Unlike the start and shutdown alerts, the date shown is the caller's expiry date, formatted
	 * with the same DPASettings timestamp format.
	 */
	public void alertLicenseExpiring(Date expDate) {
		if (this.settings.shouldMonitorLicense()){
			String alert =SystemAlertConstants.LICENSE_EXPIRE;
			try {
				String strRecipients =SystemAlertUtilities.getLicenseExpiringEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					
					String expDateStr = DPASettings.getCurrentSettings().getTimestampFormat().format(expDate);
					AlertLicenseExpiringEmail mailer = new AlertLicenseExpiringEmail(strRecipients,expDateStr);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Both arguments are treated as megabytes; each figure is turned into text with " MB" appended
	 * before it is handed to the mailer.
	 */
	public void alertJVMMemory(long memoryUsed, long totalMemory) {
		if (this.settings.shouldMonitorJVMMemory()){
			String alert =SystemAlertConstants.JVM_MEMORY;
			try {
				String strRecipients =SystemAlertUtilities.getJVMMemoryEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					
					// The threshold comes from SystemAlertsSettings.getInstance() again rather
					// than from the settings field.
					String threshold = SystemAlertsSettings.getInstance().getJVMMemoryThreshold() + " MB";
					String memoryUsedTxt = memoryUsed + " MB";
					String maxMemoryTxt = totalMemory + " MB";
					// Evaluated left to right, so the subtraction happens before string
					// concatenation: used 900 and total 1024 give "124 MB". Used above total would
					// give a negative figure.
					String freeMemoryTxt = totalMemory - memoryUsed + " MB";
					// Constructor order is threshold, free, max, used, which differs from the
					// order the strings are built above; keep it matched to the mailer's
					// parameters when editing.
					AlertJVMMemoryEmail mailer = new AlertJVMMemoryEmail(strRecipients,
							threshold,
							freeMemoryTxt,maxMemoryTxt,memoryUsedTxt);
	
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}

	
	/**
	 * Like the SSL alert, the expiring key value object goes to the mailer unchanged.
	 */
	public void alertPGPExpiring(ExpiringPGPKeyVO expiringPgpKeyVO) {
		if (this.settings.shouldMonitorPGP()){
			String alert =SystemAlertConstants.PGP_EXPIRE;
			try {
				String strRecipients =SystemAlertUtilities.getPGPExpiringEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					
					AlertPGPExpiringEmail mailer = new AlertPGPExpiringEmail(strRecipients,expiringPgpKeyVO);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
				
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}									
		}
	}	
	
	/**
	 * The gateway address is passed to the mailer unchanged, together with the current time as the
	 * event timestamp.
	 */
	public void alertGatewayConnected(String gatewayIP) {
		if (this.settings.shouldMonitorGatewayConnect()){
			String alert =SystemAlertConstants.GATEWAY_CONNECT;
			try {
				String strRecipients=SystemAlertUtilities.getGatewayConnectedEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
								.format(new Date(System.currentTimeMillis()));
					AlertGatewayConnectEmail mailer = new AlertGatewayConnectEmail(strRecipients,strTimestamp,gatewayIP);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Mirrors alertGatewayConnected, with the disconnect switch, recipients and mailer.
	 */
	public void alertGatewayDisconnected(String gatewayIP) {
		if (this.settings.shouldMonitorGatewayDisconnect()){
			String alert =SystemAlertConstants.GATEWAY_DISCONNECT;
			try {
				String strRecipients=SystemAlertUtilities.getGatewayDisconnectedEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
								.format(new Date(System.currentTimeMillis()));
					AlertGatewayDisconnectEmail mailer = new AlertGatewayDisconnectEmail(strRecipients,strTimestamp,gatewayIP);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Recipients are resolved from the web user and account ids, while the name strings are only
	 * shown in the mail.
	 */
	public void alertWebUserDeactivated(String webUserName,Date lastAccessDate, String strAccountName, int webUserId, int accountId) {
		if (this.settings.shouldMonitorWebUserDeactivated()){
			String alert =SystemAlertConstants.WEBUSER_DEACTIVATED;
			try {
				String strRecipients=SystemAlertUtilities.getWebUserdisabledEmails(this.settings, webUserId, accountId);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					// Here the timestamp is the user's last access date, not the current time.
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
								.format(lastAccessDate);
					AlertWebUserDeactivatedEmail mailer = new AlertWebUserDeactivatedEmail(strRecipients,webUserName,strAccountName,strTimestamp);
					mailer.send();
	
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	
	/**
	 * Membership details go to the mailer unchanged: current members as strings, the coordinator
	 * as a string, and the previous members as JGroups addresses. The type value tells the mailer
	 * which kind of change to describe.
	 */
	public void alertClusterChanged(AlertClusterChangedEmailType type, List<String> members,String strCurrentCoordinator,List<Address> previousMembers) {
		if (this.settings.shouldMonitorClusterChanged()){
			String alert =SystemAlertConstants.CLUSTER_CHANGED;
			try {
				String strRecipients=SystemAlertUtilities.getClusterChangedEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
							.format(new Date(System.currentTimeMillis()));
					AlertClusterChangedEmail mailer = new AlertClusterChangedEmail(strRecipients,type,members,strCurrentCoordinator,previousMembers,strTimestamp);
					mailer.send();

					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}
	
	/**
	 * Reuses the cluster-changed switch and recipient list, so turning off cluster-changed
	 * monitoring also silences this alert. It is told apart only by its own alert constant in the
	 * log messages and by its mailer.
	 */
	public void alertMultipleCoordinators(List<ActiveSystemVO> aliveMachines) {
		if (this.settings.shouldMonitorClusterChanged()){
			String alert =SystemAlertConstants.CLUSTER_MULTI_COORD;
			try {
				String strRecipients=SystemAlertUtilities.getClusterChangedEmails(this.settings);
				if(!StringUtilities.isEmpty(strRecipients)){
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStarted"),alert,strRecipients));
					String strTimestamp = DPASettings.getCurrentSettings()
							.getTimestampFormat()
							.format(new Date(System.currentTimeMillis()));
					// The list of live machines goes to the mailer unchanged, along with the
					// current time.
					AlertMultipleCoordinatorsDetectedEmail mailer = new AlertMultipleCoordinatorsDetectedEmail(strRecipients,aliveMachines,strTimestamp);
					mailer.send();

					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertNotificationStopped"),alert));
				}
				else{
					LOGGER.info(MessageFormat.format(SystemAlertMessages.getBundleString("info.alertWithoutRecipients"),alert));
				}
			}
			catch (Throwable th) {
				LOGGER.error(MessageFormat.format(SystemAlertMessages.getBundleString("error.alertNotificationStopped"),alert));
				LOGGER.error(th.getMessage(),th);
			}	
		}
	}	
	
	
	

	
	
	
	

}
