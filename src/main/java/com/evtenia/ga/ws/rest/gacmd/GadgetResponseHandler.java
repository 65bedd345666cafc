package com.evtenia.ga.ws.rest.gacmd;

/**
 * Body of every gadget answer: the gadget's data under "data".
 */
public class GadgetResponseHandler {

	private Object data = null;

	/**
	 * Stores the reference as given, without copying.
	 */
	public void setData(Object data) {
		this.data = data;
	}
}
