/*
 * A report input for a date range, made of a nested select field that holds the preset type code
 * plus explicit from and to dates. getDateRange parses the selected code and builds a DateRange,
 * reading the stored dates only when the type is CUSTOM. setDateRangeType must be called before
 * setValue or getDateRange, because both dereference the nested field.
 */
package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.report.ReportInputFieldType;

import java.util.Date;

public class ReportInputDateField extends ReportInputField {
	private ReportInputSelectOneField dateRangeType = null;
	private Date fromDate = null;
	private Date toDate = null;

	public ReportInputDateField() {

	}

	/**
	 * The type is stored as its code in the nested select field, and the from and to dates are
	 * kept even when the type is not CUSTOM.
	 */
	public void setValue(DateRangeType type, Date from, Date to) {
		this.dateRangeType.setValue(type.getCode());
		this.fromDate = from;
		this.toDate = to;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public ReportInputSelectOneField getDateRangeType() {
		return dateRangeType;
	}

	public void setDateRangeType(ReportInputSelectOneField dateRangeType) {
		this.dateRangeType = dateRangeType;
	}

	public DateRange getDateRange() {
		DateRangeType type = DateRangeType.parse(this.dateRangeType.getValue());
		
		// Only CUSTOM reads fromDate and toDate, so both must be non-null in that case; any other
		// type lets DateRange work out the bounds from the type alone.
		if (type == DateRangeType.CUSTOM)
			return new DateRange(this.fromDate.getTime(), this.toDate.getTime());
		
		return new DateRange(type);
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.DATE;
	}

	@Override
	public void validate() throws ValidationException {

	}

}
