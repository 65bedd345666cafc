package com.evtenia.ga.data.db.user.template;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupDAO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.ui.core.comparator.StringValueComparator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facade over the template tables; every call runs on the caller's connection, and nothing here
 * commits, rolls back or closes it.
 */
public class TemplateDAO {

	public static List<TemplateInfoVO> getTemplates(Connection conn) throws DAOException {
		return TemplateDAOImpl.getTemplates(conn);
	} // end getTemplates()

	public static int getTemplateCount(Connection conn) throws DAOException {
		return TemplateDAOImpl.getTemplateCount(conn);
	} // end getTemplateCount()

	public static List<TemplateInfoVO> getTemplatesByLoginMethod(Connection conn, int loginMethod) throws DAOException {
		return TemplateDAOImpl.getTemplatesByLoginMethod(conn, loginMethod, false);
	} // end getTemplatesByLoginMethod()

	/**
	 * Looks up each linked template one by one, so a link row whose template is gone makes getInfo
	 * throw NoDataFoundException and fails the whole call.
	 */
	public static List<TemplateInfoVO> getTemplatesByGroup(Connection conn, int groupId) throws DAOException {
		List<Integer> templateIds = TemplateGroupsDAOImpl.getTemplateIds(conn, groupId);
		if (templateIds.size() > 0) {
			List<TemplateInfoVO> templates = new ArrayList<TemplateInfoVO>(templateIds.size());

			for (Integer templateId : templateIds) templates.add(TemplateDAOImpl.getInfo(conn, templateId));

			return templates;
		} // end if List<Integer>

		// An empty result is a fresh empty list, never null.
		return new ArrayList<TemplateInfoVO>(0);
	} // end getTemplatesByGroup()

	/**
	 * Same per-id lookup as getTemplatesByGroup; a dangling role link fails the whole call.
	 */
	public static List<TemplateInfoVO> getTemplatesByRole(Connection conn, int roleId) throws DAOException {
		List<Integer> templateIds = TemplateRolesDAOImpl.getTemplateIds(conn, roleId);
		if (templateIds.size() > 0) {
			List<TemplateInfoVO> templates = new ArrayList<TemplateInfoVO>(templateIds.size());

			for (Integer templateId : templateIds) templates.add(TemplateDAOImpl.getInfo(conn, templateId));

			return templates;
		} // end if List<Integer>

		return new ArrayList<TemplateInfoVO>(0);
	} // end getTemplatesByRole()

	/**
	 * Same per-id lookup as getTemplatesByGroup; a dangling domain link fails the whole call.
	 */
	public static List<TemplateInfoVO> getTemplatesByDomain(Connection conn, int domainId) throws DAOException {
		List<Integer> templateIds = TemplateDomainsDAOImpl.getTemplateIds(conn, domainId);
		if (templateIds.size() > 0) {
			List<TemplateInfoVO> templates = new ArrayList<TemplateInfoVO>(templateIds.size());

			for (Integer templateId : templateIds) templates.add(TemplateDAOImpl.getInfo(conn, templateId));

			return templates;
		} // end if List<Integer>

		return new ArrayList<TemplateInfoVO>(0);
	} // end getTemplatesByDomain()

	/**
	 * With includeAny true the result also holds templates whose login method is 0.
	 */
	public static List<TemplateInfoVO> getTemplatesByLoginMethod(Connection conn, int loginMethod, boolean includeAny)
			throws DAOException {
		return TemplateDAOImpl.getTemplatesByLoginMethod(conn, loginMethod, includeAny);
	} // end getTemplatesByLoginMethod()

	/**
	 * Loads the template row first, so an unknown id throws NoDataFoundException before any
	 * association is read.
	 */
	public static TemplateVO getDetails(Connection conn, int templateId) throws DAOException {
		TemplateVO template = TemplateDAOImpl.getDetails(conn, templateId);

		/* Get the associated groups */
		template.setGroups(TemplateDAO.getGroups(conn, templateId));

		/* Get the associated roles */
		template.setRoles(TemplateDAO.getRoles(conn, templateId));

		/* Get the associated domains */
		template.setDomains(TemplateDAO.getDomains(conn, templateId));

		return template;
	} // end getDetails()

