/*
 * Builds one report as a job whose output goes into a zip archive. call loads the definition for
 * the session's user, compiles and fills it, then links a pipe: the input side becomes a zip entry
 * and the output side becomes the job's destination. The PDF bytes move only later, when writeData
 * runs, for example through ReportWriteAction.
 */
package com.evtenia.ga.report.action;

import com.evtenia.commons.io.AdvancedPipedInputStream;
import com.evtenia.commons.io.AdvancedPipedOutputStream;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.ReportFactory;

import ipworkszip.Zip;

import java.util.List;
import java.util.concurrent.Callable;

public class ReportBuildAction implements Callable<ReportJob> {
	
	private Zip zip = null;
	private Report report = null;
	private UserSession userSession = null;
	private List<DomainVO> domains = null;

	public ReportBuildAction(UserSession userSession, 
			                 Zip zip,
			                 Report report,
			                 List<DomainVO> domains)
	{
		super();
		
		this.userSession = userSession;
		this.zip = zip;
		this.report = report;
		this.domains = domains;
	}

	@Override
	public ReportJob call()
	throws Exception
	{		
        ReportDefinition definition = (ReportDefinition) ReportFactory.getInstance().getReportDefinition(report, 
		 		                                                                                          userSession.getUserId(), 
		 		                                                                                          userSession.getLocale());
        
		// Verification is switched off, so compile skips the license and permission checks.
		ReportJob job = new ReportJob(definition, domains, false);
		job.compile(this.userSession);
		job.prepareData();
		
		AdvancedPipedInputStream is = new AdvancedPipedInputStream();
		AdvancedPipedOutputStream os = new AdvancedPipedOutputStream(is);

		String filename = job.getReport().getTitle() + ".pdf";
		
        // The entry is named from the report title, so two reports with the same title get the
        // same entry name.
        ZipUtilities.addFile(this.zip, is, "reports/" + filename, System.currentTimeMillis(), 300);	
        
        job.setDestinationStream(os);
        
        return job;
	}

}
