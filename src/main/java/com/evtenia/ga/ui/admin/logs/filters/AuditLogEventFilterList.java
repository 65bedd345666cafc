package com.evtenia.ga.ui.admin.logs.filters;

import java.util.ArrayList;

/**
 * The audit log event filters of one event type, shown as one table: the event type's id and
 * display name, and its filters.
 */
public class AuditLogEventFilterList<T> extends ArrayList<T> {
	/**
	 * equals and hashCode come from ArrayList and compare only the filters, not eventId or
	 * eventName.
	 */
	private static final long serialVersionUID = -2468209615520184871L;

	private int eventId = 0;
	private String eventName = null;

	public AuditLogEventFilterList(int eventId, String eventName) {
		this.eventId = eventId;
		this.eventName = eventName;
	}

	public int getEventId() {
		return eventId;
	}

	public String getEventName() {
		return eventName;
	}
}
