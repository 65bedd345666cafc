package com.evtenia.ga.data.db.scheduler;

import com.evtenia.ga.core.holidays.HolidayWeekends;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A holiday calendar: its weekend days and holidays, which schedules can skip. The weekend days
 * are the HolidayWeekends day values as text ("1" for Sunday up to "64" for Saturday).
 */
public class HolidayCalendarVO implements Serializable {

	private static final long serialVersionUID = 4589140761925517230L;

	private int id = 0;
	private String name = null;
	private String description = null;
	/**
	 * The caller's list is kept as given, so changes to it after setWeekends show here; it starts
	 * empty rather than null, which getEncodedWeekends relies on.
	 */
	private List<String> weekends = new ArrayList<String>();
	/**
	 * A TreeSet keeps the holidays in day order and drops a second holiday on a day already held,
	 * because HolidayVO compares by day only.
	 */
	private Set<HolidayVO> holidays = new TreeSet<HolidayVO>();
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getWeekends() {
		return weekends;
	}

	public void setWeekends(List<String> weekends) {
		this.weekends = weekends;
	}

	/**
	 * The weekend days as one HolidayWeekends bit mask.
	 */
	public int getEncodedWeekends() {
		return HolidayWeekends.encode(weekends);
	}

	/**
	 * Replaces the whole weekend list with the days decoded from the mask; the list set before is
	 * dropped.
	 */
	public void setEncodedWeekends(int weekends) {
		this.weekends = HolidayWeekends.decode(weekends);
	}

	public Set<HolidayVO> getHolidays() {
		return holidays;
	}

	/**
	 * The set is kept as given; HolidayVO does not override equals or hashCode, so a set that is
	 * not sorted neither orders the holidays nor keeps one a day.
	 */
	public void setHolidays(Set<HolidayVO> holidays) {
		this.holidays = holidays;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
