/*
 * Serializable system message holding a list of device notifications, built empty and filled
 * through its setter.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.godrive.device.notification.DeviceNotification;

import java.io.Serializable;
import java.util.List;

public class DeviceNotificationMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 16564981368153697L;
	private List<DeviceNotification> deviceNotifications = null;

	public DeviceNotificationMessage() {
	}

	public List<DeviceNotification> getDeviceNotifications() {
		return deviceNotifications;
	}

	/**
	 * Stores the list reference as given, so later changes to that list show through the getter.
	 */
	public void setDeviceNotifications(List<DeviceNotification> deviceNotifications) {
		this.deviceNotifications = deviceNotifications;
	}
}
