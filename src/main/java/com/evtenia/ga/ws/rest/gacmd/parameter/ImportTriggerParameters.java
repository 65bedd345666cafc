/*
 * Adds a single replaceTrigger flag to ImportParameters; it starts null, so an unset value differs
 * from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportTriggerParameters extends ImportParameters {
	
	private Boolean replaceTrigger = null;
	
	public ImportTriggerParameters() {
		
	}

	public Boolean getReplaceTrigger() {
		return replaceTrigger;
	}

	public void setReplaceTrigger(Boolean replaceTrigger) {
		this.replaceTrigger = replaceTrigger;
	}

}
