package com.evtenia.ga.core.godrive.device.jaxb;

// CORE-STUB: placeholder while the class is being written
public class DeviceStatusRequestV1 {
}
