/*
 * Backs the add-group page. On construction it fills three PrimeFaces pick lists, putting every
 * available user, role and domain on the source side and leaving each target side empty. addGroup
 * then builds a GroupVO from the inherited GroupForm fields and the chosen targets, and saves it
 * through AdminClientGroupActions. AddGroupSelectionForm.proceed uses the second constructor to
 * start a group bound to a login method and an LDAP group DN. saveRedirect wraps addGroup for the
 * save-handler flow.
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
import java.util.List;

import javax.faces.context.FacesContext;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for adding groups.
 */
public class AddGroupForm extends GroupForm {
	private static Logger LOGGER = LoggerFactory.getLogger(AddGroupForm.class);

	/**
	 * Pick-list models bound to the page; only the target side of each is read when saving.
	 */
	private DualListModel<RoleVO> groupRoles = null;
	private DualListModel<UserVO> groupUsers = null;
	private DualListModel<DomainVO> groupDomains = null;

	/**
	 * Leaves loginMethodId at its inherited default of -1, so the group has no login method and
	 * takes its users from the pick list.
	 */
	public AddGroupForm() {
		initialize();
	}

	/**
	 * The DN is stored as given and is null when no LDAP group was chosen.
	 */
	public AddGroupForm(String loginMethodName, int methodId, String ldapGroupDN) {
		this.loginMethodName = loginMethodName;
		this.loginMethodId = methodId;
		this.ldapGroupDN = ldapGroupDN;
		initialize();
	}

	public void initialize() {

		// A failed lookup gives an empty source list, so the page still builds.
		groupUsers = new DualListModel<UserVO>(getAvailableUsers(), new ArrayList<UserVO>());

		groupRoles = new DualListModel<RoleVO>(getAvailableRoles(), new ArrayList<RoleVO>());

		/* domains */
		List<DomainVO> availableDomains = DomainAPI.getDomains();
		// Sorts the returned list in place, so the domain picker shows domains in name order.
		availableDomains.sort(new DomainNameComparator());
		groupDomains = new DualListModel<DomainVO>(availableDomains, new ArrayList<DomainVO>());
	}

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

	/**
	 * Method called when add save button pressed.
	 * 
	 * @return the outcome of the save.
	 */
	public String addGroup() {

		GroupVO group = new GroupVO();

		group.setName(name);
		// An empty description, already trimmed by setDescription, is stored as null.
		group.setDescription(description.length() < 1 ? null : description);
		String currentUser = AdminClientUIUtilities.getCurrentUser();
		group.setCreatedBy(currentUser);
		group.setModifiedBy(currentUser);
		group.setLoginMethodID(loginMethodId);
		group.setLdapGroupDN(ldapGroupDN);
		group.setRoles(groupRoles.getTarget());
		// Only a group with no login method (-1) takes its members from the user pick list; for a
		// login-method group the user list is not set.
		if (loginMethodId == -1) {
			group.setUsers(groupUsers.getTarget());
		}

		group.setDomains(groupDomains.getTarget());

		// On success an explicit navigateTo wins; otherwise messages are kept in the flash scope
		// so they survive the move to listGroups. A null outcome keeps the user on the page.
		if (AdminClientGroupActions.addGroup(group).isSuccessful()) {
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
		// A null outcome from addGroup means the save failed.
		boolean ok = addGroup() != null;
		if (ok) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("AddGroupForm");
		}
		// continueNav carries the save result to the client; the returned outcome is addGroup
		// either way.
		UIUtilities.addCallbackParam("continueNav", ok);
		return "addGroup";
	}

	/**
	 * NoDataFoundException is treated as no users and quietly gives an empty list, while a
	 * DAOException is logged and shown as a page error before also giving an empty list.
	 */
	private List<UserVO> getAvailableUsers() {

		try {
			return UserAPI.getUsers(AdminClientUIUtilities.getAdminUserSession());
		} catch (NoDataFoundException e) {
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return new ArrayList<UserVO>();
	}

	/**
	 * Same handling as getAvailableUsers, applied to roles.
	 */
	private List<RoleVO> getAvailableRoles() {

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
