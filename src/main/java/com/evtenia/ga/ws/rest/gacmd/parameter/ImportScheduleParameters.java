/*
 * Adds a single replaceSchedule flag to ImportParameters; it starts null, so an unset value
 * differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportScheduleParameters extends ImportParameters {
	
	private Boolean replaceSchedule = null;
	
	public ImportScheduleParameters() {
		
	}

	public Boolean getReplaceSchedule() {
		return replaceSchedule;
	}

	public void setReplaceSchedule(Boolean replaceSchedule) {
		this.replaceSchedule = replaceSchedule;
	}

}
