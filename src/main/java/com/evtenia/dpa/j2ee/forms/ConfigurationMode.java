package com.evtenia.dpa.j2ee.forms;

/**
 * Mode for the main configuration screens.
 *
 */
public enum ConfigurationMode {
	/**
	 * The four modes a configuration screen can open in.
	 */
	ADD,
	EDIT,
	VIEW,
	COPY
}
