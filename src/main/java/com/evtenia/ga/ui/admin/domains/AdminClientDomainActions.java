/*
 * Static entry points that wrap a domain deletion or status change in its action object, run it at
 * once and return the action's response.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

public class AdminClientDomainActions {
	
	public static AdminClientResponse deleteDomain(DomainVO domain) {
		DeleteDomainAction action = new DeleteDomainAction(domain);
		return action.execute();
	}
	
	public static AdminClientResponse updateStatus(DomainVO domain, boolean enabled) {
		UpdateDomainStatusAction action = new UpdateDomainStatusAction(domain, enabled);
		return action.execute();
	}
	
}
