/*
 * Defines a past-date report of web user logins. The constructor registers six output columns,
 * parameters for protocols and status, a login count and title fields, then builds two
 * multi-checkbox inputs whose values are protocol and severity codes. getData first filters the
 * chosen protocols by permission and parses the chosen severities. It then fetches login history
 * for the date range and domains from WebUserAPI and wraps each record in a LoginHistoryUI with a
 * status icon. The result is returned as a bean collection data source, while getParameterValues
 * turns both selections into comma-separated localized labels for the title fields.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.webuser.LoginHistoryVO;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.designer.ReportImages;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.core.webusers.LoginHistoryUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.renderers.Renderable;

public class WebUserLoginReport extends PastDateReport {
	private ReportInputMultiCheckboxField protocols = null;
	private ReportInputMultiCheckboxField statuses = null;

	public WebUserLoginReport(Locale locale) {
		super(locale);

		setName(Reports.WEBUSER_LOGIN.getName());
		setTitle(Reports.WEBUSER_LOGIN.getTitle(locale));
		addOutputColumns();

		addParameter("protocols", String.class.getName());
		addParameter("status", String.class.getName());

		addVariable("totalLogins", Integer.class.getName(),
				GRVariableCalculation.COUNT, "$F{userName}", 0);

		addTitleField(getBundleString("title.protocols", locale),
				"$P{protocols}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.status", locale), "$P{status}",
				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalLogins", locale),
				"$V{totalLogins}", ReportColumnType.TEXT_FIELD);
		addInputFields();
		// One view action for each protocol offered in addProtocols; getData checks the same
		// action per protocol.
		addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
		addAuthorizedAction(IAMAction.AS4LOGS_VIEW);
		addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
		addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
		addAuthorizedRole("Auditor");
	}

	private void addOutputColumns() {
		addOutputColumn("userName", "java.lang.String",
				getBundleString("column.userName", locale), 19);
		addOutputColumn("firstName", "java.lang.String",
				getBundleString("column.firstName", locale), 19);
		addOutputColumn("lastName", "java.lang.String",
				getBundleString("column.lastName", locale), 20);
		addOutputColumn("service", "java.lang.String",
				getBundleString("column.service", locale), 10);
		// This column's icon is not loaded with the record; getData sets it through
		// setReportStatusIcon from each record's severity.
		addOutputColumn("reportStatusIcon", Renderable.class.getName(),
				getBundleString("column.status", locale), 10,
				GRHorizontalAlignment.CENTER, ReportColumnType.IMAGE);
		addOutputColumn("lastLoggedInDate", "java.lang.String",
				getBundleString("column.lastLoggedIn", locale), 22);
	}

	private void addInputFields() {
		addProtocols();
		addStatuses();
	}

	private void addProtocols() {
		// Each code is both a checkbox value and, after option.protocol., a label key; getData
		// turns it back into a protocol with GlobalIndexProtocol.parse.
		String[] opt = { GlobalIndexProtocol.AS2.getCode(),
				GlobalIndexProtocol.AS4.getCode(),
				GlobalIndexProtocol.HTTPS.getCode(),
				GlobalIndexProtocol.FTP.getCode(),
				GlobalIndexProtocol.FTPS.getCode(),
				GlobalIndexProtocol.GOFAST.getCode(),
				GlobalIndexProtocol.SFTP.getCode() };
		protocols = ReportInputFieldBuilder.createMultiCheckBoxInput(this,
				"protocol", ReportInputMessages.getBundleString(
						"label.protocols", locale), opt, "option.protocol.",
				true);
	}

	private void addStatuses() {
		String[] opt = { GlobalIndexSeverity.SUCCESS.getCode(),
				GlobalIndexSeverity.WARNING.getCode(),
				GlobalIndexSeverity.FAILED.getCode() };
		statuses = ReportInputFieldBuilder
				.createMultiCheckBoxInput(this, "status", ReportInputMessages
						.getBundleString("label.status", locale), opt,
						"option.status.", true);
	}

	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {
		// Keep only the selected protocols whose logs the run user may view
		List<GlobalIndexProtocol> p = new ArrayList<GlobalIndexProtocol>();
		// Built once from the run user's id and reused for every protocol check below.
		AuthorizationContext ac = new AuthorizationContext(job.getRunUser()
				.getId());
		for (String protocol : protocols.getValue()) {
			GlobalIndexProtocol pro = GlobalIndexProtocol.parse(protocol);
			// A protocol is kept only if its matching log-view action is allowed; one the user may
			// not view is dropped without notice, as is any value the default case reaches.
			switch (pro) {
			case HTTPS:
				if (AuthorizationAPI
						.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, ac))
					p.add(pro);
				break;
			case AS2:
				if (AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW,
						ac))
					p.add(pro);
				break;
			case AS4:
				if (AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW,
						ac))
					p.add(pro);
				break;
			case FTP:
				if (AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW,
						ac))
					p.add(pro);
				break;
			case FTPS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW,
						ac))
					p.add(pro);
				break;
			case GOFAST:
				if (AuthorizationAPI.isActionAllowed(
						IAMAction.GOFASTLOGS_VIEW, ac))
					p.add(pro);
				break;
			case SFTP:
				if (AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW,
						ac))
					p.add(pro);
				break;
			default:
				break;
			}
		}

		// Severities need no permission check: every selected code is parsed and passed on.
		List<GlobalIndexSeverity> s = new ArrayList<GlobalIndexSeverity>();
		for (String status : statuses.getValue()) {
			s.add(GlobalIndexSeverity.parse(status));
		}
		DateRange dateRange = this.dateRange.getDateRange();
		// Anything thrown in this block, errors included, is rethrown as a ReportException with
		// the original message and cause; the parsing above runs outside it.
		try {
			// Adds the agnostic domain to the job's own domain list, so the query also covers that
			// domain and the list stays changed after this call.
			job.getDomains().add(DomainAPI.getAgnosticDomain());
			List<LoginHistoryVO> loginInfo = WebUserAPI.getLoginHistory(p, s,
					dateRange.getStartTimeInMillis(),
					dateRange.getEndTimeInMillis(), job.getDomains());
			List<LoginHistoryUI> loginUIInfo = new ArrayList<LoginHistoryUI>();
			for (LoginHistoryVO lh : loginInfo) {
				final LoginHistoryUI view = new LoginHistoryUI(locale, lh);
				// Only the three severities offered as options get an icon here; any other
				// severity leaves the icon untouched by this code.
				switch (lh.getSeverity()) {
				case SUCCESS:
					view.setReportStatusIcon(ReportImages.SUCCESSFUL
							.getRenderer());
					break;
				case FAILED:
					view.setReportStatusIcon(ReportImages.FAILED.getRenderer());
					break;
				case WARNING:
					view.setReportStatusIcon(ReportImages.WARNING.getRenderer());
					break;
				}
				loginUIInfo.add(view);
			}
			// JRBeanCollectionDataSource reads each field by bean property name, so the output
			// column names must match LoginHistoryUI properties.
			return new JRBeanCollectionDataSource(loginUIInfo);
		} catch (Throwable t) {
			throw new ReportException(t.getMessage(), t);
		}
	}

	public void setProtocols(String[] value) {
		protocols.setValue(value);
	}

	public void setStatuses(String[] value) {
		statuses.setValue(value);
	}

	@Override
	public void getParameterValues(ReportJob job) {
		super.getParameterValues(job);
		// Builds the protocol string first, then resets the counter and builder for statuses; two
		// selected protocols give "label1, label2", none an empty string.
		StringBuilder sb = new StringBuilder();
		int index = 1;
		for (String protocol : protocols.getValue()) {
			sb.append(ReportInputMessages.getBundleString("option.protocol."
					+ protocol, locale));
			if (index++ < protocols.getValue().length)
				sb.append(", ");
		}
		job.addParameter("protocols", sb.toString());
		index = 1;
		sb = new StringBuilder();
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

	private static String getBundleString(String key, Locale locale) {
		// Keys come from this report's bundle for the given locale; a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.reports.WebUserLoginReport", locale)
				.getString(key);
	}
}
