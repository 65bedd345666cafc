package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.ldap.sync.LDAPSyncMonitor;
import com.evtenia.dpa.ldap.sync.LDAPSyncResult;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Login Method Form Bean for the Login Method list.
 *
 */
public class ListLoginMethodForm extends LoginMethodForm implements
		BaseNavigationForm {

	/*
	 * The 'outcome' name used by JSF for navigation.
	 */
	public static final String OUTCOME_NAME = "listLoginMethods";

	private static final long serialVersionUID = 5776963520187350068L;

	private static Logger LOGGER = LoggerFactory
			.getLogger(ListLoginMethodForm.class);

	private LoginMethodDataModel loginMethodDataModel = null;

	private LoginMethodVO selectedLoginMethod = null;

	private List<SelectItem> loginMethods = null;

	/**
	 * The list of login methods is loaded at construction, so the data model and select items are
	 * ready before the first render.
	 */
	public ListLoginMethodForm() {

		loadLoginMethods();
	}

	/**
	 * Returns the label of the login method set as default for admin users, found by matching its
	 * ID against the select items; an empty string when no item matches.
	 */
	public String getDisplayUserLoginMethod () {
		String method = "";
		for (SelectItem m : getLoginMethods ()) {
			// The select item values are boxed ints, so this comparison depends on the settings ID
			// having the same boxed type; a differing type never matches.
			if (m.getValue ().equals(getLoginSettings().getAdminUserDefaultLoginMethodId()))
				return m.getLabel ();
		}
		
		return method;
	}
	
	/**
	 * Same lookup as for admin users, but against the default login method for web users; an empty
	 * string when no item matches.
	 */
	public String getDisplayWebuserLoginMethod () {
		String method = "";
		for (SelectItem m : getLoginMethods ()) {
			if (m.getValue ().equals(getLoginSettings().getWebUserDefaultLoginMethodId()))
				return m.getLabel ();
		}
		
		return method;
	}
	
	public LoginSettings getLoginSettings () {
		return LoginSettings.getInstance ();
	}
	
	/**
	 * Hands a settings form, built with this list form, to the next view through a request
	 * attribute and navigates to the settings page.
	 */
	public String editSettings () {
		LoginSettingsForm form = new LoginSettingsForm (this);
		UIUtilities.getRequest ().setAttribute("loginSettingsForm", form);
		return "loginSettings";
	}
	/**
	 * 
	 * This method loads the Login Methods from the database.
	 * 
	 */
	private void loadLoginMethods() {
		// Fills both the table data model and the sorted select items from one fetch; on no data
		// both become empty, but on a DAO error both keep their previous values, which may still
		// be null.
		List<LoginMethodVO> loginMethods = null;

		try {
			loginMethods = LoginMethodAPI.getLoginMethods(true, false);

			/*
			 * The code below is used by the UI code to determine if the LoginMethodVO object
			 * supports sync operations. For instance, when the interface needs to decide
			 * to render the Sync Users menu item and/or the LoginMethod should display
			 * the time of last sync operation.
			 * 
			 * The steps below:
			 *  - Loop through each loginMethod VO.
			 *  - Find those loginMethods that support sync operations.
			 *  - Use LDAPServerSettings to read the LoginMethod settings.
			 *  - Determine if sync operations are enabled for this login method.
			 */
			for (LoginMethodVO loginMethod : loginMethods) {
				// Only LDAP server methods carry sync settings; the flag set here is what
				// isSyncLoginMethodAllowed later checks, so other types never offer sync.
				if (loginMethod.getType() == LoginMethodType.LDAP_SERVER) {
					LDAPServerSettings settings = new LDAPServerSettings(
							loginMethod.getLoginMethodSetting());
					if (settings.isFullSyncEnabled()) {
						loginMethod.setSyncEnabled(true);
					}
				}
			}

			loginMethodDataModel = new LoginMethodDataModel(loginMethods);
			// Sized to the fetched list because there is exactly one select item per login method.
			this.loginMethods = new ArrayList<SelectItem>(loginMethods.size());

			for (LoginMethodVO loginMethod : loginMethods) {

				int loginMethodId = loginMethod.getMethodId();
				SelectItem item = new SelectItem(loginMethodId, loginMethod
						.getName());

				this.loginMethods.add(item);
			}

			// The data model keeps database order while the select items are sorted, so the two
			// lists need not be in the same order.
			SelectItemComparator comparator = new SelectItemComparator();
			Collections.sort(this.loginMethods, comparator);

		} catch (NoDataFoundException e) {
			/*
			 * Setup an empty list for display.
			 */
			loginMethodDataModel = new LoginMethodDataModel(
					new ArrayList<LoginMethodVO>());
			this.loginMethods = new ArrayList<SelectItem>(0);

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return;
	}

	/**
	 * 
	 * This method fetches all of the details for a specific LoginMethod.
	 * 
	 * @return String representing the JSF outcome.
	 * 
	 */
	public String editLoginMethod() {
		// Relies on rowClicked or setSelectedLoginMethod having set the selection; with no
		// selection the method ID lookup throws a NullPointerException.
		LoginMethodVO details = null;

		try {
			details = LoginMethodAPI.getDetails(selectedLoginMethod
					.getMethodId());

			// The branch tests the type of the selected row rather than the fetched details, and
			// HS1_SAML is not routed to the SAML form here, unlike in viewLoginMethod.
			if (selectedLoginMethod.getType() == LoginMethodType.LDAP_SERVER) {
				ConfigureLDAPLoginMethodForm form = new ConfigureLDAPLoginMethodForm(
						details);
				UIUtilities.getRequest().setAttribute(
						"configureLDAPLoginMethodForm", form);
				return "configureLDAPServerLoginMethod";
			} else if (selectedLoginMethod.getType() == LoginMethodType.SAML) {
				ConfigureSAMLLoginMethodForm form = new ConfigureSAMLLoginMethodForm(
						details);

				UIUtilities.getRequest().setAttribute(
						"configureSAMLLoginMethodForm", form);
				return "configureSAMLLoginMethod";
			} else {
				EditLoginMethodForm form = new EditLoginMethodForm();
				form.setLoginMethodVO(details);

				UIUtilities.getRequest().setAttribute(
						"editLoginMethodForm", form);

				return "editLoginMethod";

			}
		} catch (DAOException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
		}

		return null;
	}

	/**
	 * 
	 * This method fetches all of the details for a specific LoginMethod.
	 * 
	 * @return String representing the JSF outcome.
	 * 
	 */
	public String viewLoginMethod() {
		// Returns null on a DAO error, so JSF stays on the list page and shows the queued error.
		LoginMethodVO loginMethod = null;
		String outcomeName = null;

		try {
			loginMethod = LoginMethodAPI.getDetails(selectedLoginMethod
					.getMethodId());

			// Each type gets its own form, request attribute name and outcome; the attribute name
			// must match what the target view reads.
			if (loginMethod.getType() == LoginMethodType.LDAP_SERVER) {
				/*
				 * The loginMethod is an instance of 'LDAP Server'
				 */
				ViewLDAPLoginMethodForm form = new ViewLDAPLoginMethodForm();
				form.setLoginMethodVO(loginMethod);

				UIUtilities.getRequest().setAttribute(
						"viewLDAPLoginMethodForm", form);

				outcomeName = "viewLDAPLoginMethod";

			} else if (loginMethod.getType() == LoginMethodType.SAML ||
					loginMethod.getType() == LoginMethodType.HS1_SAML){

				ViewSAMLLoginMethodForm form = new ViewSAMLLoginMethodForm (loginMethod);
				
				UIUtilities.getRequest ().setAttribute("viewSAMLLoginMethodForm",
							form);
				
				outcomeName = "viewSAMLLoginMethod";
				
			}else {
				/*
				 * The LoginMethod is neither 'LDAP Server' nor SAML
				 */
				ViewLoginMethodForm form = new ViewLoginMethodForm();
				form.setLoginMethodVO(loginMethod);

				UIUtilities.getRequest().setAttribute(
						"viewLoginMethodForm", form);

				outcomeName = "viewLoginMethod";
			}

		} catch (DAOException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
		}

		return outcomeName;
	}

	/**
	 * This method tests the LoginMethod meaning the user is presented with a UI
	 * where they can enter a username, password, etc... to determine if they can
	 * connect to the LoginMethod.
	 * 
	 * @return String representing the JSF outcome.
	 * 
	 */
	public String testLoginMethod() {
		// Every type goes to the same test form; which types may be tested at all is decided by
		// isTestLoginMethodAllowed.
		LoginMethodVO loginMethod = null;
		String outcomeName = null;

		try {
			loginMethod = LoginMethodAPI.getDetails(selectedLoginMethod
					.getMethodId());

			TestLoginMethodForm form = new TestLoginMethodForm();
			form.setLoginMethodVO(loginMethod);

			UIUtilities.getRequest().setAttribute("testLoginMethodForm", form);

			outcomeName = "testLoginMethod";

		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return outcomeName;
	}

	/**
	 * 
	 * This method synchronizes the LoginMethod.
	 * 
	 * @return String representing the JSF outcome.
	 * 
	 */
	public String synchronizeLoginMethod() {
		// The new VO is only a placeholder; it is replaced by the fetched details, or the method
		// returns before it is used.
		LoginMethodVO loginMethod = new LoginMethodVO();
		LDAPSyncResult results;

		/*
		 * If the system is clustered. Starting sync on a non-master node is not
		 * allowed.
		 */
		if (SystemInfo.isClusterEnabled()) {
			// In a cluster only the master node may start a sync, so other nodes report the
			// refusal and stay on the page.
			if (ClusterManager.getInstance().isMaster() == false) {

				UIUtilities
						.addInfo(MessageFormat.format(
								getBundleString("error.syncNotAllowed"),
								selectedLoginMethod.getName()));

				return null;
			}
		}

		try {
			loginMethod = LoginMethodAPI.getDetails(selectedLoginMethod
					.getMethodId());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		/*
		 * Start the sync monitor.
		 */
		LDAPSyncMonitor syncMonitor = new LDAPSyncMonitor(false);

		syncMonitor.setLoginMethod(loginMethod);
		syncMonitor.setSettings(new LDAPServerSettings(loginMethod
				.getLoginMethodSetting()));
		syncMonitor.run();

		results = syncMonitor.getLDAPSyncResult();

		if (results.isSuccessful()) {
			// The success message names the user type that was synced: web users unless the method
			// is for admin users.
			String method = getBundleString("label.webuser");

			if (loginMethod.getUserType() == LoginMethodUserType.ADMIN) {
				method = getBundleString("label.adminuser");
			}

			/*
			 * Provide sync statistics to the user.
			 */
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.success"), loginMethod.getName(),
					method));
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.addCount"), results.getAddedCount()));
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.updateCount"), results
							.getUpdatedCount()));
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.disabledCount"), results
							.getDisabledCount()));
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.bypassedCount"), results
							.getBypassedCount()));
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.conflictCount"), results
							.getUserConflictCount()));
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.totalCount"), results
							.getTotalCount()));
		} else {
			UIUtilities.addError(getBundleString("info.failure"));
			UIUtilities.addError(MessageFormat.format(
					getBundleString("info.failureReason"), results
							.getFailureReason()));
		}

		/*
		 * Reset data-models as they may contain stale information.
		 */
		loginMethodDataModel = null;
		loginMethods = null;

		return null;
	}

	/**
	 * 
	 * This method deletes the LoginMethod.
	 * 
	 * @return String representing the JSF outcome.
	 * 
	 */
	public String deleteLoginMethod() {

		// Ensure the admin user has permission to delete login methods.
		if (!isDeleteLoginMethodAllowed(selectedLoginMethod)) {
			// Re-checks permission on the server, because the action may be invoked even when the
			// menu item is hidden.
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		/*
		 * The ID of the login method being deleted.
		 */
		int methodId = selectedLoginMethod.getMethodId();

		try {
			LoginMethodAPI.delete(AdminClientUIUtilities.getAdminUserSession(),
					methodId);

			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.delete"), selectedLoginMethod
							.getName()));

			/*
			 * Reset the datamodel to account for the recently deleted login
			 * method.
			 */
			loginMethodDataModel = null;
			loginMethods = null;

		} catch (BasicValidationException e) {
			UIUtilities.addError(e.getMessage());
		} catch (DAOException e) {
			LOGGER.error("Erroring deleting login method", e);
			UIUtilities.addError(e);
		}

		return null;
	}

	/**
	 * Returns a list of valid login methods.
	 * 
	 * @return loginMethods list of login methods.
	 */
	public synchronized List<SelectItem> getLoginMethods() {
		
		// Lazy reload after a sync or delete cleared the field; synchronized so concurrent
		// requests on the same bean do not load twice.
		if (loginMethods == null) {
			loadLoginMethods();
		}

		return loginMethods;
	}

	/**
	 * Keeps track of the selected row, when the row dislayed in the table is
	 * clicked on. The Login Method object then has further logic around it.
	 * Examples are the Edit/Viewing of the object.
	 * 
	 * @param event
	 *            event triggered when a row in the table is clicked on.
	 */
	public void rowClicked(ActionEvent event) {

		// The table supplies the clicked row object; later actions all work on this selection.
		selectedLoginMethod = (LoginMethodVO) TableUtilities
				.getSelectedRowObject(event);
	}

	/**
	 * @return Returns the DataModel holding data about the Login Methods.
	 */
	public LoginMethodDataModel getLoginMethodDataModel() {

		/*
		 * If the LoginMethodDataModel is null. then something has occured. Most
		 * likely a login method has been deleted or a new method added.
		 */
		if (loginMethodDataModel == null) {
			// Loads both the data model and the select items, since loadLoginMethods always sets
			// them together.
			loadLoginMethods();
		}

		return loginMethodDataModel;
	}

	/**
	 * @return Returns the data model object for the Login Method currently
	 *         selected by the user.
	 */
	public LoginMethodVO getSelectedLoginMethod() {
		return selectedLoginMethod;
	}

	/**
	 * 
	 * This method checks to see if the 'More Actions' panel should be displayed
	 * or not. This panel holds the links for View, Edit, Delete, Sync and Test.
	 * 
	 * @param loginMethod
	 *            LoginMethod VO object.
	 * 
	 * @return True if the panel should be displayed; otherwise false.
	 */
	public boolean isMoreActionsRendered(LoginMethodVO loginMethod) {

		// A null row shows no panel; otherwise the panel is shown if any single action is
		// permitted.
		if (loginMethod != null) {
			return isViewLoginMethodAllowed(loginMethod)
					|| isEditLoginMethodAllowed(loginMethod)
					|| isDeleteLoginMethodAllowed(loginMethod)
					|| isSyncLoginMethodAllowed(loginMethod) 
					|| isTestLoginMethodAllowed (loginMethod);
		}

		return false;
	}

	/**
	 * This methods check to see if the user has permission to "Add" login
	 * methods.
	 * 
	 * @return True if the user has permission to add login methods; otherwise
	 *         false.
	 */
	public boolean isAddLoginMethodAllowed() {
		return AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.LOGINMETHODS_CREATE);
	}

	
	public boolean isEditSettingsAllowed () {
		return AdminClientUIUtilities
			.doesUserHaveAction(IAMAction.LOGINSETTINGS_EDIT);
	}
	/**
	 * This methods check to see if the user has permission to "View" login
	 * methods.
	 * 
	 * @param loginMethod
	 *            LoginMethod to be viewed.
	 * 
	 * @return True of the user has permission to view the object; otherwise
	 *         false.
	 */
	public boolean isViewLoginMethodAllowed(LoginMethodVO loginMethod) {

		boolean outcome = false;

		if (loginMethod != null) {

			/*
			 * The user must have the "View" permission to view the "More Action
			 * Panel"
			 */
			outcome = AdminClientUIUtilities
					.doesUserHaveAction(IAMAction.LOGINMETHODS_VIEW);
		}

		return outcome;
	}

	/**
	 * This methods check to see if the user has permission to "Delete" a login
	 * method.
	 * 
	 * @param loginMethod
	 *            LoginMethod to be deleted.
	 * 
	 * @return True of the user has permission to delete the object; otherwise
	 *         false.
	 */
	public boolean isDeleteLoginMethodAllowed(LoginMethodVO loginMethod) {

		boolean outcome = false;

		if (loginMethod != null) {

			// The INTERNAL type can never be deleted whatever the user's permissions, and any
			// other type also needs its editable flag set.
			outcome = (loginMethod.getType () == LoginMethodType.INTERNAL)?false:AdminClientUIUtilities
					.doesUserHaveAction(IAMAction.LOGINMETHODS_DELETE);

			/*
			 * If the user has permission. 1) Ensure the VO object has the
			 * edit-flag turned on, as the 'Internal' login method cannot be
			 * deleted.
			 */
			if (outcome == true) {
				outcome = loginMethod.isEditable();
			}
		}

		return outcome;
	}
	
	public boolean isTestLoginMethodAllowed (LoginMethodVO loginMethod) {
		boolean outcome = false;

		if (loginMethod != null) {

			// INTERNAL and both SAML types can never be tested; otherwise the test permission, the
			// add permission or edit rights on this method each suffice.
			outcome = (loginMethod.getType () == LoginMethodType.INTERNAL || loginMethod.getType () == LoginMethodType.SAML ||  
					loginMethod.getType () == LoginMethodType.HS1_SAML)?false:(AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGINMETHODS_TEST) || isAddLoginMethodAllowed () || isEditLoginMethodAllowed (loginMethod));

		}
		
		return outcome;
	}
	/**
	 * This methods check to see if the user has permission to "Synchronize" a
	 * login method.
	 * 
	 * @param loginMethod
	 *            LoginMethod to be synchronized.
	 * 
	 * @return True of the user has permission to synchronize the object; otherwise
	 *         false.
	 */
	public boolean isSyncLoginMethodAllowed(LoginMethodVO loginMethod) {

		boolean outcome = false;

		if (loginMethod != null) {
			// Sync needs three things together: an LDAP server type, sync enabled as set by
			// loadLoginMethods, and the sync permission.
			outcome = loginMethod.getType() == LoginMethodType.LDAP_SERVER;

			/*
			 * The user must have the "Sync" permission to
			 * Synchronize/Syncronise.
			 */
			outcome = outcome && loginMethod.isSyncEnabled()
					&& AdminClientUIUtilities
							.doesUserHaveAction(IAMAction.LOGINMETHODS_SYNC);
		}
		return outcome;
	}

	/**
	 * This methods check to see if the user has permission to "Edit" a login
	 * method.
	 * 
	 * @param loginMethod
	 *            LoginMethod to be edited.
	 * 
	 * @return True of the user has permission to edit the object; otherwise
	 *         false.
	 */
	public boolean isEditLoginMethodAllowed(LoginMethodVO loginMethod) {

		boolean outcome = false;

		if (loginMethod != null) {

			/*
			 * If the user has permission. 1) Ensure the VO object has the
			 * edit-flag turned on, as the 'Internal' login method cannot be
			 * edited.
			 */
			outcome = (loginMethod.getType () == LoginMethodType.INTERNAL)?false:AdminClientUIUtilities
					.doesUserHaveAction(IAMAction.LOGINMETHODS_EDIT);
			
			if (outcome == true) {
				outcome = loginMethod.isEditable();
			}
		}

		return outcome;
	}

	public void setSelectedLoginMethod(LoginMethodVO selectedLoginMethod) {
		this.selectedLoginMethod = selectedLoginMethod;
	}

	@Override
	public String getNavigationRule() {

		return OUTCOME_NAME;
	}

	/**
	 * Throws NullPointerException on a null type.
	 */
	public String getTypeLabel (LoginMethodType type) {
		return type.getLabel (AdminClientUIUtilities.getCurrentLanguage ());
	}
}
