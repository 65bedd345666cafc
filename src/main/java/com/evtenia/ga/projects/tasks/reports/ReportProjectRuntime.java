package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.definition.ReportDefinition;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Runs a report definition and writes the result to a file.
 */
public class ReportProjectRuntime {

	/**
	 * @param rptDef the report definition to run
	 * @param outputFile the destination file
	 * @param job the running job
	 * @param domains the domains to report on
	 * @param project the project providing the output stream
	 * @throws ReportException
	 */
	public static void runProject(ReportDefinition rptDef, BaseFile outputFile,
		Job job, List<DomainVO> domains, Project project) throws ReportException {
		
		// The job is built before the stream opens, so a constructor failure leaves nothing to
		// close.
		ReportJob rptJob =  new ReportJob(rptDef, domains);
		OutputStream output = null;
		
		try {
			
			// 1. Obtain access to an output stream for the destination file
			output = project.getOutputStream(outputFile);
			
			// 2. Set the destination stream
			rptJob.setDestinationStream(output);
			
			// 3. Compile the report
			rptJob.compile(job.getUserVO());
			
			// 4. Prepare the data
			rptJob.prepareData();
			
			// 5. Write the data
			rptJob.writeData();
			
		} catch (IOException e) {
			
			// IO failures are wrapped so callers handle a single ReportException type.
			throw new ReportException(e.getMessage(), e);
			
		} finally {
			
			// Closed on every path, and close errors are swallowed, so a failed close does not
			// replace an earlier exception.
			IOUtils.closeQuietly(output);
		}
		
	}

}
