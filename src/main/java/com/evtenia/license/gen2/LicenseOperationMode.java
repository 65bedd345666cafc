package com.evtenia.license.gen2;

/**
 * How far a validated license lets the product run.
 */
public enum LicenseOperationMode {
	/**
	 * Declared as NONE, LIMITED, FULL; ordinal() and compareTo follow this order, so keep it when
	 * adding modes.
	 */
	NONE,
	LIMITED,
	FULL
}
