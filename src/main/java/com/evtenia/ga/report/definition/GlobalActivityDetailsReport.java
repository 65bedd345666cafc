/*
 * Builds a report of activity records from the global search index over a past date range,
 * filtered by module, an exact user name and a free-text term. The constructor declares the output
 * column, parameters, a row-count variable and title fields, then creates the input fields, which
 * the setters fill before a run. getData keeps only the chosen module codes the run user may view,
 * fails if none remain, and sends a search request capped by the row limit. getParameterValues
 * reads the module list that getData stores, so it shows the chosen module names only after
 * getData has run for the same job.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.input.ReportInputStringField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.logs.GlobalSearchRequest;
import com.evtenia.ga.ui.core.logs.GlobalSearchResultUI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class GlobalActivityDetailsReport extends PastDateReport {
	/**
	 * Free-text term and user name filters; an empty value in either leaves that filter off the
	 * search request.
	 */
	protected ReportInputStringField searchTerm = null;
	protected ReportInputStringField user = null;
	private ReportInputMultiCheckboxField modules = null;
	private ReportInputIntegerField maxRows = null;
	/**
	 * Fixed list of searchable modules, built once by getAllModules and used both for the checkbox
	 * options and as the candidates for the authorization check.
	 */
	private List<GlobalIndexModule> allowedModules = null;
	/**
	 * Requested module codes left after the authorization filter; getData sets it and
	 * getParameterValues reads it.
	 */
	private List<String> scrubbedModuleList = null;

	public GlobalActivityDetailsReport(Locale locale) {
		super(locale);
		this.setName(Reports.GLOBAL_ACTIVITY_DETAILS.getName());
		this.setTitle(Reports.GLOBAL_ACTIVITY_DETAILS.getTitle(locale));
		this.addOutputColumn("activity", "java.lang.String",
				getBundleString("column.Activity", locale), 100);
		this.addParameter("maxRows", "java.lang.String");
		this.addParameter("modules", "java.lang.String");
		this.addParameter("searchTerm", "java.lang.String");
		this.addParameter("user", "java.lang.String");
		// totalEvents counts the activity field across all rows, starting at 0, and feeds the
		// total shown in the title.
		this.addVariable("totalEvents", "java.lang.Integer",
				GRVariableCalculation.COUNT, "$F{activity}", 0);

		// Registers the per-module log view actions and the roles below as this report's
		// authorization settings.
		this.addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
		this.addAuthorizedAction(IAMAction.AS4LOGS_VIEW);
		this.addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);
		this.addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
		this.addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
		this.addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
		this.addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
		this.addAuthorizedAction(IAMAction.TRIGGERLOGS_VIEW);
		this.addAuthorizedAction(IAMAction.JOBS_VIEW);
		this.addAuthorizedAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW);
		this.addAuthorizedAction(IAMAction.GODRIVELOGS_VIEW);
		this.addAuthorizedRole("Auditor");
		this.addAuthorizedRole("Trigger Manager");
		this.addAuthorizedRole("Job Manager");
		this.addAuthorizedRole("Project Executor");

		// Must run before the null check below, because this call is what assigns the modules
		// field.
		this.addInputFields();

		// The modules title line is added only when the checkbox field exists; the other title
		// lines are always added.
		if (modules != null) {
			this.addTitleField(getBundleString("title.modules", locale), "$P{modules}",
					ReportColumnType.TEXT_FIELD);
		}

		this.addTitleField(getBundleString("title.term", locale), "$P{searchTerm}",
				ReportColumnType.TEXT_FIELD);

		this.addTitleField(getBundleString("title.user", locale), "$P{user}",
				ReportColumnType.TEXT_FIELD);

		this.addTitleField(getBundleString("title.maxRows", locale), "$P{maxRows}",
				ReportColumnType.TEXT_FIELD);

		this.addTitleField(getBundleString("title.totalEvents", locale), "$V{totalEvents}",
				ReportColumnType.TEXT_FIELD);

	}

	/**
	 * Creates the module checkboxes first, then the term field with size 100, the user field with
	 * size 64 and the max-rows field built with 100.
	 */
	private void addInputFields() {
		this.addModules();

		this.searchTerm = ReportInputFieldBuilder.createStringInput(this, "searchTerm",
				getBundleString("title.term", locale), 100, "", false);
		this.user = ReportInputFieldBuilder.createStringInput(this, "user",
				getBundleString("title.user", locale), 64, "", false);
		this.maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);

	}

	private void addModules() {
		// The codes are sorted so the checkboxes appear alphabetically whatever the order in
		// getAllModules; each option label is looked up under the option.module. prefix plus the
		// code.
		List allModules = this.getAllModules();
		String[] moduleCodes = new String[allModules.size()];
		for (int i = 0; i < allModules.size(); i++) {
			moduleCodes[i] = ((GlobalIndexModule) allModules.get(i)).getCode();
		}
		Arrays.sort(moduleCodes);
		this.modules = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "module",
				ReportInputMessages.getBundleString("label.modules", this.locale), moduleCodes,
				"option.module.", true);

	}

	/**
	 * Fills the fourteen-module list on the first call and returns that same list instance on
	 * every later call, so all callers share one list.
	 */
	private List<GlobalIndexModule> getAllModules() {
		if (this.allowedModules == null) {
			this.allowedModules = new ArrayList(14);
			this.allowedModules.add(GlobalIndexModule.ANTIVIRUS);
			this.allowedModules.add(GlobalIndexModule.AS2);
			this.allowedModules.add(GlobalIndexModule.AS4);
			this.allowedModules.add(GlobalIndexModule.FTP);
			this.allowedModules.add(GlobalIndexModule.FTPS);
			this.allowedModules.add(GlobalIndexModule.GODRIVE);
			this.allowedModules.add(GlobalIndexModule.GOFAST);
			this.allowedModules.add(GlobalIndexModule.SECUREFOLDERS);
			this.allowedModules.add(GlobalIndexModule.SECUREFORMS);
			this.allowedModules.add(GlobalIndexModule.SECUREMAIL);
			this.allowedModules.add(GlobalIndexModule.SFTP);
			this.allowedModules.add(GlobalIndexModule.TRIGGERS);
			this.allowedModules.add(GlobalIndexModule.PROJECTS);
			this.allowedModules.add(GlobalIndexModule.SERVICE_LEVEL_AGREEMENTS);
		}

		return this.allowedModules;
	}

	/**
	 * Ignored when no checkbox field was created; otherwise replaces the selection that getData
	 * reads.
	 */
	public void setModules(String[] moduleCodes) {
		if (this.modules != null) {
			this.modules.setValue(moduleCodes);
		}
	}

	/**
	 * Sets the limited flag before the value so loadResults passes the number as a row cap and
	 * getParameterValues prints it instead of the unlimited text.
	 */
	public void setMaxRows(int rows) {
		this.maxRows.setLimitedValue(true);
		this.maxRows.setValue(rows);
	}

	public void setSearchTerm(String term) {
		this.searchTerm.setValue(term);
	}

	public void setUser(String name) {
		this.user.setValue(name);
	}

	/**
	 * Adds this report's parameters after the base class adds its own; maxRows becomes the
	 * localized unlimited text when no limit is set.
	 */
	public void getParameterValues(ReportJob job) {
		super.getParameterValues(job);

		job.addParameter("searchTerm", this.searchTerm.getValue());
		job.addParameter("user", this.user.getValue());

		String value = String.valueOf(this.maxRows.getValue());
		if (!this.maxRows.isLimitedValue()) {
			value = ReportMessages.getBundleString("text.unlimited", this.locale);
		}

		job.addParameter("maxRows", value);

		// Joins the localized names of the kept module codes with a comma and space, in request
		// order; the empty-builder test skips the separator before the first name, so two codes
		// give Name1, Name2.
		StringBuilder builder = new StringBuilder();
		for (String moduleCode : this.scrubbedModuleList) {
			if (!StringUtilities.isEmpty(builder.toString())) {
				builder.append(", ");
			}
			builder.append(
					ReportInputMessages.getBundleString("option.module." + moduleCode, this.locale));
		}
		job.addParameter("modules", builder.toString());
	}

	protected DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}

	public JRDataSource getData(ReportJob job) throws ReportException {
		GlobalSearchRequest request = new GlobalSearchRequest();

		// The user filter uses the EQUALS operator, so only records for exactly that user name
		// match.
		if (!StringUtilities.isEmpty(this.user.getValue())) {
			request.setUsers(this.user.getValue());
			request.setUserOperator(RDBMSUtilities.SQLOperator.EQUALS.getLabel());
		}
		if (!StringUtilities.isEmpty(this.searchTerm.getValue())) {
			request.setSearchString(this.searchTerm.getValue());
		}

		// Copies the checkbox selection into a list for filtering; the capacity of 9 only sizes
		// the backing array.
		List moduleList = new ArrayList(9);
		String[] value = this.modules.getValue();
		for (String moduleCode : value) {
			moduleList.add(moduleCode);
		}

		// Narrows the request to modules the run user may view; if none are left, the error lists
		// the modules the user could select, which is an empty string when the user may view none.
		List authorizedModules = this.getAuthorizedModules(job, this.getAllModules());
		this.scrubbedModuleList = this.scrubModuleList(job, moduleList, authorizedModules);
		if ((this.scrubbedModuleList == null) || (this.scrubbedModuleList.size() < 1)) {
			String message = MessageFormat.format(getBundleString("error.nomodules", this.locale),
					this.buildAuthorizedModuleString(authorizedModules));
			throw new ReportException(message);
		}

		DateRange dateRange = this.dateRange.getDateRange();
		request.setFromDate(dateRange.getStartDate());
		request.setToDate(dateRange.getEndDate());
		request.setModules(this.scrubbedModuleList);
		// Adds the agnostic domain to the job's own domain list, which the request then uses, so
		// agnostic records are searched along with the job's domains and the job keeps the added
		// entry.
		job.getDomains().add(DomainAPI.getAgnosticDomain());
		request.setDomains(job.getDomains());

		// The bean collection data source maps each result's activity property to the activity
		// field by name.
		return new JRBeanCollectionDataSource(this.loadResults(request, this.locale));
	}

	/**
	 * Joins labels with a bare comma and no space, in list order; used only for the no-modules
	 * error message.
	 */
	private String buildAuthorizedModuleString(List<GlobalIndexModule> moduleList) {
		StringBuffer buffer = new StringBuffer();
		for (GlobalIndexModule module : moduleList) {
			if (!StringUtilities.isEmpty(buffer.toString())) {
				buffer.append(",");
			}
			buffer.append(module.getLabel());
		}

		return buffer.toString();
	}

	/**
	 * Keeps each requested code that matches an authorized module's code ignoring case; kept codes
	 * keep their request order and casing, unmatched codes are dropped without error and
	 * duplicates stay. For example, requesting codes A and B when only A's module is authorized
	 * yields [A].
	 */
	private List<String> scrubModuleList(ReportJob job, List<String> moduleCodes,
			List<GlobalIndexModule> authorizedModules) {
		boolean found;

		List scrubbed = new ArrayList(10);
		for (String moduleCode : moduleCodes) {
			found = false;

			for (GlobalIndexModule module : authorizedModules) {
				if (module.getCode().equalsIgnoreCase(moduleCode)) {
					found = true;

					break;
				}

			}

			if (found) {
				scrubbed.add(moduleCode);
			}
		}

		return scrubbed;
	}

	/**
	 * Checks one IAM action per module for the run user and keeps the modules that pass, in input
	 * order. Secure mail, secure folders and secure forms all use HTTPSLOGS_VIEW, projects use
	 * JOBS_VIEW, and a module with no case falls to the default branch and is dropped.
	 */
	private List<GlobalIndexModule> getAuthorizedModules(ReportJob job,
			List<GlobalIndexModule> allModules) {
		List authorized = new ArrayList(14);
		AuthorizationContext context = new AuthorizationContext(job.getRunUser().getId());

		for (GlobalIndexModule module : allModules) {
			switch (module) {
			case ANTIVIRUS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.ANTIVIRUSLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case AS2:
				if (AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case AS4:
				if (AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case FTP:
				if (AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case FTPS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case GODRIVE:
				if (AuthorizationAPI.isActionAllowed(IAMAction.GODRIVELOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case GOFAST:
				if (AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case SECUREMAIL:
				if (AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case SECUREFOLDERS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case SECUREFORMS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case SFTP:
				if (AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case TRIGGERS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.TRIGGERLOGS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case PROJECTS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.JOBS_VIEW, context)) {
					authorized.add(module);
				}
				break;
			case SERVICE_LEVEL_AGREEMENTS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW,
						context)) {
					authorized.add(module);
				}
				break;
			default:
			}

		}

		return authorized;
	}

	/**
	 * Converts the returned index records to display rows for the locale; any failure, errors
	 * included, is rethrown as a ReportException carrying the same message.
	 */
	private List<GlobalSearchResultUI> loadResults(GlobalSearchRequest request, Locale locale)
			throws ReportException {
		List results = new ArrayList();

		try {
			// zero rows means no limit
			if (!this.maxRows.isLimitedValue()) {
				request.setRows(0);
			} else {
				request.setRows(this.maxRows.getValue());
			}

			results = GlobalSearchResultUI.getGlobalSearchResultUIList(
					GlobalSearchAPI.search(request).getIndexRecords(), locale);
		} catch (Throwable e) {
			throw new ReportException(e.getMessage(), e);
		}
		return results;
	}

	/**
	 * Loads the report's own resource bundle on each call; a missing key makes ResourceBundle
	 * throw MissingResourceException.
	 */
	private static String getBundleString(String key, Locale locale) {
		ResourceBundle resources = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.reports.GlobalActivityDetailsReport", locale);
		return resources.getString(key);
	}
}
