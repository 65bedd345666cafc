package com.evtenia.ga.core.godrive.device.notification;

// CORE-STUB: placeholder while the class is being written
public class DeviceNotificationContainer {
}
