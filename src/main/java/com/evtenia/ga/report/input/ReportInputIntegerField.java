/*
 * An integer report input with a minimum, a maximum and a value, plus an optional unlimited mode.
 * Unlimited mode takes effect only when allowUnlimited is true, and then limitedValue decides
 * whether getCalculatedValue returns the stored value or -1.
 */
package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

public class ReportInputIntegerField extends ReportInputField {
	private int minimum = 0;
	private int maximum = Integer.MAX_VALUE;
	private int value = 0;
	private boolean limitedValue = false;
	private boolean allowUnlimited = false;
	
	public ReportInputIntegerField() {
		
	}

	public int getMinimum() {
		return minimum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public int getValue() {
		return value;
	}
	
	// -1 stands for an unlimited value
	public int getCalculatedValue() {
		if (isLimitedValue())
			return value;
		
		return -1;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * With allowUnlimited false the result is true whatever limitedValue holds; for example,
	 * allowUnlimited false and limitedValue false still give the stored value.
	 */
	public boolean isLimitedValue() {
		if (!allowUnlimited)
			return true;
		
		return limitedValue;
	}

	public void setLimitedValue(boolean limitedValue) {
		this.limitedValue = limitedValue;
	}

	public boolean isAllowUnlimited() {
		return allowUnlimited;
	}

	public void setAllowUnlimited(boolean allowUnlimited) {
		this.allowUnlimited = allowUnlimited;
	}

	@Override
	public void validate() throws ValidationException {
		
	}

	@Override
	public ReportInputFieldType getType() {
		return ReportInputFieldType.INTEGER;
	}
}
