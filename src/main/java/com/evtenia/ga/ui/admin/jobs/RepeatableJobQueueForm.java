package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.RepeatableQueuedJobsPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.job.AdminClientJobActions;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the backing bean for the repeatable queued jobs table.
 */
public class RepeatableJobQueueForm 
{
	private static Logger LOGGER = LoggerFactory.getLogger(RepeatableJobQueueForm.class);
	
	private RepeatableJobQueueDataModel dataModel = null;
	private QueuedJobVO selectedJob = null;
	private QueuedJobVO[] selectedJobs = null;
	private DataTable repeatableJobsDataTable = null;
	private RepeatableQueuedJobsPreferences preferences = null;
	
	public RepeatableJobQueueForm()
	{
		this.preferences = AdminClientUIUtilities.getUserPreferences().getRepeatableQueuedJobsPreferences();
	}
	
	/**
	 * Return datamodel used with datatable with lazy loading
	 * 
	 * @see RepeatableJobQueueDataModel class
	 *
	 */
	public RepeatableJobQueueDataModel getDataModel()
	{
		// A null model means a refresh or first access: a new model is built and the old
		// selections are dropped, since they may point at removed jobs.
		if(dataModel == null)
		{
			dataModel = new RepeatableJobQueueDataModel(preferences);
			selectedJob = null;
			selectedJobs = null;
			
			// Reset the table to its first page so it does not stay on a page the new results may
			// no longer have.
			if(repeatableJobsDataTable != null)
				repeatableJobsDataTable.setFirst(0);
		}
		
		return dataModel;
	}
	
	public String refresh()
	{
		// Dropping the model makes the next getDataModel call rebuild it and reload from the first
		// page.
		dataModel = null;
		return null;
	}
	
	/**
	 * Deletes all the currently selected jobs from the queue.
	 */
	public String deleteJobs()
	{
		AdminClientJobActions.deleteRepeatableJobs(selectedJobs);
		// Refresh after deleting so deleted rows and their selections are not kept.
		refresh();
		return null;
	}
	
	/**
	 * Delete current selected job in the queue.
	 */
	public String deleteJob()
	{
		AdminClientJobActions.deleteRepeatableJob(selectedJob);
		refresh();
		return null;
	}
		
	/**
	 * Method set selected job
	 */
	public void rowClicked(ActionEvent event)
	{
		this.selectedJob = (QueuedJobVO)TableUtilities.getSelectedRowObject(event);
	}
	
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}
	
	/**
	 * Returns true if cluster mode is enabled
	 */
	public boolean isClusterModeEnabled()
	{
		return SystemInfo.isClusterEnabled();
	}
	
	/**
	 * Returns an array containing all selected jobs in the queue.
	 */
	public QueuedJobVO[] getSelectedJobs()
	{
		return selectedJobs;
	}

	public void setSelectedJobs(QueuedJobVO[] selectedJobs)
	{
		this.selectedJobs = selectedJobs;
	}
	
	public DataTable getRepeatableJobsDataTable()
	{
		return repeatableJobsDataTable;
	}

	public void setRepeatableJobsDataTable(DataTable repeatableJobsDataTable)
	{
		this.repeatableJobsDataTable = repeatableJobsDataTable;
	}
}
