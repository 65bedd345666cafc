package com.evtenia.ga.ws.soap.gacmd.parameter;

/**
 * The days of the week a web user may sign in on, in a SOAP request.
 */
public class LimitedDays {

	/**
	 * A public field with no accessors. It is null when the request sets no days.
	 */
	public String[] limitedDays = null;
}
