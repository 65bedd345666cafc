/*
 * Routing table for device requests: each entry binds a controller and a processor type to a
 * processor class name and the comma-separated client versions it serves. DeviceProcessorFactory
 * walks the entries in declaration order and uses the first whose controller, type and version
 * list all match. Two entries for the same pair therefore must not share a version, or the later
 * one is never reached. Class names come from class literals, so the listed classes are
 * compile-time dependencies even though instances are made by reflection.
 */
package com.evtenia.ga.core.godrive.device.processor;

import com.evtenia.ga.core.godrive.device.processor.type.ActivateDeviceV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeactivateDeviceV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceCreateFolderV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceDeleteFileV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceDeleteFolderV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceDownloadV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceLoginSettingsV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceLoginV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceLoginV2;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceLogoutV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceMoveFileV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceMoveFolderV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceNotificationV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceNotificationV2;
import com.evtenia.ga.core.godrive.device.processor.type.DevicePINRegeneratorV1;
import com.evtenia.ga.core.godrive.device.processor.type.DevicePINValidatorV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceRemoteSnapshotV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceRemoteSnapshotV2;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceRenameFileV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceRenameFolderV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceSettingsV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceShareFileAcknowledgmentV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceShareFolderAcknowledgmentV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceStatusV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceUpdateV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceUploadStubV1;
import com.evtenia.ga.core.godrive.device.processor.type.DeviceUploadV1;
import com.evtenia.ga.core.godrive.device.processor.type.RegisterDeviceV1;

import java.util.Arrays;
import java.util.List;

