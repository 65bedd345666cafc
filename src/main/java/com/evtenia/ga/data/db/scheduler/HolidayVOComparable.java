package com.evtenia.ga.data.db.scheduler;

/**
 * A holiday as the calendar page edits it, with an id that stays with its row while the page is
 * open, so the admin log can tell a changed holiday from a removed and an added one.
 */
public class HolidayVOComparable extends HolidayVO {

	private static final long serialVersionUID = -6403390637425640180L;

	/**
	 * Not used by compareTo, which still orders by day alone.
	 */
	private int compareId = 0;

	public HolidayVOComparable(int compareId) {
		this.compareId = compareId;
	}

	public int getCompareId() {
		return compareId;
	}
}
