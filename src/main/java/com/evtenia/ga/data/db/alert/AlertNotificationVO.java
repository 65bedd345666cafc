/*
 * Mutable holder for one notification setting: which component and alert type it applies to,
 * whether managers are notified, and whether extra addresses are mailed and which ones. The DAO
 * fills it from result rows and reads it back for insert and update.
 */
package com.evtenia.ga.data.db.alert;

public class AlertNotificationVO {	

	/**
	 * 0 means the setting is not stored yet, which makes AlertNotificationDAO.updateNotification
	 * insert instead of update.
	 */
	private int componentId = 0;
	/**
	 * Both enums stay null until set, and insert and update call getCode on them, so they must be
	 * set before saving.
	 */
	private AlertComponentType componentType = null;
	private AlertType alertType = null;
	private boolean notifyManagers =false;
	private boolean notifyAdditionalEmails = false;
	/**
	 * Kept as one string in add_email; it is not split or checked here.
	 */
	private String additionalEmails = null;

	public AlertNotificationVO() {}

	public int getComponentId() {
		return componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}
	public AlertComponentType getComponentType() {
		return componentType;
	}
	public void setComponentType(AlertComponentType componentType) {
		this.componentType = componentType;
	}
	public AlertType getAlertType() {
		return alertType;
	}
	public void setAlertType(AlertType alertType) {
		this.alertType = alertType;
	}
	public boolean isNotifyManagers() {
		return notifyManagers;
	}
	public void setNotifyManagers(boolean notifyManagers) {
		this.notifyManagers = notifyManagers;
	}
	public String getAdditionalEmails() {
		return additionalEmails;
	}
	public void setAdditionalEmails(String additionalEmails) {
		this.additionalEmails = additionalEmails;
	}
	public boolean isNotifyAdditionalEmails() {
		return notifyAdditionalEmails;
	}
	public void setNotifyAdditionalEmails(boolean notifyAdditionalEmails) {
		this.notifyAdditionalEmails = notifyAdditionalEmails;
	}
}
