/*
 * Defines a report of certificates that expire within a chosen future date range, listing name,
 * subject, vault and expiration time with a certificate count in the title. The constructor
 * registers the columns, the count variable and the actions and role tied to the report. At run
 * time getData reads the date range input created by the FutureDateReport constructor and asks
 * KeyAPI for the matching certificates, scoped to the job's domains and run user, then wraps them
 * as bean rows.
 */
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
 * This report will generate a report based on KeyManagement that are SSL certs expiring within the next ... time.
 * 
 *
 */
public class ExpiringSSLCertsReport extends FutureDateReport {

	public ExpiringSSLCertsReport(final Locale locale) {

		// The base constructor builds the date range input from getDefaultRange; that call reaches
		// this class's override, so the input starts at NEXT_30_DAYS.
		super(locale);

		// report attributes
		setName(Reports.EXPIRING_SSL_CERTS.getName());
		setTitle(Reports.EXPIRING_SSL_CERTS.getTitle(locale));
		addOutputColumn("name", "java.lang.String", getBundleString("column.name", locale), 30);
		addOutputColumn("subject", "java.lang.String", getBundleString("column.subject", locale), 30);
		addOutputColumn("vaultName", "java.lang.String", getBundleString("column.vaultName", locale), 15);
		// time field
		addOutputColumn("expiresOn.time", "java.lang.Long", getBundleString("column.expiration", locale), 25, GRHorizontalAlignment.RIGHT, ReportColumnType.TEXT_FIELD, "timestamp");
		// COUNT over $F{name}, starting at 0, gives the number of certificate rows, which the
		// title field below shows through $V{totalCerts}.
		addVariable("totalCerts", "java.lang.Integer", GRVariableCalculation.COUNT, "$F{name}", 0);
		addTitleField(getBundleString("title.totalCerts", locale), "$V{totalCerts}", ReportColumnType.TEXT_FIELD);

		// security context
		addAuthorizedAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS);
		addAuthorizedAction(IAMAction.KEYVAULTS_MANAGESYSTEM);
		addAuthorizedRole("Key Manager");
	}

	/**
	 * Builds the data source of the certificates expiring within the selected date range.
	 * 
	 */
	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {

		DateRange dateRange = this.dateRange.getDateRange();
		ArrayList<Object> params = new ArrayList<Object>();
		// Declared outside the try so that only the KeyAPI lookup is wrapped; any Throwable from
		// it becomes a ReportException with the same message and cause.
		final List<?> certs;
		try {
			long end = dateRange.getEndTimeInMillis();
			// Both bounds of the selected range are passed as boxed epoch milliseconds, together
			// with the job's domains and the id of the user running it.
			certs = KeyAPI.getExpiringCertificates(Long.valueOf(dateRange.getStartTimeInMillis()), Long.valueOf(end), job.getDomains(), job.getRunUser().getId());
		}
		catch (Throwable e) {
			throw new ReportException(e.getMessage(), e);
		}
		JRDataSource dataSource = new JRBeanCollectionDataSource(certs);
		return dataSource;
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
		// Each label comes from this report's own resource bundle for the given locale, and
		// getString throws MissingResourceException when a key is absent.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ExpiringSSLCertsReport", locale).getString(label);
	}

}
