/*
 * Backs the queued jobs page. It lazily creates a QueuedJobDataModel for the chosen queue filter
 * and current user, tracks single and multiple row selections, and deletes jobs after permission
 * checks. It also links to a job's project or folder. Setting dataModel to null is how every
 * refresh and delete forces a reload: the next getDataModel call rebuilds it, clears both
 * selections and moves the table back to its first row. Permission tests take the job's domain and
 * project location from the job itself.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.QueuedJobsPreferences;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.job.AdminClientJobActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing BaseNavigationForm lets the form be handed to linkToProjects, with
 * getNavigationRule giving "queuedJobs".
 */
public class QueuedJobsForm implements Serializable, BaseNavigationForm {

	private static final long serialVersionUID = -7499273688881589602L;
	
	private static Logger LOGGER= LoggerFactory.getLogger(QueuedJobsForm.class);
	
	private QueuedJobDataModel dataModel = null;
	private QueuedJobVO selectedJob = null;
	private QueuedJobVO[] selectedJobs = null;
	private DataTable queuedJobsDataTable = null;
	private int jobQueueFilter = 0;
	private List<SelectItem> jobQueueFilters = null;
	/**
	 * A null returnView hides the back button, and back and goBack then return null, which leaves
	 * the view unchanged.
	 */
	private String returnView = null;
	private QueuedJobsPreferences preferences = null;
	
	/**
	 * Creates a new instance of QueuedJobsForm
	 */
	public QueuedJobsForm() {
		preferences = AdminClientUIUtilities.getUserPreferences().getQueuedJobsPreferences();
	}
	
	public QueuedJobsForm(int jobQueueFilter, String returnView) {
		preferences = AdminClientUIUtilities.getUserPreferences().getQueuedJobsPreferences();
		this.jobQueueFilter = jobQueueFilter;
		this.returnView = returnView;
	}
	
	/**
	 * Users without JOBS_MANAGEALLJOBS see only their own jobs, because their name is passed as
	 * the user filter; those with it pass null.
	 */
	public QueuedJobDataModel getDataModel() {
		if (dataModel == null) {
			String user = null;
			
			if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)) {
				user = AdminClientUIUtilities.getCurrentUser();
			}
			
