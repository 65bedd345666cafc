/*
 * Report task for the package size report, with an optional maxRows attribute. validateInputs()
 * checks the attribute text during project validation, and expandInputs() parses it into maxRows
 * at run time. setInputs() then copies maxRows into the PackageSizeReport definition, but only
 * when it is positive.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.PackageSizeReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

/**
 * A task for producing the package size report.
 * @see {@link PackageSizeReport} 
 */
public final class PackageSizeReportTask extends ReportTask {
	
	
	private static final long serialVersionUID = 5559588710942599675L;

	public static final String ATTR_MAX_ROWS = "maxRows";
	
	private String maxRowsAttribute = null;
	/**
	 * Zero means no limit was given, and in that case setInputs() leaves the definition untouched.
	 */
	private int maxRows = 0;
	

	public PackageSizeReportTask(TaskContainer parent) {
		super(parent);
	}

	
	/**
	 * @return the maxRowsAttribute
	 */
	public String getMaxRowsAttribute() {
		return maxRowsAttribute;
	}

	/**
	 * @param maxRowsAttribute the maxRowsAttribute to set
	 */
	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute = maxRowsAttribute;
	}


	@Override
	public Report getReport() {
		
		return Reports.PACKAGE_SIZE;
	}

	@Override
	public void validateInputs(List<Message> messages ) {
		
		// The attribute is optional (false), and 0 is passed as the lower bound.
		ProjectUtilities.validateIntTooLow(this, getTagName(), ATTR_MAX_ROWS, maxRowsAttribute, false,0, messages);
	}

	@Override
	public void expandInputs() throws ExecutionException {
		
		if (maxRowsAttribute != null)
		{
			// Left at 0 when the attribute is absent, so the report definition keeps its own row
			// setting.
			this.maxRows = ProjectUtilities.internalValidateIntTooLow(this, getTagName(), 
				ATTR_MAX_ROWS, maxRowsAttribute, 0);
		}
	}

	@Override
	public void setInputs(ReportDefinition reportDefinition) {
		
		// The cast requires the definition built for this task to be a PackageSizeReport; any
		// other type throws ClassCastException.
		PackageSizeReport rptDef = (PackageSizeReport) reportDefinition;
		
		// For example, maxRows "25" sets 25 rows, while an absent attribute or "0" sets nothing.
		if (this.maxRows > 0)
			rptDef.setMaxRows(maxRows);

	}
	
	public String getVersion() {
		return "1.0";
	}

}
