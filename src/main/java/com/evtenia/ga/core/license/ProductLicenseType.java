/*
 * Kinds of product license, with UNLICENSED meaning no license.
 */
package com.evtenia.ga.core.license;

public enum ProductLicenseType {
	UNLICENSED,
	PAID,
	EVALUATION,
	FREE,
	LIMITED_FREE_TRIAL;
}
