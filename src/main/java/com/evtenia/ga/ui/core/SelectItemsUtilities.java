package com.evtenia.ga.ui.core;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Utility class to manage and retrieve data to be used in select items.
 */
public class SelectItemsUtilities {

	
	/**
	 * Find the list of all job queues available
	 * 
	 * @return an empty item followed by one item per job queue
	 */
	public static List<SelectItem> getAvailableJobQueues(Boolean returnId) throws DAOException{
		
		List<SelectItem> selectItemList = new ArrayList<>(5);
		
		SelectItem selectItem = new SelectItem();
		selectItem.setLabel("");
		selectItem.setValue(null);
		selectItemList.add(selectItem);
		
		List<JobQueueVO> availableJobQueueList = JobQueueAPI.getAllQueues(AdminClientUIUtilities.getAdminUserSession());
		for (JobQueueVO availableJobQueue : availableJobQueueList) {
			SelectItem item = new SelectItem();
			item.setLabel(availableJobQueue.getName());
			// returnId chooses whether values are queue ids or names; a null returnId throws when
			// unboxed.
			if (returnId){
				item.setValue(availableJobQueue.getId());
			} else {
				item.setValue(availableJobQueue.getName());
			}
			item.setDescription(availableJobQueue.getDescription());
			selectItemList.add(item);
		}
		return selectItemList;
	}
}
