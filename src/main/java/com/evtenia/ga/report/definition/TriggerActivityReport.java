/*
 * Defines a past-date report of trigger activity. The constructor registers four output columns,
 * two string parameters, a row-count variable and title fields that show them, then builds a
 * max-rows input and a status multi-checkbox. getParameterValues turns the current input values
 * into display strings for the maxRows and status parameters. getData hands the selected date
 * range, statuses, row limit and the job's domains to TriggerActivityReportData as the data
 * source, and the setters let callers preset the inputs before a run.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.triggers.TriggerStatus;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.triggers.TriggerActivityReportData;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.renderers.Renderable;

public class TriggerActivityReport extends PastDateReport {
	private ReportInputMultiCheckboxField statuses = null;
	private ReportInputIntegerField maxRows = null;

	public TriggerActivityReport(Locale locale) {
		super(locale);

		setName(Reports.TRIGGER_ACTIVITY.getName());
		setTitle(Reports.TRIGGER_ACTIVITY.getTitle(locale));
		addOutputColumn("triggerName", "java.lang.String",
				getBundleString("column.name", locale), 30);
		addOutputColumn("eventTypeLabel", "java.lang.String",
				getBundleString("column.eventType", locale), 30);
		// Reads the nested time property of startTime as a Long rather than a string, with the
		// extra "timestamp" argument given alongside the text-field type.
		addOutputColumn("startTime.time", "java.lang.Long",
				getBundleString("column.startTime", locale), 30,
				GRHorizontalAlignment.LEFT, ReportColumnType.TEXT_FIELD,
				"timestamp");
		addOutputColumn("statusIcon", Renderable.class.getName(),
				getBundleString("column.status", locale), 10,
				GRHorizontalAlignment.CENTER, ReportColumnType.IMAGE);

		// These names must match the $P{} expressions in the title fields below and the names
		// filled in by getParameterValues.
		addParameter("maxRows", String.class.getName());
		addParameter("status", String.class.getName());

		// Counts rows by their triggerName field; the total appears in the last title field.
		addVariable("totalEvents", Integer.class.getName(),
				GRVariableCalculation.COUNT, "$F{triggerName}", 0);

		addTitleField(getBundleString("title.maxRows", locale), "$P{maxRows}",
				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.status", locale), "$P{status}",
				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalEvents", locale),
				"$V{totalEvents}", ReportColumnType.TEXT_FIELD);

		addAuthorizedAction(IAMAction.TRIGGERLOGS_VIEW);
		addAuthorizedAction(IAMAction.TRIGGERS_VIEW);
		addAuthorizedRole("Trigger Manager");
		addAuthorizedRole("Auditor");

		// Built here with the number 100; it must exist before getData, setMaxRows or
		// getParameterValues run, since each dereferences it.
		maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);
		addStatusesInput();
	}

	private void addStatusesInput() {
		// Codes become strings so they match the checkbox values and, with the option.status.
		// prefix, form the label keys used in getParameterValues.
		String[] opt = {
				String.valueOf(TriggerStatus.ACTIVE.getCode()),
				String.valueOf(TriggerStatus.SUCCESSFUL.getCode()),
				String.valueOf(TriggerStatus.FAILED.getCode()) };
		statuses = ReportInputFieldBuilder
				.createMultiCheckBoxInput(this, "status", ReportInputMessages
						.getBundleString("label.status", locale), opt,
						"option.status.", true);
	}

	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {
		DateRange dateRange = this.dateRange.getDateRange();
		return new TriggerActivityReportData(dateRange.getStartTime(),
				dateRange.getEndTime(), statuses.getValue(),
				maxRows.getCalculatedValue(), job.getDomains());
	}

	public void setStatuses(String[] value) {
		statuses.setValue(value);
	}

	public void setMaxRows(int value) {
		// Marks the value as limited before storing it, so getParameterValues prints the number
		// rather than the unlimited text.
		maxRows.setLimitedValue(true);
		maxRows.setValue(value);
	}

	@Override
	public void getParameterValues(ReportJob job) {
		super.getParameterValues(job);

		String value = String.valueOf(maxRows.getValue());
		if (maxRows.isLimitedValue() == false) {
			value = ReportMessages.getBundleString("text.unlimited", locale);
		}
		job.addParameter("maxRows", value);

		// index counts labels appended so far and a comma follows each but the last: with three
		// statuses, 1<3 and 2<3 add ", " and 3<3 does not, giving "A, B, C"; no selection gives an
		// empty string.
		int index = 1;
		StringBuilder sb = new StringBuilder();
		for (String status : statuses.getValue()) {
			sb.append(ReportInputMessages.getBundleString("option.status."
					+ status, locale));
			if (index++ < statuses.getValue().length)
				sb.append(", ");
		}
		job.addParameter("status", sb.toString());
	}

	@Override
	public DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}

	/**
	 * Loads keys from this report's bundle for the given locale; ResourceBundle throws
	 * MissingResourceException when the bundle or key is absent.
	 */
	private static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.reports.TriggerActivityReport", locale)
				.getString(key);
	}
}
