/*
 * Records which protocol version and which per-category versions each device client type supports,
 * and checks the versions a client reports against them. The data lives in two private enum
 * tables, each pairing a platform's two client types with a category or protocol and the accepted
 * values. One lazily created singleton answers all queries and keeps no state of its own. Lookups
 * scan the constants in declaration order: a type with no match gives null or an empty list, and a
 * failed validation throws the matching checked exception.
 */
package com.evtenia.ga.core.godrive.device.version;

import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.exception.ProtocolVersionNotSupportedException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotSupportedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceVersionManager {

    /**
     * The constructor is private, so the only instance is the one reached through getInstance.
     */
    private DeviceVersionManager() { }

    /**
     * The JVM initializes this holder class, and so creates INSTANCE, on the first getInstance
     * call; class initialization runs once and is thread-safe, so no explicit locking is needed.
     */
    private static class DeviceVersionManagerHolder {
        public static final DeviceVersionManager INSTANCE = new DeviceVersionManager();
    }

    public static final DeviceVersionManager getInstance() {
        return DeviceVersionManagerHolder.INSTANCE;
    }

    /**
     * Returns the version of the first constant whose type list contains the given type; with this
     * table every listed type gets "2", and an unlisted or null type gives null.
     */
    public String getProtocolVersion(DeviceClientType devClientType) {
        for (ClientProtocolVersion deviceVersion : ClientProtocolVersion.values()) {
            if (deviceVersion.getDeviceClientTypes().contains(devClientType)) {
                return deviceVersion.getProtocolVersion();
            }
        }
        return null;
    }

    /**
     * Adds the category of every constant that lists the type; for WindowsClient that is
     * MANAGERVERSION, CLIENTSETTINGSVERSION and CLIENTSYNCVERSION, in declaration order. The
     * capacity of 3 only presizes the list.
     */
    public List<DeviceVersionParameter> getVersionCategories(DeviceClientType devClientType) {
        List<DeviceVersionParameter> versionCategories = new ArrayList<>(3);
        for (ClientCategoryVersions cat : ClientCategoryVersions.values()) {
            if (cat.getDeviceClientTypes().contains(devClientType)) {
                versionCategories.add(cat.getDeviceVersionCategory());
            }
        }
        return versionCategories;
    }

    /**
     * Because of the break, only the first constant matching both type and category contributes.
     * For MacintoshClient with MANAGERVERSION this gives ["2","3","4","5"]. PROTOCOLVERSION has no
     * entry in this table, so it always gives an empty list.
     */
    public List<String> getCategoryVersions(DeviceClientType devClientType, DeviceVersionParameter versionCategory) {
        List<String> versions = new ArrayList<>(3);
        for (ClientCategoryVersions cat : ClientCategoryVersions.values()) {
            if (cat.getDeviceClientTypes().contains(devClientType) && cat.getDeviceVersionCategory() == versionCategory) {
                versions.addAll(cat.getVersionsAsList());
                break;
            }
        }
        return versions;
    }

    public void validateProtocol(DeviceClientType devClientType, String protocolVersion) throws ProtocolVersionNotSupportedException {
        boolean supported = false;
        for (ClientProtocolVersion deviceVersion : ClientProtocolVersion.values()) {
            // The table value is the receiver of equalsIgnoreCase, so a null protocolVersion
            // compares false and is reported as unsupported rather than failing here.
            if (deviceVersion.getDeviceClientTypes().contains(devClientType) && deviceVersion.getProtocolVersion().equalsIgnoreCase(protocolVersion)) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            throw new ProtocolVersionNotSupportedException("Protocol Version: " + protocolVersion + " for client: " + devClientType.getName() + " is not supported");
        }
    }

    /**
     * Unlike getCategoryVersions, this keeps scanning constants after a type and category match
     * that lacks the version, so any matching constant may accept it. For IOSClient with
     * CLIENTSYNCVERSION, "2" passes and "1" throws.
     */
    public void validateVersion(DeviceClientType devClientType, DeviceVersionParameter versionCategory, String version) throws VersionNotSupportedException {
        boolean supported = false;
        for (ClientCategoryVersions cat : ClientCategoryVersions.values()) {
            if (cat.getDeviceClientTypes().contains(devClientType) && cat.getDeviceVersionCategory() == versionCategory) {
                for (String supportedVersion : cat.getVersionsAsList()) {
                    // The match ignores case but does not trim, so a reported " 2" is rejected.
                    if (supportedVersion.equalsIgnoreCase(version)) {
                        supported = true;
                        break;
                    }
                }
                // The inner break only leaves the version loop; this check also ends the scan over
                // the constants once a match is found.
                if (supported){
                    break;
                }
            }
        }
        if (!supported) {
            throw new VersionNotSupportedException("Version:" + version + " is not supported");
        }
    }

    /**
     * Each constant binds one platform's two client types to a version category and a
     * comma-separated list of accepted versions.
     */
    private enum ClientCategoryVersions {
        WINDOWSMANAGERVERSIONS(new DeviceClientType[]{DeviceClientType.WindowsGoDriveClient, DeviceClientType.WindowsClient}, DeviceVersionParameter.MANAGERVERSION, "1,2,3,4"),
        WINDOWSSETTINGSVERSIONS(new DeviceClientType[]{DeviceClientType.WindowsGoDriveClient, DeviceClientType.WindowsClient}, DeviceVersionParameter.CLIENTSETTINGSVERSION, "1"),
        WINDOWSSYNCVERSIONS(new DeviceClientType[]{DeviceClientType.WindowsGoDriveClient, DeviceClientType.WindowsClient}, DeviceVersionParameter.CLIENTSYNCVERSION, "1,2"),

        MACINTOSHMANAGERVERSIONS(new DeviceClientType[]{DeviceClientType.MacintoshGoDriveClient, DeviceClientType.MacintoshClient}, DeviceVersionParameter.MANAGERVERSION, "2,3,4,5"),
        MACINTOSHSETTINGSVERSIONS(new DeviceClientType[]{DeviceClientType.MacintoshGoDriveClient, DeviceClientType.MacintoshClient}, DeviceVersionParameter.CLIENTSETTINGSVERSION, "1"),
        MACINTOSHSYNCVERSIONS(new DeviceClientType[]{DeviceClientType.MacintoshGoDriveClient, DeviceClientType.MacintoshClient}, DeviceVersionParameter.CLIENTSYNCVERSION, "2"),

        IOSMANAGERVERSIONS(new DeviceClientType[]{DeviceClientType.IOSGoDriveClient, DeviceClientType.IOSClient}, DeviceVersionParameter.MANAGERVERSION, "2,3,4"),
        IOSSETTINGSVERSIONS(new DeviceClientType[]{DeviceClientType.IOSGoDriveClient, DeviceClientType.IOSClient}, DeviceVersionParameter.CLIENTSETTINGSVERSION, "1"),
        IOSSYNCVERSIONS(new DeviceClientType[]{DeviceClientType.IOSGoDriveClient, DeviceClientType.IOSClient}, DeviceVersionParameter.CLIENTSYNCVERSION, "2"),

        ANDROIDMANAGERVERSIONS(new DeviceClientType[]{DeviceClientType.AndroidGoDriveClient, DeviceClientType.AndroidClient}, DeviceVersionParameter.MANAGERVERSION, "2,3,4"),
        ANDROIDSETTINGSVERSIONS(new DeviceClientType[]{DeviceClientType.AndroidGoDriveClient, DeviceClientType.AndroidClient}, DeviceVersionParameter.CLIENTSETTINGSVERSION, "1"),
        ANDROIDSYNCVERSIONS(new DeviceClientType[]{DeviceClientType.AndroidGoDriveClient, DeviceClientType.AndroidClient}, DeviceVersionParameter.CLIENTSYNCVERSION, "2");
        private List<DeviceClientType> deviceClientTypes = null;
        private DeviceVersionParameter deviceVersionCategory = null;
        private String versions = null;

        ClientCategoryVersions(DeviceClientType[] deviceClientTypes, DeviceVersionParameter cat, String versions) {
            this.deviceClientTypes = Arrays.asList(deviceClientTypes);
            this.deviceVersionCategory = cat;
            this.versions = versions;
        }

        public List<DeviceClientType> getDeviceClientTypes() {
            return deviceClientTypes;
        }

        public DeviceVersionParameter getDeviceVersionCategory() {
            return deviceVersionCategory;
        }

        /**
         * Splits on every call and does not trim, so entries must be written without spaces; "1,2"
         * becomes ["1","2"].
         */
        public List<String> getVersionsAsList() {
            return Arrays.asList(versions.split(","));
        }
    }

    /**
     * One accepted protocol version per platform pair; validateProtocol compares against it and
     * getProtocolVersion returns it.
     */
    private enum ClientProtocolVersion {
        WINDOWSPROTOCOLVERSION(new DeviceClientType[]{DeviceClientType.WindowsGoDriveClient, DeviceClientType.WindowsClient}, "2"),
        MACINTOSHPROTOCOLVERSION(new DeviceClientType[]{DeviceClientType.MacintoshGoDriveClient, DeviceClientType.MacintoshClient}, "2"),
        IOSPROTOCOLVERSION(new DeviceClientType[]{DeviceClientType.IOSGoDriveClient, DeviceClientType.IOSClient}, "2"),
        ANDROIDPROTOCOLVERSION(new DeviceClientType[]{DeviceClientType.AndroidGoDriveClient, DeviceClientType.AndroidClient}, "2");
        private List<DeviceClientType> deviceClientTypes = null;
        private String protocolVersion = null;

        ClientProtocolVersion(DeviceClientType[] deviceClientTypes, String protocolVersion) {
            this.deviceClientTypes = Arrays.asList(deviceClientTypes);
            this.protocolVersion = protocolVersion;
        }

        public List<DeviceClientType> getDeviceClientTypes() {
            return deviceClientTypes;
        }

        public String getProtocolVersion() {
            return protocolVersion;
        }
    }
}
