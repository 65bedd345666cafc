package com.evtenia.ga.core.godrive;

/**
 * Which lock check a GoDrive item lookup makes: none, that the item may be read, or that it may
 * be written.
 */
public enum GoDriveLockCheckType {
	NONE,
	READ,
	WRITE
}
