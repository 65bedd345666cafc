package com.evtenia.commons;

import java.util.Date;

/**
 * Accepts dates within a range, both ends included; a null end leaves that side open.
 */
public class DateFilter implements Filter {

	private final Date start;
	private final Date end;

	public DateFilter(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean accept(Object obj) {
		if (!(obj instanceof Date)) {
			return false;
		}
		Date date = (Date) obj;
		// Anything but a Date is rejected; !before and !after make both ends inclusive, so a date
		// equal to start passes.
		return (start == null || !date.before(start)) && (end == null || !date.after(end));
	}
}
