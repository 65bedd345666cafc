package com.evtenia.ga.report.designer;

/**
 * When a text field's expression is evaluated; NOT_SPECIFIED evaluates it when its band is
 * filled.
 */
public enum GREvaluationTime {
	/**
	 * A null value leaves the evaluationTime attribute out of the text field.
	 */
	NOT_SPECIFIED(null),
	MASTER("Master");

	//value in the report design, null when the attribute is left out
	private String value = null;

	private GREvaluationTime(String value) {
		this.value = value;
	}

	/**
	 * Returns the value the report design uses.
	 * 
	 * @return the value of the property
	 */
	public String getValue() {
		return this.value;
	}
}
