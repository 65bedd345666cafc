/*
 * Backs the admin page for the global IP filter: it loads the ipFilter settings into string
 * fields, lets an authorized user edit and save the enabled flag and filter type, and manages the
 * table of global filter entries. init fills the fields before any setter runs, and each setter
 * records whether its new value differs from the current one, so save tells the gateway only about
 * real changes. The entry actions, dialogs and navigations all drop edit mode. refresh discards
 * the lazily built table model, so the next getAddresses call builds a new one.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.net.IPAddressFilter;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.gateway.GatewayNotifier;
import com.evtenia.ga.core.ipfilter.IPFilterAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class ManageIPFilterForm extends BaseIPFilterForm {
	
	private static final long serialVersionUID = -548827159072123373L;
	
	private String enabled = null;
	/**
	 * Set by setEnabled when the new value differs, ignoring case, from the current one. save
	 * reads it to decide whether to notify the gateway.
	 */
	private boolean enabledChanged = false;
	private String filterType = null;
	private boolean filterTypeChanged = false;
	
	private String testAddress = null;
	private IPFilterDataModel addresses = null;
	private boolean editMode = false;
	private boolean initialized = false;
	
	/**
	 * The ipFilter% settings as they were last loaded. save passes them to saveIPFilterSettings
	 * together with the new values.
	 */
	private Map<String, String> currentSettings = null;
	
	public ManageIPFilterForm() {
		super();
	}
	
	@PostConstruct
	public void init() {
		// This runs before JSF applies request values, so the setters below compare against
		// non-null fields.
		loadCurrentSettings();
	}	
	
	public void preRender() {
		// The first render of this bean clears the whole table state. Later renders only call
		// clearCachedTableStateRows.
		if (!initialized) {
			initialized = true;
			UIUtilities.clearTableState(ipFilterDataTable);
		} else {
			UIUtilities.clearCachedTableStateRows();
		}
	}

	private void loadCurrentSettings() {
		List<SettingVO> list = null;
		
		try {
			list = SettingsAPI.getSettings("ipFilter%");
		} catch (DAOException e) {
			e.printStackTrace();
		}
		this.currentSettings = SettingsAPI.getSettingsAsMap(list);
		this.enabled = currentSettings.get("ipFilter.enabled");
		
		// Missing settings fall back to "false" for enabled and to the DENY filter type code.
		if (this.enabled == null) {
			this.enabled = "false";
		}
		filterType = currentSettings.get("ipFilter.type");
		if (filterType == null) {
			filterType = String.valueOf(IPAddressFilterType.DENY.getCode());
		}
	}	
	
	public void setFilterType(String filterType) {
		// The comparison is against the field's current value, so after two setter calls the flag
		// reflects only the last one.
		filterTypeChanged = !this.filterType.equalsIgnoreCase(filterType);
		this.filterType = filterType;
	}

	public String getFilterType() {
		return this.filterType;
	}	
	
	public String getDisplayFilterType() {
		String key = "blackList";
		
		// Only the type value "A", in any case, shows the whitelist label. Every other value shows
		// the blacklist label.
		if ("A".equalsIgnoreCase(this.filterType)) {
			key = "whiteList";
		}
		return this.getBundle().getString("option.filterType." + key);
	}
	
	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabledChanged = !this.enabled.equalsIgnoreCase(enabled);
		this.enabled = enabled;
	}
	
	public void setTestAddress(String testAddress) {
		this.testAddress = testAddress;
	}

	public String getTestAddress() {
		return testAddress;
	}
	
	/**
	 * Saves the IP Filter settings
	 * @return <code>null</code>
	 */
	public String save() {
		// Permission is checked before anything is saved. An unauthorized user gets an error and
		// stays on the same page.
		if (!isEditSettingsAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		UserVO userVO = AdminClientUIUtilities.getCurrentUserVO();
		List<SettingVO> list = new ArrayList<SettingVO>(10);

		list.add(new SettingVO("ipFilter.enabled", this.enabled));
		list.add(new SettingVO("ipFilter.type", this.filterType));
	
		try {
			SettingsAPI.saveIPFilterSettings(userVO, list, this.currentSettings,
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(this.getBundle().getString(
					"info.settingsUpdated")); //$NON-NLS-1$
			
			// The gateway is notified only of values flagged as changed. A type change sends true
			// when the parsed type is ALLOW and false otherwise.
			if (this.enabledChanged) {
				GatewayNotifier.updateGlobalIPFilterStatus(this.enabled.equalsIgnoreCase("true"));
			}
			if (this.filterTypeChanged) {
				GatewayNotifier.updateIPFilterCIDRType(IPAddressFilterType.parse(this.filterType) == IPAddressFilterType.ALLOW);
			}
			// Both caches are refreshed only after a successful save. Edit mode closes only on
			// that path, so a failed save leaves the form open.
			SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
			SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_IP_FILTERS);
			this.editMode = false;
		} catch (DAOException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void edit() {
		// Reloads from storage, so editing starts from the saved values and the setters compare
		// against them.
		this.loadCurrentSettings();
		this.editMode = true;
	}
	
	public void resetEditMode() {
		this.editMode = false;
	}
	
	@Override
	public String editIPFilterEntry() {
		String outcome = super.editIPFilterEntry();
		this.resetEditMode();
		return outcome;
	}

	@Override
	public String viewIPFilterEntry() {
		String outcome = super.viewIPFilterEntry();
		this.resetEditMode();
		return outcome;
	}


	@Override
	public String deleteIPFilterEntry() {
		String outcome = super.deleteIPFilterEntry();
		this.resetEditMode();		
		return outcome;
	}

	@Override
	public String deleteFilterEntries() {
		String outcome = super.deleteFilterEntries();
		this.resetEditMode();
		return outcome;
	}

	public String deleteAllEntries() {
		// A user without delete permission gets an error and nothing is deleted.
		if (!super.isDeleteIPFilterAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		try {
			int count = IPFilterAPI.deleteAllIPFilterEntries(IPFilterType.GLOBAL, 
				AdminClientUIUtilities.getAdminUserSession());
			// The number of deleted entries fills the message's placeholder through MessageFormat.
			String msg = MessageFormat.format(this.getBundle().
				getString("info.filterEntryDeleted"), count);
			UIUtilities.addInfo(msg);
		} catch (DAOException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
		}
		// This runs even when the delete failed, so the table and the cache reflect whatever
		// storage now holds.
		refresh();
		SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_IP_FILTERS);
		resetEditMode();
		// Keeps the faces messages in flash scope, so the info or error survives the navigation to
		// the manageIPFilter outcome.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "manageIPFilter";
	}
	
	public void testFilter() {
		// The test uses the filter type from the currently applied settings and the stored global
		// CIDRs. It ignores any unsaved edits on this form.
		IPAddressFilterType filterType = DPASettings.getCurrentSettings().getIpFilterType();
		
		try {
			Set<CIDR> cidrs = IPFilterAPI.getCIDREntries(IPFilterType.GLOBAL);
			IPAddressFilter filter = new IPAddressFilter(filterType, cidrs);
		
			// getByName accepts a literal address or a hostname. A name that cannot be resolved
			// ends in the invalid-address error.
			if (filter.accept(InetAddress.getByName(this.testAddress))) {
				String msg = MessageFormat.format(this.getBundle().
						getString("info.acceptIP"), this.testAddress);
				UIUtilities.addInfo(msg);
			} else {
				String msg = MessageFormat.format(this.getBundle().
						getString("error.denyIP"), this.testAddress);
				UIUtilities.addError(msg);
			}
		} catch (UnknownHostException e) {
			String msg = MessageFormat.format(this.getBundle().
					getString("error.invalidAddress"), this.testAddress);
			UIUtilities.addError(msg);			
		} catch (DAOException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		}
		// Cleared after every test, whatever the result, so the field is empty on the next render.
		this.testAddress = null;
		resetEditMode();
	}
	
	public void showTestFilterDialog(ActionEvent e) {
		this.resetEditMode();
	}	
	
	@Override
	public void refresh() {
		// Dropping the model makes getAddresses build a new one on its next call.
		this.addresses = null;
		this.resetSelections();
		UIUtilities.clearTableState(ipFilterDataTable);
	}

	public IPFilterDataModel getAddresses() {
		// Built on first use with the user's manage-IP-filter preferences and limited to GLOBAL
		// entries.
		if (this.addresses == null) {
			this.addresses = new IPFilterDataModel(AdminClientUIUtilities.
				getUserPreferences().getManageIPFilterPreferences(), IPFilterType.GLOBAL);
		}
		return this.addresses;
	}
	
	public String getPageSizes() {
		return AdminClientUIUtilities.getUserPreferences().
			getManageIPFilterPreferences().getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return AdminClientUIUtilities.getUserPreferences().
			getManageIPFilterPreferences().getPageSizeElement();
	}	

	public void setAddresses(IPFilterDataModel addresses) {
		this.addresses = addresses;
	}

	public boolean isEditMode() {
		return editMode;
	}
	
	/**
	 * Initiates the add IP filter entry flow
	 * @return the navigation rule
	 */
	public String addIPFilterEntry() {
		this.resetEditMode();
		this.resetSelections();
		return "addIPFilterEntry";
	}
	
	public String searchIPFilter() {
		this.resetEditMode();
		this.resetSelections();
		return "searchIPFilter";
	}
	
	@Override
	public String getNavigationRule() {
		return "manageIPFilter";
	}
	
	public boolean isAddIPFilterAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.IPFILTERS_CREATE);
	}
	
	public boolean isEditSettingsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.IPFILTERS_EDITSETTINGS);
	}
}
