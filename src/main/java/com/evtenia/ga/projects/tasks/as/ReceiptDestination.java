package com.evtenia.ga.projects.tasks.as;

/**
 * Where an AS task puts the receipt (MDN) the partner returns. FILE, JOBLOG and DISCARD take the
 * receipt synchronously in the response; ASYNC asks the partner to send it later to the receipt
 * URL.
 */
public enum ReceiptDestination
{
	FILE("file"),
	JOBLOG("jobLog"),
	DISCARD("discard"),
	ASYNC("async");

	private final String label;

	private ReceiptDestination(String label)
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
		// toString gives the label, so JOBLOG prints as "jobLog", not as the constant name.
		return label;
	}
}