			dataModel = new QueuedJobDataModel(jobQueueFilter, user, preferences);
			selectedJob = null;
			selectedJobs = null;
			if (queuedJobsDataTable != null) {
				queuedJobsDataTable.setFirst(0);
			}
		}	
		return dataModel;
	}
	
	public void rowClicked(ActionEvent event) {
		selectedJob = (QueuedJobVO)TableUtilities.getSelectedRowObject(event);
	}
	
	public String refresh() {
		dataModel = null;
		return null;
	}
	
	public String back() {
		return returnView;
	}
	
	/**
	 * Two checks apply: JOBS_MANAGE in the job's domain, and, without JOBS_MANAGEALLJOBS, the run
	 * user must match the current user ignoring case. selectedJob must be set for the second
	 * check.
	 */
	public String deleteJob() {
		if (!this.isDeleteAllowed(selectedJob)) {
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}		
		
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS) 
				&& !selectedJob.getRunUser().equalsIgnoreCase(AdminClientUIUtilities.getCurrentUser())) {

				UIUtilities.addError(CommonAdminMessages.getUIString(
						"error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
				return null;
		}
		
		AdminClientJobActions.deleteJob(selectedJob);
		dataModel = null;
		
		return null;
	}
	
	/**
	 * Jobs without JOBS_MANAGE in their domain are silently dropped, and the rest are deleted.
	 * Only when none remain is the unauthorized error shown. Unlike deleteJob, the run-user check
	 * is not applied, and selectedJobs must be non-null.
	 */
	public String deleteJobs() {	
		QueuedJobVO[] filteredJobs = Arrays.stream(selectedJobs).
				filter(p -> this.isDeleteAllowed(p)).
				toArray(QueuedJobVO[]::new);

		if (filteredJobs.length > 0) {
			AdminClientJobActions.deleteJobs(filteredJobs);
			dataModel = null;
		}
		else {
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		return null;
	}
	
	public String goToProject() {
		// The true flag opens the project itself, while goToFolder passes false for its folder;
		// both pass this form along.
		return ProjectUIUtilities.linkToProjects(true,
				new ProjectLocation(selectedJob.getProjectLocation(), selectedJob.getDomain()), this);
	}
	
	public String goToFolder() {
		return ProjectUIUtilities.linkToProjects(false,
				new ProjectLocation(selectedJob.getProjectLocation(), selectedJob.getDomain()), this);
	}
	
	/**
	 * The list is built once and cached, so queues added later only appear on a new form. After a
	 * DAOException the empty list stays cached.
	 */
	public List<SelectItem> getJobQueueFilterItems() {
        if(jobQueueFilters == null) {
        	jobQueueFilters = new ArrayList<SelectItem>(5);
        	
    		try {
    			List<JobQueueVO> jobQueues = JobQueueAPI.getAllQueues(AdminClientUIUtilities.getAdminUserSession());
    			
    			for (JobQueueVO jobQueue: jobQueues) {
    				jobQueueFilters.add(new SelectItem(jobQueue.getId(), jobQueue.getName()));
    			}
    		} catch (DAOException exc) {
    			LOGGER.error(exc.getMessage(), exc);
    		}     	
        }
        return jobQueueFilters;
    }
	
	public boolean isDeleteAllowed(QueuedJobVO job) {
		if (job != null) {
			return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JOBS_MANAGE,job.getDomain());
		} else return false;
	}
	
	/**
	 * A separator is shown only when delete sits next to at least one project link.
	 */
	public boolean isSeparatorRendered(QueuedJobVO job) {
		if (job != null) {
			return this.isDeleteAllowed(job) &&
					(this.isEditProjectAllowed(job) ||
							this.isViewProjectFolderAllowed(job)
					);
		} else {
			return false;
		}
	}
	
	/**
	 * Requires both project edit rights on that folder and name and project category management in
	 * the job's domain.
	 */
	public boolean isEditProjectAllowed(QueuedJobVO job) {
		if (job != null) {
			ProjectLocation projectLocation = new ProjectLocation(job.getProjectLocation(), job.getDomain());
			return AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, 
					projectLocation.getFolder(), job.getDomain(), projectLocation.getName()) &&
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, job.getDomain());
		} else {
			return false;
		}
	}
	
	public boolean isViewProjectFolderAllowed(QueuedJobVO job) {
		if (job != null) {
			ProjectLocation projectLocation = new ProjectLocation(job.getProjectLocation(), job.getDomain());
			return AdminClientUIUtilities.isCategoryAccessAllowed(projectLocation.getFolder(), job.getDomain()) &&
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_LIST, job.getDomain());
		} else {
			return false;
		}
	}
	
	public boolean isMoreActionsRendered(QueuedJobVO job) {
		if (job != null) {
			return isDeleteAllowed(job) || isEditProjectAllowed(job) || isViewProjectFolderAllowed(job);
		} else {
			return false;
		}
	}
	
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}

	public int getJobQueueFilter() {
		return jobQueueFilter;
	}

	public void setJobQueueFilter(int jobQueueFilter) {
		this.jobQueueFilter = jobQueueFilter;
	}
	
	public String goBack() {
		return returnView;
	}
	
	public boolean isShowBackButton() 
	{
		return returnView != null;
	}

	public QueuedJobVO getSelectedJob() {
		return selectedJob;
	}

	public void setSelectedJob(QueuedJobVO selectedJob) {
		this.selectedJob = selectedJob;
	}

	public QueuedJobVO[] getSelectedJobs() {
		return selectedJobs;
	}

	public void setSelectedJobs(QueuedJobVO[] selectedJobs) {
		this.selectedJobs = selectedJobs;
	}

	public DataTable getQueuedJobsDataTable() {
		return queuedJobsDataTable;
	}

	public void setQueuedJobsDataTable(DataTable queuedJobsDataTable) {
		this.queuedJobsDataTable = queuedJobsDataTable;
	}

	@Override
	public String getNavigationRule() {
		return "queuedJobs";
	}
}