	/**
	 * The template row must go in first because its new id keys every association row; a failure
	 * partway leaves earlier rows in place unless the caller rolls back.
	 */
	public static int insert(Connection conn, TemplateVO template, String createdBy) throws DAOException {
		/* Insert template and get sequence id */
		int templateId = TemplateDAOImpl.insert(conn, template, createdBy);

		/* Associate the groups */
		TemplateGroupsDAOImpl.insert(conn, templateId, template.getGroups());

		/* Associate the roles */
		TemplateRolesDAOImpl.insert(conn, templateId, template.getRoles());

		/* Associate the domains */
		TemplateDomainsDAOImpl.insert(conn, templateId, template.getDomains());

		return templateId;
	} // end insert()

	/**
	 * Each association set is replaced wholesale, delete then insert, so the lists on the template
	 * must be complete; a null list leaves that association empty, since its rows are deleted and
	 * nothing is inserted.
	 */
	public static void update(Connection conn, TemplateVO template, String modifiedBy) throws DAOException {
		/* Update the template record first */
		TemplateDAOImpl.update(conn, template, modifiedBy);

		/* Remove all the template/group associations */
		TemplateGroupsDAOImpl.delete(conn, template.getId());

		/* Now put the new associations */
		TemplateGroupsDAOImpl.insert(conn, template.getId(), template.getGroups());

		/* Remove all the template/role associations */
		TemplateRolesDAOImpl.delete(conn, template.getId());

		/* Now put the new associations */
		TemplateRolesDAOImpl.insert(conn, template.getId(), template.getRoles());

		/* Remove all the domain associations */
		TemplateDomainsDAOImpl.delete(conn, template.getId());

		/* Now put the new associations */
		TemplateDomainsDAOImpl.insert(conn, template.getId(), template.getDomains());
	} // end update()

	/**
	 * Returns the number of template rows removed; association rows are not touched here.
	 */
	public static int delete(Connection conn, int[] templateIds) throws DAOException {
		return TemplateDAOImpl.delete(conn, templateIds);
	} // end delete()

	/**
	 * Capacity falls back to 20 when there are no ids; the list is sorted by RoleVO's natural
	 * order.
	 */
	public static List<RoleVO> getRoles(Connection conn, int templateId) throws DAOException {
		/* Get the role ids associated with the template */
		int initSize = 20;
		List<Integer> roleIds = TemplateRolesDAOImpl.getRoleIds(conn, templateId);
		if (roleIds.size() > 0) initSize = roleIds.size();

		List<RoleVO> roles = new ArrayList<RoleVO>(initSize);
		for (Integer roleId : roleIds) roles.add(RoleDAO.getDetails(conn, roleId, false));
		Collections.sort(roles);

		return roles;
	} // end getRoles()

	/**
	 * Each group is filled with its roles and domains, costing several queries per group; sorted
	 * with StringValueComparator.
	 */
	public static List<GroupVO> getGroups(Connection conn, int templateId) throws DAOException {
		/* Get the group ids associated with the template */
		int initSize = 20;
		List<Integer> groupIds = TemplateGroupsDAOImpl.getGroupIds(conn, templateId);
		if (groupIds.size() > 0) initSize = groupIds.size();

		List<GroupVO> groups = new ArrayList<GroupVO>(initSize);
		for (Integer groupId : groupIds) {
			GroupVO groupVO = GroupDAO.getDetails(conn, groupId);
			groupVO.setRoles(GroupDAO.getRoles(conn, groupId, false));
			groupVO.setDomains(DomainWorker.getDomainsForGroup(conn, groupId));
			groups.add(groupVO);
		} // end loop List<Integer> groupIds
		Collections.sort(groups, new StringValueComparator());

		return groups;
	} // end getGroups()

	/**
	 * Domains come from DomainWorker by id alone, without this connection, then are sorted by
	 * natural order.
	 */
	public static List<DomainVO> getDomains(Connection conn, int templateId) throws DAOException {
		/* Get the domain ids associated with the template */
		int initSize = 20;
		List<Integer> domainIds = TemplateDomainsDAOImpl.getDomainIds(conn, templateId);
		if (domainIds.size() > 0) initSize = domainIds.size();

		List<DomainVO> domains = new ArrayList<DomainVO>(initSize);
		for (Integer domainId : domainIds) domains.add(DomainWorker.getDomain(domainId));
		Collections.sort(domains);

		return domains;
	} // end getDomains()

} // end class TemplateDAO
