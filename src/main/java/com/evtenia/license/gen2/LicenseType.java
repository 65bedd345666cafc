package com.evtenia.license.gen2;

public enum LicenseType {
	STANDARD,
	FREE,
	LIMITED_FREE_TRIAL
}
