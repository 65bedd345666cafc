package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.list.Reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * This report will generate a report based on KeyManagement that are PGP keys expiring within the next ... time.
 * 
 *
 */
public class ExpiringOpenPGPKeysReport extends FutureDateReport {

	/**
	 * Sets up the columns, the key count and the access rules for the expiring PGP key report.
	 */
	public ExpiringOpenPGPKeysReport(final Locale locale) {
		super(locale);

		// report attributes
		setName(Reports.EXPIRING_OPEN_PGP_KEYS.getName());
		setTitle(Reports.EXPIRING_OPEN_PGP_KEYS.getTitle(locale));
		addOutputColumn("pgpKeyId", "java.lang.String", getBundleString("column.keyId", locale), 22);
		addOutputColumn("name", "java.lang.String", getBundleString("column.name", locale), 50);
		addOutputColumn("vaultName", "java.lang.String", getBundleString("column.vaultName", locale), 15);
		// time field
		addOutputColumn("expiresOn.time", "java.lang.Long", getBundleString("column.expiration", locale), 13, GRHorizontalAlignment.RIGHT, ReportColumnType.TEXT_FIELD, "date");
		// COUNT over the key id gives the number of rows shown; it starts at 0 when no keys are
		// returned.
		addVariable("totalKeys", "java.lang.Integer", GRVariableCalculation.COUNT, "$F{pgpKeyId}", 0);
		addTitleField(getBundleString("title.totalKeys", locale), "$V{totalKeys}", ReportColumnType.TEXT_FIELD);

		// security context
		addAuthorizedAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS);
		addAuthorizedRole("Key Manager");
	}

	/**
	 * Builds the data source of the PGP keys expiring within the selected date range.
	 * 
	 */
	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {

		DateRange dateRange = this.dateRange.getDateRange();
		ArrayList<Object> params = new ArrayList<Object>();

		try {
			// The range start and end are passed as millisecond values, along with the job's
			// domains and the running user's id.
			long end = dateRange.getEndTimeInMillis();
			final List<?> keyAliases = KeyAPI.getExpiringPGPKeys(Long.valueOf(dateRange.getStartTimeInMillis()), Long.valueOf(end), job.getDomains(), job.getRunUser().getId());
			JRDataSource dataSource = new JRBeanCollectionDataSource(keyAliases);
			return dataSource;

		}
		catch (Throwable e) {
			throw new ReportException(e.getMessage(), e);
		}
	}

	/**
	 * Get the default range, this value should be a future date.
	 * 
	 * @return DateRangeType the date range type
	 */
	@Override
	public DateRangeType getDefaultRange() {
		return DateRangeType.NEXT_30_DAYS;
	}

	private static String getBundleString(String label, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ExpiringOpenPGPKeysReport", locale).getString(label);
	}

}
