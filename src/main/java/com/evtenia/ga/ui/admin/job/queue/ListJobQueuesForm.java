/*
 * Backs the job queue list page. getDataModel loads queue stats sorted by name on first use, and
 * refresh drops the model so the next render reloads it. rowClicked stores the clicked row's queue
 * in the inherited jobQueue, and every row action and job link reads it, so a row must be clicked
 * first. Edit and view refetch the queue and hand a new form to the next page through a request
 * attribute. The is...Rendered methods combine IAM permissions with the queue's state to decide
 * which menu items and separators show.
 */
package com.evtenia.ga.ui.admin.job.queue;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.data.db.jobqueue.JobQueueStats;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.job.queue.AdminClientJobQueueActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.jobs.ActiveJobsForm;
import com.evtenia.ga.ui.admin.jobs.QueuedJobsForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListJobQueuesForm extends AbstractJobQueueForm implements Serializable {
	
	private static final long serialVersionUID = 4619582190366627859L;
	private static Logger LOGGER = LoggerFactory.getLogger(ListJobQueuesForm.class);	
	
	/**
	 * Null means not loaded yet or invalidated by refresh.
	 */
	private JobQueueDataModel dataModel;	
	private JobQueueStats selectedJobQueueStats = null;

	public JobQueueDataModel getDataModel() {
		// The selection is cleared with the reload because it refers to row objects from the
		// previous list.
		if(dataModel == null) {
			loadDataModel();			
			selectedJobQueueStats = null;
			super.jobQueue = null;			
		}
		return dataModel;
	}
	
	/**
	 * If the query throws DAOException, dataModel stays null, so the next getDataModel call tries
	 * again.
	 */
	private void loadDataModel() {
		try {
			List<JobQueueStats> jobQueueList = JobQueueAPI.getJobQueueStats(AdminClientUIUtilities.getAdminUserSession());
			
			//Order by name
			Collections.sort(jobQueueList, new Comparator<JobQueueStats>() {
		        public int compare(JobQueueStats gd1, JobQueueStats gd2) {
		        	// Case-sensitive String order, so for example "Zeta" sorts before "alpha".
		        	return gd1.getJobQueue().getName().compareTo(gd2.getJobQueue().getName());
		        }
		    });			
			
			dataModel = new JobQueueDataModel(jobQueueList);
		} 
		catch(DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error("Error loading job queues",e);
		}				
	}	
	
	public void refresh() {
		dataModel = null;
		selectedJobQueueStats = null;
		super.jobQueue = null;		
	}
	
	public String edit() {
		try {
			// Reloads the queue by id rather than passing the list's row object to the edit form.
			JobQueueVO jqVO = JobQueueAPI.getQueue(AdminClientUIUtilities.getAdminUserSession(), super.jobQueue.getId());			
			ConfigureJobQueueForm form = new ConfigureJobQueueForm(jqVO);
			
			// The new form reaches the target page as the request attribute configureJobQueueForm.
			UIUtilities.getRequest().setAttribute("configureJobQueueForm", form);
			
			return "configureJobQueue";
		}
		catch(DAOException daoe) {
			UIUtilities.addError(daoe);
			LOGGER.error("Error retrieving job queue for edit", daoe);
		}	
		return null;
	}
	
	public String view() {		
		try {
			JobQueueVO jqVO = JobQueueAPI.getQueue(AdminClientUIUtilities.getAdminUserSession(), super.jobQueue.getId());
			ViewJobQueueForm form = new ViewJobQueueForm(jqVO);
			
			UIUtilities.getRequest().setAttribute("viewJobQueueForm", form);
			
			return "viewJobQueue";
		}
		catch(DAOException daoe) {
			UIUtilities.addError(daoe);
			LOGGER.error("Error retrieving job queue for view", daoe);
		}	
		return null;
	}

	/**
	 * Reloads the table afterwards so the queue's new state shows.
	 */
	public void hold() {
		AdminClientJobQueueActions.hold(super.jobQueue);
		refresh();
	}
	
	public void release() {
		AdminClientJobQueueActions.release(super.jobQueue);
		refresh();		
	}
	
	/**
	 * Rechecks the manage permission before clearing; without it, an unauthorized error is added
	 * instead. Returns null in both cases to stay on the page.
	 */
	public String clear() {
		if(isManageActionsRendered()) {
			AdminClientJobQueueActions.clear(super.jobQueue);
			refresh();			
		}
		else {			
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
		}
		
		return null;
	}	
	
	public String delete() {		
		// Allowed only for a held, non-default queue and a user with the delete right, the same
		// test that shows the menu item.
		if(isDeleteActionRendered(super.jobQueue)) {			
			AdminClientJobQueueActions.delete(super.jobQueue);			
			refresh();
		}
		else {		
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
		}
		
		return null;
	}
	
	public String viewActiveJobs() {
		// Hands the selected queue id and the listJobQueues outcome to the new form through a
		// request attribute.
		ActiveJobsForm form = new ActiveJobsForm(super.jobQueue.getId(), "listJobQueues");
		UIUtilities.getRequest().setAttribute("activeJobsForm", form);
		
		return "activeJobs";
	}
	
	public String viewQueuedJobs() {
		QueuedJobsForm form = new QueuedJobsForm(super.jobQueue.getId(), "listJobQueues");
		UIUtilities.getRequest().setAttribute("queuedJobsForm", form);
		
		return "queuedJobs";
	}
	
	public boolean isExecutingSystemNameDisplayed() {
		return ClusterManager.getInstance().isConnected();
	}
	
	public void rowClicked(ActionEvent evt) {
		// The cast assumes the table rows are JobQueueStats.
		selectedJobQueueStats = (JobQueueStats) TableUtilities.getSelectedRowObject(evt);
		super.jobQueue = selectedJobQueueStats.getJobQueue();		
	}	

	public JobQueueVO getSelectedJobQueue() {
		return super.jobQueue;
	}
	
	/**
	 * Shown only when sections one and two both have at least one item.
	 */
	public boolean isSeperatorOneRendered(JobQueueVO jqVO) {
		return isActionsSectionOneRendered(jqVO) && isActionsSectionTwoRendered(jqVO);
	}	
	
	/**
	 * Shown when section three and at least one earlier section are shown. For example, with only
	 * view and jobs access, sections one and three are true, so it shows.
	 */
	public boolean isSeperatorTwoRendered(JobQueueVO jqVO) {
		return (isActionsSectionOneRendered(jqVO) || isActionsSectionTwoRendered(jqVO)) && isActionsSectionThreeRendered(jqVO);
	}	
	
	public boolean isActionsSectionOneRendered(JobQueueVO jqVO) {
		return isEditActionRendered() || isDeleteActionRendered(jqVO) || isViewActionRendered();
	}	
	
	public boolean isActionsSectionTwoRendered(JobQueueVO jqVO) {
		return isHoldRendered(jqVO) || isReleaseOrClearRendered(jqVO);
	}
	
	public boolean isActionsSectionThreeRendered(JobQueueVO jqVO) {
		return isActiveOrQueuedJobsRendered();
	}	

	/**
	 * True when any single item of the three sections would show, which matches the OR of the
	 * three section tests.
	 */
	public boolean isMoreActionsRendered(JobQueueVO jqVO) {
		return isEditActionRendered() || isDeleteActionRendered(jqVO) || isViewActionRendered() ||
				isReleaseOrClearRendered(jqVO) || isActiveOrQueuedJobsRendered() || isHoldRendered(jqVO);
	}	

	/**
	 * Release and clear are offered only for held queues, and hold only for active ones; all three
	 * need the manage right.
	 */
	public boolean isReleaseOrClearRendered(JobQueueVO jqVO) {
		return (jqVO.isHeld() && isManageActionsRendered());
	}	
	
	public boolean isHoldRendered(JobQueueVO jqVO) {
		return (jqVO.isActive() && isManageActionsRendered());
	}	
	
	public boolean isDeleteActionRendered(JobQueueVO jqVO) {
		return !jqVO.isDefaultQueue() && jqVO.isHeld() 
			&& AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_DELETE);
	}
	
	public boolean isViewActionRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_VIEW);
	}	
	
	public boolean isCreateActionRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_CREATE);
	}	
	
	public boolean isEditActionRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_EDIT);
	}	

	public boolean isManageActionsRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_MANAGE);
	}			

	public boolean isActiveOrQueuedJobsRendered() {
		return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.JOBS);
	}
	
}