public enum ProcessorVersion {
    /**
     * Settings requests are served only for version "1"; a settings request at any other version
     * finds no entry.
     */
    DLSP1(ProcessorController.SETTINGS, ProcessorType.SETTINGS, DeviceSettingsV1.class.getName(), "1"),
    /**
     * Login is split by version: "1" and "2" go to DeviceLoginV1, and "3" to "5" go to
     * DeviceLoginV2. For example, LOGIN at "4" fails this entry's version test and matches the
     * next one.
     */
    DLPV1(ProcessorController.LOGIN, ProcessorType.LOGIN, DeviceLoginV1.class.getName(), "1,2"),
    DLPV2(ProcessorController.LOGIN, ProcessorType.LOGIN, DeviceLoginV2.class.getName(), "3,4,5"),
    /**
     * LOGINSETTINGS is reached through the LOGIN controller, not SETTINGS, and only from version
     * "3".
     */
    DLSPV1(ProcessorController.LOGIN, ProcessorType.LOGINSETTINGS, DeviceLoginSettingsV1.class.getName(), "3,4,5"),
    /**
     * Logout, registration, status, both PIN entries and deactivation cover every version from "1"
     * to "5".
     */
    DLOV1(ProcessorController.LOGOUT, ProcessorType.LOGOUT, DeviceLogoutV1.class.getName(), "1,2,3,4,5"),
    REGD1(ProcessorController.MANAGER, ProcessorType.REGISTER, RegisterDeviceV1.class.getName(), "1,2,3,4,5"),
    /**
     * Activation exists only for versions "4" and "5"; earlier clients asking for ACTIVATE get no
     * processor.
     */
    ACTD1(ProcessorController.MANAGER, ProcessorType.ACTIVATE, ActivateDeviceV1.class.getName(), "4,5"),
    STATUS1(ProcessorController.MANAGER, ProcessorType.STATUS, DeviceStatusV1.class.getName(), "1,2,3,4,5"),
    SUBMITPIN1(ProcessorController.MANAGER, ProcessorType.SUBMITPIN, DevicePINValidatorV1.class.getName(), "1,2,3,4,5"),
    REGENPIN1(ProcessorController.MANAGER, ProcessorType.REGENPIN, DevicePINRegeneratorV1.class.getName(), "1,2,3,4,5"),
    DEACTIVATEV1(ProcessorController.MANAGER, ProcessorType.DEACTIVATE, DeactivateDeviceV1.class.getName(), "1,2,3,4,5"),
    /**
     * Device updates start at version "2".
     */
    UPDATEDEVICEV1(ProcessorController.MANAGER, ProcessorType.UPDATEDEVICE, DeviceUpdateV1.class.getName(), "2,3,4,5"),
    /**
     * Remote snapshot and notification keep one class per version, "1" and "2" each, with no entry
     * past "2".
     */
    REMOTESNAPSHOTV1(ProcessorController.COMMUNICATION, ProcessorType.REMOTESNAPSHOT, DeviceRemoteSnapshotV1.class.getName(), "1"),
    REMOTESNAPSHOTV2(ProcessorController.COMMUNICATION, ProcessorType.REMOTESNAPSHOT, DeviceRemoteSnapshotV2.class.getName(), "2"),
    CREATEFOLDERV1(ProcessorController.COMMUNICATION, ProcessorType.CREATEFOLDER, DeviceCreateFolderV1.class.getName(), "1,2"),
    /**
     * Download and upload use their own controllers, while the upload stub and the file and folder
     * operations sit under COMMUNICATION.
     */
    DOWNLOADV1(ProcessorController.DOWNLOAD, ProcessorType.DOWNLOAD, DeviceDownloadV1.class.getName(), "1,2"),
    UPLOADSTUBV1(ProcessorController.COMMUNICATION, ProcessorType.UPLOADSTUB, DeviceUploadStubV1.class.getName(), "1,2"),
    UPLOADV1(ProcessorController.UPLOAD, ProcessorType.UPLOAD, DeviceUploadV1.class.getName(), "1,2"),
    DELETEFILEV1(ProcessorController.COMMUNICATION, ProcessorType.DELETEFILE, DeviceDeleteFileV1.class.getName(), "1,2"),
    MOVEFILEV1(ProcessorController.COMMUNICATION, ProcessorType.MOVEFILE, DeviceMoveFileV1.class.getName(), "1,2"),
    RENAMEFILEV1(ProcessorController.COMMUNICATION, ProcessorType.RENAMEFILE, DeviceRenameFileV1.class.getName(), "1,2"),
    DELETEFOLDERV1(ProcessorController.COMMUNICATION, ProcessorType.DELETEFOLDER, DeviceDeleteFolderV1.class.getName(), "1,2"),
    MOVEFOLDERV1(ProcessorController.COMMUNICATION, ProcessorType.MOVEFOLDER, DeviceMoveFolderV1.class.getName(), "1,2"),
    RENAMEFOLDERV1(ProcessorController.COMMUNICATION, ProcessorType.RENAMEFOLDER, DeviceRenameFolderV1.class.getName(), "1,2"),
    NOTIFICATIONV1(ProcessorController.NOTIFICATION, ProcessorType.NOTIFICATION, DeviceNotificationV1.class.getName(), "1"),
    NOTIFICATIONV2(ProcessorController.NOTIFICATION, ProcessorType.NOTIFICATION, DeviceNotificationV2.class.getName(), "2"),
    SHAREFILEACKNOWLEDGMENTV1(ProcessorController.COMMUNICATION, ProcessorType.SHAREFILEACKNOWLEDGMENT, DeviceShareFileAcknowledgmentV1.class.getName(), "1,2"),
    SHAREFOLDERACKNOWLEDGMENTV1(ProcessorController.COMMUNICATION, ProcessorType.SHAREFOLDERACKNOWLEDGMENT, DeviceShareFolderAcknowledgmentV1.class.getName(), "1,2");

    private ProcessorController processorController;
    private ProcessorType processorMethod;
    private String processorClass;
    /**
     * Raw comma-separated list, for example "1,2,3", split again on each getVersions call.
     */
    private String versions;

    /**
     * Keeps the class as a name string; the factory turns it back into a class with Class.forName.
     */
    private ProcessorVersion(ProcessorController processorController, ProcessorType method, String processorClass, String versions) {
        this.processorController = processorController;
        this.processorMethod = method;
        this.processorClass = processorClass;
        this.versions = versions;
    }

    public ProcessorController getProcessorController() {
        return this.processorController;
    }

    public ProcessorType getProcessorMethod() {
        return this.processorMethod;
    }

    public String getProcessorClass() {
        return this.processorClass;
    }

    /**
     * Splits on commas with no trimming, so "1,2" gives ["1", "2"] and a version matches only by
     * exact string. A space after a comma would become part of the next entry. The list comes from
     * Arrays.asList and so has a fixed size.
     */
    public List<String> getVersions() {
        return Arrays.asList(this.versions.split(","));
    }
}
