/*
 * Adds an updateExistingMonitor flag to PromoteParameters, mirroring the import variant; it starts
 * null, so an unset value differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteMonitorParameters extends PromoteParameters {
	
	private Boolean updateExistingMonitor = null;
	
	public PromoteMonitorParameters() {
		
	}

	public Boolean getUpdateExistingMonitor() {
		return updateExistingMonitor;
	}

	public void setUpdateExistingMonitor(Boolean updateExistingMonitor) {
		this.updateExistingMonitor = updateExistingMonitor;
	}

}
