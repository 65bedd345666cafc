/*
 * Backs a cluster status page by fetching the active systems, flagging as master the one whose
 * name matches the creator of the current cluster channel view, sorting them, and recording when
 * that happened. The list is cached in activeSystems. getActiveSystems loads it on first use, and
 * refresh clears it to force a new fetch. The constructor loads once and turns auto-refresh on, so
 * a new form already holds data and a timestamp.
 */
package com.evtenia.ga.ui.admin.cluster;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.admin.ActiveSystemComparator;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterManagerForm implements Serializable {

	private static final long serialVersionUID = 2873986998622946506L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ClusterManagerForm.class);

	/**
	 * Null means not yet loaded; getNodeCount reports 0 in that state rather than triggering a
	 * load.
	 */
	private List<ActiveSystemVO> activeSystems=null;
	private boolean autoRefresh=false;
	/**
	 * Epoch milliseconds of the last load attempt, 0 before the first one; it is set even when the
	 * fetch failed.
	 */
	private long lastRefreshed=0L;
	
	public ClusterManagerForm() {
		super();
		autoRefresh=true;
		loadNodes();
	}
	
	private void loadNodes() {
		if (activeSystems==null) {
			activeSystems=new ArrayList<ActiveSystemVO>();
			try {
				activeSystems=SystemAPI.getActiveSystems(AdminClientUIUtilities.getAdminUserSession(),true);
			} 
			catch(NoDataFoundException ex) {
				activeSystems=Collections.emptyList();
			} 
			catch(DAOException ex) {
				// The empty ArrayList assigned above is still in place here, so the size check
				// below swaps it for the empty list and the page shows no nodes while the error is
				// reported.
				LOGGER.error(ex.getMessage(), ex);
				UIUtilities.addError(ex);
			}

			if (activeSystems.size()>0) {
				//mark as master the system whose name matches the creator
				//of the current JGroups channel view
				if (ClusterManager.getInstance().getChannel()!=null) {
					String master=ClusterManager.getInstance().getChannel().getView().getCreator().toString();
					for(ActiveSystemVO activeSystem : activeSystems) {
						if (activeSystem.getName().equalsIgnoreCase(master))
							activeSystem.setMaster(true);
					}					
				}
				
				//sort activeSystems for display
				ActiveSystemComparator comparator=new ActiveSystemComparator();
				// Runs after the master flags are set and sorts in place the list the API
				// returned.
				Collections.sort(activeSystems,comparator);
						
			} 
			else {
				activeSystems=Collections.emptyList();
			}
			lastRefreshed=System.currentTimeMillis();
		}
	}		
	
	public long getLastRefreshed() {
		return lastRefreshed;
	}
	
	public int getNodeCount() {
		return (activeSystems==null?0:activeSystems.size());
	}
	
	public List<ActiveSystemVO> getActiveSystems() {
		loadNodes();
		return activeSystems;
	}
	
	public void refresh() {
		activeSystems=null;
		loadNodes();
	}
	
	public boolean isAutoRefresh() {
		return autoRefresh;
	}
	
	public void setAutoRefresh(boolean value) {
		autoRefresh=value;
	}
	
	public boolean isClusterEnabled() {
		return SystemInfo.isClusterEnabled();
	}
}
