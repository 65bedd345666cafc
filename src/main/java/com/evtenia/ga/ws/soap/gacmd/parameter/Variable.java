package com.evtenia.ga.ws.soap.gacmd.parameter;

/**
 * One project variable of a SOAP run request.
 */
public class Variable {

	/**
	 * Both stay null until set, and no setter rejects an empty name.
	 */
	private String variableName = null;
	private String variableValue = null;

	public String getVariableName() {
		return this.variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableValue() {
		return this.variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}
}
