/*
 * Makes the monitor information given at construction available to templates under the name
 * monitor.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.monitors.MonitorEmailInfo;

public abstract class AbstractMonitorWorkerEmail extends AbstractEmail {
	protected MonitorEmailInfo emailInfo = null;
	
	public AbstractMonitorWorkerEmail (MonitorEmailInfo emailInfo){
		super ();
		
		this.emailInfo = emailInfo;
	}
	
	protected void loadVariables (){
		addVariable ("monitor",emailInfo);
	}
}
