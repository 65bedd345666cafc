/*
 * Backs a page listing past runs of one scheduled job. It builds a filter form (run user,
 * start-time range, status, job number, project name, project folder), creates a data model from
 * the chosen filters when one is first needed, and offers row actions that open a job, its log or
 * its project. preRender and getDataModel share the initialized flag, so whichever runs first
 * calls loadFilters. search and clear drop the model so the next getDataModel call rebuilds it
 * from the current filters. Visible columns live in the user's scheduled-job-history preferences
 * and are edited through a dual list model.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterClearForm;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ScheduledJobHistoryPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.ProjectBrowser;
import com.evtenia.ga.ui.admin.jobs.JobIdQuery;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.admin.jobs.ViewJobForm;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledJobExecutionHistoryForm 
implements Serializable, 
		   BaseNavigationForm,
		   FilterSearchForm, 
		   FilterClearForm {

	private static Logger LOGGER = LoggerFactory.getLogger(ScheduledJobExecutionHistoryForm.class);
		
	private static final long serialVersionUID = 2659080594244237957L;
	
	/**
	 * Option values of the status checkbox filter, matched against the "status" column.
	 */
	public static final String STATUS_SUCCESSFUL = "S";
	public static final String STATUS_FAILED = "F";
	public static final String STATUS_CANCELED = "C";
	
	private ScheduledJobVO scheduledJob = null;
	private String[] status = null;
	/**
	 * Null means no model has been built for the current filters; getDataModel rebuilds it on its
	 * next call.
	 */
	private ScheduledJobExecutionHistoryDataModel dataModel = null;
	/**
	 * Bound table component, used to reset table state, read the page count and restore the first
	 * row.
	 */
	private DataTable jobExecutionHistoryDataTable = null;
	/**
	 * Set by rowClicked and cleared whenever the model is rebuilt or a search runs; viewJob,
	 * showJobLog, goToProject and goToFolder all act on it.
	 */
	private JobVO selectedJob = null;
	private ScheduledJobHistoryPreferences preferences = null;
	/**
	 * Tells whether loadFilters has run for this form; clear sets it back to false so the filters
	 * are built again.
	 */
	private boolean initialized = false;
	protected FilterForm filterForm = null;
	private List<String> columns = null;
	private DualListModel <SelectItem> columnsModel = null;
	/**
	 * Initial values that loadFilters puts into the run-user, job-number and date-range filters; a
	 * non-empty jobIdParam also preselects the job-number filter.
	 */
	private String user = null;
	private String jobIdParam = null;
	private int dateRange = 0;
	/**
	 * Saved filter last loaded or created with saveAs; save overwrites only this one.
	 */
	private UserFilterVO filterVO = null;
	/**
	 * True when setDefaults found the user lacks the manage-all-jobs action; the run-user filter
	 * is then created disabled and preset to the current user.
	 */
	private boolean disableUser = false;
	/**
	 * Read once at construction and used only by calculateRow.
	 */
	private boolean logTamperDetection = false;
	
	/**
	 * Reads the column list from the user's preferences, then applies defaults; scheduledJob stays
	 * null here until setScheduledJob supplies it.
	 */
	public ScheduledJobExecutionHistoryForm(){
		
		this.preferences = AdminClientUIUtilities.getUserPreferences().getScheduledJobHistoryPreferences();
		this.columns = preferences.getColumnsElementAsList();
		setDefaults();
		this.logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}
	
	public ScheduledJobExecutionHistoryForm(ScheduledJobVO scheduledJob) {
		
		this.scheduledJob = scheduledJob; 
		this.preferences = AdminClientUIUtilities.getUserPreferences().getScheduledJobHistoryPreferences();
		this.columns = preferences.getColumnsElementAsList();
		setDefaults();
		this.logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}
	
	/**
	 * The first render resets the table and builds the filters. Later renders only drop cached row
	 * state and refresh saved filter names, so the user's filter values are kept.
	 */
	public void preRender() {
		
		if (!this.initialized) {
			
			this.initialized = true;
			UIUtilities.clearTableState(jobExecutionHistoryDataTable);
			loadFilters();
			
		} else {
			
			UIUtilities.clearCachedTableStateRows();
			UserFilterUtilities.setSavedFilterNames(this.filterForm);
		}
	}
	
	public String getJobName() {
		return this.scheduledJob.getName();
	}
	
	/**
	 * Dropping the model makes the next getDataModel call rebuild it from the filters as they are
	 * now; the selection is cleared because it belonged to the old result.
	 */
	public void search() {
		
		this.selectedJob = null;
		this.dataModel = null;
		UIUtilities.clearTableState(jobExecutionHistoryDataTable);
	}
	
	public ScheduledJobExecutionHistoryDataModel getDataModel() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and its model, on the page the table shows, and the table loads that page,
			// so a row's action finds its job
			initialized = true;
			loadFilters();
			// The table's first row is saved because the inner getDataModel call rebuilds the
			// model and clears table state; the inner call skips this block since initialized is
			// now true. Restoring the first row and loading lazily puts the table back on the
			// posted page.
			int first = jobExecutionHistoryDataTable.getFirst();
			getDataModel();
			jobExecutionHistoryDataTable.setFirst(first);
			jobExecutionHistoryDataTable.loadLazyData();
		}
		
		if (dataModel == null) {

			// With a restricted filter, the model gets that filter followed by the required
			// filters, in place of the user's selections.
			if (this.filterForm.isUsingRestrictedFilter()) {

				List filterList = new ArrayList();
				filterList.add(this.filterForm.getRestrictedFilter());
				filterList.addAll(this.filterForm.getRequiredFilters());
				this.dataModel = new ScheduledJobExecutionHistoryDataModel(scheduledJob, filterList);
			
			} else {
				
				this.dataModel = new ScheduledJobExecutionHistoryDataModel(this.scheduledJob, 
						this.filterForm.getSelectedFilters());
			}
			
			// A new model makes the old paging state and selected row stale, so both are reset
			// here.
			UIUtilities.clearTableState(jobExecutionHistoryDataTable);
			this.selectedJob = null;
		}

		return dataModel;
	}
	
	public String getPageSizes() {
		return this.preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return this.preferences.getPageSizeElement();
	}
	
	/**
	 * Stores the row object the event came from, for the row actions that follow.
	 */
	public void rowClicked(ActionEvent event) {

		this.selectedJob = (JobVO) TableUtilities.getSelectedRowObject(event);
	}
	
	/**
	 * Fetches full job details, then passes a ViewJobForm to the next view as a request attribute,
	 * with this page as its return view. On DAOException it shows the error and returns null,
	 * which keeps JSF on the current view.
	 */
	public String viewJob() {

		ViewJobForm viewJobForm = null;
		
		try {
			this.selectedJob = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), this.selectedJob);
			viewJobForm = new ViewJobForm(this.selectedJob);
			viewJobForm.setNextViewId(getNavigationRule());
			UIUtilities.getRequest().setAttribute("viewJobForm", viewJobForm);
			return "viewJob";
			
		}catch(DAOException e){
			
			UIUtilities.addError(e);
			LOGGER.error("Error preparing view job form", e);
			return null;
		}
 	}
	
	public String showJobLog() {

		// With no row selected, the null outcome leaves the page where it is.
		if (this.selectedJob == null) return null;
			JobLogForm jobLogForm = new JobLogForm(selectedJob);
			jobLogForm.setCallerViewId(getNavigationRule());
			UIUtilities.getRequest().setAttribute("jobLogForm", jobLogForm);
		
			return "jobLog";
	}
	
	/**
	 * goToProject and goToFolder build the same ProjectLocation from the selected job's folder,
	 * name and domain, and differ only in the boolean passed.
	 */
	public String goToProject() {
		return ProjectUIUtilities.linkToProjects(true,
				new ProjectLocation(this.selectedJob.getProjectFolder(),
				this.selectedJob.getProjectName(),this.selectedJob.getDomain()), this);
	}

	public String goToFolder() {
		return ProjectUIUtilities.linkToProjects(false,
				new ProjectLocation(this.selectedJob.getProjectFolder(),
				this.selectedJob.getProjectName(), this.selectedJob.getDomain()), this);
	}
	
	public JobVO getSelectedJob() {
		return this.selectedJob;
	}
	
	public boolean isClusterModeEnabled() {
		return SystemInfo.isClusterEnabled();
	}
	
	public ScheduledJobVO getScheduledJob() {
		return this.scheduledJob;
	}
	
	public void setScheduledJob(ScheduledJobVO scheduledJob) {
		this.scheduledJob = scheduledJob;
	}
	
	public DataTable getJobExecutionHistoryDataTable() {
		return this.jobExecutionHistoryDataTable;
	}
	
	public void setJobExecutionHistoryDataTable(DataTable jobExecutionHistoryDataTable) {
		this.jobExecutionHistoryDataTable = jobExecutionHistoryDataTable;
	}
	
	public String getSortColumn() {
		return this.preferences.getSortColumnElement();
	}
	
	public String getSortOrder() {
		return SortOrder.parse(this.preferences.getSortOrderElement()).getLongCode();
	}
	
	/**
	 * Appends the current date as eight digits in yyyyMMdd form to a fixed prefix, so each day's
	 * exports share one name.
	 */
	public String getFileName() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "ScheduledJobExecutionHistory" + sdf.format(System.currentTimeMillis());
	}
	
	public String getNavigationRule() {
		return "scheduledJobExecutionHistory";
	}
	
	/**
	 * Depends on the bound table, so it is only meaningful after the table component has been set.
	 */
	public boolean isMultiplePages() {
		return this.jobExecutionHistoryDataTable.getPageCount() > 1;
	}
	
	/**
	 * True only when at least one job action (view or log) and at least one project action (edit
	 * or folder) are allowed; a null job gives false.
	 */
	public boolean isSeparatorRendered(JobVO job) {
		
		if (job != null) {
			return (isViewJobAllowed(job) || isViewJobLogAllowed(job))
			    &&
			   (isEditProjectAllowed(job) || isViewProjectFolderAllowed(job));
		}
		return false;
	}

	/**
	 * Needs both project-edit rights on this project and category-manage rights in the job's
	 * domain.
	 */
	public boolean isEditProjectAllowed(JobVO job) {
		
		if (job != null) {
			return AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, job.getProjectId()) 
				&& AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, job.getDomain());
		}
		return false;
	}
	
	public boolean isViewProjectFolderAllowed(JobVO job) {
		
		if (job != null) {
			return AdminClientUIUtilities.isCategoryAccessAllowed(job.getProjectFolder(), job.getDomain()) &&
				AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_LIST, job.getDomain());
		}
		return false;
	}
	
	/**
	 * Looks up the bundle for the current language on every call; ResourceBundle.getString throws
	 * MissingResourceException for an absent key.
	 */
	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.scheduler.ScheduledJobExecutionHistory", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
	
	public FilterForm getFilterForm() {
    	return this.filterForm;
    }

    /**
     * Creates a new FilterForm each time, discarding earlier selections. Each filter is registered
     * with that form by its create call, and the column keys match those in getColumnsList.
     */
    private void loadFilters() {
    	
    	this.filterForm = new FilterForm(this, ":jobExecutionHistoryResultsForm", AdminClientUIUtilities.getCurrentLanguage());
    	this.filterForm.setPageId(FilterPageType.SCHEDULED_JOB_HISTORY.getCode());
    	
    	//User filter.
    	TextFilter userFilter = TextFilter.create(this.disableUser, this.filterForm, getBundleString("label.runUser"), "run_user", "runUser");
    	userFilter.setValue(this.user);
    	
    	if (this.disableUser) {
    		userFilter.setFilterName("runUserRequired");
    	}
    	
        //Date Filter
    	DateFilter dateFilter = DateFilter.create(this.filterForm, getBundleString("label.range"), "start_time", true, true, "startTime");
    	dateFilter.setSelectedDateRangeOption(this.dateRange);
    	
        //Status Filter
    	CheckboxFilter statusFilter = CheckboxFilter.create(this.filterForm, getBundleString("label.status"), "status", false, "status");
        statusFilter.addOption(getBundleString("option.status.success"), STATUS_SUCCESSFUL);
        statusFilter.addOption(getBundleString("option.status.failed"), STATUS_FAILED);
        statusFilter.addOption(getBundleString("option.status.cancelled"), STATUS_CANCELED);

        //job id Filter
        TextFilter jobIdFilter = TextFilter.create(this.filterForm, getBundleString("label.jobNumber"), "job_id", false, true, "jobNumber");
        // Job numbers are matched through JobIdQuery rather than a plain text comparison.
        jobIdFilter.setCustomQuery(new JobIdQuery());
        
        //Preselect the job id filter when a job id is given
        if (StringUtilities.isNotEmpty(this.jobIdParam)) {
        	
        	jobIdFilter.setValue(this.jobIdParam);
        	this.filterForm.addSelectedFilter(jobIdFilter);
        } 
        
        //project name filter
        TextFilter projectFilter = TextFilter.create(this.filterForm, getBundleString("label.projectName"), "proj_name", false,
        		new ProjectBrowser(false), "projectName");
        projectFilter.setParseTrailing("/");

        //project folder filter
        TextFilter folderFilter = TextFilter.create(this.filterForm, getBundleString("label.projectFolder"), "proj_folder", false, 
        		new ProjectBrowser(true), "folder");
        folderFilter.setParseLeading("/");
        
        // Refreshes the saved-filter names shown for this page after the filters exist.
        UserFilterUtilities.setSavedFilterNames(this.filterForm);
    }
    
    /**
     * Marks the form unmodified, resets the table, and remembers the loaded filter's record so
     * save can overwrite it.
     */
    public void load(String filter) {
    	
    	this.filterForm.setFilterModified(false);
    	UIUtilities.clearTableState(this.jobExecutionHistoryDataTable);
    	this.filterVO = UserFilterUtilities.load(this.filterForm, filter);
    }
    
    public String manageFilters() {
     
    	UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
    	return "manageFilters";
    }
    
    /**
     * Does nothing unless a saved filter is both selected and known from load or saveAs.
     */
    public void save() {
    	
    	if (this.filterForm.getSelectedSavedFilter() != null && this.filterVO != null) {
    		UserFilterUtilities.save(this.filterForm, this.filterVO);
    	}
    }
    
    public void saveAs() {
     
    	this.filterVO = UserFilterUtilities.saveAs(this.filterForm);
    }
	
	public boolean isJobNumberRendered() {
		return this.columns.contains("job_id");
	}
	
	/**
	 * Restores default columns in the preferences, reloads the column list, and discards the
	 * picker model so it is rebuilt.
	 */
	public void defaultColumns() {
		
		this.preferences.setColumnsAsDefault();
		this.columnsModel = null;
		this.columns = this.preferences.getColumnsElementAsList();
	}
	
	/**
	 * Discards unapplied picker edits; getColumnsModel rebuilds the model from the preferences.
	 */
	public void resetColumns() {
		this.columnsModel= null;
	}

	/**
	 * Splits the available columns into chosen (target) and others (source). For example, if the
	 * preferences hold job_id and status, the target holds Job and Status and the source holds the
	 * other six, or seven in cluster mode. Target order follows getColumnsList, not the
	 * preferences.
	 */
	public DualListModel <SelectItem> getColumnsModel() {
		
		if (this.columnsModel == null) {
			
			List source = new ArrayList();
			List target = new ArrayList();
			SelectItem si = null;
			List avs = getColumnsList();
			List colList = this.preferences.getColumnsElementAsList();

			Iterator it = avs.iterator();
			while (it.hasNext()) {

				si = (SelectItem) it.next();
				if (colList.contains(si.getValue())) {
					target.add(si);
					
				} else {
					source.add(si);
				}
			}

			this.columnsModel = new DualListModel<SelectItem>(source, target);
		}
		return this.columnsModel;
	}

	/**
	 * system_name is offered only when cluster mode is on.
	 */
	private List<SelectItem> getColumnsList() {
		
		List list = new ArrayList();
		list.add(new SelectItem("job_id", getBundleString("table.heading.job")));
		list.add(new SelectItem("proj_name", getBundleString("table.heading.project")));
		list.add(new SelectItem("proj_folder", getBundleString("table.heading.folder")));
		list.add(new SelectItem("status", getBundleString("table.heading.status")));
		list.add(new SelectItem("run_user", getBundleString("table.heading.user")));
		list.add(new SelectItem("start_time", getBundleString("table.heading.start")));
		list.add(new SelectItem("end_time", getBundleString("table.heading.end")));
		list.add(new SelectItem("time_taken", getBundleString("table.heading.time")));
		if (isClusterModeEnabled()) {
			list.add(new SelectItem("system_name", getBundleString("table.heading.system")));
		}
		return list;
	}
	
	/**
	 * An empty target shows an error and leaves the columns unchanged. Otherwise the target's
	 * values, in picker order, become the columns, are written to the preferences, and the model
	 * is discarded.
	 */
	public void adjustColumns() {
		
		if (this.columnsModel.getTarget().size() < 1) {
			
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", 
					AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		
		List list = new ArrayList(this.columnsModel.getTarget().size()); 
	    
		if(columnsModel.getTarget() != null) {
	        
			Iterator it = this.columnsModel.getTarget().iterator();
			while (it.hasNext()) {
				list.add(((SelectItem) it.next()).getValue().toString());
			}
			
			this.columns = list;
			this.preferences.setColumnsElementFromList(this.columns);
			this.columnsModel = null;
		}
	}

	public void setColumnsModel(DualListModel<SelectItem> columns) {
		this.columnsModel = columns;
	}

	public boolean isTimeTakenRendered() {
		return this.columns.contains("time_taken");
	}

	public boolean isProjectNameRendered() {
		return this.columns.contains("proj_name");
	}

	public boolean isProjectFolderRendered() {
		return this.columns.contains("proj_folder");
	}

	public boolean isRunUserRendered() {
		return this.columns.contains("run_user");
	}
	
	public boolean isStartTimeRendered() {
		return this.columns.contains("start_time");
	}
	public boolean isEndTimeRendered() {
		return this.columns.contains("end_time");
	}
	public boolean isStatusRendered() {
		return this.columns.contains("status");
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	
	public boolean isSystemNameRendered() {
		return this.columns.contains("system_name");
	}

	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}
	
	/**
	 * Reapplies defaults, drops the model, and marks the form uninitialized, so the next preRender
	 * or getDataModel builds the filters from those defaults.
	 */
	public void clear() {
		setDefaults();
		search();
		this.initialized = false;
	}
	
	/**
	 * Page export needs more than one page plus the same rights and rows as full export.
	 */
	public boolean isExportPageAllowed() {
		return isMultiplePages() && isExportAllAllowed();
	}
	
	/**
	 * Needs the export action and a non-empty result; it reads the dataModel field as getDataModel
	 * left it.
	 */
	public boolean isExportAllAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_EXPORT) &&
			(this.dataModel.getRowCount() != 0);
	}
	
	public boolean isViewJobAllowed(JobVO job) {
		
		if (job != null) {
			return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_VIEW, job.getDomain());
		}
		return false;
	}
	
	/**
	 * A log can be viewed only when the job records a log location and job viewing is allowed.
	 */
	public boolean isViewJobLogAllowed(JobVO job) {
		
		if (job != null) {
			return StringUtilities.isNotEmpty(job.getLogLocation()) && isViewJobAllowed(job);
		}
		return false;
	}
	
	/**
	 * Always resets the date range. The run user is set only for users without manage-all-jobs, so
	 * for other users an earlier user value is kept.
	 */
	private void setDefaults() {
	
		this.dateRange = LogManagerSettings.getInstance().getDefaultDateRange();
		
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)) {
			
			this.user = AdminClientUIUtilities.getCurrentUser();
			this.disableUser = true;
		}
	}

	public boolean isDisableUser() {
		return this.disableUser;
	}
	
	/**
	 * True when any one of the four row actions is allowed; a null job gives false.
	 */
	public boolean isMoreActionsRendered(JobVO job) {
		
		if (job != null) {
			return isViewJobAllowed(job) ||
					isViewJobLogAllowed(job) ||
					isEditProjectAllowed(job) ||
					isViewProjectFolderAllowed(job);
		}
		return false;
	}
	
	/**
	 * With tamper detection on, a row with no checksum gets the yellow class and one whose check
	 * fails gets red. Every other case, including detection off, gets white.
	 */
	public String calculateRow(JobVO job) {
		
		if (this.logTamperDetection) {
			
			if (StringUtilities.isEmpty(job.getChecksum())) {
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
				
			} else if (!job.isValid()) {
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}
		
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}
}
