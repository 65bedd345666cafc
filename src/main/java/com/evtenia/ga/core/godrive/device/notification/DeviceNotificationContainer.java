package com.evtenia.ga.core.godrive.device.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications queued for one registered device, and the session that registered it.
 * Callers lock on the container while they read and clear it.
 */
public class DeviceNotificationContainer {

	private final String deviceId;

	private String sessionId;

	/**
	 * A plain ArrayList with no locking of its own. Every read, add and clear must hold the
	 * container's monitor.
	 */
	private final List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(5);

	public DeviceNotificationContainer(String deviceId, String sessionId) {
		this.deviceId = deviceId;
		this.sessionId = sessionId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The live queue, oldest first.
	 */
	public List<DeviceNotification> getNotifications() {
		// Returns the list itself, not a copy. Iterate it only while holding the container's lock,
		// or a concurrent add or clear can fail the iteration.
		return notifications;
	}

	public void addNotifications(List<DeviceNotification> added) {
		// added must not be null, or ArrayList.addAll throws NullPointerException.
		notifications.addAll(added);
	}

	public void clearNotifications() {
		notifications.clear();
	}
}
