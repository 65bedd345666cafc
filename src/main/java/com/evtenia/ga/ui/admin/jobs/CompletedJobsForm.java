/*
 * Backs a page that lists finished jobs. It builds a filter form whose chosen filters feed a
 * lazily loaded job data model, decides which table columns and per-row actions to show, and holds
 * the actions that run on a chosen row. Request parameters read in the constructor seed the
 * filters. preRender or getDataModel builds the filter form once per bean, guarded by the
 * initialized flag, and search and clear drop the cached model so the next getDataModel call
 * rebuilds it from the current filters. rowClicked stores the row that the row actions then read
 * from selectedJob. viewSubmittedBy loads the job's submitter into submittedByVO, and the
 * getSubmittedBy getters and navigation methods dispatch on that object's runtime type.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterClearForm;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.CompletedJobsPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.job.ResolvedStatus;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLogForm;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.ProjectBrowser;
import com.evtenia.ga.ui.admin.logs.AuditLogTreeForm;
import com.evtenia.ga.ui.admin.monitors.ConfigureMonitorForm;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.admin.projects.scheduler.ConfigureScheduledJobForm;
import com.evtenia.ga.ui.admin.secureform.ConfigureSecureForm;
import com.evtenia.ga.ui.admin.secureform.ViewSecureForm;
import com.evtenia.ga.ui.admin.sla.ConfigureServiceLevelAgreementForm;
import com.evtenia.ga.ui.admin.triggers.TriggerForm;
import com.evtenia.ga.ui.admin.users.EditUserForm;
import com.evtenia.ga.ui.admin.users.ViewUserForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes itself to the FilterForm built in loadFilters and answers that form through search,
 * clear, save, saveAs and load. getNavigationRule gives the outcome that leads back to this page.
 */
public class CompletedJobsForm implements Serializable, BaseNavigationForm, FilterSearchForm, FilterClearForm {
	
	private static Logger LOGGER = LoggerFactory.getLogger(CompletedJobsForm.class);
	
