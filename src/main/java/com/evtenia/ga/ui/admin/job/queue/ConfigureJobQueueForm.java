/*
 * Backs the add and edit job queue page. The no-argument constructor starts add mode with a new
 * queue in status A. The other constructor starts edit mode and derives the limit, held and
 * executing-system flags from the loaded queue. The checkbox setters write straight through to the
 * shared jobQueue. save() checks the create or edit permission before passing the queue and two
 * flags to AdminClientJobQueueActions.save. saveRedirect wraps save for the SaveHandler flow, and
 * getAvailableExecutingSystems builds the list of system names once and caches it.
 */
package com.evtenia.ga.ui.admin.job.queue;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.ActiveSystemComparator;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.job.queue.AdminClientJobQueueActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;

public class ConfigureJobQueueForm extends AbstractJobQueueForm implements SaveHandler {

	private boolean addMode = true;
	private boolean limit = false;
	private boolean limitExecutingSystem = false;
	/**
	 * Records whether the queue had status H when the form was built; this original state is
	 * passed to the save action.
	 */
	private boolean jobQueueWasHeld = false;
	private List<String> availableExecutingSystemNames = null;
	private String navigateTo = null;
	private boolean changesMade = false;	
	
	public ConfigureJobQueueForm() {
		super(new JobQueueVO());
		jobQueue.setStatus("A");
	}
	
	public ConfigureJobQueueForm(JobQueueVO _jq) {
		super(_jq);
		addMode = false;
		// A max active count of 0 means no limit, matching setLimit, which writes 0 when the limit
		// is turned off.
		if(jobQueue.getMaxActiveCount() != 0) {
			limit = true;
		}
		// Assumes the loaded queue has a non-null status; a null status throws
		// NullPointerException here.
		if(jobQueue.getStatus().equalsIgnoreCase("H")) {
			jobQueueWasHeld = true;
		}
		if(!StringUtilities.isEmpty(jobQueue.getExecutingSystemName())) {
			limitExecutingSystem = true;
		}
	}	
	
	public String getHeading() {
		String heading = getBundle().getString("configure.heading.add");
		
		if(!addMode) {
			heading = getBundle().getString("configure.heading.edit");
		}
		
		return heading;
	}	
	
	public String save() {
		// The && operators bind tighter than ||, so this reads as (add mode without create right)
		// or (edit mode without edit right).
		if(isAddMode() && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_CREATE) ||
				!isAddMode() && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.QUEUES_EDIT)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		else {		
			// Any outcome other than success returns null, so JSF redisplays the current view.
			if(AdminClientJobQueueActions.save(jobQueue, limitExecutingSystem, jobQueueWasHeld).isSuccessful()) {
				// A navigateTo set through the SaveHandler flow takes priority over going back to
				// the list.
				if(!StringUtilities.isEmpty(navigateTo)) {
					return SaveHandlerUtilities.getReturnPath(navigateTo);
				}
				// Keeps faces messages in the flash so they survive the navigation to the list
				// page.
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "listJobQueues";
			}
			
			return null;
		}
	}
	
	public boolean isAddMode() {
		return addMode;
	}

	public void setAddMode(boolean sm) {
		addMode = sm;
	}

	public boolean isLimit() {
		return limit;
	}
	
	/**
	 * Turning the limit on resets max active count to 20, and turning it off writes 0; either way,
	 * any value entered earlier is replaced.
	 */
	public void setLimit(boolean l) {
		limit = l;
		if(!limit)
			jobQueue.setMaxActiveCount(0);
		else
			jobQueue.setMaxActiveCount(20);
	}
	
	public boolean isExecutingSystemNameDisplayed() {
		return ClusterManager.getInstance().isConnected();
	}
	
	public boolean isLimitExecutingSystem() {
		return limitExecutingSystem;
	}

	/**
	 * Clearing the option wipes the chosen system name; setting it leaves the current name in
	 * place.
	 */
	public void setLimitExecutingSystem(boolean ls) {
		limitExecutingSystem = ls;
		if(!limitExecutingSystem) {
			jobQueue.setExecutingSystemName(null);
		}			
	}
	
	public List<String> getAvailableExecutingSystems() {
		// Built lazily once per form instance; later calls return the cached list even if the set
		// of active systems has changed.
		if(availableExecutingSystemNames == null) {
			availableExecutingSystemNames = new ArrayList<String>(5);				
			List<ActiveSystemVO> activeSystems = new ArrayList<ActiveSystemVO>();
			try {
				activeSystems = SystemAPI.getActiveSystems(AdminClientUIUtilities.getAdminUserSession(), true);
			}
			catch(NoDataFoundException ndfe) {
				// On either exception activeSystems stays the empty list from above, so the else
				// branch yields an immutable empty name list.
				availableExecutingSystemNames = Collections.emptyList();
			}
			catch(DAOException e) {
				UIUtilities.addError(e);
			}
						
			if(activeSystems.size() > 0) {
				
				// The creator of the current cluster view is flagged as master by case-insensitive
				// name match before the list is sorted with ActiveSystemComparator.
				if(ClusterManager.getInstance().getChannel() != null) {
					String masterName = ClusterManager.getInstance().getChannel().getView().getCreator().toString();			
					for(ActiveSystemVO system : activeSystems) {
						if(system.getName().equalsIgnoreCase(masterName)) {
							system.setMaster(true);
						}
					}				
				}
				
				Collections.sort(activeSystems, new ActiveSystemComparator());
	
				for(ActiveSystemVO system : activeSystems) {
					availableExecutingSystemNames.add(system.getName());
				}
			}
			
			else {
				availableExecutingSystemNames = Collections.emptyList();
			}			
			
		}	
		return availableExecutingSystemNames;
	}

	public boolean isChangesMade() {
		return changesMade;
	}

	public void changesMade() {
		changesMade = true;
	}

	public void setNavigateTo(String navTo) {
		navigateTo = navTo;
	}

	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * Used by the SaveHandler flow. Success means save() returned an outcome: the method stores
	 * messages in the session, sends continueNav=true to the client and returns configureJobQueue.
	 * On failure it re-renders configureJobQueueForm and returns null.
	 */
	public String saveRedirect() {
		String _return = null;
		
		boolean didItSave = save() != null;
		
		if(didItSave) {
			SaveHandlerUtilities.addMessagesToSession();
			
			UIUtilities.addCallbackParam("continueNav", didItSave);
			_return = "configureJobQueue";
		}
		else {
			UIUtilities.update("configureJobQueueForm");
		}
		
		return _return;
	}		
	
}
