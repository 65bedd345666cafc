package com.evtenia.ga.report.designer;

/**
 * Calculation of a report variable. The code is the calculation's name in the report design,
 * which is also how it is printed, and how a summary field of a report task names it (in any
 * case).
 */
public enum GRVariableCalculation {
	/**
	 * NOT_SPECIFIED prints as "Nothing", so the variable gets no calculation.
	 */
	NOT_SPECIFIED("Nothing"),
	COUNT("Count"),
	SUM("Sum");

	//calculation name in the report design
	private String code = null;

	private GRVariableCalculation(String code) {
		this.code = code;
	}

	/**
	 * Returns the calculation name.
	 * 
	 * @return the value of the property
	 */
	public String getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		// toString gives the design name, so the constant can be appended as is; for example, SUM
		// prints "Sum".
		return this.code;
	}
}
