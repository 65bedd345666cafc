/*
 * Hands a batch of device notifications to the DeviceNotificationHub, one call per device. execute
 * groups the message's notifications by device id in a HashMap, then passes each group to
 * addDeviceNotifications. Any Throwable raised during this is logged and not rethrown. Both
 * execute and processResponse return null, so the caller receives no reply object.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.DeviceNotificationMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotification;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceNotificationWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(DeviceNotificationWorker.class);	

	private DeviceNotificationWorker() {
		super("Device Notification");
	}
	
	private static class DeviceNotificationWorkerHolder {
		public static final DeviceNotificationWorker INSTANCE = new DeviceNotificationWorker();
	}

	public static final DeviceNotificationWorker getInstance() {
		return DeviceNotificationWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage systemMessage) {
		DeviceNotificationMessage message = (DeviceNotificationMessage)systemMessage;
		
		try {
			
			//Get the list of notifications grouped by deviceId
			Map<String, List<DeviceNotification>>  notificationMap = new HashMap<String, List<DeviceNotification>>(20);
			for(DeviceNotification deviceNotification : message.getDeviceNotifications()) {
				if (notificationMap.containsKey(deviceNotification.getDeviceId())) {
					notificationMap.get(deviceNotification.getDeviceId()).add(deviceNotification);
				} else {
					List<DeviceNotification>deviceNotifications = new ArrayList<DeviceNotification>(20);
					deviceNotifications.add(deviceNotification);
					notificationMap.put(deviceNotification.getDeviceId(), deviceNotifications);
				}
			}
			
			//Add each batch
			for(String deviceId : notificationMap.keySet()) {
				List<DeviceNotification> deviceNotifications = notificationMap.get(deviceId);
				DeviceNotificationHub.getInstance().addDeviceNotifications(deviceId, deviceNotifications); 
	
			}

		} catch (Throwable t) {
			LOGGER.error("Error registering device notification with hub", t);
		}

		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		//No need to process the response
		return null;
	}

}
