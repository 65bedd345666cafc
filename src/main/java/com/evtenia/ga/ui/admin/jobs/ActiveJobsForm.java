/*
 * Backs the active jobs page: it builds the lazy table model, holds the selected job or jobs, and
 * runs cancel, hold, release, log and stack-trace actions on them. The data model is built on
 * first request and cached. Refresh, autoRefresh and each successful action clear it, so the next
 * getDataModel call rebuilds it from the current queue filter, system choice and user rights, and
 * moves the table back to page one. Action checks come in two layers: JOBS_MANAGE in the job's
 * domain, then, for users without JOBS_MANAGEALLJOBS, a match on the job's run user. Auto-refresh
 * and page size live in the user's ActiveJobsPreferences, which this form shares with its data
 * model.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ActiveJobsPreferences;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.runtime.ActiveJobInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.job.AdminClientJobActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveJobsForm implements Serializable, BaseNavigationForm {

	 	private static final long serialVersionUID = -2930177359818551853L;
	 	
	 	private static Logger LOGGER = LoggerFactory.getLogger( ActiveJobsForm.class );
	 	
	    /**
	     * Cached table model; null means the next getDataModel call builds a new one.
	     */
	    private ActiveJobDataModel dataModel = null;
	    private ActiveJobVO selectedJob = null;
	    private ActiveJobVO[] selectedJobs = null;
	    private DataTable activeJobsDataTable = null;
	    private ActiveJobsPreferences preferences = null;
	    private boolean autoRefresh = false;
	    /**
	     * Time in epoch milliseconds of construction or the last refresh call.
	     */
	    private long lastRefreshed = 0;
	    /**
	     * System to restrict the list to; an empty value is turned into null when the model is
	     * built.
	     */
	    private String selectedSystemName = null;
		private List<SelectItem> availableSystems = null;		
		/**
		 * Queue id handed to the data model; the no-argument constructor leaves it at 0.
		 */
		private int jobQueueFilter = 0;
	    private List<SelectItem> jobQueueFilters = null;
	    
	    /**
	     * Outcome returned by goBack; while it is null the back button is hidden.
	     */
	    private String backView = null;
	    
	    /**
	     * Reads the saved auto-refresh choice and stamps the refresh time.
	     */
	    public ActiveJobsForm() {
	    	preferences = AdminClientUIUtilities.getUserPreferences().getActiveJobsPreferences();
	    	autoRefresh = preferences.getAutoRefreshElement();
	    	lastRefreshed = System.currentTimeMillis();
	    }
	    
	    /**
	     * Same as the default constructor, but it also sets a starting queue filter and a view to
	     * go back to.
	     */
	    public ActiveJobsForm( int jobQueueFilter, String backView ) {
	    	this.jobQueueFilter = jobQueueFilter;
	    	this.backView = backView;
	    	preferences = AdminClientUIUtilities.getUserPreferences().getActiveJobsPreferences();
	    	autoRefresh = preferences.getAutoRefreshElement();
	    	lastRefreshed = System.currentTimeMillis();
	    }
	    
	    public ActiveJobDataModel getDataModel() {
	    	
	    	if( dataModel == null ) {
	    		
	    		// An active job is always related to a project.  Users
	    		// can always see their own jobs even if they don't have
	    		// the JOBS_MANAGEALLJOBS action.  One of these two qualifiers
	    		// must be in the query.
	    		String user = null;
	    		if( AdminClientUIUtilities.doesUserHaveAction( IAMAction.JOBS_MANAGEALLJOBS ) == false ) {
	    			// The user cannot manage all jobs.  Only his/her own. Manually
	    			// set the data model to only show their own jobs.
	    			user = AdminClientUIUtilities.getCurrentUser();
	    		}
	    		
	    		// Check for empty systems
	    		if( StringUtilities.isEmpty(selectedSystemName) ) {
	    			// Passes null rather than an empty name to the model.
	    			selectedSystemName = null;
	    		}
	    		
	    		// Create the data model
	    		dataModel = new ActiveJobDataModel( jobQueueFilter, user, selectedSystemName, preferences );
	    		
	    		// Reset the table so the first page is viewed
	    		selectedJob = null;
	    		// Selections from the old model are cleared because their rows may not be in the
	    		// new one.
	    		selectedJobs = null;
	    		
	    		if( activeJobsDataTable != null ) {
	    			// Moves the table back to the first row, since the old offset may point past
	    			// the new row count.
	    			activeJobsDataTable.setFirst(0);
	    		}
	    	}
	    	return dataModel;
	    }
	    
	    public ActiveJobVO getSelectedJob() {
			return selectedJob;
		}
	    
	    /**
	     * Stores the row reported by the click event as the single selection used by the
	     * single-job actions.
	     */
	    public void rowClicked( ActionEvent e ) {
	    	selectedJob = (ActiveJobVO) TableUtilities.getSelectedRowObject(e);
	    }
	    
	    /**
	     * Stamps the time and drops the cached model; the null outcome keeps JSF on the same view.
	     */
	    public String refresh() {
	    	this.lastRefreshed = System.currentTimeMillis();
	    	this.dataModel = null;
	    	return null;
	    }
	    
	    
	    /**
	     * Checks in order that a job is selected, that the user may manage jobs in its domain, and
	     * that the user either manages all jobs or ran the job, with names compared ignoring case.
	     * Any failed check adds an error and stays on the page.
	     */
	    public String cancelJob() {
	    	
	    	if( selectedJob == null ) {
	    		UIUtilities.addError( getBundleString("error.jobRequired") );
	    		return null;
	    	}
	    	
	    	// Verify the user has the necessary permissions
	    	if( isCancelAllowed(selectedJob) == false ) {
	    		UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
				return null;
	    	}
	    	else {
	    		// Is the user allowed to cancel this job?
	    		if( AdminClientUIUtilities.doesUserHaveAction( IAMAction.JOBS_MANAGEALLJOBS ) == false &&
	    			selectedJob.getRunUser().equalsIgnoreCase( AdminClientUIUtilities.getCurrentUser() ) == false ) {
		    		UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
					return null;
	    		}
	    	}
	    	
	    	AdminClientJobActions.cancelJob( selectedJob );
	    	// Refresh the page
	    	return refresh();
	    }
	    
	    /**
	     * Unlike cancelJob, jobs the user may not cancel are dropped without notice and the rest
	     * go ahead; an error shows only when none remain. For example, with three selected jobs
	     * where one is in a domain without JOBS_MANAGE, the other two are cancelled.
	     */
	    public String cancelJobs() {
	    	
	    	if( selectedJobs == null || selectedJobs.length == 0 ) {
	    		UIUtilities.addError( getBundleString("error.jobRequired") );
	    		return null;
	    	}
	    	
	    	// Users without JOBS_MANAGEALLJOBS may only cancel their own jobs
	    	final boolean manageAllJobs = AdminClientUIUtilities.doesUserHaveAction( IAMAction.JOBS_MANAGEALLJOBS );
	    	final String currentUser = AdminClientUIUtilities.getCurrentUser();
	    	
	    	ActiveJobVO[] jobsToCancel = Arrays.stream(selectedJobs).filter(job -> isCancelAllowed(job) &&
	    			( manageAllJobs || job.getRunUser().equalsIgnoreCase( currentUser ) ) ).toArray(ActiveJobVO[]::new);
	    	
	    	if( jobsToCancel.length == 0 ) {
				UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
				return null;
	    	}
	    	
	    	AdminClientJobActions.cancelJobs( jobsToCancel );
	    	// Refresh the page
	    	return refresh();
	    }
	    
	    /**
	     * Uses the same two-layer check as cancelJob but through isHoldAllowed; with no selection,
	     * isHoldAllowed returns false, so the user gets the unauthorized error instead of a
	     * job-required message.
	     */
	    public String holdJob() {
	    	
			// Verify the user has the necessary permissions
	    	if( isHoldAllowed(selectedJob) == false ) {
	    		UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
				return null;
	    	}
	    	else {
	    		// Is the user allowed to hold this job?
	    		if( AdminClientUIUtilities.doesUserHaveAction( IAMAction.JOBS_MANAGEALLJOBS ) == false &&
	    			selectedJob.getRunUser().equalsIgnoreCase( AdminClientUIUtilities.getCurrentUser() ) == false ) {
		    		UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
					return null;
	    		}
	    	}
	    	
	    	AdminClientJobActions.holdJob( selectedJob );
	    	
	    	// Refresh the page
	    	return refresh();
	    }
	    
	    /**
	     * Runs the same checks as holdJob, including isHoldAllowed, before releasing the job.
	     */
	    public String releaseJob() {
	    	
			// Verify the user has the necessary permissions
	    	if( isHoldAllowed(selectedJob) == false ) {
	    		UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
				return null;
	    	}
	    	else {
	    		// Is the user allowed to release this job?
	    		if( AdminClientUIUtilities.doesUserHaveAction( IAMAction.JOBS_MANAGEALLJOBS ) == false &&
	    			selectedJob.getRunUser().equalsIgnoreCase( AdminClientUIUtilities.getCurrentUser() ) == false ) {
		    		UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()) );
					return null;
	    		}
	    	}
	    	
	    	AdminClientJobActions.releaseJob( selectedJob );
	    	
	    	// Refresh the page
	    	return refresh();
	    }
	    
	    /**
	     * Builds a JobVO carrying only the id, log location, active status and exception count,
	     * wraps it in a JobLogForm and hands it to the jobLog view as a request attribute.
	     */
	    public String showJobLog() {
	    	JobVO job = new JobVO();
	    	job.setId( selectedJob.getId() );
	    	job.setLogLocation( selectedJob.getLogLocation() );
	    	// Job needs to be active
	    	job.setStatus( "A" );
	    	job.setExceptionCount( selectedJob.getExceptionCount() );
	    	
	    	JobLogForm form = new JobLogForm( job );
	    	// Set the view to return to
	    	form.setCallerViewId( "activeJobs" );
	    	// Set on the request, so the form lasts only for the request that renders the next
	    	// view.
	    	UIUtilities.getRequest().setAttribute("jobLogForm", form);
	    	return "jobLog";
	    }
	    
	    /**
	     * Asks the job's system for live details. On ERROR it shows the message, or else the
	     * exception text, and stays on the page. Otherwise any message is shown, and an
	     * ActiveJobInfo value leads to the jobStackTrace view with its form on the request; any
	     * other value, or no selection, stays on the page.
	     */
	    public String showStackTrace() {
	    	if( selectedJob != null ) {
	    		
	    		WorkerResponse response = SystemWorkerDispatcher.getActiveJobDetails(selectedJob.getId(), selectedJob.getSystemName());
	    		
	    		if( response.getStatus().equals( WorkerResponse.WorkerStatus.ERROR ) ) {
					if( response.getMessage() != null ) {
						UIUtilities.addMessage( response.getMessage() );
					}
					else if( response.getException() != null ) {
						UIUtilities.addError( response.getException().getMessage() );
					}
					return null;
				}
				
				if( response.getMessage() != null ) {
					UIUtilities.addMessage( response.getMessage() );
				}
	    		
	    		ActiveJobInfo info = null;
	    		Object value = response.getValue();
	    		
	    		if( value instanceof ActiveJobInfo ) {
	    			
	    			info = (ActiveJobInfo) value;
	    			JobStackTraceForm form = new JobStackTraceForm();
	    			form.setJob( info );
	    			
	    			FacesContext ctx = FacesContext.getCurrentInstance();
	    			// Same request-attribute handoff as showJobLog, reached here through the
	    			// FacesContext.
	    			HttpServletRequest request = (HttpServletRequest) ctx.getExternalContext().getRequest();
	    			request.setAttribute( "jobStackTraceForm", form );
	    			return "jobStackTrace";
	    		}
	    		else {
	    			return null;
	    		}
	    	}
	    	else {
	    		return null;
	    	}
	    }
	    
	    public long getLastRefreshed() {
			return lastRefreshed;
		}
	    
	    public boolean isAutoRefresh() {
			return autoRefresh;
		}
	    
	    /**
	     * Also writes the choice to the preferences, so later forms built from them start with it.
	     */
	    public void setAutoRefresh( boolean autoRefresh ) {
			this.autoRefresh = autoRefresh;
			preferences.setAutoRefreshElement( autoRefresh );
		}
	    
	    /**
	     * Only drops the model; unlike refresh it leaves lastRefreshed unchanged.
	     */
	    public void autoRefresh( ActionEvent e ) {
	    	dataModel = null;
	    }
	    
	    /**
	     * Built once for each form. A DAOException shows an error and leaves only the leading 'All
	     * Systems' item, whose value is an empty string.
	     */
	    public List<SelectItem> getAvailableSystems() {
			if( availableSystems == null ) {
				availableSystems = new ArrayList<SelectItem>();
				List<ActiveSystemVO> systems = new ArrayList<ActiveSystemVO>();
				
				try {
					systems = SystemAPI.getActiveSystems( AdminClientUIUtilities.getAdminUserSession(), false );
				} catch (DAOException e) {
					UIUtilities.addError(e);
				}
				
				SelectItem selectItem = new SelectItem( "" , "All Systems");
				availableSystems.add( selectItem );
				if( systems != null && systems.size() > 0 ) {
					for( ActiveSystemVO system : systems ) {
						selectItem = new SelectItem( system.getName(), system.getName() );
						availableSystems.add( selectItem );
					}
				}
			}
			
			return availableSystems;
		}
	    public String getSelectedSystemName() {
			return selectedSystemName;
		}
	    
	    public void setSelectedSystemName( String selectedSystemName ) {
			this.selectedSystemName = selectedSystemName;
		}
	    
	    public boolean isClusterModeEnabled() {
	    	return SystemInfo.isClusterEnabled();
	    }
	    
	    public String goToProject() {
	    	return ProjectUIUtilities.linkToProjects( true, new ProjectLocation(selectedJob.getProjectFolder(), selectedJob.getProjectName(),
	    			selectedJob.getDomain() ), this );
	    }
	    
	    public String goToFolder() {
	    	return ProjectUIUtilities.linkToProjects( false, new ProjectLocation(selectedJob.getProjectFolder(), selectedJob.getProjectName(),
	    			selectedJob.getDomain() ), this );
	    }
	    
	    /**
	     * Built once and maps queue id to queue name. On DAOException the error is only logged and
	     * the list keeps what was added so far. Because the list is no longer null, the lookup is
	     * not retried.
	     */
	    public List<SelectItem> getJobQueueFilterItems() {
	    	if( jobQueueFilters == null ) {
	    		jobQueueFilters = new ArrayList<>(5);
	    		try {
					for( JobQueueVO vo : JobQueueAPI.getAllQueues( AdminClientUIUtilities.getAdminUserSession() ) ) {
						jobQueueFilters.add( new SelectItem( vo.getId(), vo.getName() ) );
					}
				} catch (DAOException e) {
					LOGGER.error(e.getMessage(), e );
				}
	    	}
	    	return jobQueueFilters;
	    }
	    
	    /**
	     * A null job gives false, so actions run with nothing selected fail this check.
	     */
	    public boolean isCancelAllowed( ActiveJobVO job ) {
	    	if( job != null ) {
	    		return AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.JOBS_MANAGE, job.getDomain() );
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    /**
	     * Same test as isCancelAllowed: JOBS_MANAGE in the job's domain.
	     */
	    public boolean isHoldAllowed( ActiveJobVO job ) {
	    	if( job != null ) {
	    		return AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.JOBS_MANAGE, job.getDomain() );
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    /**
	     * True only when at least one manage action and at least one view action are shown, so the
	     * separator sits between two non-empty groups.
	     */
	    public boolean isFirstSeparatorRendered( ActiveJobVO job ) {
	    	return	(isCancelAllowed(job) || isHoldAllowed(job) ) &&
	    			(isViewLogAllowed(job) || isViewStackAllowed(job) );
	    }
	    
	    public boolean isViewLogAllowed( ActiveJobVO job ) {
	    	if( job != null ) {
	    		return AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.JOBS_VIEW, job.getDomain() );
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    /**
	     * Stack traces are hidden in agent mode even when the log may be viewed.
	     */
	    public boolean isViewStackAllowed( ActiveJobVO job ) {
	    	return AdminClientUIUtilities.isAgentMode() == false && isViewLogAllowed(job);
	    }
	    
	    public boolean isSecondSeparatorRendered( ActiveJobVO job ) {
	    	return	(isViewLogAllowed(job) || isViewStackAllowed(job) ) &&
	    			(isEditProjectAllowed(job) || isViewLogAllowed(job) );
	    }

	    /**
	     * Needs project-level edit rights on the job's project and category management in the
	     * job's domain.
	     */
	    public boolean isEditProjectAllowed( ActiveJobVO job ) {
	    	if( job != null ) {
	    		return	AdminClientUIUtilities.doesUserHaveProjectAction( IAMAction.PROJECTS_EDIT, job.getProjectId() ) &&
	    				AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_MANAGE, job.getDomain() );
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    /**
	     * Needs access to the project's folder in its domain and the category list action there.
	     */
	    public boolean isViewProjectFolderAllowed( ActiveJobVO job ) {
	    	if( job != null ) {
	    		return	AdminClientUIUtilities.isCategoryAccessAllowed( job.getProjectFolder(), job.getDomain() ) &&
	    				AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.PROJECTCATEGORIES_LIST, job.getDomain() );
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    /**
	     * Decides whether the row's actions menu appears at all; any one of the individual checks
	     * is enough.
	     */
	    public boolean isMoreActionsRendered( ActiveJobVO job ) {
	    	if( job != null ) {
	    		return	this.isCancelAllowed(job) ||
	    				this.isHoldAllowed(job) ||
	    				this.isViewLogAllowed(job) ||
	    				this.isViewStackAllowed(job) ||
	    				this.isEditProjectAllowed(job) ||
	    				this.isViewProjectFolderAllowed(job);
	    	}
	    	else {
	    		return false;
	    	}
	    }
	    
	    public int getJobQueueFilter() {
			return jobQueueFilter;
		}
	    
	    public void setJobQueueFilter(int jobQueueFilter) {
			this.jobQueueFilter = jobQueueFilter;
		}
	    
	    public ActiveJobVO[] getSelectedJobs() {
			return selectedJobs;
		}
	    
	    public void setSelectedJobs( ActiveJobVO[] selectedJobs ) {
			this.selectedJobs = selectedJobs;
		}
	    
	    public DataTable getActiveJobsDataTable() {
			return activeJobsDataTable;
		}
	    
	    public void setActiveJobsDataTable( DataTable activeJobsDataTable ) {
			this.activeJobsDataTable = activeJobsDataTable;
		}
	    
	    public String getPageSizes() {
	    	return this.preferences.getAllowedPageSizesCommaSeparated();
	    }
	    
	    /**
	     * Shares the preferences object with the data model, so this reports the page size last
	     * stored by its load.
	     */
	    public int getCurrentPageSize() {
	    	return this.preferences.getPageSizeElement();
	    }
	    
	    /**
	     * Returns the stored outcome; a null outcome keeps the current view.
	     */
	    public String goBack() {
	    	return backView;
	    }
	    
	    public boolean isShowBackButton() {
	    	return backView != null;
	    }

	    @Override
	    public String getNavigationRule() {
	    	return "activeJobs";
	    }
	    
	    /**
	     * Reads a message from the ActiveJobs bundle in the admin interface locale; a missing key
	     * throws MissingResourceException.
	     */
	    protected static String getBundleString( String key ) {
	    	
	    	return ResourceBundle.getBundle( "com.evtenia.ga.ui.admin.job.ActiveJobs", SystemInfo.getAdminInterfaceLocale()).getString(key);
	    }
}
