/*
 * Drives the first step of adding a group, where the admin picks a group type and, for type 1, a
 * login method of type LDAP_SERVER and one of its LDAP groups. loadLoginMethods builds the option
 * list and the id-to-method map together, so proceed and loadLoginMethodGroups depend on it having
 * run. getLoginMethods runs it lazily on first read. Changing the method reloads the LDAP group
 * choices, and proceed places a prepared AddGroupForm on the request before navigating to
 * addGroup.
 */
package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ldap.LDAPGroup;
import com.evtenia.dpa.ldap.LDAPGroupSelectionImpl;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages adding a group.
 */
public class AddGroupSelectionForm implements Serializable {

	private static final long serialVersionUID = -4297922236917477763L;

	private static Logger LOGGER = LoggerFactory.getLogger(AddGroupSelectionForm.class);
	/**
	 * -1 is the value of the blank first option and means no login method is chosen.
	 */
	private int selectedLoginMethodID = -1;
	/**
	 * proceed treats only 1 specially; any other value navigates without preparing a login-method
	 * form.
	 */
	private int groupType = 0;
	private String selectedLDAPGroup = null;

	private List<SelectItem> ldapLoginMethods = null;

	/**
	 * Holds only the LDAP_SERVER methods that were listed, so a selected id can be turned back
	 * into its VO.
	 */
	private Map<Integer, LoginMethodVO> ldapLoginMethodMap = null;

	/**
	 * Null until first read, then rebuilt on each login-method change.
	 */
	private List<SelectItem> loginMethodGroups = null;

	public AddGroupSelectionForm() {
	}

	public void loadLoginMethods() {
		ldapLoginMethods = new ArrayList<SelectItem>();
		// A blank option with value -1, so no method is selected at first.
		SelectItem item = new SelectItem();
		item.setLabel("");
		item.setValue(-1);
		ldapLoginMethods.add(item);
		ldapLoginMethodMap = new HashMap<Integer, LoginMethodVO>();
		try {
			List<LoginMethodVO> loginMethodVos = LoginMethodAPI.getAdminUserLoginMethods();
			SelectItem ldapItem;
			for (LoginMethodVO vo : loginMethodVos) {
				if (vo.getType() == LoginMethodType.LDAP_SERVER) {
					ldapItem = new SelectItem();
					ldapItem.setLabel(vo.getName());
					ldapItem.setValue(vo.getMethodId());
					ldapLoginMethods.add(ldapItem);
					ldapLoginMethodMap.put(vo.getMethodId(), vo);
				}
			}

		} catch (DAOException e) {
			// On a lookup failure the list keeps just the blank option and the error is shown on
			// the page.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		SelectItemComparator comparator = new SelectItemComparator();
		// The blank option is sorted with the rest, so where it lands depends on
		// SelectItemComparator.
		Collections.sort(ldapLoginMethods, comparator);

	}

	public List<SelectItem> getLoginMethods() {

		if (ldapLoginMethods == null) {
			this.loadLoginMethods();
		}

		return ldapLoginMethods;
	}

	public List<SelectItem> getLoginMethodGroups() {

		if (loginMethodGroups == null) {
			loadLoginMethodGroups();
		}

		return loginMethodGroups;
	}

	public void loginMethodChanged() {
		this.loadLoginMethodGroups();
	}

	public void loadLoginMethodGroups() {
		// Starts from an empty list each time, so with no method selected the group choices are
		// empty.
		loginMethodGroups = new ArrayList<SelectItem>();

		if (selectedLoginMethodID != -1) {
			try {
				LoginMethodVO vo = ldapLoginMethodMap.get(selectedLoginMethodID);
				SelectItem ldapGroupItem;

				// Asks the chosen method's LDAP service for its groups. Each group becomes an
				// option labelled by its name, with its distinguished name as the value that
				// selectedLDAPGroup receives.
				LDAPGroupSelectionImpl service = new LDAPGroupSelectionImpl(vo);
				List<LDAPGroup> list = service.getLDAPGroups();

				if (list != null) {
					for (LDAPGroup group : list) {
						ldapGroupItem = new SelectItem();
						ldapGroupItem.setLabel(group.getName());
						ldapGroupItem.setValue(group.getDistinguishedName());
						loginMethodGroups.add(ldapGroupItem);
					}

					SelectItemComparator comparator = new SelectItemComparator();
					Collections.sort(loginMethodGroups, comparator);
				}
			} catch (Exception ne) {
				// Any exception is logged, and its message is shown as a page error.
				AddGroupSelectionForm.LOGGER.error(ne.getMessage(), ne);
				UIUtilities.addError(ne.getMessage());
			}
		}
	}

	public String proceed() {
		// Type 1 needs a login method; with none chosen the error is shown and null keeps the user
		// on the page.
		if (groupType == 1) {

			if (selectedLoginMethodID == -1) {
				UIUtilities.addError(getBundleString("error.nologinmethod"));
				return null;
			}

			LoginMethodVO info = ldapLoginMethodMap.get(selectedLoginMethodID);
			AddGroupForm form = new AddGroupForm(info.getName(), info.getMethodId(), selectedLDAPGroup);

			// Stored on the request under addGroupForm so the addGroup page can find it during
			// this request.
			UIUtilities.getRequest().setAttribute("addGroupForm", form);
		}

		return "addGroup";
	}

	public int getSelectedLoginMethodID() {
		return selectedLoginMethodID;
	}

	public void setSelectedLoginMethodID(int selectedLoginMethodID) {
		this.selectedLoginMethodID = selectedLoginMethodID;
	}

	public String getSelectedLDAPGroup() {
		return selectedLDAPGroup;
	}

	public void setSelectedLDAPGroup(String selectedLDAPGroup) {
		this.selectedLDAPGroup = selectedLDAPGroup;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * Reads the key from the AddGroupMessages bundle for the admin's current language; a missing
	 * key makes ResourceBundle throw MissingResourceException.
	 */
	public static String getBundleString(String key) {
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.groups.AddGroupMessages",
				AdminClientUIUtilities.getCurrentLanguage());
		return rb.getString(key);
	}
}
