package com.evtenia.ga.projects.tasks.as;

/**
 * The kind of receipt (MDN) an AS task asks the partner for; toString gives the label used in
 * project definitions.
 */
public enum RequestReceipt
{
	/**
	 * ASMessage stores a null request as NONE, so NONE also stands for an unset request.
	 */
	NONE("none"),
	UNSIGNED("unsigned"),
	SIGNED("signed");

	private final String label;

	private RequestReceipt(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
