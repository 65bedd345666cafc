package com.evtenia.ga.data.db;

/**
 * Represents the different indexes available.
 */
public enum IndexType {
	/**
	 * Only the audit log index exists at present.
	 */
	AUDIT_LOG;
}
