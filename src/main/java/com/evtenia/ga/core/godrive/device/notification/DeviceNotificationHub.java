/*
 * Keeps a queue of pending notifications per device, keyed by device id, in one lazily created
 * process-wide instance. A device must register with a session id before notifications are kept
 * for it: addDeviceNotifications drops anything for an unknown device. getDeviceNotifications
 * drains the queue, returning what has accumulated since the last call. Registration changes are
 * serialized on the hub itself, while adds and drains lock only the device's container, so traffic
 * for one device does not block others.
 */
package com.evtenia.ga.core.godrive.device.notification;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceNotificationHub {

	private static Logger LOGGER=LoggerFactory.getLogger(DeviceNotificationHub.class);
	private Map<String, DeviceNotificationContainer> registeredDevices=null;
	
	public static DeviceNotificationHub getInstance() {
		return GoDriveDeviceNotificationHubHolder.INSTANCE;
	}
	
	private DeviceNotificationHub() {
		// The synchronized wrapper makes each single map call atomic; compound check-then-act
		// sequences rely on the hub lock or the container lock instead.
		registeredDevices = Collections.synchronizedMap(new HashMap<String, DeviceNotificationContainer>(2));
	}
	
	/**
	 * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, without
	 * explicit locking.
	 */
	private static class GoDriveDeviceNotificationHubHolder {
		public static DeviceNotificationHub INSTANCE = new DeviceNotificationHub();
  	}
  	
	/**
	 * Registering the same device with the same session is a no-op that keeps queued
	 * notifications. A known device with a new session gets its session replaced and its queue
	 * cleared. For example, d1 registered as s1 and then again as s2 never receives the
	 * notifications queued under s1.
	 */
	public synchronized void registerDevice(String deviceId, String sessionId) {
		if (this.isDeviceRegistered(deviceId, sessionId)) {
			return;
		}

		if (registeredDevices.containsKey(deviceId) == false) {
			DeviceNotificationContainer deviceNotifications = new DeviceNotificationContainer(deviceId, sessionId);
			registeredDevices.put(deviceId, deviceNotifications);
			if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
				String msg = MessageFormat.format(
						DeviceSystemMessages.getEnglishString("debug.device.hub.register.added"),
						deviceId, sessionId);
				LOGGER.info(msg);
			}
		} else {
			DeviceNotificationContainer deviceNotifications = registeredDevices.get(deviceId);
			synchronized (deviceNotifications) {
				deviceNotifications.setSessionId(sessionId);
				deviceNotifications.clearNotifications();
			}
			if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
				String msg = MessageFormat.format(
						DeviceSystemMessages.getEnglishString("debug.device.hub.register.reset"),
						deviceId, sessionId);
				LOGGER.info(msg);
			}
		}
	}
	
	private boolean isDeviceRegistered(String deviceId, String sessionId) {
		if (registeredDevices.containsKey(deviceId)) {
			return registeredDevices.get(deviceId).getSessionId().equals(sessionId);
		}

		return false;
	}
	
	public synchronized void unregisterDevice(String deviceId, String sessionId) {
		// Removal requires the session to match, ignoring case, so a stale session cannot
		// unregister a device that has since re-registered under another session.
		if (registeredDevices.containsKey(deviceId) && registeredDevices.get(deviceId).getSessionId().equalsIgnoreCase(sessionId)) {
			registeredDevices.remove(deviceId);
			if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
				String msg=	MessageFormat.format(
						DeviceSystemMessages.getEnglishString("debug.device.hub.unregister"),
						deviceId, sessionId);
				LOGGER.info(msg);
			}
		}
	}

	public List<DeviceNotification> getDeviceNotifications(String deviceId) {
		List<DeviceNotification> notifications = new ArrayList<DeviceNotification>(5);
		DeviceNotificationContainer deviceNotifications = registeredDevices.get(deviceId);
		if (deviceNotifications != null) {
			// Copying and clearing happen under the container lock, so a concurrent add cannot
			// slip in between and be lost. The caller gets a separate list, which is empty if the
			// device is unknown or has nothing queued.
			synchronized (deviceNotifications) {
				if (deviceNotifications.getNotifications().size() > 0) {
					notifications.addAll(deviceNotifications.getNotifications());
					deviceNotifications.clearNotifications();
				}
			}
			if ((LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) && (notifications.size() > 0)) {
				String msg= MessageFormat.format(
						DeviceSystemMessages.getEnglishString("debug.device.hub.notification.get"),
						deviceId, notifications.size());
				LOGGER.info(msg);
			}
		}

		return notifications;
	}

	public void addDeviceNotifications(String deviceId, List<DeviceNotification> notifications) {
		if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
			for (DeviceNotification notification : notifications) {
				String msg= MessageFormat.format(
						DeviceSystemMessages.getEnglishString("debug.device.hub.notification.add"),
						deviceId, notification.getNotificationType());
				LOGGER.info(msg);
			}
		}

		// Notifications for unregistered devices are discarded without error, after the first
		// debug loop has already logged them.
		DeviceNotificationContainer deviceNotifications = registeredDevices.get(deviceId);
		if (deviceNotifications != null) {
			if (LogManagerSettings.getInstance().isGoDriveDeviceDebugEnabled()) {
				for(DeviceNotification notification : notifications) {
					String msg=	MessageFormat.format(
							DeviceSystemMessages.getEnglishString("debug.device.hub.notification.add.accepted"),
							deviceId, notification.getNotificationType());
					LOGGER.info(msg);
				}
			}
			synchronized (deviceNotifications) {
				deviceNotifications.addNotifications(notifications);
			}
		}
	}
}
