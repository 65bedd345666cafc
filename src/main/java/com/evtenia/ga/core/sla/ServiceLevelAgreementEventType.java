/*
 * Kinds of SLA events: a file present, absent, or an SLA update.
 */
package com.evtenia.ga.core.sla;

public enum ServiceLevelAgreementEventType {

	FILE_EXISTS,	
	FILE_NOT_EXISTS,
	SLA_UPDATED

}
