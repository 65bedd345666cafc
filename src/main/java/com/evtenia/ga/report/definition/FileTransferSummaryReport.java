/*
 * Counts file transfers over a past date range for the modules the user ticks, buckets them by
 * hour, day of week, day of month or month, and draws the counts as a bar chart. The constructor
 * declares the key and count columns, the parameters, title fields and running total, creates the
 * grouping and module inputs, and configures the chart. getData keeps only ticked modules the run
 * user may view, then calls the GlobalSearchAPI count query that matches the grouping.
 * getParameterValues turns both selections into localized text for the title fields.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.designer.GRBarChart;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRPlot;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.input.ReportInputSelectOneField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This report counts the file transfers of the selected modules, grouped by a time period, and shows them in a bar chart.
 * 
 *
 */
public class FileTransferSummaryReport extends PastDateReport {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileTransferSummaryReport.class);
	/**
	 * groupBy holds one JobBarChartByType code and allModules holds GlobalIndexModule codes; both
	 * stay null until the constructor's input calls run, and setGroupBy, setStatus and getData
	 * read them.
	 */
	private ReportInputSelectOneField groupBy = null;
	private ReportInputMultiCheckboxField allModules = null;

	public FileTransferSummaryReport(final Locale locale) {

		super(locale);
		setName(Reports.FILE_TRANSFER_SUMMARY.getName());
		setTitle(Reports.FILE_TRANSFER_SUMMARY.getTitle(locale));
		setLayout(ReportLayoutType.BAR_CHART);

		// report specific attributes
		addOutputColumn("key", "java.lang.String", "groupBy", 50, GRHorizontalAlignment.LEFT, ReportColumnType.TEXT_FIELD, null, true);
		// Each row is one bucket; its count is also summed into totalTransfers, declared a few
		// lines below.
		addOutputColumn("count", "java.lang.Integer", getBundleString("column.count", locale), 50, GRHorizontalAlignment.RIGHT);
		// Both parameters are filled with localized text in getParameterValues and shown by the
		// title fields that refer to $P{groupBy} and $P{modules}.
		addParameter("groupBy", "java.lang.String");
		addParameter("modules", "java.lang.String");
		addTitleField(getBundleString("title.groupedBy", locale), "$P{groupBy}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.modules", locale), "$P{modules}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalTransfers", locale), "$V{totalTransfers}", ReportColumnType.TEXT_FIELD);
		// SUM over $F{count} from 0, so buckets with counts 3, 5 and 2 give a total of 10.
		addVariable("totalTransfers", "java.lang.Integer", GRVariableCalculation.SUM, "$F{count}", 0);

		// security context
		addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
		addAuthorizedAction(IAMAction.AS4LOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
		addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
		addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.GODRIVELOGS_VIEW);
		addAuthorizedAction(IAMAction.JOBS_VIEW);
		addAuthorizedAction(IAMAction.TRIGGERLOGS_VIEW);
		addAuthorizedRole("Auditor");

		// report parameters
		addGroupByInput();
		// The inputs are created here, in the constructor, so the fields are set before any setter
		// or getData reads them.
		addModulesInput();

		// bar chart
		barChart = new GRBarChart();
		// Each row becomes one bar, labelled by its bucket key and sized by its count.
		barChart.setCategoryExpression("$F{key}");
		barChart.setValueExpression("$F{count}");
		GRPlot plot = new GRPlot();
		// TODO: dont hard code the bar chart color
		plot.setRepeatSeriesColor(true);
		plot.setRepeatingColor(GRColor.BAR_CHART_BLUE);
		plot.setRepeatSeriesCount(31);
		barChart.setPlot(plot);

	}

	/**
	 * Adds the input to select the time period the transfers are grouped by.
	 */
	private void addGroupByInput() {

		// The array order is the order the options appear in; HOUR is also passed as the
		// preselected value, and the "option.groupBy." prefix must match the one
		// getParameterValues uses to label the choice.
		String options[] = { JobBarChartByType.HOUR.getCode(), JobBarChartByType.DAY_OF_WEEK.getCode(), JobBarChartByType.DAY_OF_MONTH.getCode(), JobBarChartByType.MONTH.getCode() };
		groupBy = ReportInputFieldBuilder.createSelectOneInput(this, "groupBy", ReportInputMessages.getBundleString("label.groupBy", locale), JobBarChartByType.HOUR.getCode(), options,
				"option.groupBy.", false);
	}

	/**
	 * Adds the input to select the transfer modules to count.
	 */
	private void addModulesInput() {

		String options[] = { GlobalIndexModule.AS2.getCode(), GlobalIndexModule.AS4.getCode(), GlobalIndexModule.FTP.getCode(), GlobalIndexModule.FTPS.getCode(), GlobalIndexModule.GODRIVE.getCode(),
				GlobalIndexModule.GOFAST.getCode(), GlobalIndexModule.PROJECTS.getCode(), GlobalIndexModule.SECUREFOLDERS.getCode(), GlobalIndexModule.SECUREFORMS.getCode(),
				GlobalIndexModule.SECUREMAIL.getCode(), GlobalIndexModule.SFTP.getCode(), GlobalIndexModule.TRIGGERS.getCode() };
		// The "option.module." prefix must stay the same as in getParameterValues, which builds
		// the module labels from it.
		allModules = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "modules", ReportInputMessages.getBundleString("label.modules", locale), options, "option.module.", false);
	}

	/**
	 * Builds the data source of transfer counts for the selected modules and time grouping.
	 * 
	 */
	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {

		// The stored code is parsed back to the enum, and that enum alone selects which count
		// query runs below.
		JobBarChartByType type = JobBarChartByType.parse(groupBy.getValue());
		DateRange daterange = dateRange.getDateRange();
		final List<?> transfers;
		try {
			// get the modules to run based on what the user selected.
			List<GlobalIndexModule> mods = new ArrayList<GlobalIndexModule>(13);
			// Permission checks use the run user's id, while the queries below run under a new
			// SystemSession, so per-user limits reach the query only through mods and the job's
			// domains.
			AuthorizationContext context = new AuthorizationContext(job.getRunUser().getId());
			String sourceModules[] = allModules.getValue();
			for (String sourceModule : sourceModules) {
				// Each ticked module is kept only if the run user has its view action; others are
				// dropped without error, so a user with only FTP view who ticks FTP and SFTP gets
				// FTP counts alone. The three secure web modules share HTTPSLOGS_VIEW and PROJECTS
				// uses JOBS_VIEW.
				GlobalIndexModule module = GlobalIndexModule.parse(sourceModule);
				// check the authorization context
				switch (module) {
					case AS2:
						if(AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case AS4:
						if(AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case FTP:
						if(AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case FTPS:
						if(AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case GOFAST:
						if(AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case SFTP:
						if(AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case GODRIVE:
						if(AuthorizationAPI.isActionAllowed(IAMAction.GODRIVELOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case PROJECTS:
						if(AuthorizationAPI.isActionAllowed(IAMAction.JOBS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case SECUREFOLDERS:
						if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case SECUREFORMS:
						if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case SECUREMAIL:
						if(AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case SERVICE_LEVEL_AGREEMENTS:
						if(AuthorizationAPI.isActionAllowed(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					case TRIGGERS:
						if(AuthorizationAPI.isActionAllowed(IAMAction.TRIGGERLOGS_VIEW, context)) {
							mods.add(module);
						}
						break;
					// Modules with no case here add nothing to the list.
					default:
						break;
					
				}
			}
			// Every branch passes the same range, module list and domains; only the time bucket
			// differs.
			if (JobBarChartByType.HOUR == type) {
				transfers = GlobalSearchAPI.getTransferCountByHour(new SystemSession(), daterange.getStartTime(), daterange.getEndTime(), mods, job.getDomains());
			}
			else if (JobBarChartByType.DAY_OF_MONTH == type) {
				transfers = GlobalSearchAPI.getTransferCountByDayOfMonth(new SystemSession(), daterange.getStartTime(), daterange.getEndTime(), mods, job.getDomains());
			}
			else if (JobBarChartByType.DAY_OF_WEEK == type) {
				transfers = GlobalSearchAPI.getTransferCountByDayOfWeek(new SystemSession(), daterange.getStartTime(), daterange.getEndTime(), mods, job.getDomains());
			}
			else if (JobBarChartByType.MONTH == type) {
				transfers = GlobalSearchAPI.getTransferCountByMonth(new SystemSession(), daterange.getStartTime(), daterange.getEndTime(), mods, job.getDomains());
			}
			else {
				transfers = null;
			}
			JRDataSource dataSource = new JRBeanCollectionDataSource(transfers);
			return dataSource;
		}
		catch (DAOException e) {
			// Only DAOException is logged and wrapped here; runtime exceptions leave the method as
			// they are.
			LOGGER.error(e.getMessage(), e);
			throw new ReportException(e);
		}
	}

	/**
	 * Set the value for the grouped by field.
	 * 
	 * @param type the type
	 */
	public void setGroupBy(JobBarChartByType type) {
		// Stores the enum's code, the same form the input options use, so getData's parse reads it
		// back as the same type.
		groupBy.setValue(type.getCode());
	}

	/**
	 * At runtime set the parameter values.
	 * 
	 * @param job the report job
	 */
	@Override
	public void getParameterValues(ReportJob job) {
		// Parameters from the base class are added first, then this report's two parameters.
		super.getParameterValues(job);
		job.addParameter("groupBy", ReportInputMessages.getBundleString("option.groupBy." + groupBy.getValue(), locale));
		// count tracks the position so that a comma is put between labels but not after the last:
		// with three modules, the checks 1<3 and 2<3 add commas and 3<3 does not.
		int count = 1;
		StringBuilder mods = new StringBuilder();
		for (String value : allModules.getValue()) {
			mods.append(ReportInputMessages.getBundleString("option.module." + value, locale));
			if (count++ < allModules.getValue().length) mods.append(", ");
		}
		job.addParameter("modules", mods.toString());
	}

	/**
	 * Get the default range.
	 * 
	 * @return DateRangeType the date range type
	 */
	@Override
	public DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}

	// sets the selected modules
	public void setStatus(String[] values) {
		// Values are parsed by getData as GlobalIndexModule codes, so they must use the same codes
		// as the module options.
		allModules.setValue(values);
	}

	private static String getBundleString(String label, Locale locale) {
		// Column and title labels come from this report's own bundle, while input labels come from
		// ReportInputMessages.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.FileTransferSummaryReport", locale).getString(label);
	}

}
