package com.evtenia.ga.report.designer;

import com.evtenia.commons.StringUtilities;

/**
 * Class representing a report variable.
 */
public class GRVariable implements GRElement {
	
	//variable name
	private String variableName = null;
	
	//variable class
	private String variableClass = null;
	
	//variable calculation
	private GRVariableCalculation calculation = null;
	
	//variable expression
	private String expression = null;
	
	//variable default value
	private Object defaultValue = null;
	
	/**
	 * Constructs an instance of this class.
	 * 
	 * @param variableName the variable name
	 * @param variableClass the variable class
	 * @param calculation the variable calculation
	 * @param expression the variable expression
	 * @param defaultValue the variable default value
	 */
	public GRVariable(String variableName, String variableClass, GRVariableCalculation calculation, String expression, Object defaultValue) {
		this.variableName = variableName;
		this.variableClass = variableClass;
		this.calculation = calculation;
		this.expression = expression;
		this.defaultValue = defaultValue;
	}

	@Override
	public String print() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<variable name=\"").append(this.variableName)
		      .append("\" class=\"").append(this.variableClass).append("\"");
		// The calculation attribute is omitted when it is NOT_SPECIFIED. Otherwise it prints the
		// value's toString().
		if (!GRVariableCalculation.NOT_SPECIFIED.equals(this.calculation)) {
			buffer.append(" calculation=\"").append(this.calculation).append("\"");
		}
		buffer.append(">");
		// An empty expression emits no variableExpression element at all.
		if (!StringUtilities.isEmpty(this.expression)) {
			// The CDATA section keeps expression text unescaped. Text containing "]]>" would end
			// the section early.
			buffer.append("<variableExpression><![CDATA[")
			      .append(this.expression).append("]]></variableExpression>");
		}
		// The default value is written through toString() as an initial value expression, so it
		// must already be a valid expression.
		if (this.defaultValue != null) {
			buffer.append("<initialValueExpression><![CDATA[")
		          .append(this.defaultValue).append("]]></initialValueExpression>");
		}
		buffer.append("</variable>");
		return buffer.toString();
	}

}
