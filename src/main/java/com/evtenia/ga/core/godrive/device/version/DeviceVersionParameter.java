/*
 * Names the four version parameters a device client reports, each carrying a display name returned
 * by getName.
 */
package com.evtenia.ga.core.godrive.device.version;

public enum DeviceVersionParameter {
    PROTOCOLVERSION("ProtocolVersion"), MANAGERVERSION("DeviceManagerVersion"), CLIENTSETTINGSVERSION("DeviceClientSettingsVersion"), CLIENTSYNCVERSION("DeviceClientSyncVersion");

    private String name = null;

    DeviceVersionParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
