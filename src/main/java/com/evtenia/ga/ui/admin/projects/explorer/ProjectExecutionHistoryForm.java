/*
 * Backs the project execution history page, a table of past job runs filtered by user, start-time
 * range, status and job number, with column choice, saved filters and per-row actions. Both
 * constructors decide whether the user filter is locked to the current user. preRender, or the
 * first getDataModel call, builds the FilterForm, and getDataModel then builds a
 * ProjectExecutionHistoryDataModel from the active filters. search and clear drop the cached model
 * so the next access rebuilds it, and clear also rebuilds the filters. Column choices and page
 * size go through the shared ProjectExecutionHistoryPreferences, and row actions hand the selected
 * JobVO to other forms through request attributes.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterClearForm;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ProjectExecutionHistoryPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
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
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectExecutionHistoryForm implements Serializable, BaseNavigationForm, FilterSearchForm, FilterClearForm {

	private static final long serialVersionUID = 6727791091762671023L;

	private static Logger LOGGER = LoggerFactory.getLogger(ProjectExecutionHistoryForm.class);

	/*Statuses*/
	
	public static final String STATUS_SUCCESSFUL = "S";
	
	/**
	 * F and C, like S above, are the values the status checkbox filter submits for its options in
	 * loadFilters.
	 */
	public static final String STATUS_FAILED = "F";
	
	public static final String STATUS_CANCELED = "C";

	/**
	 * Stays zero unless the project constructor is used; both branches of getDataModel pass it to
	 * the model they build.
	 */
	private int projectId = 0;
	
	private String[] status = null;
	
	/**
	 * Seeds the user filter value in loadFilters; null means the filter starts empty.
	 */
	private String user = null;

	/**
	 * Column keys currently shown; the is...Rendered getters test membership, and adjustColumns
	 * and defaultColumns replace the list.
	 */
	private List<String> columns = null;

	/**
	 * Picker model cached until resetColumns, defaultColumns or a successful adjustColumns sets it
	 * back to null.
	 */
	private DualListModel<SelectItem> columnsModel = null;
	
	/**
	 * Cached table model; null means the next getDataModel call rebuilds it from the filters.
	 */
	private ProjectExecutionHistoryDataModel dataModel = null;
	
	private DataTable projectExecutionHistoryDataTable = null;
	
	/**
	 * True when the user may only see their own runs; it is then passed to TextFilter.create, and
	 * the user filter is renamed runUserRequired.
	 */
	private boolean disableUser = false;
	
	private JobVO selectedJob = null;
	
	private ProjectExecutionHistoryPreferences preferences = null;
	
	/**
	 * False until the filters are built; clear resets it so the next render or model access
	 * rebuilds the FilterForm.
	 */
	private boolean initialized = false;
	
	protected FilterForm filterForm = null;
	
	/**
	 * When non-empty at filter build time, the job-number filter is preselected with this value.
	 */
	private String jobIdParam = null;
	
	/**
	 * Default date range option applied to the start-time filter, read from LogManagerSettings.
	 */
	private int dateRange = 0;
	
	/**
	 * Saved filter last loaded or created; save writes back only when it is set.
	 */
	private UserFilterVO filterVO = null;

	/**
	 * Turns on the checksum-based row colouring in calculateRow.
	 */
	private boolean logTamperDetection = false;
		
	/**
	 * The JOB_MANAGER or LOGVIEWER role unlocks the user filter; anyone else is limited to their
	 * own runs.
	 */
	public ProjectExecutionHistoryForm(){
		
		preferences = AdminClientUIUtilities.getUserPreferences().getProjectExecutionHistoryPreferences();
		
		columns = preferences.getColumnsElementAsList();
		
		//user needs to have these permissions if they are to be able to view other users history
		if (UIUtilities.getRequest().isUserInRole(AdminRoleType.JOB_MANAGER.getName())
				|| UIUtilities.getRequest().isUserInRole(AdminRoleType.LOGVIEWER.getName())){
			
			user = null;
			
			disableUser = false;
			
		}else{
			
			user = AdminClientUIUtilities.getCurrentUser();
			
			disableUser = true;
		}

		dateRange = LogManagerSettings.getInstance().getDefaultDateRange();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}
	
	/**
	 * Used for a single project; unlike the no-argument constructor, seeing other users' runs
	 * depends on the JOBS_MANAGEALLJOBS action rather than on roles.
	 */
	public ProjectExecutionHistoryForm(int projectId){
		
		this.projectId = projectId;
		
		preferences = AdminClientUIUtilities.getUserPreferences().getProjectExecutionHistoryPreferences();
		
		columns = preferences.getColumnsElementAsList();
		
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)){
			
			user = null;
			
			disableUser = false;
			
		}else{
		
			user = AdminClientUIUtilities.getCurrentUser();
			
			disableUser = true;
		}
		
		dateRange = LogManagerSettings.getInstance().getDefaultDateRange();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}
	
	/**
	 * The first render resets the table and builds the filters; later renders keep the filters,
	 * clear only cached rows and refresh the saved-filter names.
	 */
	public void preRender(){
		
		if(initialized == false) {
			
			initialized = true;
			
			UIUtilities.clearTableState(projectExecutionHistoryDataTable);
			loadFilters();
			
		}else{
			
			UIUtilities.clearCachedTableStateRows();
			
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}
	}
	
	/**
	 * Drops the selection and the model so the next getDataModel builds a new model from the
	 * current filter selection.
	 */
	public void search(){
		
		selectedJob = null;
		
		dataModel = null;
		
		UIUtilities.clearTableState(projectExecutionHistoryDataTable);
	}

	/**
	 * Builds the model lazily on first access after a search or clear.
	 */
	public ProjectExecutionHistoryDataModel getDataModel() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and its model, on the page the table shows, and the table loads that page,
			// so a row's action finds its job
			initialized = true;
			loadFilters();
			int first = projectExecutionHistoryDataTable.getFirst();
			getDataModel();
			projectExecutionHistoryDataTable.setFirst(first);
			projectExecutionHistoryDataTable.loadLazyData();
		}
		
		// Rebuilds after search, clear or first use. A restricted filter replaces the user's
		// selection, but the required filters are still added after it.
		if (dataModel == null){
						
			
			if (filterForm.isUsingRestrictedFilter()) {
				
				List actualFilters = new ArrayList<>();
				actualFilters.add(filterForm.getRestrictedFilter());
				actualFilters.addAll(filterForm.getRequiredFilters());
				dataModel = new ProjectExecutionHistoryDataModel(projectId, actualFilters);
				
			} else {
				 dataModel = new ProjectExecutionHistoryDataModel(projectId, filterForm.getSelectedFilters());
			}
			
			// The new model's rows differ from what the table had cached, so its state and the old
			// selection are discarded.
			UIUtilities.clearTableState(projectExecutionHistoryDataTable);
			
			selectedJob = null;
		}
		
		return dataModel;
	}
	
	public String getPageSizes(){
		
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize(){
		
		return preferences.getPageSizeElement();
	}

	/**
	 * Stores the clicked row so viewJob, showJobLog, goToProject and goToFolder act on it.
	 */
	public void rowClicked(ActionEvent event){
		
		selectedJob = (JobVO) TableUtilities.getSelectedRowObject(event);
	}
	
	
	//Form elements
	
	public String getUser() {
		return user;
	}


	public void setUser(String user) {
		this.user = user;
	}
	

	public String[] getStatus() {
		return status;
	}


	public void setStatus(String[] status) {
		this.status = status;
	}

	public String getSortColumn(){
		
		return preferences.getSortColumnElement();
	}
	
	/**
	 * Converts the stored short sort code to its long form through SortOrder.parse.
	 */
	public String getSortOrder(){
		
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}

	public boolean isDisableUser() {
		return disableUser;
	}

	
	public JobVO getSelectedJob() {
		return selectedJob;
	}


	public void setSelectedJob(JobVO selectedJob) {
		this.selectedJob = selectedJob;
	}

	/**
	 * Reloads full job details before opening the view; on a DAO failure the error is shown and
	 * logged, and the null outcome keeps the user on this page.
	 */
	public String viewJob(){

		try{
			
			selectedJob = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedJob);
			
			ViewJobForm form = new ViewJobForm(selectedJob);
			
			form.setNextViewId(getNavigationRule());
			
			// The target view reads its form from this request attribute, and the next-view id
			// brings the user back here.
			UIUtilities.getRequest().setAttribute("viewJobForm", form);
			
			return "viewJob";
			
		}catch (DAOException e){
			
			UIUtilities.addError(e);
			
			LOGGER.error("Error preparing view job form", e);
		
			return null;
		}
		
	}
	
	public String showJobLog(){
		
		// With no selected row, the null outcome means no navigation happens.
		if(selectedJob == null){
			
			return null;
		}
		
		JobLogForm form = new JobLogForm(selectedJob);
		
		form.setCallerViewId(getNavigationRule());
		
		UIUtilities.getRequest().setAttribute("jobLogForm", form);
		
		return "jobLog";
	}
	
	/**
	 * Both links build the same location from the selected job; goToProject passes true and
	 * goToFolder passes false to linkToProjects.
	 */
	public String goToProject(){
		
		return ProjectUIUtilities.linkToProjects(true, 
				new ProjectLocation(selectedJob.getProjectFolder(), selectedJob.getProjectName(), selectedJob.getDomain()), this);
	}
	
	public String goToFolder(){
		
		return ProjectUIUtilities.linkToProjects(false,
				new ProjectLocation(selectedJob.getProjectFolder(), selectedJob.getProjectName(), selectedJob.getDomain()), this);
	}
	
	public String getFileName(){
		
		// The export name is the fixed prefix followed by today's date as eight digits, year then
		// month then day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		
		return "ProjectExecutionHistory" + formatter.format(System.currentTimeMillis());
	}

	public DataTable getProjectExecutionHistoryDataTable() {
		return projectExecutionHistoryDataTable;
	}

	public void setProjectExecutionHistoryDataTable(
			DataTable projectExecutionHistoryDataTable) {
		this.projectExecutionHistoryDataTable = projectExecutionHistoryDataTable;
	}
	
	/**
	 * Indicates if cluster mode is enabled for the product.
	 * 
	 * @return
	 */
	public boolean isClusterModeEnabled(){
		
		return SystemInfo.isClusterEnabled();
	}

	@Override
	public String getNavigationRule() {
		
		return "projectExecutionHistory";
	}
	
	/**
	 * Reads the page count from the bound table, so the table binding must be set before this is
	 * called.
	 */
	public boolean isMultiplePages(){
		
		return (projectExecutionHistoryDataTable.getPageCount() > 1);
	}
	
	/**
	 * Looks the bundle up in the current language on each call; a missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key){
		
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.ProjectExecutionHistory", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	@Override
	public FilterForm getFilterForm() {
		
		return filterForm;
	}
	
	//Loading of filters.
	
	/**
	 * Loads the set of filters for this table.
	 * 
	 */
	private void loadFilters(){
		
		// Each call replaces the whole filter set, dropping any earlier selection in the old
		// FilterForm.
		filterForm = new FilterForm(this, ":projectExecutionHistoryResultsForm", AdminClientUIUtilities.getCurrentLanguage());
		
		filterForm.setPageId(FilterPageType.PROJECT_EXECUTION_HISTORY.getCode());
		
		// The user filter is seeded with user: null when the viewer may see everyone, else the
		// current user.
		TextFilter userFilter = TextFilter.create(disableUser, filterForm,	getBundleString("label.user"), "run_user", "user");
		
		userFilter.setValue(user);
		
		if (disableUser == true){
			
			userFilter.setFilterName("runUserRequired");
		}
		
		DateFilter dateFilter = DateFilter.create(filterForm, getBundleString("label.range"), "start_time", true, true, "startTime");
		
		dateFilter.setSelectedDateRangeOption(dateRange);
		
		CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("label.status"), "status", false, "status");
		
		statusFilter.addOption(getBundleString("option.status.success"), STATUS_SUCCESSFUL);
		statusFilter.addOption(getBundleString("option.status.failed"), STATUS_FAILED);
		statusFilter.addOption(getBundleString("option.status.cancelled"), STATUS_CANCELED);
		
		TextFilter jobFilter = TextFilter.create(filterForm, getBundleString("label.jobNumber"), "job_id", false, true, "jobNumber");
		jobFilter.setCustomQuery(new JobIdQuery());
		
		// Only a non-empty job id parameter adds the job filter to the selected filters.
		if ((StringUtilities.isNotEmpty(this.jobIdParam))) {
			jobFilter.setValue(this.jobIdParam);
			filterForm.addSelectedFilter(jobFilter);
		}
		
		UserFilterUtilities.setSavedFilterNames(filterForm);
	}

	@Override
	public void clear() {
		// search drops the model; resetting initialized makes the next render rebuild every filter
		// with its default value.
		search();
		initialized = false;
	}
	
	/**
	 * Overwrites the loaded saved filter only when one is selected and a filterVO came from load
	 * or saveAs.
	 */
	public void save(){
		
		if ((filterForm.getSelectedSavedFilter() != null) && (filterVO != null)){
			
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}
	
	public void saveAs(){
		
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}
	
	/**
	 * Clears the modified flag and the table state before loading the named saved filter into
	 * filterForm.
	 */
	public void load(String name){
		
		filterForm.setFilterModified(false);
		
		UIUtilities.clearTableState(projectExecutionHistoryDataTable);
		
		filterVO = UserFilterUtilities.load(filterForm, name);
	}
	
	public String manageFilters(){
		
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		
		return "manageFilters";
	}
	
	/**
	 * Each is...Rendered getter checks a key from getColumnsList against the chosen columns.
	 */
	public boolean isJobNumberRendered(){
		return columns.contains("job_id");
	}

	/**
	 * Resets the stored preferences to their defaults, then rereads the columns and makes the
	 * picker rebuild.
	 */
	public void defaultColumns(){
		
		preferences.setColumnsAsDefault();
		
		columnsModel = null;
		
		columns = preferences.getColumnsElementAsList();
	}

	/**
	 * Discards unsaved picker edits by making getColumnsModel rebuild from the preferences.
	 */
	public void resetColumns(){
		
		columnsModel = null;
	}

	/**
	 * Splits getColumnsList in its order: keys saved in the preferences go to the target side and
	 * all others to the source side.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		
		if(columnsModel == null){

			List<SelectItem> selected = new ArrayList<SelectItem>();
			List<SelectItem> remaining = new ArrayList<SelectItem>(); 
			
			List<SelectItem> descriptions = getColumnsList();

			List<String> currentColumns = preferences.getColumnsElementAsList();
			
			for(SelectItem description : descriptions){

				if(currentColumns.contains(description.getValue()))
					selected.add(description);
				else
					remaining.add(description);
			}

			columnsModel = new DualListModel<SelectItem>(remaining,selected);
		}
		
		return columnsModel;
	}

	private List<SelectItem> getColumnsList(){

		List<SelectItem> result = new ArrayList<SelectItem>();
		result.add(new SelectItem("job_id", getBundleString("table.heading.job")));
		result.add(new SelectItem("proj_name", getBundleString("table.heading.project")));
		result.add(new SelectItem("proj_folder", getBundleString("table.heading.folder")));
		result.add(new SelectItem("status", getBundleString("table.heading.status")));
		result.add(new SelectItem("run_user", getBundleString("table.heading.user")));
		result.add(new SelectItem("start_time", getBundleString("table.heading.start")));
		result.add(new SelectItem("end_time", getBundleString("table.heading.end")));
		result.add(new SelectItem("time_taken", getBundleString("table.heading.time")));

		// system_name is offered only when cluster mode is on.
		if (isClusterModeEnabled()){
			
			result.add(new SelectItem("system_name", getBundleString("table.heading.system")));
		}
		
		return result;
	}

	/**
	 * Rejects an empty target with an error and keeps the current columns; otherwise it saves the
	 * target keys, in picker order, as both the shown columns and the preference.
	 */
	public void adjustColumns(){

		if (columnsModel.getTarget().size() < 1){
			
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		
		List<String> columnNames = new ArrayList<String>(columnsModel.getTarget().size());

		if(columnsModel.getTarget() != null){

			for(SelectItem item : columnsModel.getTarget()){
				
				columnNames.add(item.getValue().toString());
			}

			columns = columnNames;
			preferences.setColumnsElementFromList(columnNames);
			
			columnsModel = null;
		}
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		
		this.columnsModel = columnsModel;
	}

	public boolean isTimeTakenRendered(){
		return columns.contains("time_taken");
	}
	
	public boolean isProjectNameRendered(){
		return columns.contains("proj_name");
	}	
	
	public boolean isProjectFolderRendered(){
		return columns.contains("proj_folder");
	}
	
	public boolean isRunUserRendered(){
		return columns.contains("run_user");
	}	
	
	public boolean isStartTimeRendered(){
		return columns.contains("start_time");
	}
	
	public boolean isEndTimeRendered(){
		return columns.contains("end_time");
	}	
	
	public boolean isStatusRendered(){
		return columns.contains("status");
	}

	public List<String> getColumns() {
		return columns;
	}


	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	
	public boolean isSystemNameRendered(){
		return columns.contains("system_name");
	}
	
	/**
	 * Check to see if any of the actions are rendered
	 * @param vo
	 * @return
	 */
	public boolean isMoreActionsRendered(JobVO vo){
		// True when any of the four row actions is allowed; a null row shows none.
		if(vo != null){
			return (isViewJobAllowed(vo) || isViewJobLogAllowed(vo) || isEditProjectAllowed(vo) || isViewProjectFolderAllowed(vo));
		}
		return false;
	}
	
	/**
	 * Check to see if the view job option is enabled
	 * @param vo
	 * @return
	 */
	public boolean isViewJobAllowed(JobVO vo){
		if(vo != null){
			return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_VIEW, vo.getDomain());
		}
		return false;
	}
	
	/**
	 * Check to see if the view job log option is enabled
	 * @param vo
	 * @return
	 */
	public boolean isViewJobLogAllowed(JobVO vo){
		if(vo != null){
			// A log link needs both a recorded log location and view permission in the job's
			// domain.
			return StringUtilities.isNotEmpty(vo.getLogLocation()) && isViewJobAllowed(vo);
		}
		return false;
	}
	
	/**
	 * Check to see if the edit project option is enabled
	 * @param vo
	 * @return
	 */
	public boolean isEditProjectAllowed(JobVO vo){
		if(vo != null){
			// Editing needs the project-level edit action and category management in the job's
			// domain.
			return AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, vo.getProjectId()) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, vo.getDomain());
		}
		return false;
	}
	
	/**
	 * Check to see if the view project folder option is enabled
	 * @param vo
	 * @return
	 */
	public boolean isViewProjectFolderAllowed(JobVO vo){
		if(vo != null){
			// Needs access to the job's folder and the category-list action in its domain.
			return ((AdminClientUIUtilities.isCategoryAccessAllowed(vo.getProjectFolder(), vo.getDomain())) && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_LIST, vo.getDomain()));
		}
		return false;
	}
	
	
	/**
	 * Render a separator when the job log/view job and other options [Edit project/ view Category] are rendered
	 * @param vo
	 * @return
	 */
	public boolean isSeparatorRendered(JobVO vo){
		if(vo != null){
			// The separator shows only when both groups, view job/log and edit project/view
			// folder, have at least one entry.
			return (isViewJobAllowed(vo) || isViewJobLogAllowed(vo)) && (isEditProjectAllowed(vo) || isViewProjectFolderAllowed(vo));
		}
		return false;
	}
	
	/**
	 * Check to see if the export page option is rendered
	 */
	public boolean isExportPageAllowed(){
		// Page export needs more than one page on top of everything export-all requires.
		return isMultiplePages()&& isExportAllAllowed();
	}
	
	/**
	 * Check to see if the export all option is rendered
	 */
	public boolean isExportAllAllowed(){
		// Reads dataModel directly, so it relies on getDataModel having built it; an empty result
		// hides the export.
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_EXPORT) && dataModel.getRowCount() != 0;
	}
	
	/**
	 * Returns the color of the row
	 * @return
	 */
	public String calculateRow(JobVO currentRow){
		
		// With tamper detection on, a missing checksum (yellow) is checked before validity (red);
		// with it off every row is white.
		if(logTamperDetection){
			
			if(StringUtilities.isEmpty(currentRow.getChecksum())){
				
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			}
			
			if (!currentRow.isValid()){
				
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}

		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}
}
