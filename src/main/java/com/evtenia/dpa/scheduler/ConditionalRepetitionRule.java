/*
 * Extends the basic repetition rule with a condition made of a variable name, an operator and an
 * expected value, and uses that condition to decide whether another repeat is scheduled. A rule is
 * built either from its parts or by parsing an eight-token definition whose last three tokens hold
 * the condition, and getDefinition writes the same layout back by appending those tokens to the
 * parent's definition. computeNextRepeatTime compares a supplied value with the expected one; on a
 * mismatch it sets nextRepeatTime to 0, and on a match it hands off to the parent.
 */
package com.evtenia.dpa.scheduler;

import com.evtenia.ga.projects.Operator;

import java.math.BigDecimal;
import java.text.ParseException;

public class ConditionalRepetitionRule extends BasicRepetitionRule {
	private String variableName=null;
	private Operator operator=null;
	private String variableValue=null;
	
	public ConditionalRepetitionRule(int duration,
			TimeUnit durationUnits,
			int delay,
			TimeUnit delayUnits,
			String variableName,
			Operator operator,
			String variableValue) {
		super(duration,durationUnits,delay,delayUnits);
		this.variableName=variableName;
		this.operator=operator;
		this.variableValue=variableValue;
	}
	
	public ConditionalRepetitionRule(String definition) throws ParseException {
		// The limit of 8 puts everything after the seventh space into params[7], so an expected
		// value such as 'a b' stays one token.
		String[] params=definition.split(" ", 8);
		if (params.length!=8)
			throw new ParseException("Invalid repetition rule definition: " + definition,0);
		
		// The first token must equal the code of getType(), which is R4 for this rule.
		if (!params[0].equals(this.getType().toString()))
			throw new ParseException("Invalid repetition rule definition: " + definition,0);
		
		duration=Integer.parseInt(params[1]);
		durationUnits=TimeUnit.parse(params[2]);
		delay=Integer.parseInt(params[3]);
		delayUnits=TimeUnit.parse(params[4]);
		variableName=params[5];
		operator=Operator.parse(params[6]);
		variableValue=params[7];
		
		// The derived millisecond values and the end time are only computed here, after every
		// parsed field has been assigned.
		computeDurationMillis();
		computeDelayMillis();
		computeEndTime();
	}
	
	public RepetitionRuleType getType() {
		return RepetitionRuleType.R4;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public String getVariableValue() {
		return variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}
	
	public void computeNextRepeatTime(Object variableValue) {
		// values not starting with a quote are compared as numbers
		boolean isNumber=this.variableValue.charAt(0)!='\'';
		
		Comparable actualValue=null;
		Comparable expectedValue=null;

		if (isNumber) {
			// The supplied value goes through its string form, so an Integer 5 and a String "5"
			// both become BigDecimal 5, and text that is not a number throws
			// NumberFormatException.
			actualValue=new BigDecimal(String.valueOf(variableValue));
			expectedValue=new BigDecimal(this.variableValue);
		}
		else {
			actualValue=String.valueOf(variableValue);
			// The surrounding quotes are stripped: 'abc' and 'abc both give abc, and both ' and ''
			// give an empty string.
			expectedValue=this.variableValue.length()>1 && this.variableValue.endsWith("'") ? this.variableValue.substring(1, this.variableValue.length()-1) : this.variableValue.substring(1);
		}
		
		// If the condition does not hold, nextRepeatTime is set to 0 and the parent's calculation
		// is skipped.
		if (!Operator.evaluate(actualValue, operator,expectedValue))
			nextRepeatTime=0;
		else
			super.computeNextRepeatTime(variableValue);
	}
	
	/**
	 * The constructor reads the parent's fields from tokens 0 to 4, so this output parses back
	 * only if the parent's definition has exactly five space-separated tokens.
	 */
	public String getDefinition() {
		StringBuilder toRet=new StringBuilder(super.getDefinition());
		toRet.append(" ");
		toRet.append(variableName);
		toRet.append(" ");		
		toRet.append(operator.getCode());
		toRet.append(" ");
		toRet.append(variableValue);
		return toRet.toString();
	}
	
}
