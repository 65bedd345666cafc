/*
 * Orders audit log event filters by event name using the name's compareTo, so a null event name on
 * filter1 throws NullPointerException.
 */
package com.evtenia.dpa.j2ee.forms.admin;

import com.evtenia.ga.ui.admin.logs.filters.AuditLogEventFilterList;

import java.io.Serializable;
import java.util.Comparator;

public class AuditLogEventFilterComparator implements Comparator <AuditLogEventFilterList>, Serializable {

	private static final long serialVersionUID = -3756855556237789502L;

	public AuditLogEventFilterComparator() {
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int compare(AuditLogEventFilterList filter1, AuditLogEventFilterList filter2) {
		return filter1.getEventName().compareTo(filter2.getEventName());
	}
}