	/**
	 * The first render reads the logs parameter and builds the filters; any later render only
	 * refreshes cached state. Boolean.valueOf yields true only for the text "true" in any letter
	 * case, so any other value leaves isLaunchedOnLogs false.
	 */
	public void preRender() {
		if(!initialized) {
			// The flag is set before loadFilters because getDataModel checks the same flag and
			// would otherwise build the filter form a second time in the same request.
			initialized = true;
			String paramlogs = UIUtilities.getRequest().getParameter("logs");
			boolean isLaunchedOnLogs = false;
			if(!StringUtilities.isEmpty(paramlogs)) {
				isLaunchedOnLogs = Boolean.valueOf(paramlogs);
			}
			if(isLaunchedOnLogs) {
				// Records this page, with logs=true, as the current element in the audit log
				// preferences, so the logs area can return here with the same query string.
				AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/jobs/CompletedJobs.xhtml?logs=true");
			}
			// Resets paging and sorting left on the bound table before the first load.
			UIUtilities.clearTableState(completedJobsDataTable);
			loadFilters();
		} else {
			// On later renders the cached row state is dropped and the saved filter names are read
			// again, so a filter saved since the last render shows up in the list.
			UIUtilities.clearCachedTableStateRows();
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Status codes for a finished job. They are compared without regard to case, both with the
	 * status request parameter and with a job's status in isResolveAllowed and isUnresolveAllowed.
	 */
	public static final String STATUS_SUCCESSFUL = "S";
	public static final String STATUS_FAILED = "F"; 
	public static final String STATUS_CANCELED = "C"; 
	
	/**
	 * Run user preset on the run user filter. setDefaults fills it with the current user when that
	 * user lacks the manage-all-jobs action.
	 */
	private String user = null;
	/**
	 * Explicit date bounds taken from the from and to parameters, in milliseconds since the epoch.
	 * loadFilters uses them only when both are set.
	 */
	private Date fromDate = null;
	private Date toDate = null;
	/**
	 * Status codes from the status parameter, split from comma-separated text and mapped to filter
	 * options in loadFilters.
	 */
	private String []status = null;
	/**
	 * Resolution codes from the resolution parameter, matched against the ResolvedStatus codes in
	 * loadFilters.
	 */
	private String []resolution = null;
	/**
	 * Keys of the columns now shown. Every isXxxRendered check tests membership in this list.
	 */
	private List<String> columns = null;
	/**
	 * Cached pick list of columns. Null means getColumnsModel rebuilds it from the saved
	 * preferences on its next call.
	 */
	private DualListModel<SelectItem> columnsModel = null;
	/**
	 * Cached job data model. Null means getDataModel rebuilds it from the current filters on its
	 * next call.
	 */
	private CompletedJobDataModel dataModel = null;
	/**
	 * Row chosen by rowClicked. The row actions return early or fail when it is not set.
	 */
	private JobVO selectedJob = null;
	private DataTable completedJobsDataTable = null;
	/**
	 * True when the user may see only their own jobs. The run user filter is then created in its
	 * restricted form.
	 */
	private boolean disableUser = false;
	private CompletedJobsPreferences preferences = null;
	/**
	 * Submitter of the selected job as loaded by viewSubmittedBy. It holds one of several VO
	 * types, and each submitter getter checks that type.
	 */
	private Object submittedByVO = null;
	/**
	 * Whether the page was opened from the logs area. It is passed on to JobLogForm so the log
	 * view can link back.
	 */
	private boolean onLogs = false;
	/**
	 * Shared by preRender, getDataModel and clear. False means the filter form must be built, or
	 * built again, before use.
	 */
	private boolean initialized = false;

	private String agentName = null;
	private String agentGroupName = null;

	/*Searcheable options*/
	protected FilterForm filterForm = null;

	/**
	 * Job id from the id request parameter. When set, it preselects the job number filter.
	 */
	private String jobIdParam = null;
	/**
	 * Preset date range option. It starts from the log manager default, a dateRange parameter can
	 * replace it, and loadFilters uses it when the explicit bounds are not both given.
	 */
	private int dateRange = 0;
	/**
	 * Whether rows are coloured by the checksum state shown in calculateRow. It is read once per
	 * bean.
	 */
	private boolean logTamperDetection = false;
	/**
	 * Saved filter last loaded or created by saveAs. save writes back to this record.
	 */
	private UserFilterVO filterVO = null;

	/**
	 * Order matters here: preferences must be read before the columns taken from them, and
	 * setDefaults must run before initFromParameters so a dateRange parameter can override the
	 * default range, for example a default of 30 replaced by ?dateRange=7.
	 */
	public CompletedJobsForm() {
		preferences = AdminClientUIUtilities.getUserPreferences().getCompletedJobsPreferences();
		columns = preferences.getColumnsElementAsList();
		setDefaults();
		initFromParameters();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}

	/**
	 * Reads the query parameters that can preset the page. from and to are epoch milliseconds, so
	 * from=0 gives the start of 1970 UTC. A value that does not parse is logged and the date stays
	 * null, which makes loadFilters fall back to the date range option. status=S,F gives an array
	 * of two codes, which loadFilters maps to the success and failed options.
	 */
	public void initFromParameters() {
			String sfrom = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("from");
			String sto = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("to");
			String sdateRange = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("dateRange");
			String sstatus = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("status");
			String resolution = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("resolution");
			String paramlogs = UIUtilities.getRequest().getParameter("logs");
			this.jobIdParam = UIUtilities.getRequest().getParameter("id");
			if(StringUtilities.isNotEmpty(sfrom)) {
				try {
					this.fromDate = new Date(Long.parseLong(sfrom));
				} catch(Exception e) {
					LOGGER.error(getBundleString("error.invalidFromDate"), e);
				}
			}
			if(StringUtilities.isNotEmpty(sto)) {
				try {
					this.toDate = new Date(Long.parseLong(sto));
				} catch(Exception e) {
					LOGGER.error(getBundleString("error.invalidToDate"), e);
				}
			}
			if(StringUtilities.isNotEmpty(sdateRange)) {
				this.dateRange = Integer.parseInt(sdateRange);
			}
			if(StringUtilities.isNotEmpty(sstatus)){
				this.status = StringUtilities.csvToStringArray(sstatus, true);
			}
			if(StringUtilities.isNotEmpty(resolution)) {
				this.resolution = StringUtilities.csvToStringArray(resolution, true);
			}
			if(StringUtilities.isNotEmpty(paramlogs)) {
				this.onLogs = Boolean.valueOf(paramlogs);
			}
	}
	
	/**
	 * Users without JOBS_MANAGEALLJOBS are pinned to their own jobs: the run user is preset to
	 * them and the user filter is created in its restricted form. clear calls this again, so the
	 * pin survives a clear.
	 */
	private void setDefaults() {
		this.dateRange = LogManagerSettings.getInstance().getDefaultDateRange();
		if(!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)){
			this.user = AdminClientUIUtilities.getCurrentUser();
			disableUser = true;
		}
	}
	
	/**
	 * Builds a new FilterForm on each call, which drops any selection held by the previous one.
	 * Filters created without keeping their result are reached only through filterForm.
	 */
	private void loadFilters() {
		this.filterForm = new FilterForm(this, ":completedJobsSearchForm", AdminClientUIUtilities.getCurrentLanguage());
		//Set page type
		filterForm.setPageId(FilterPageType.COMPLETED_JOBS.getCode());
		
		// The disableUser flag is passed to the factory, and the value is preset to the pinned
		// user, or to null when no user is pinned.
		TextFilter runUserFilter = TextFilter.create(disableUser, filterForm, 
				getBundleString("label.user"), 
				"run_user", "runUser");
		
		runUserFilter.setValue(user);
		if(disableUser) {
			// In the restricted case the filter gets its own name, "runUserRequired", rather than
			// the default one.
			runUserFilter.setFilterName("runUserRequired");
		}
		
		DateFilter dateRangeFilter = 
			DateFilter.create(filterForm, 
					getBundleString("label.date"), 
					"start_time", true, true, "startTime");
		
		// Both bounds must be present to use them. With only from given, for example, the filter
		// takes the dateRange option instead and the lone bound is ignored.
		if(this.fromDate != null && this.toDate != null) {
			dateRangeFilter.setStartDate(this.fromDate);
			dateRangeFilter.setEndDate(this.toDate);
		} else {
			dateRangeFilter.setSelectedDateRangeOption(this.dateRange);
		}
		
		CheckboxFilter statusFilter = 
			CheckboxFilter.create(filterForm, 
					getBundleString("label.status"), 
					"status", false,"status");
				
		FilterOption successFilter = 
			statusFilter.addOption(getBundleString("option.status.success"), 
					CompletedJobsForm.STATUS_SUCCESSFUL);
		
		FilterOption failedFilter = 
			statusFilter.addOption(getBundleString("option.status.failed"), 
					CompletedJobsForm.STATUS_FAILED);
		
		FilterOption cancelledFilter = 
			statusFilter.addOption(getBundleString("option.status.cancelled"), 
					CompletedJobsForm.STATUS_CANCELED);
		
		// Maps each requested code to its option, ignoring case. Unknown codes are dropped, so
		// status=s,X selects only the success option. The filter is marked selected whenever the
		// parameter had entries, even if none of them matched.
		if(this.status != null && this.status.length > 0) {
			List<FilterOption> statusOptions = new ArrayList<FilterOption>(this.status.length);
			for(String s : this.status) {
				if(CompletedJobsForm.STATUS_SUCCESSFUL.equalsIgnoreCase(s)) {
					statusOptions.add(successFilter);
				} else if(CompletedJobsForm.STATUS_FAILED.equalsIgnoreCase(s)) {
					statusOptions.add(failedFilter);
				} else if(CompletedJobsForm.STATUS_CANCELED.equalsIgnoreCase(s)) {
					statusOptions.add(cancelledFilter);
				}
			}
			statusFilter.setSelectedOptions(statusOptions);
			filterForm.addSelectedFilter(statusFilter);
		}
		
		CheckboxFilter resolutionFilter = 
			CheckboxFilter.create(filterForm, 
					getBundleString("label.resolution"), 
					"resolved", false, "resolution");
		
		FilterOption resolved = 
			resolutionFilter.addOption(getBundleString("option.resolution.resolved"), 
					ResolvedStatus.RESOLVED.getCode());
		
		FilterOption unresolved = 
			resolutionFilter.addOption(getBundleString("option.resolution.unresolved"), 
					ResolvedStatus.UNRESOLVED.getCode());

		// Same mapping as for status, but against the ResolvedStatus codes. Codes that match
		// neither RESOLVED nor UNRESOLVED are skipped.
		if(this.resolution != null && this.resolution.length > 0) {
			List<FilterOption> resolutionOptions = new ArrayList<FilterOption>(this.resolution.length);
			for(String r : this.resolution) {
				if(ResolvedStatus.RESOLVED.getCode().equalsIgnoreCase(r)) {
					resolutionOptions.add(resolved);
				} else if(ResolvedStatus.UNRESOLVED.getCode().equalsIgnoreCase(r)) {
					resolutionOptions.add(unresolved);
				}
			}
			resolutionFilter.setSelectedOptions(resolutionOptions);
			filterForm.addSelectedFilter(resolutionFilter);
		}
		
		CheckboxFilter submittedFromFilter = CheckboxFilter.create(filterForm, 
				getBundleString("label.submitsrc"), 
				"submit_src", false, "submittedSource");
		
		// Offers every submit source except UNKNOWN, labelled through getJobSubmittedFromMessage
		// so the labels match the ones used elsewhere on the page.
		for(SubmitSourceType type : SubmitSourceType.values()) {
			if(!SubmitSourceType.UNKNOWN.equals(type)) {
				submittedFromFilter.addOption(getJobSubmittedFromMessage(type), type.getCode());
			}
		}
		
		// The project filter and the folder filter each get a ProjectBrowser, with false for the
		// project and true for the folder, plus a slash rule on the trailing or leading side.
		TextFilter projectFilter = TextFilter.create(filterForm, getBundleString("label.project"), "proj_name", false, new ProjectBrowser(false), "project");
		projectFilter.setParseTrailing("/");
		TextFilter folderFilter = TextFilter.create(filterForm, getBundleString("label.folder"), "proj_folder", false, new ProjectBrowser(true), "folder");
		folderFilter.setParseLeading("/");
		TextFilter.create(filterForm, getBundleString("label.jobname"), "job_name", false,"jobName");
		TextFilter jobIdNumberFilter = TextFilter.create(filterForm, getBundleString("label.job"), "job_id", false, true, "jobNumber");
		// Job numbers are matched through JobIdQuery rather than the default text query. An id
		// parameter preselects this filter with that value.
		jobIdNumberFilter.setCustomQuery(new JobIdQuery());
		if(StringUtilities.isNotEmpty(jobIdParam)) {
			jobIdNumberFilter.setValue(jobIdParam);
			filterForm.addSelectedFilter(jobIdNumberFilter);
		}
		TextFilter.create(filterForm, getBundleString("label.submitsrcname"), "submit_src_name", false,"submitSrcName");

		// Chooses the agent filters the same way getColumnsList chooses agent columns. Outside
		// agent mode both filters are added; in agent mode on an agent only the group filter is
		// added; in agent mode otherwise only the agent name filter is added.
		AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();		
		if (!AdminClientUIUtilities.isAgentMode()) {
			TextFilter.create(filterForm, getBundleString("label.agentName"), "agent_name", false,"agentName");			
			TextFilter.create(filterForm, getBundleString("label.agentGroupName"), "agent_group_name", false,"agentGroupName");
		}
		else if (agentConsole.isAgent()){						
			TextFilter.create(filterForm, getBundleString("label.agentGroupName"), "agent_group_name", false,"agentGroupName");
		}
		else {
			TextFilter.create(filterForm, getBundleString("label.agentName"), "agent_name", false,"agentName");			
		}

		UserFilterUtilities.setSavedFilterNames(filterForm);
		
	}

	/**
	 * Stores the clicked row's job. The action methods that follow read it, so this must run
	 * before them in the same view.
	 */
	public void rowClicked(ActionEvent event) {
		selectedJob = (JobVO) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Opens the projects area at the selected job's project, built from its folder, name and
	 * domain. selectedJob must be set first.
	 */
	public String goToProject() {
		return ProjectUIUtilities.linkToProjects(true, new ProjectLocation(this.selectedJob.getProjectFolder(), this.selectedJob.getProjectName(), this.selectedJob.getDomain()), this);
	}

	/**
	 * Same as goToProject, but passes false as the first argument for the folder target.
	 */
	public String goToFolder() {
		return ProjectUIUtilities.linkToProjects(false, new ProjectLocation(this.selectedJob.getProjectFolder(), this.selectedJob.getProjectName(), this.selectedJob.getDomain()), this);
	}

	/**
	 * Puts a file audit log form for the selected job into the request under the name the target
	 * view reads, refreshing the tree form first if the request already holds one.
	 */
	public String goToFiles() {
		JobFileAuditLogForm jobLogForm = new JobFileAuditLogForm(this.selectedJob.getId());
		AuditLogTreeForm rootForm = (AuditLogTreeForm) UIUtilities.getRequest().getAttribute("auditLogTreeForm");

		if (rootForm != null)
			rootForm.refresh();

		UIUtilities.getRequest().setAttribute("jobFileAuditLogForm", jobLogForm);
		return "jobFileAuditLog";
	}

	public String getSortColumn() {
		return this.preferences.getSortColumnElement();
	}

	/**
	 * The preference stores a short sort code; SortOrder.parse turns it into the long form the
	 * table expects.
	 */
	public String getSortOrder() {
		return SortOrder.parse(this.preferences.getSortOrderElement()).getLongCode();
	}

	public String getPageSizes() {
		return this.preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize() {
		return this.preferences.getPageSizeElement();
	}
	
	/**
	 * Each column check tests for one key that getColumnsList offers, so a key renamed in one
	 * place must be renamed in the other.
	 */
	public boolean isJobNumberRendered() {
		return this.columns.contains("job_id");
	}
	
	public boolean isProjectNameRendered() {
		return this.columns.contains("proj_name");
	}
	
	/**
	 * A domain column kept in the preferences stays hidden once the environment is no longer
	 * multi-domain.
	 */
	public boolean isDomainRendered() {
		return this.columns.contains("domain_id") && DomainAPI.isMultiDomainEnvironment();
	}

	public boolean isProjectFolderRendered() {
		return this.columns.contains("proj_folder");
	}
	
	public boolean isRunUserRendered() {
		return this.columns.contains("run_user");
	}
	
	public boolean isQueuePriorityRendered() {
		return this.columns.contains("queue_priority");
	}
	
	public boolean isRunPriorityRendered() {
		return this.columns.contains("run_priority");
	}
	
	public boolean isSubmitTimeRendered() {
		return this.columns.contains("submit_time");
	}
	
	public boolean isStartTimeRendered() {
		return this.columns.contains("start_time");
	}

	public boolean isEndTimeRendered() {
		return this.columns.contains("end_time");
	}
	
	public boolean isTimeTakenRendered() {
		return this.columns.contains("time_taken");
	}
	
	public boolean isStatusRendered() {
		return this.columns.contains("status");
	}
	
	public boolean isRemarksRendered() {
		return this.columns.contains("remarks");
	}
	
	public boolean isSystemNameRendered() {
		return this.columns.contains("system_name");
	}
	
	public boolean isJobQueueNameRendered() {
		return this.columns.contains("job_queue_name");
	}
	
	public boolean isRunModeRendered() {
		return this.columns.contains("run_mode");
	}
	
	public boolean isJobNameRendered() {
		return this.columns.contains("job_name");
	}
	
	public boolean isSubmitSrcRendered() {
		return this.columns.contains("submit_src");
	}
	
	public boolean isSubmitSrcNameRendered() {
		return this.columns.contains("submit_src_name");
	}
	
	public boolean isResolvedRendered() {
		return this.columns.contains("resolved");
	}

	public boolean isResolvedTimeRendered() {
		return this.columns.contains("resolved_on");
	}
	
	public boolean isResolvedUserRendered() {
		return this.columns.contains("resolved_by");
	}
	
	public boolean isJobNotesRendered() {
		return this.columns.contains("job_notes");
	}

	/**
	 * Shown outside agent mode, or in agent mode when the console is not an agent, which matches
	 * the cases where getColumnsList offers agent_name.
	 */
	public boolean isAgentNameRendered() {
		return (this.columns.contains("agent_name")) &&
				( (!AdminClientUIUtilities.isAgentMode()) || (!AdminClientUIUtilities.getAgentConsole().isAgent()) )  ;
	}


	/**
	 * Shown outside agent mode, or in agent mode when the console is an agent, which matches the
	 * cases where getColumnsList offers agent_group_name.
	 */
	public boolean isAgentGroupNameRendered() {
		return (this.columns.contains("agent_group_name")) &&
				( (!AdminClientUIUtilities.isAgentMode()) || (AdminClientUIUtilities.getAgentConsole().isAgent()) )  ;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	/**
	 * Drops the pick list so the next getColumnsModel call rebuilds it from the saved preferences,
	 * discarding moves the user has not applied.
	 */
	public void resetColumns() {
		this.columnsModel = null;
	}
	
	/**
	 * Applies the pick list. An empty target adds an error and changes nothing. Otherwise the
	 * target values, in target order, become both the shown columns and the saved preference, so a
	 * target of [status, job_id] shows status first.
	 */
	public void adjustColumns() {
		if(this.columnsModel.getTarget().size()<1){
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		List<String> newColumns = new ArrayList<String>(this.columnsModel.getTarget().size());
		List<SelectItem> target = this.columnsModel.getTarget();
		if(target != null) {
			for(SelectItem item : target) {
				newColumns.add(item.getValue().toString());
			}
			this.columns = newColumns;
			this.preferences.setColumnsElementFromList(newColumns);
			this.columnsModel = null;
		}
	}

	/**
	 * Restores the default columns in the preferences, then reads them back so the shown columns
	 * and a rebuilt pick list agree.
	 */
	public void defaultColumns() {
		this.preferences.setColumnsAsDefault();
		this.columnsModel = null;
		this.columns = this.preferences.getColumnsElementAsList();
	}

	/**
	 * Splits every offered column between the chosen list (columns present in the preferences) and
	 * the available list. Both lists keep the order of getColumnsList, not the preference order. A
	 * saved key that is not offered, such as domain_id in a single-domain setup, ends up in
	 * neither list.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if(this.columnsModel == null) {
			List<SelectItem> source = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();
			List<SelectItem> columnsList = getColumnsList();
			List<String> preferenceColumns = this.preferences.getColumnsElementAsList();
			for(SelectItem si : columnsList) {
				if(preferenceColumns.contains(si.getValue())) {
					target.add(si);
				} else {
					//Not among the preferred columns
					source.add(si);
				}
			}
			this.columnsModel = new DualListModel<SelectItem>(source, target);
		}
		return this.columnsModel;
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}
		
	/**
	 * With tamper detection on, a job with no checksum gets the yellow class and a job that fails
	 * validity gets red. Every other job, and every job when detection is off, gets white.
	 */
	public String calculateRow(JobVO job) {
		if(logTamperDetection) {
			if(StringUtilities.isEmpty(job.getChecksum())) {
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			} else if(!job.isValid()) {
				return AuditLogIndicatorClassEnum.RED.getClassName();
			} 
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}

	/**
	 * Builds the columns the user may choose from, as key and translated heading pairs. The domain
	 * column is offered only in a multi-domain environment, system_name only in cluster mode, and
	 * the agent columns follow the same three cases as the agent filters.
	 */
	private List<SelectItem> getColumnsList(){
		List<SelectItem> selectItems = new ArrayList<SelectItem>();
		selectItems.add(new SelectItem("job_id", getBundleString("table.heading.job")));
		selectItems.add(new SelectItem("proj_name", getBundleString("table.heading.project")));
		if(DomainAPI.isMultiDomainEnvironment()) {
			selectItems.add(new SelectItem("domain_id", getBundleString("table.heading.domain")));
		}
		selectItems.add(new SelectItem("proj_folder", getBundleString("table.heading.folder")));
		selectItems.add(new SelectItem("run_user", getBundleString("table.heading.user")));
		selectItems.add(new SelectItem("queue_priority", getBundleString("table.heading.queuepriority")));
		selectItems.add(new SelectItem("run_priority", getBundleString("table.heading.runpriority")));
		selectItems.add(new SelectItem("submit_time", getBundleString("table.heading.submit")));
		selectItems.add(new SelectItem("start_time", getBundleString("table.heading.start")));
		selectItems.add(new SelectItem("end_time", getBundleString("table.heading.end")));
		selectItems.add(new SelectItem("time_taken", getBundleString("table.heading.time")));
		selectItems.add(new SelectItem("status", getBundleString("table.heading.status")));		
		selectItems.add(new SelectItem("remarks", getBundleString("table.heading.remarks")));
		if(isClusterModeEnabled()) {
			selectItems.add(new SelectItem("system_name", getBundleString("table.heading.system")));
		}
		selectItems.add(new SelectItem("job_queue_name", getBundleString("table.heading.jobqueue")));
		selectItems.add(new SelectItem("run_mode", getBundleString("table.heading.mode")));
		selectItems.add(new SelectItem("job_name", getBundleString("table.heading.jobname")));
		selectItems.add(new SelectItem("submit_src", getBundleString("table.heading.submittedsource")));
		selectItems.add(new SelectItem("submit_src_name", getBundleString("table.heading.submittedby")));
		selectItems.add(new SelectItem("resolved", getBundleString("table.heading.resolved")));
		selectItems.add(new SelectItem("resolved_on", getBundleString("table.heading.resolvedtime")));
		selectItems.add(new SelectItem("resolved_by", getBundleString("table.heading.resolvedby")));	
		selectItems.add(new SelectItem("job_notes", getBundleString("table.heading.jobnotes")));
		
		AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();		
		if (!AdminClientUIUtilities.isAgentMode()) {
			selectItems.add(new SelectItem("agent_name", getBundleString("table.heading.agentName")));			
			selectItems.add(new SelectItem("agent_group_name", getBundleString("table.heading.agentGroupName")));			
		}
		else if (agentConsole.isAgent()){						
			selectItems.add(new SelectItem("agent_group_name", getBundleString("table.heading.agentGroupName")));			
		}
		else {
			selectItems.add(new SelectItem("agent_name", getBundleString("table.heading.agentName")));
		}
		
		return selectItems;
	}

	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}

	public String[] getResolution() {
		return resolution;
	}

	public void setResolution(String[] resolution) {
		this.resolution = resolution;
	}

	public boolean isDisableUser() {
		return disableUser;
	}

	public CompletedJobDataModel getDataModel() {
		if(!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and the table loads the page it shows, so a row's action finds its job
			initialized = true;
			loadFilters();
			dataModel = new CompletedJobDataModel(filterForm.getSelectedFilters());
			completedJobsDataTable.loadLazyData();
		}
		// A null model is rebuilt from the filters. When the form uses a restricted filter, only
		// that filter plus the required ones are used and the other selections are left out. The
		// table state and the row selection are cleared so row actions cannot act on a row from
		// earlier results.
		if(dataModel == null) {
			if(filterForm.isUsingRestrictedFilter()) {
				List filters = new ArrayList<>();
				filters.add(filterForm.getRestrictedFilter());
				filters.addAll(filterForm.getRequiredFilters());
				dataModel = new CompletedJobDataModel(filters);
			} else {
				dataModel = new CompletedJobDataModel(filterForm.getSelectedFilters());
			}
			UIUtilities.clearTableState(completedJobsDataTable);
			this.selectedJob = null;
		}
		return dataModel;
	}

	/**
	 * Only invalidates the results: the next getDataModel call builds the model from the filters
	 * as they are now.
	 */
	@Override
	public void search() {
		dataModel = null;
		UIUtilities.clearTableState(completedJobsDataTable);
	}

	/**
	 * Restores the defaults and forgets every preset taken from the request, then clears
	 * initialized so the next preRender or getDataModel builds a fresh filter form without those
	 * presets.
	 */
	@Override
	public void clear() {
		setDefaults();
		this.status = null;
		this.resolution = null;
		this.jobIdParam = null;
		this.fromDate = null;
		this.toDate = null;
		search();
		initialized = false;
	}

	/**
	 * True only when the selected job's log path names an existing, readable regular file. It is
	 * false when no row is selected.
	 */
	public boolean isJobLogFound() {
		if(selectedJob == null) {
			return false;
		}
		File jobLog = new File(selectedJob.getLogLocation());
		if(jobLog.exists() && jobLog.isFile() && jobLog.canRead()) {
			return true;
		}
		return false;
	}

	/**
	 * Hands a JobLogForm to the log view through the request and returns its outcome. The form is
	 * told to come back to completedJobs and whether the page was opened from the logs area.
	 */
	public String showJobLog() {
		if(selectedJob == null) {
			return null;
		}
		JobLogForm jlf = new JobLogForm(selectedJob);
		jlf.setCallerViewId("completedJobs");
		jlf.setOnLogs(onLogs);
		UIUtilities.getRequest().setAttribute("jobLogForm", jlf);
		return "jobLog";
	}
	
	public String viewJob() {
		if(selectedJob == null) {
			return null;
		}
		// The view form is told to return to completedJobs when the user leaves it.
		ViewJobForm vjf = new ViewJobForm(selectedJob);
		vjf.setNextViewId("completedJobs");
		UIUtilities.getRequest().setAttribute("viewJobForm", vjf);
		return "viewJob";
	}

	/**
	 * Checks the same rule the menu uses before writing, so a request for a job not eligible for
	 * resolving adds an error and changes nothing. The model is dropped before the update, so the
	 * next render reloads the table whether the update succeeds or fails. The current user is
	 * recorded as the resolver, and the job's notes are written with it.
	 */
	public String resolve() {
		if(selectedJob == null) {
			return null;
		}
		if(!isResolveAllowed(selectedJob)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		dataModel = null;
		try {
			JobAPI.updateResolution(selectedJob.getId(), AdminClientUIUtilities.getCurrentUser(), ResolvedStatus.RESOLVED, selectedJob.getJobNotes());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.resolved"), String.valueOf(selectedJob.getId())));
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			String errorMsg = MessageFormat.format(getBundleString("error.resolvejob"), String.valueOf(selectedJob.getId()));
			LOGGER.error(errorMsg, e);
		}
		return null;
	}

	public String unresolve() {
		if(selectedJob == null) {
			return null;
		}
		if(!isUnresolveAllowed(selectedJob)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		dataModel = null;
		try {
			// Unresolving records an empty user in place of a resolver and keeps the job's current
			// notes.
			JobAPI.updateResolution(selectedJob.getId(), "", ResolvedStatus.UNRESOLVED, selectedJob.getJobNotes());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.unresolved"), String.valueOf(selectedJob.getId())));
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			String errorMsg = MessageFormat.format(getBundleString("error.unresolvejob"), String.valueOf(selectedJob.getId()));
			LOGGER.error(errorMsg, e);
		}
		return null;
	}

	/**
	 * Writes whatever notes selectedJob holds now. The model is not dropped here, so the table is
	 * not reloaded.
	 */
	public String jobNotes() {
		if(selectedJob == null) {
			return null;
		}
		if(!isNotesAllowed(selectedJob)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		try {
			JobAPI.updateJobNotes(selectedJob.getId(), selectedJob.getJobNotes());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.jobnotesUpdated"), String.valueOf(selectedJob.getId())));
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			String errorMsg = MessageFormat.format(getBundleString("error.jobnotes"), String.valueOf(selectedJob.getId()));
			LOGGER.error(errorMsg, e);
		}
		return null;
	}
	
	/**
	 * Sets up the project browse dialog and stores its settings in the session under the project
	 * browser key before the dialog opens. In agent mode the browser is limited to the console's
	 * domain and named agent, with the type taken from whether the console is an agent or an agent
	 * group.
	 */
	public void prepareProjectBrowser() {
		
		ProjectBrowserSettings pbs = null;
		
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();	
			pbs = new ProjectBrowserSettings(true, agentConsole.getDomain().getId());
			pbs.setAgentMode(true);
			pbs.setAgentName(agentConsole.getName());
			if (AdminClientUIUtilities.getAgentConsole().isAgent())
				pbs.setAgentType(AgentType.AGENT);
			else
				pbs.setAgentType(AgentType.AGENT_GROUP);
		}
		else
			// The browser covers the selected domains
			pbs = new ProjectBrowserSettings(true, ProjectBrowserSettings.USE_SELECTED_DOMAINS);
		
		UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), pbs);
		DialogUtils.showProjectBrowseDialog(pbs);
	}

	/**
	 * Export file name, "JobLogs" followed by the current date as four-digit year, month and day
	 * in the server's default time zone. DateFormat.format accepts the millisecond count because
	 * it takes a Number as a time value.
	 */
	public String getFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return "JobLogs" + dateFormat.format(System.currentTimeMillis());
	}

	/**
	 * @return the selectedJob
	 */
	public JobVO getSelectedJob() {
		return selectedJob;
	}

	/**
	 * @param selectedJob the selectedJob to set
	 */
	public void setSelectedJob(JobVO selectedJob) {
		this.selectedJob = selectedJob;
	}

	/**
	 * @return the completedJobsDataTable
	 */
	public DataTable getCompletedJobsDataTable() {
		return completedJobsDataTable;
	}

	/**
	 * @param completedJobsDataTable the completedJobsDataTable to set
	 */
	public void setCompletedJobsDataTable(DataTable completedJobsDataTable) {
		this.completedJobsDataTable = completedJobsDataTable;
	}

	public boolean isClusterModeEnabled() {
		return SystemInfo.isClusterEnabled();
	}
	
	/**
	 * Loads the selected job's submitter by its submit source id. Administrator, GACMD and
	 * run-project jobs look up a user; monitor, scheduler, trigger, secure form (all three kinds)
	 * and service level agreement jobs each use their own API. A missing record adds an error
	 * naming the stored source name, and any other exception is logged and reported as unexpected.
	 * Sources with no case, and any failed lookup, leave submittedByVO as it was.
	 */
	public void viewSubmittedBy() {
		switch(selectedJob.getSubmitSource()){
		case ADMINISTRATOR:
		case GACMD:
		case RUNPROJECT:
			try {
				UserVO vo = new UserVO();
				vo.setId(selectedJob.getSubmitSourceId());
				this.submittedByVO = UserAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo, true);
			} catch(NoDataFoundException nde) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.usernotfound"), 
						this.selectedJob.getSubmitSourceName()), true);
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e); 
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case MONITOR:
			try {
				MonitorVO vo = new MonitorVO();
				vo.setId(selectedJob.getSubmitSourceId());
				this.submittedByVO = MonitorAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
			} catch(NoDataFoundException nde) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.monitornotfound"), 
						this.selectedJob.getSubmitSourceName()), true);
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case SCHEDULER:
			try {
				ScheduledJobVO vo = new ScheduledJobVO();
				vo.setId(selectedJob.getSubmitSourceId());
				this.submittedByVO = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
			} catch(NoDataFoundException nde) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.schedulenotfound"), 
						this.selectedJob.getSubmitSourceName()), true);
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case TRIGGER:
			try {
				this.submittedByVO = TriggerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedJob.getSubmitSourceId());
			} catch(NoDataFoundException nde) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.triggernotfound"), 
						this.selectedJob.getSubmitSourceName()), true);
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case SECUREFORM:
		case SECUREFORMSOAP:
		case SECUREFORMREST:
			try {
				this.submittedByVO = SecureFormAPI.getDetails(this.selectedJob.getSubmitSourceId(), AdminClientUIUtilities.getCurrentLanguage());
			} catch(NoDataFoundException nde) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.secureformnotfound"), 
						this.selectedJob.getSubmitSourceName()), true);
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case SERVICE_LEVEL_AGREEMENT:
			try {
				this.submittedByVO = ServiceLevelAgreementAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), this.selectedJob.getSubmitSourceId());
			} catch(NoDataFoundException nde) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.servicelevelagreementnotfound"),
						this.selectedJob.getSubmitSourceName()), true);
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the dialog heading by the submitter's runtime type. It returns an empty string when
	 * nothing is loaded or the type is not listed.
	 */
	public String getSubmittedByHeader() {
		String header = "";
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				header=getBundleString("dialogheader.user");				
			}
			else if (submittedByVO instanceof MonitorVO) {
				header=getBundleString("dialogheader.monitor");				
			}
			else if (submittedByVO instanceof TriggerVO) {
				header=getBundleString("dialogheader.trigger");
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				header=getBundleString("dialogheader.schedule");
			}
			else if (submittedByVO instanceof SecureFormVO) {
				header=getBundleString("dialogheader.secureform");
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				header=getBundleString("dialogheader.serviceLevelAgreement");
			}
		}
		return header;
	}
	
	/**
	 * Each of these getters tests the same six types in the same order and returns an empty string
	 * when no submitter is loaded. A new submitter type needs a branch in each of them.
	 */
	public String getSubmittedByName() {
		String name = "";
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				name= ((UserVO)submittedByVO).getName();				
			}
			else if (submittedByVO instanceof MonitorVO) {
				name= ((MonitorVO)submittedByVO).getName();				
			}
			else if (submittedByVO instanceof TriggerVO) {
				name= ((TriggerVO)submittedByVO).getName();	
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				name= ((ScheduledJobVO)submittedByVO).getName();				
			}
			else if (submittedByVO instanceof SecureFormVO) {
				name= ((SecureFormVO)submittedByVO).getName();
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				name= ((ServiceLevelAgreementVO)submittedByVO).getName();
			}
		}
		return name;
	}

	public String getSubmittedByDescription() {
		String description = "";
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				description= ((UserVO)submittedByVO).getDescription();
			}
			else if (submittedByVO instanceof MonitorVO) {
				description= ((MonitorVO)submittedByVO).getDescription();
			}
			else if (submittedByVO instanceof TriggerVO) {
				description= ((TriggerVO)submittedByVO).getDescription();
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				description= ((ScheduledJobVO)submittedByVO).getDescription();
			}
			else if (submittedByVO instanceof SecureFormVO) {
				description= ((SecureFormVO)submittedByVO).getDescription();
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				description= ((ServiceLevelAgreementVO)submittedByVO).getDescription();
			}
		}
		return description;
	}

	public String getSubmittedByCreatedBy() {
		String createdBy = "";
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				createdBy= ((UserVO)submittedByVO).getCreatedBy();
			}
			else if (submittedByVO instanceof MonitorVO) {
				createdBy= ((MonitorVO)submittedByVO).getCreatedBy();
			}
			else if (submittedByVO instanceof TriggerVO) {
				createdBy= ((TriggerVO)submittedByVO).getCreatedBy();
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				createdBy= ((ScheduledJobVO)submittedByVO).getCreatedBy();
			}
			else if (submittedByVO instanceof SecureFormVO) {
				createdBy= ((SecureFormVO)submittedByVO).getCreatedBy();
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				createdBy= ((ServiceLevelAgreementVO)submittedByVO).getCreatedBy();
			}
		}
		return createdBy;
	}

	/**
	 * Formats the submitter's creation time with the admin interface locale, not the user's
	 * language.
	 */
	public String getSubmittedByCreatedOn() {
		String createdOn = "";
		if (this.submittedByVO != null) {
			Timestamp created = null;
			if (submittedByVO instanceof UserVO) {
				created= ((UserVO)submittedByVO).getCreatedOn();
			}
			else if (submittedByVO instanceof MonitorVO) {
				created= ((MonitorVO)submittedByVO).getCreatedOn();
			}
			else if (submittedByVO instanceof TriggerVO) {
				created= ((TriggerVO)submittedByVO).getCreatedOn();
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				created= ((ScheduledJobVO)submittedByVO).getCreatedOn();
			}
			else if (submittedByVO instanceof SecureFormVO) {
				created= ((SecureFormVO)submittedByVO).getCreatedOn();
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				created = ((ServiceLevelAgreementVO)submittedByVO).getCreatedOn();
			}
			createdOn = UIFormatter.formatTimestamp(SystemInfo.getAdminInterfaceLocale(), created);	
		}

		return createdOn;
	}

	public String getSubmittedByModifiedBy() {
		String modifiedBy = "";
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				modifiedBy= ((UserVO)submittedByVO).getModifiedBy();
			}
			else if (submittedByVO instanceof MonitorVO) {
				modifiedBy= ((MonitorVO)submittedByVO).getModifiedBy();
			}
			else if (submittedByVO instanceof TriggerVO) {
				modifiedBy= ((TriggerVO)submittedByVO).getModifiedBy();
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				modifiedBy= ((ScheduledJobVO)submittedByVO).getModifiedBy();
			}
			else if (submittedByVO instanceof SecureFormVO) {
				modifiedBy= ((SecureFormVO)submittedByVO).getModifiedBy();
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO){
				modifiedBy= ((ServiceLevelAgreementVO)submittedByVO).getModifiedBy();
			}
		}
		return modifiedBy;
	}
	
	/**
	 * Same as the creation time getter, applied to the last modification time.
	 */
	public String getSubmittedByModifiedOn() {
		String modifiedOn = "";
		if (this.submittedByVO != null) {
			Timestamp modified = null;
			if (submittedByVO instanceof UserVO) {
				modified= ((UserVO)submittedByVO).getModifiedOn();
			}
			else if (submittedByVO instanceof MonitorVO) {
				modified= ((MonitorVO)submittedByVO).getModifiedOn();
			}
			else if (submittedByVO instanceof TriggerVO) {
				modified= ((TriggerVO)submittedByVO).getModifiedOn();
			}
			else if (submittedByVO instanceof ScheduledJobVO) {
				modified= ((ScheduledJobVO)submittedByVO).getModifiedOn();
			}
			else if (submittedByVO instanceof SecureFormVO) {
				modified= ((SecureFormVO)submittedByVO).getModifiedOn();
			}
			else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				modified= ((ServiceLevelAgreementVO)submittedByVO).getModifiedOn();
			}
			modifiedOn = UIFormatter.formatTimestamp(SystemInfo.getAdminInterfaceLocale(), modified);
		}
		return modifiedOn;
	}

	/**
	 * Edit rights are checked per type with the matching edit action on that object. Any type
	 * without a branch yields false, and a false result is meant to hide the edit link.
	 */
	public boolean isEditSubmittedByAuthorized() {
		boolean editAuthorized = false;
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				if (AdminClientUIUtilities.doesUserHaveUserAction(IAMAction.USERS_EDIT, (UserVO) this.submittedByVO))
					editAuthorized = true;
			} else if (submittedByVO instanceof MonitorVO) {
				if (AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_EDIT, (MonitorVO)submittedByVO))
					editAuthorized = true;
			} else if (submittedByVO instanceof TriggerVO) {
				if (AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EDIT, (TriggerVO)submittedByVO))
					editAuthorized = true;
			} else if (submittedByVO instanceof ScheduledJobVO) {
				if (AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_EDIT,(ScheduledJobVO)submittedByVO))
					editAuthorized = true;
			} else if (submittedByVO instanceof SecureFormVO) {
				if (AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_EDIT, (SecureFormVO)submittedByVO))
					editAuthorized = true;
			}
		}
		return editAuthorized;
	}

	/**
	 * View rights are checked the same way with the view actions, and here service level
	 * agreements are included.
	 */
	public boolean isViewSubmittedByAuthorized() {
		boolean viewAuthorized = false;
		if (this.submittedByVO != null) {
			if (submittedByVO instanceof UserVO) {
				if (AdminClientUIUtilities.doesUserHaveUserAction(IAMAction.USERS_VIEW, (UserVO) this.submittedByVO))
					viewAuthorized = true;
			} else if (submittedByVO instanceof MonitorVO) {
				if (AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_VIEW, (MonitorVO)submittedByVO))
					viewAuthorized = true;
			} else if (submittedByVO instanceof TriggerVO) {
				if (AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_VIEW, (TriggerVO)submittedByVO))
					viewAuthorized = true;
			} else if (submittedByVO instanceof ScheduledJobVO) {
				if (AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_VIEW, (ScheduledJobVO)submittedByVO))
					viewAuthorized = true;
			} else if (submittedByVO instanceof SecureFormVO) {
				if (AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_VIEW, (SecureFormVO)submittedByVO))
					viewAuthorized = true;
			} else if (submittedByVO instanceof ServiceLevelAgreementVO) {
				if (AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW, (ServiceLevelAgreementVO) submittedByVO)) {
					viewAuthorized = true;
				}
			}
		}
		return viewAuthorized;
	}
	
	/**
	 * Puts a view form for the submitter into the request and returns its outcome. A null return,
	 * which happens when no submitter is loaded or an exception occurs, keeps the user on this
	 * page.
	 */
	public String goToSubmittedByView() {
		String navRule = null;
		if (this.submittedByVO != null) {
			try {
				if (submittedByVO instanceof UserVO) {
					ViewUserForm vuf = new ViewUserForm();
					vuf.setUserVO((UserVO)this.submittedByVO);
					vuf.setConsolidatedRoles(UserAPI.getConsolidatedRoles(AdminClientUIUtilities.getAdminUserSession(), (UserVO)this.submittedByVO));
					UIUtilities.getRequest().setAttribute("viewUserForm", vuf);
					navRule = "viewUser";
				} else if (submittedByVO instanceof MonitorVO) {
					ConfigureMonitorForm cmf = new ConfigureMonitorForm((MonitorVO)this.submittedByVO);
					UIUtilities.getRequest().setAttribute("configureMonitorForm", cmf);
					navRule = "viewMonitor";
				} else if (submittedByVO instanceof TriggerVO) {
					TriggerForm tf = new TriggerForm((TriggerVO)this.submittedByVO);
					UIUtilities.getRequest().setAttribute("triggerForm", tf);
					navRule = "viewTrigger";
				} else if (submittedByVO instanceof ScheduledJobVO) {
					ConfigureScheduledJobForm csjf = new ConfigureScheduledJobForm((ScheduledJobVO)this.submittedByVO);
					// A calendar id of -1 or below means the schedule has no calendar, so the name
					// lookup runs only for ids from 0 up.
					int calendarId = ((ScheduledJobVO)this.submittedByVO).getCalendarId();
					if(calendarId > -1) {
						csjf.setCalendarName(SchedulerAPI.getCalendar(AdminClientUIUtilities.getAdminUserSession(), calendarId).getName());
					}
					UIUtilities.getRequest().setAttribute("configureScheduledJobForm", csjf);
					navRule = "viewScheduledJob";
				} else if (submittedByVO instanceof SecureFormVO) {
					ViewSecureForm vsf = new ViewSecureForm((SecureFormVO)this.submittedByVO);
					UIUtilities.getRequest().setAttribute("viewSecureForm", vsf);
					navRule = "viewSecureForm";
				} else if (submittedByVO instanceof ServiceLevelAgreementVO) {
					ConfigureServiceLevelAgreementForm configureServiceLevelAgreementForm = 
						new ConfigureServiceLevelAgreementForm((ServiceLevelAgreementVO)this.submittedByVO, ConfigurationMode.VIEW);
					UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", configureServiceLevelAgreementForm);
					navRule = "viewServiceLevelAgreement";
				}
			} catch(Exception e) {
				LOGGER.error(getBundleString("error.submittedby.navigatingView"), e);
				AdminClientActions.handleUnexpectedError();
			}
		}
		return navRule;
	}
	
	/**
	 * Puts an edit form for the submitter into the request and returns its outcome. Monitors and
	 * scheduled jobs use the same form types as the view path but a different outcome.
	 */
	public String goToSubmittedByEdit() {
		String editRule = null;
		if (this.submittedByVO != null) {
			try {
				if (submittedByVO instanceof UserVO) {
					EditUserForm euf = new EditUserForm();
					euf.setUserVO((UserVO)this.submittedByVO);
					UIUtilities.getRequest().setAttribute("editUserForm", euf);
					editRule = "editUser";
				} else if (submittedByVO instanceof MonitorVO) {
					ConfigureMonitorForm cmf = new ConfigureMonitorForm((MonitorVO)this.submittedByVO);
					UIUtilities.getRequest().setAttribute("configureMonitorForm", cmf);
					editRule = "configureMonitor";
				} else if (submittedByVO instanceof TriggerVO) {
					TriggerForm tf = new TriggerForm((TriggerVO)this.submittedByVO, ConfigurationMode.EDIT);
					UIUtilities.getRequest().setAttribute("triggerForm", tf);
					editRule = "editTrigger";
				} else if (submittedByVO instanceof ScheduledJobVO) {
					ConfigureScheduledJobForm csjf = new ConfigureScheduledJobForm((ScheduledJobVO)this.submittedByVO);
					UIUtilities.getRequest().setAttribute("configureScheduledJobForm", csjf);
					editRule = "configureScheduledJob";
				} else if (submittedByVO instanceof SecureFormVO) {
					ConfigureSecureForm csf = new ConfigureSecureForm((SecureFormVO)this.submittedByVO, false);
					UIUtilities.getRequest().setAttribute("configureSecureForm", csf);
					editRule = "configureSecureForm";
				} else if (submittedByVO instanceof ServiceLevelAgreementVO) {
					ConfigureServiceLevelAgreementForm configureServiceLevelAgreementForm = 
						new ConfigureServiceLevelAgreementForm((ServiceLevelAgreementVO)this.submittedByVO, ConfigurationMode.EDIT);
					UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", configureServiceLevelAgreementForm);
					editRule = "configureServiceLevelAgreement";
				}
			} catch (Exception e) {
				LOGGER.error(getBundleString("error.submittedby.navigatingEdit"), e);
				AdminClientActions.handleUnexpectedError();
			}			
		}
		return editRule;
	}

	@Override
	public String getNavigationRule() {
		return "completedJobs";
	}

	public boolean isOnLogs() {
		return onLogs;
	}

	public void setOnLogs(boolean onLogs) {
		this.onLogs = onLogs;
	}

	/**
	 * Reads the page count from the bound table, so it is valid only after that table has been
	 * bound.
	 */
	public boolean isMultiplePages() {
		return completedJobsDataTable.getPageCount() > 1;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	
	public String getAgentGroupName() {
		return agentGroupName;
	}

	public void setAgentGroupName(String agentGroupName) {
		this.agentGroupName = agentGroupName;
	}

	/**
	 * Project and folder links are shown only for jobs that match the console's mode. In agent
	 * mode a job needs a positive agent or group id; outside it both ids must be 0. For example,
	 * agentId 3 outside agent mode gives false.
	 */
	private boolean renderLinking(JobVO job){

		boolean linkingRendered = false; 

		if (job==null) 
			return linkingRendered;

		if (AdminClientUIUtilities.isAgentMode() && (job.getAgentId()>0 || job.getAgentGroupId()>0))
			linkingRendered = true;

		if (!AdminClientUIUtilities.isAgentMode() && job.getAgentId()==0 && job.getAgentGroupId()==0) 
			linkingRendered = true;

		return linkingRendered;

	}

	/**
	 * The project link also needs edit rights on the project and category management rights in the
	 * job's domain.
	 */
	public boolean renderProjectLink(JobVO job){
		if(renderLinking(job)){
			return 
				AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, job.getProjectId()) &&
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, job.getDomain());
		}
		return false;
	}

	/**
	 * The folder link needs access to the job's category and the category list action in its
	 * domain.
	 */
	public boolean renderFolderLink(JobVO job){
		if(renderLinking(job)){
			return 
				AdminClientUIUtilities.isCategoryAccessAllowed(job.getProjectFolder(), job.getDomain()) &&
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_LIST, job.getDomain()); 
		}
		return false;
	}

	/**
	 * Never shown in agent mode, and only to users who may view the job. Administrator submissions
	 * always qualify. Other sources qualify only for jobs with no agent or group, and never for
	 * UNKNOWN or AGENTMONITOR.
	 */
	public boolean renderSubmittedByLink(JobVO job){
		if(AdminClientUIUtilities.isAgentMode()){
			return false;
		}
		if(!isViewJobAllowed(job)){
			return false;
		}
		if (job!=null){
			if(job.getSubmitSource() == SubmitSourceType.ADMINISTRATOR){
				return true;
			}
			if(job.getAgentId()==0 && job.getAgentGroupId()==0 && job.getSubmitSource() != SubmitSourceType.UNKNOWN &&
					job.getSubmitSource() != SubmitSourceType.AGENTMONITOR){
				return true;
			}
		}
		return false;
	}

	public FilterForm getFilterForm() {
		return filterForm;
	}

	/**
	 * Viewing is granted per job domain, so the same user can see rows in one domain they cannot
	 * open in another.
	 */
	public boolean isViewJobAllowed(JobVO vo){
		if(vo!=null)
			return
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_VIEW, vo.getDomain());
		return false;
	}

	/**
	 * A log link also needs a stored log path. Whether the file actually exists is checked
	 * separately by isJobLogFound.
	 */
	public boolean isViewJobLogAllowed(JobVO vo){
		if(vo!=null){
			return 
				StringUtilities.isNotEmpty(vo.getLogLocation()) && 
				isViewJobAllowed(vo);
		}
		return false;
	}

	/**
	 * Shows the separator only when both groups around it have an item: the view group and the
	 * resolve or notes group.
	 */
	public boolean isSeparatorRendered(JobVO vo){
		if(vo!=null){
			return
				(isViewJobAllowed(vo) || isViewJobLogAllowed(vo)) &&
				(isResolveAllowed(vo) || isUnresolveAllowed(vo) || isNotesAllowed(vo));
		}
		return false;
	}

	/**
	 * Only failed or canceled jobs can be resolved, only while unresolved, and only with the
	 * resolution action in the job's domain. A job with status S never qualifies.
	 */
	public boolean isResolveAllowed(JobVO vo){
		if(vo!=null){
			return 
				( vo.getStatus().equalsIgnoreCase(CompletedJobsForm.STATUS_FAILED) || vo.getStatus().equalsIgnoreCase(CompletedJobsForm.STATUS_CANCELED) ) &&
				vo.getResolved().equals(ResolvedStatus.UNRESOLVED) &&
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_JOBRESOLUTION, vo.getDomain());
		}
		return false;
	}

	/**
	 * Same rule as isResolveAllowed, but the job must already be resolved.
	 */
	public boolean isUnresolveAllowed(JobVO vo){
		if(vo!=null){
			return
				( vo.getStatus().equalsIgnoreCase(CompletedJobsForm.STATUS_FAILED) || vo.getStatus().equalsIgnoreCase(CompletedJobsForm.STATUS_CANCELED) ) &&
				vo.getResolved().equals(ResolvedStatus.RESOLVED) &&
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_JOBRESOLUTION, vo.getDomain());
		}
		return false;
	}

	/**
	 * Notes share the resolution action. Any status qualifies.
	 */
	public boolean isNotesAllowed(JobVO vo){
		if(vo!=null){
			return 
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_JOBRESOLUTION, vo.getDomain());
		}
		return false;
	}

	/**
	 * The second separator appears when the file activity item or the submitted-by item is shown.
	 */
	public boolean isOtherSeparatorRendered(JobVO vo){
		if(vo!=null){
			return
				isFileActivityAllowed(vo) || renderSubmittedByLink(vo);
		}
		return false;
	}

	public boolean isFileActivityAllowed(JobVO vo){
		if(vo!=null){
			return 
			!AdminClientUIUtilities.isAgentMode() &&
			isViewJobAllowed(vo);
		}
		return false;
	}

	/**
	 * The menu is shown when at least one of its items would be, so any new item must be added to
	 * this check as well.
	 */
	public boolean isMoreActionsRendered(JobVO vo){
		if(vo!=null){
			return 
				isViewJobAllowed(vo) ||
				isViewJobLogAllowed(vo) ||
				renderProjectLink(vo) ||
				renderFolderLink(vo) ||
				isResolveAllowed(vo) ||
				isUnresolveAllowed(vo) ||
				isNotesAllowed(vo) ||
				isFileActivityAllowed(vo) ||
				renderSubmittedByLink(vo);
		}
		return false;
	}

	/**
	 * Page export only makes sense with more than one page. It reuses the export-all rule for the
	 * action and the row count.
	 */
	public boolean isExportPageAllowed(){
		return isMultiplePages() && isExportAllAllowed();
	}

	/**
	 * Requires the export action and a non-empty result. The row count comes from the cached
	 * model, so getDataModel must have run first.
	 */
	public boolean isExportAllAllowed(){
		return 
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_EXPORT) &&
			dataModel.getRowCount()!=0;
	}

	/**
	 * Maps a submit source to its translated label. loadFilters uses it for the filter options. A
	 * constant with no case here gives an empty string.
	 */
	public static final String getJobSubmittedFromMessage(SubmitSourceType jobSubmitSource){
		String message = "";
		switch(jobSubmitSource) {
		case ADMINISTRATOR:
			message = getBundleString("option.submitsource.admin");
			break;
		case GACMD:
			message = getBundleString("option.submitsource.gacmd");
			break;
		case RUNPROJECT:
			message = getBundleString("option.submitsource.runproject");
			break;
		case MONITOR:
			message = getBundleString("option.submitsource.monitor");
			break;
		case SCHEDULER:
			message =getBundleString("option.submitsource.schedule");
			break;
		case TRIGGER: 
			message = getBundleString("option.submitsource.trigger");
			break;
		case SECUREFORM:
			message = getBundleString("option.submitsource.secureForm");
			break;
		case SECUREFORMSOAP:
			message = getBundleString("option.submitsource.secureFormSoap");
			break;
		case SECUREFORMREST:
			message = getBundleString("option.submitsource.secureFormRest");
			break;
		case SERVICE_LEVEL_AGREEMENT:
			message = getBundleString("option.submitsource.serviceLevelAgreement");
			break;
		case AGENTMONITOR:
			message = getBundleString("option.submitsource.agentMonitor");
			break;
		case AGENTSCHEDULER:
			message = getBundleString("option.submitsource.agentScheduler");
			break;
		case UNKNOWN:
			message =getBundleString("option.submitsource.unknown");									
			break;		
		}
		return message;
	}
	
	/**
	 * Stores the record created from the current filters so a later save writes to it.
	 */
	public void saveAs(){
		this.filterVO = UserFilterUtilities.saveAs(filterForm);
	}
	
	/**
	 * Saves only when a saved filter is chosen and its record is known, for example after load or
	 * saveAs. Otherwise it does nothing.
	 */
	public void save(){
		if(this.filterForm.getSelectedSavedFilter()!=null)
			if(this.filterVO!=null)
				UserFilterUtilities.save(filterForm, filterVO);
	}

	/**
	 * Clears the modified mark and the table state before the saved filter is applied, then keeps
	 * its record for a later save.
	 */
	public void load(String filterName){
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(completedJobsDataTable);
		filterVO = UserFilterUtilities.load(filterForm, filterName);
	}

	/**
	 * Opens filter management with this form as its owner, passed through the request.
	 */
	public String manageFilters(){
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}
	
	/**
	 * Looks up the page bundle in the current user's language on every call. It is static so the
	 * static label method can use it. A missing key throws MissingResourceException.
	 */
	private static String getBundleString(final String key) {
		Locale locale = AdminClientUIUtilities.getCurrentLanguage();
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.job.CompletedJobs", locale);
		return bundle.getString(key);
	}
}
