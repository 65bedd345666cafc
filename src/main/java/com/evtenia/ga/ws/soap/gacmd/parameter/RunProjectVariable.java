package com.evtenia.ga.ws.soap.gacmd.parameter;

import java.util.List;

/**
 * The variables of a SOAP run request.
 */
public class RunProjectVariable {

	/**
	 * A public field with no accessors. It is null when the request carries no variables.
	 */
	public List<Variable> vars = null;
}
