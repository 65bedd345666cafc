package com.evtenia.dpa.jgroups;

import org.jgroups.Address;
import org.jgroups.MembershipListener;
import org.jgroups.View;

public class ClusterMembershipListener implements MembershipListener {

	
	public void block() {
		
	}

	
	public void suspect(Address address) {
	}

	
	public void unblock() {
	}

	
	/**
	 * The old view passed is the last good view held by the cluster manager, not the view before
	 * this one.
	 */
	public void viewAccepted(View view) {
		// don't do any real work in here, hand the view change off to the view change executor
		ViewChangeRuntime.getInstance().submitViewChangeAction(ClusterManager.getInstance().getLastGoodView(), view);
	}

}
