/*
 * Adds one flag, updateExistingMonitor, to ImportParameters; it starts null, so an unset value
 * differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportMonitorParameters extends ImportParameters {
	
	private Boolean updateExistingMonitor = null;
	
	public ImportMonitorParameters() {
		
	}

	public Boolean getUpdateExistingMonitor() {
		return updateExistingMonitor;
	}

	public void setUpdateExistingMonitor(Boolean updateExistingMonitor) {
		this.updateExistingMonitor = updateExistingMonitor;
	}

}
