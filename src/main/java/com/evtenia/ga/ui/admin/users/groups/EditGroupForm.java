/*
 * Backs the edit-group page. setGroupVO copies an existing group into the inherited GroupForm
 * fields and builds three pick lists. Each list's target side holds the group's current roles,
 * users or domains, and its source side holds the rest, found by removing matching ids from the
 * full list. updateGroup reverses this by building a GroupVO from the fields and targets and
 * saving it through AdminClientGroupActions, so setGroupVO must run first. A group bound to a
 * login method gets no user pick list, and its members are sent back unchanged.
 */
package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.group.AdminClientGroupActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.context.FacesContext;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for editing group details.
 */
public class EditGroupForm extends GroupForm {

	private static Logger LOGGER = LoggerFactory.getLogger(EditGroupForm.class);
	private DualListModel<RoleVO> groupRoles = null;
	private DualListModel<UserVO> groupUsers = null;
	/**
	 * Members of a login-method group, kept as loaded so updateGroup can resend them; this stays
	 * null for a group with no login method.
	 */
	private List<UserVO> ldapUsers = null;
	/**
	 * Only exposed through isSystemGroup; updateGroup does not send it.
	 */
	private boolean systemGroup = false;
	private DualListModel<DomainVO> groupDomains = null;

	public DualListModel<RoleVO> getGroupRoles() {
		return groupRoles;
	}

	public void setGroupRoles(DualListModel<RoleVO> groupRoles) {
		this.groupRoles = groupRoles;
	}

	public DualListModel<UserVO> getGroupUsers() {
		return groupUsers;
	}

	public void setGroupUsers(DualListModel<UserVO> groupUsers) {
		this.groupUsers = groupUsers;

	}

	public boolean isSystemGroup() {
		return systemGroup;
	}

	/**
	 * Sets the specified GroupVO into the form.
	 * 
	 * @param group the GroupVO.
	 */
	public void setGroupVO(GroupVO group) {
		id = group.getId();
		name = group.getName();
		description = group.getDescription();
		loginMethodId = group.getLoginMethodID();
		ldapGroupDN = group.getLdapGroupDN();
		systemGroup = group.isSystemGroup();

		List<RoleVO> targetRoles = group.getRoles();

		if (targetRoles == null) {
			targetRoles = new ArrayList<RoleVO>();
		}

		// A failed role lookup gives an empty source list.
		List<RoleVO> sourceRoles = loadAvailableRoles();

		// Removes every role the group already has from the available list by id, so no role
		// appears on both sides. Example: roles 1, 2 and 3 with group role 2 leave 1 and 3 as the
		// source.
		for (RoleVO target : targetRoles) {
			Iterator<RoleVO> iterator = sourceRoles.iterator();
			while (iterator.hasNext()) {
				RoleVO vo = iterator.next();
				if (vo.getId() == target.getId()) {
					iterator.remove();
				}
			}
		}
		groupRoles = new DualListModel<RoleVO>(sourceRoles, targetRoles);

		// Only a group with no login method (-1) gets a user pick list; otherwise groupUsers stays
		// null and the members are kept in ldapUsers.
		if (loginMethodId == -1) {
			List<UserVO> targetUsers = group.getUsers();

			if (targetUsers == null) {
				targetUsers = new ArrayList<UserVO>();
			}

			List<UserVO> sourceUsers = loadAvailableUsers();
			for (UserVO target : targetUsers) {
				Iterator<UserVO> iterator = sourceUsers.iterator();
				while (iterator.hasNext()) {
					UserVO vo = iterator.next();
					if (vo.getId() == target.getId()) {
						iterator.remove();
					}
				}
			}
			groupUsers = new DualListModel<UserVO>(sourceUsers, targetUsers);
		} else {

			ldapUsers = group.getUsers();
		}

		// Domains get no null check, unlike roles and users, so the group must carry a non-null
		// domain list.
		List<DomainVO> targetDomains = group.getDomains();
		List<DomainVO> sourceDomains = DomainAPI.getDomains();
		// Sorting before the removals keeps the remaining source domains in name order.
		sourceDomains.sort(new DomainNameComparator());
		for (DomainVO target : targetDomains) {
			Iterator<DomainVO> iterator = sourceDomains.iterator();
			while (iterator.hasNext()) {
				DomainVO vo = iterator.next();
				if (vo.getId() == target.getId()) {
					iterator.remove();
				}
			}
		}
		groupDomains = new DualListModel<DomainVO>(sourceDomains, targetDomains);
	}

	/**
	 * Method to update the current group.
	 * 
	 * @return the outcome of the update group.
	 */
	public String updateGroup() {

		GroupVO groupVO = new GroupVO();
		groupVO.setId(this.id);
		groupVO.setName(this.name);
		// An empty description is stored as null; only modifiedBy is set, not createdBy.
		groupVO.setDescription(description.length() < 1 ? null : description);
		groupVO.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		groupVO.setLoginMethodID(loginMethodId);
		groupVO.setLdapGroupDN(ldapGroupDN);
		groupVO.setRoles(groupRoles.getTarget());
		// Mirrors setGroupVO: pick-list members for a group with no login method, otherwise the
		// members as they were loaded.
		if (loginMethodId == -1) {
			groupVO.setUsers(groupUsers.getTarget());
		} else {
			groupVO.setUsers(this.ldapUsers);
		}
		groupVO.setDomains(groupDomains.getTarget());

		if (AdminClientGroupActions.updateGroup(groupVO).isSuccessful()) {
			// A successful update also clears the categoryTree session attribute before
			// navigating.
			UIUtilities.getSession().removeAttribute("categoryTree");
			// An explicit navigateTo wins; otherwise messages are kept in the flash scope for
			// listGroups. A null outcome keeps the user on the page.
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "listGroups";
			}
		} else {
			return null;
		}
	}

	@Override
	public String saveRedirect() {
		// A null outcome from updateGroup means the save failed; continueNav passes the result to
		// the client.
		boolean ok = updateGroup() != null;
		if (ok) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("EditGroupForm");
		}
		UIUtilities.addCallbackParam("continueNav", ok);
		return "editGroup";
	}

	/**
	 * NoDataFoundException quietly gives an empty list, while a DAOException is logged and shown
	 * as a page error first.
	 */
	private List<UserVO> loadAvailableUsers() {

		try {
			return UserAPI.getUsers(AdminClientUIUtilities.getAdminUserSession());
		} catch (NoDataFoundException e) {
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return new ArrayList<UserVO>();
	}

	private List<RoleVO> loadAvailableRoles() {

		try {
			return UserAPI.getRoles(AdminClientUIUtilities.getAdminUserSession());
		} catch (NoDataFoundException e) {
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return new ArrayList<RoleVO>();
	}

	public DualListModel<DomainVO> getGroupDomains() {
		return groupDomains;
	}

	public void setGroupDomains(DualListModel<DomainVO> groupDomains) {
		this.groupDomains = groupDomains;
	}
}
