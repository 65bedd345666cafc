/*
 * Report task for the file transfer summary that adds a group-by value and a list of module codes
 * to the PastDateReportTask inputs. expandInputs parses both attributes into typed fields, and
 * setInputs copies them onto the FileTransferSummaryReport definition. By default the modules are
 * all twelve GlobalIndexModule codes listed in the constructor, and the module attribute starts as
 * the same list in CSV form.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.FileTransferSummaryReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.util.List;

public final class FileTransferSummaryReportTask extends PastDateReportTask {

	private static final long serialVersionUID = -769147947920263932L;

	public static final String ATTR_GROUP_BY = "groupBy";
	public static final String ATTR_MODULES = "modules";

	private String groupByAttribute = null;
	private String groupBy = null;

	private String moduleAttribute = null;
	private String[] modules = null;

	public FileTransferSummaryReportTask(TaskContainer project) {
		super(project);

		// The default list is stored both as the array and, through stringArrayToCSV, as
		// moduleAttribute. As a result, expandInputs re-parses it even when no modules attribute
		// was set, and it keeps the constructor array only if the attribute is set to null.
		this.modules = new String[] { GlobalIndexModule.AS2.getCode(), GlobalIndexModule.AS4.getCode(),
				GlobalIndexModule.FTP.getCode(), GlobalIndexModule.FTPS.getCode(), GlobalIndexModule.GODRIVE.getCode(),
				GlobalIndexModule.GOFAST.getCode(), GlobalIndexModule.PROJECTS.getCode(),
				GlobalIndexModule.SECUREFOLDERS.getCode(), GlobalIndexModule.SECUREFORMS.getCode(),
				GlobalIndexModule.SECUREMAIL.getCode(), GlobalIndexModule.SFTP.getCode(),
				GlobalIndexModule.TRIGGERS.getCode() };

		this.moduleAttribute = StringUtilities.stringArrayToCSV(this.modules);
	}

	public String getGroupByAttribute() {
		return groupByAttribute;
	}

	public void setGroupByAttribute(String groupByAttribute) {
		this.groupByAttribute = groupByAttribute;
	}

	public String getModuleAttribute() {
		return moduleAttribute;
	}

	public void setModuleAttribute(String moduleAttribute) {
		this.moduleAttribute = moduleAttribute;
	}

	@Override
	public Report getReport() {
		return (Reports.FILE_TRANSFER_SUMMARY);
	}

	@Override
	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);

		// Only groupBy is checked here; the module list is handled in expandInputs.
		ProjectUtilities.validateString(this, this.getTagName(), ATTR_GROUP_BY, this.groupByAttribute, false, true,
				messages);
	}

	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		if (this.groupByAttribute != null) {
			this.groupBy = ProjectUtilities.internalValidateString(this, this.getTagName(), ATTR_GROUP_BY,
					this.groupByAttribute, true);
		}

		if (this.moduleAttribute != null) {
			this.modules = ProjectUtilities.internalValidateStringArray(this, this.getTagName(), ATTR_MODULES,
					this.moduleAttribute, false);
		}
	}

	@Override
	public void setInputs(ReportDefinition def) {
		super.setInputs(def);
		FileTransferSummaryReport rpt = (FileTransferSummaryReport) def;
		if (this.groupBy != null) {
			JobBarChartByType byType = JobBarChartByType.parse(this.groupBy);
			rpt.setGroupBy(byType);
		}
		// The module codes are handed over through the report's setStatus; a null or empty array
		// is skipped.
		if (this.modules != null && this.modules.length > 0)
			rpt.setStatus(this.modules);
	}

	@Override
	public String getVersion() {
		return ("1.0");
	}

}
