package com.evtenia.ga.core.project;

/**
 * Where a transfer was made; transfers made by a project are WORKFLOW.
 */
public enum TransferType {
	WORKFLOW
}
