/*
 * Report task for completed job statistics that adds grouping, a status filter and a chart data
 * field to the PastDateReportTask inputs. expandInputs parses each attribute into a typed field,
 * and setInputs copies those fields onto the CompletedJobStatisticsReport definition. Absent
 * attributes fall back to defaults: status uses the S, F, C array from the constructor, chartData
 * uses JOB_COUNT, and setGroupBy is not called.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.CompletedJobStatisticsReport;
import com.evtenia.ga.report.definition.CompletedJobStatisticsReport.ChartField;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.util.List;

public final class CompletedJobStatisticsReportTask extends PastDateReportTask {

	private static final long serialVersionUID = -769147947920263932L;
	
	public static final String ATTR_GROUP_BY="groupBy";
	public static final String ATTR_STATUS="status";
	public static final String ATTR_CHART_DATA="chartData";
	
	private String groupByAttribute=null;
	/**
	 * Typed values produced by expandInputs. setInputs reads only these, never the raw attribute
	 * strings.
	 */
	private String groupBy=null;
	private String statusAttribute=null;
	private String[] status=null;
	private String chartDataAttribute=null;
	private ChartField chartData=null;

	public CompletedJobStatisticsReportTask(TaskContainer project) {
		super(project);
		{
			// Default status used when no status attribute is given, because expandInputs replaces
			// it only when statusAttribute is non-null.
			this.status=new String[3];
			this.status[0]="S";
			this.status[1]="F";
			this.status[2]="C";
		}
	}

	public String getGroupByAttribute() {
		return groupByAttribute;
	}

	public void setGroupByAttribute(String groupByAttribute) {
		this.groupByAttribute = groupByAttribute;
	}

	public String getStatusAttribute() {
		return statusAttribute;
	}

	public void setStatusAttribute(String statusAttribute) {
		this.statusAttribute = statusAttribute;
	}

	@Override
	public Report getReport() {
		return(Reports.COMPLETED_JOB_STATISTICS);
	}

	@Override
	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);
		
		ProjectUtilities.validateString(this, this.getTagName(), ATTR_GROUP_BY, 
				this.groupByAttribute, false, true, messages);
		
		// chartData may hold the JOB_COUNT field string instead of the enum constant name. A
		// case-insensitive match on that field string is swapped for "JOB_COUNT", so both
		// spellings pass enum validation.
		String s=this.chartDataAttribute;
		if(s!=null&&s.equalsIgnoreCase(ChartField.JOB_COUNT.getField()))
			s=ChartField.JOB_COUNT.name();
		ProjectUtilities.validateEnum(this, this.getTagName(), ATTR_CHART_DATA, 
				s, false, ChartField.class, messages);
	}

	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		if(this.groupByAttribute!=null)
		{
			this.groupBy=ProjectUtilities.internalValidateString(this, this.getTagName(), 
					ATTR_GROUP_BY, 
					this.groupByAttribute, true);
		}
		
		if(this.statusAttribute!=null)
		{
			this.status=ProjectUtilities.internalValidateStringArray(this, this.getTagName(), 
					ATTR_STATUS, 
					this.statusAttribute, false);
		}
		
		if(this.chartDataAttribute!=null)
		{
			String s=ProjectUtilities.internalValidateString(this, this.getTagName(), ATTR_CHART_DATA,
					this.chartDataAttribute, false);
			// Same field-to-constant mapping as in validateInputs, so both steps accept the same
			// values.
			if(s.equalsIgnoreCase(ChartField.JOB_COUNT.getField()))
				s=ChartField.JOB_COUNT.name();
			this.chartData=ProjectUtilities.internalValidateEnum(this, this.getTagName(), ATTR_CHART_DATA,
					s, ChartField.class);
		}
		else
			this.chartData=ChartField.JOB_COUNT;
	}

	@Override
	public void setInputs(ReportDefinition def) {
		super.setInputs(def);
		CompletedJobStatisticsReport rpt=(CompletedJobStatisticsReport)def;
		if(this.groupBy!=null)
		{
			// The groupBy text goes through JobBarChartByType.parse; without a groupBy attribute
			// setGroupBy is never called.
			JobBarChartByType byType=JobBarChartByType.parse(this.groupBy);
			rpt.setGroupBy(byType);
		}
		// A null or empty status array is skipped, so the report's status is not changed.
		if(this.status!=null&&this.status.length>0)
			rpt.setStatus(this.status);
		// Always passed on, and still null if expandInputs has not run.
		rpt.setChartField(this.chartData);
	}

	@Override
	public String getVersion() {
		return("1.0");
	}

	public String getChartDataAttribute() {
		return chartDataAttribute;
	}

	public void setChartDataAttribute(String chartDataAttribute) {
		this.chartDataAttribute = chartDataAttribute;
	}
	
}
