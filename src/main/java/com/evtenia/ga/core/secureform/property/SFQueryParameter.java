package com.evtenia.ga.core.secureform.property;

/**
 * One parameter of a form's database query: the value as configured (which may hold
 * expressions) and, once evaluated for a submission, its value.
 */
public class SFQueryParameter
{
	private String value = null;
	/**
	 * Null until the parameter is evaluated for a submission.
	 */
	private Object evalValue = null;

	public SFQueryParameter()
	{
	}

	public SFQueryParameter(String value)
	{
		// The configured text, kept as given; evaluation stores its result separately in
		// evalValue.
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public Object getEvalValue()
	{
		return evalValue;
	}

	public void setEvalValue(Object evalValue)
	{
		this.evalValue = evalValue;
	}
}
