package com.evtenia.commandcenter;

/**
 * Names of the form fields that a command-center request carries next to the action XML.
 */
public interface CommandCenterConstants {
	/**
	 * Changing a value changes the form field name that a request must carry.
	 */
	public static final String PARAM_COMMAND = "command";
	public static final String PARAM_COMMAND_VERSION = "commandVersion";
	public static final String PARAM_USER = "user";
	public static final String PARAM_PASSWORD = "password";
}
