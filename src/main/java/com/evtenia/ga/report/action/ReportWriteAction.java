/*
 * Callable that runs a prepared job's writeData and returns true only when writing succeeds, since
 * any failure propagates as an exception.
 */
package com.evtenia.ga.report.action;

import com.evtenia.ga.report.ReportJob;

import java.util.concurrent.Callable;

public class ReportWriteAction implements Callable<Boolean> {
	
	private ReportJob reportJob = null;

	public ReportWriteAction(ReportJob reportJob)
	{
		super();
		
		this.reportJob = reportJob;
	}

	@Override
	public Boolean call()
	throws Exception
	{
		this.reportJob.writeData();
		
		return true;
	}
}
