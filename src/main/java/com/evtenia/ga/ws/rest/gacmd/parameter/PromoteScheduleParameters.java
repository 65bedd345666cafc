/*
 * Adds a single replaceSchedule flag to PromoteParameters; it starts null, so an unset value
 * differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteScheduleParameters extends PromoteParameters {
	
	private Boolean replaceSchedule = null;
	
	public PromoteScheduleParameters() {
		
	}

	public Boolean getReplaceSchedule() {
		return replaceSchedule;
	}

	public void setReplaceSchedule(Boolean replaceSchedule) {
		this.replaceSchedule = replaceSchedule;
	}

}
