/*
 * Service-level contract for reading groups: the configurable list for a session, or the details
 * for a set of group ids, failing with ServiceException.
 */
package com.evtenia.ga.service.data.user.admin;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.service.ServiceException;

import java.util.List;
import java.util.Set;

public interface AdminUserDataService {
	List<GroupVO> getConfigurableGroups(UserSession session) throws ServiceException;
	List<GroupVO> getGroups(Set<Integer> groups) throws ServiceException;	
}
