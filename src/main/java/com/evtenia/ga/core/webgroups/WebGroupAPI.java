/*
 * Static entry point that forwards each web group call unchanged to the controller, passing on its
 * DAOException.
 */
package com.evtenia.ga.core.webgroups;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class WebGroupAPI 
{
	/**
	 * Yields the new id when the group is inserted and 0 when it is updated; a null session skips
	 * the admin log.
	 */
	public static int save(UserSession session, WebGroupVO vo) throws DAOException
	{
		return WebGroupController.save(session, vo);
	}
	
	public static int delete(UserSession session, WebGroupVO vo) throws DAOException
	{
		return WebGroupController.delete(session, vo);
	}
	
	public static List<BasicVO> getBasicGroups() throws DAOException
	{
		return WebGroupController.getBasicGroups();
	}
	
	public static List<WebGroupVO> getWebGroups(List<DomainVO> domainVOs, boolean fillUsers) throws DAOException
	{
		return WebGroupController.getWebGroups(domainVOs, fillUsers);
	}
	
	/**
	 * The last flag is passed as the controller's fillForms argument.
	 */
	public static WebGroupVO getDetails(WebGroupVO vo, boolean fillVFiles, boolean fillUsers, boolean fillGroups) throws DAOException
	{
		return WebGroupController.getDetails(vo, fillVFiles, fillUsers, fillGroups);
	}

	public static WebGroupVO findWebGroup(String name) throws DAOException
	{
		return WebGroupController.findWebGroup(name);
	}

	/**
	 * This call reaches a controller method that is protected rather than public.
	 */
	public static List<WebUserVO> getWebUsers(String groupName) throws DAOException
	{
		return WebGroupController.getWebUsers(groupName);
	}
}
