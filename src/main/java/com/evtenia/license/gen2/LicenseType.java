package com.evtenia.license.gen2;

/**
 * The kind of a product license: evaluation, permanent (paid), free, or limited free trial.
 */
public enum LicenseType {
	/**
	 * valueOf() accepts only these exact names, so renaming one breaks text parsed back into it.
	 */
	EVAL,
	PERM,
	FREE,
	LIMITED_FREE_TRIAL
}
