package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

public class ReportInputStringField extends ReportInputField {
	private String value = null;
	/**
	 * The limit is 0 until set, and the value is not cut to this length here.
	 */
	private int maxLength = 0;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.STRING;
	}

	/**
	 * Any value passes, whatever its length.
	 */
	@Override
	public void validate() throws ValidationException {

	}
}
