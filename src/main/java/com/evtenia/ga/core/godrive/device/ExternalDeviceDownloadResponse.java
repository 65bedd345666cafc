package com.evtenia.ga.core.godrive.device;

// CORE-STUB: placeholder while the class is being written
public class ExternalDeviceDownloadResponse {
}
