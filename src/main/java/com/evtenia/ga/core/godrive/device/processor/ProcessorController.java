/*
 * Request areas that group processor types in the ProcessorVersion table.
 */
package com.evtenia.ga.core.godrive.device.processor;

public enum ProcessorController {
	LOGIN, LOGOUT, SETTINGS, COMMUNICATION, MANAGER, DOWNLOAD, UPLOAD, NOTIFICATION
}
