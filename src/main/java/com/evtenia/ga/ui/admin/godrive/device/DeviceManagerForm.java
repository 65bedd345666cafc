/*
 * Backs the admin device manager page: it holds the search criteria, the chosen statuses and
 * columns, and the clicked row, starting from the user's saved preferences and selected domains.
 * search builds a new request from the criteria and drops the cached lazy model, and getDevices
 * then wraps that request in a new DeviceDataModel, so the table reloads from page one. Each row
 * action works on the row saved by rowClicked and, on success, clears both the selection and the
 * model to force a reload. The column picker moves column keys between a dual list and the
 * preferences, and the menu checks combine device state with the user's rights in the device's
 * domain.
 */
package com.evtenia.ga.ui.admin.godrive.device;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.DeviceManagerPreferences;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.DeviceDeactivationSource;
import com.evtenia.ga.core.godrive.device.DevicePinEmailStatus;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceManagerForm implements Serializable	{
	private static final long serialVersionUID = -3325035893492374903L;
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceManagerForm.class);
	/**
	 * Set to at least ACTIVATED by setDefaults, but setStatuses can leave it empty, and search
	 * then applies no status filter.
	 */
	private DeviceClientStatus [] statuses = null;
	private boolean lostStolen = false;
	private String clientSystemName = null;
	private String operatingSystem = null;
	private String webUser = null;
	private DeviceClientType clientType = null;
	private Date fromDateForActivatedOn = null;
	private Date toDateForActivatedOn = null;
	/**
	 * Column keys shown in the table; the isXRendered methods test for the same keys that
	 * getColumnsList lists.
	 */
	private List<String> columns = null;
	private DeviceManagerPreferences preferences = null;
	/**
	 * Built lazily by getDevices; null means the next render needs a fresh model and a fresh
	 * search.
	 */
	private DeviceDataModel devices = null;
	/**
	 * Set by rowClicked; every action method reads the device id from it, so a row must be clicked
	 * first.
	 */
	private DeviceUIVO selectedDevice = null;
	private DataTable deviceManagerDataTable = null;
	private DualListModel<SelectItem> columnsModel = null;
	/**
	 * Passed to each new DeviceDataModel, which adds sort and paging to it on every load.
	 */
	private DeviceSearchRequest searchRequest = null;
	private UserSession userSession = null;
	private List<DomainVO> domains = null;
	
	/**
	 * Preferences and domains must be loaded before setDefaults, which reads both to build the
	 * first request.
	 */
	public DeviceManagerForm()	{
		preferences = AdminClientUIUtilities.getUserPreferences().getDeviceManagerPreferences();
		domains = AdminClientUIUtilities.getSelectedDomains();
		setDefaults();
		userSession = AdminClientUIUtilities.getAdminUserSession();
	}
	
	private void setDefaults()	{
		devices = null;
		selectedDevice = null;
		//statuses will tell us which objects to manage.
		statuses = preferences.getSelectedStatusesElementAsList();
		// With no saved statuses, the first listing shows only activated devices.
		if(statuses.length == 0)	{
			statuses = new DeviceClientStatus[1];
			statuses[0] = DeviceClientStatus.ACTIVATED;
		}
		columns = preferences.getColumnsElementAsList();
		//Search parameters
		webUser = null;
		clientSystemName = null;
		operatingSystem = null;
		clientType = null;
		lostStolen = false;
		// The first request carries statuses, paging and domains only; sort, offset and page size
		// are added by DeviceDataModel.load.
		searchRequest = new DeviceSearchRequest();
		searchRequest.setStatuses(Arrays.asList(statuses));
		searchRequest.setPaginated(true);
		searchRequest.setDomains(domains);
	}
	
	/**
	 * Turns the statuses into their codes in the same order for the page's status selector.
	 */
	public String [] getStatuses() {
		ArrayList<String> s = new ArrayList<String>(statuses.length);
		for(DeviceClientStatus status : statuses)
			s.add(status.getCode());
		return s.toArray(new String [s.size()]);
	}

	/**
	 * Replaces the statuses with the parsed codes; an empty array leaves no statuses, and search
	 * then sends no status filter.
	 */
	public void setStatuses(String[] statuses) {
		ArrayList<DeviceClientStatus> s = new ArrayList<DeviceClientStatus>(statuses.length);
		for(String status : statuses)
			s.add(DeviceClientStatus.parse(status));
		this.statuses = new DeviceClientStatus[s.size()];
		// The array is already the exact size, so toArray fills it and returns it.
		this.statuses = s.toArray(this.statuses);
	}
	
	/**
	 * The stored order is written by DeviceDataModel.load as asc or desc; it is parsed here and
	 * returned in its long form for the table.
	 */
	public String getSortOrder()	{
		SortOrder sortOrder = SortOrder.parse(preferences.getSortOrderElement());
		return sortOrder.getLongCode();
	}
	
	public String getSortColumn()	{
		return this.preferences.getSortColumnElement();
	}
	
	public String getPageSizes()	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	/**
	 * The page size that DeviceDataModel.load saved last.
	 */
	public int getCurrentPageSize()	{
		return preferences.getPageSizeElement();
	}
	
	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public String getWebUser() {
		return webUser;
	}

	public void setWebUser(String userName) {
		this.webUser = userName;
	}
	
	/**
	 * Hands the details form to the next page as the request attribute deviceDetailsForm and
	 * navigates by the deviceDetails outcome; it needs a selected row.
	 */
	public String viewDevice()	{
		DeviceDetailsForm deviceDetailsForm = new DeviceDetailsForm();
		deviceDetailsForm.setDeviceVO(selectedDevice.getDevice());
		UIUtilities.getRequest().setAttribute("deviceDetailsForm", deviceDetailsForm);
		return "deviceDetails";
	}
	
	public String regeneratePIN()	{
		try	{
			GoDriveDeviceVO updatedDevice = DeviceAPI.regenerateRegistrationPIN(this.selectedDevice.getDevice().getId(), this.userSession);
			DevicePinEmailStatus devicePinEmailStatus = updatedDevice.getPinEmailStatus();			
			String message = null;
			// Both messages take the new PIN as their argument; the not-sent text is used only
			// when the email status is MISSING.
			if(devicePinEmailStatus == DevicePinEmailStatus.MISSING)
				message = MessageFormat.format(getBundleString("info.pin.regenerated.notsent"), updatedDevice.getVerificationPin());
			else	
				message = MessageFormat.format(getBundleString("info.pin.regenerated.emailed"), updatedDevice.getVerificationPin());
			UIUtilities.addInfo(message);
			selectedDevice = null;
			// Dropping the model makes the table reload, so the new PIN shows in the grid.
			devices = null;
		}
		catch(Exception e)	{
			LOGGER.error("Error regenerating pin", e);
			UIUtilities.addError(e.getLocalizedMessage());
		}
		// A null outcome keeps the page, and the info or error message appears on it.
		return null;
	}
	
	public String reverifyCredentials()	{
		try	{
			AuthenticationAPI.forceReverifyCredentials(this.selectedDevice.getDevice().getId());
			String message = getBundleString("info.device.reverify");
			UIUtilities.addInfo(message);
			this.selectedDevice = null;
			this.devices = null;
		}
		catch(Exception e)	{
			// The bundle pattern receives the exception message as its argument, so the user sees
			// why the reverify failed.
			String message = MessageFormat.format(getBundleString("error.device.reverify"), e.getMessage());			
			LOGGER.error(message, e);
			UIUtilities.addError(message);
		}
		return null;
	}
	
	public String reportDeviceLostStolen()	{	
		try	{				
			// Marked as coming from an admin, unlike a deactivation started from the device.
			DeviceAPI.reportLostStolen(this.selectedDevice.getDevice().getId(), this.userSession, DeviceDeactivationSource.ADMIN);
			this.selectedDevice = null;
			this.devices = null;
			UIUtilities.addInfo(getBundleString("info.device.reported.loststolen"));
		}
		catch(Exception e)	{
			LOGGER.error("Error reporting device as lost/stolen", e);
			UIUtilities.addError(e.getLocalizedMessage());
		}
		return null;
	}
	
	public String deactivateDevice()	{
		try	{
			// Puts the device into pending deactivation; the table reloads to show the new status.
			DeviceAPI.pendingDeactivate(this.selectedDevice.getDevice().getId(), this.userSession, DeviceDeactivationSource.ADMIN);
			this.selectedDevice = null;
			this.devices = null;
			UIUtilities.addInfo(getBundleString("info.device.deactivated"));
		}
		catch(Exception e)	{
			LOGGER.error("Error deactivating a device", e);
			UIUtilities.addError(e.getLocalizedMessage());
		}
		return null;
	}
	
	public String approveDeviceRegistration()	{
		try	{
			DeviceAPI.approveRegistration(this.selectedDevice.getDevice().getId(), this.userSession);
			this.selectedDevice = null;
			this.devices = null;
			UIUtilities.addInfo(getBundleString("info.device.approved"));
		}
		catch(Exception e)	{
			LOGGER.error("Error approving registration for a device", e);
			UIUtilities.addError(e.getLocalizedMessage());
		}
		// Runs after a failure too, so a failed approval leaves no row selected, while the model
		// is kept and the table is not reloaded.
		selectedDevice = null;
		return null;
	}
	
	public String denyDeviceRegistration()	{			
		try	{
			DeviceAPI.denyRegistration(this.selectedDevice.getDevice().getId(), this.userSession);
			this.selectedDevice = null;
			this.devices = null;
			UIUtilities.addInfo(getBundleString("info.device.denied"));
		}
		catch(Exception e)	{
			LOGGER.error("Error denying registration for a device", e);
			UIUtilities.addError(e.getLocalizedMessage());
		}
		// As with approval, the selection is cleared even when denying fails.
		selectedDevice = null;
		return null;
	}
	
	public String search()	{		
		// A local request replaces the field only once every check has passed, so a rejected date
		// range keeps the previous search and results.
		DeviceSearchRequest searchRequest = new DeviceSearchRequest();
		//Default to paginated
		searchRequest.setPaginated(true);
		//Dates: if both are provided, the start must not be after the end
		if(fromDateForActivatedOn != null || toDateForActivatedOn != null)	{
			// A range is checked only when both ends are given; one date alone gives an open-ended
			// bound. From 5 March to 1 March fails and shows error.date without searching.
			if(fromDateForActivatedOn != null && toDateForActivatedOn != null)	{
				if(!DeviceManagerForm.validateDatePair(fromDateForActivatedOn, toDateForActivatedOn))	{
					UIUtilities.addError(getBundleString("error.date"));
					return null;
				}
			}
			if(fromDateForActivatedOn != null)
				searchRequest.setActivatedOnStart(fromDateForActivatedOn);
			if(toDateForActivatedOn != null)
				searchRequest.setActivatedOnEnd(toDateForActivatedOn);
		}
		// Statuses left empty by setStatuses send no status filter, so every status is returned.
		if(statuses.length > 0)
			searchRequest.setStatuses(Arrays.asList(statuses));
		// Set only when true, so unchecking the box removes the filter instead of asking for
		// devices that are not lost.
		if(lostStolen)
			searchRequest.setLostStolen(lostStolen);
		if(!StringUtilities.isEmpty(webUser))
			searchRequest.setUsername(webUser);
		if(!StringUtilities.isEmpty(clientSystemName))
				searchRequest.setClientSystemName(clientSystemName);
		if(!StringUtilities.isEmpty(operatingSystem))
			searchRequest.setOperatingSystem(operatingSystem);
		if(clientType != null)
			searchRequest.setClientType(clientType);
		//Ensure we have set the domains we're allowed to see
		searchRequest.setDomains(this.domains);
		this.searchRequest = searchRequest;
		// Saved so the next form built from preferences starts with these statuses.
		this.preferences.setSelectedStatusesElementFromList(statuses);
		this.devices = null;
		// The result set has changed, so the table goes back to the first page; without this it
		// could ask for an offset past the new total.
		if(deviceManagerDataTable != null)
			deviceManagerDataTable.setFirst(0);
		return null;
	}	
	
	/*
	 * ENUMERATIONS
	 */
	
	public String getActivatedStatusCode()	{
		return DeviceClientStatus.ACTIVATED.getCode();
	}
	
	public String getApprovalDeniedStatusCode()	{
		return DeviceClientStatus.APPROVALDENIED.getCode();
	}
	
	public String getApprovalRequiredStatusCode()	{
		return DeviceClientStatus.APPROVALREQUIRED.getCode();
	}
	
	public String getDeactivatedStatusCode()	{
		return DeviceClientStatus.DEACTIVATED.getCode();
	}
	
	public String getPendingDeactivationStatusCode()	{
		return DeviceClientStatus.PENDINGDEACTIVATION.getCode();
	}
	
	public String getPinRequiredStatusCode()	{
		return DeviceClientStatus.PINREQUIRED.getCode();
	}
	
	/**
	 * Zero until getDevices has built a model and the table has loaded it.
	 */
	public int getRowCount()	{
		int t = 0;
		if(this.devices != null)
			t = this.devices.getRowCount();
		return t;
	}

	/**
	 * Passes when either date is null or both are the same instant; fails only when from is later
	 * than to.
	 */
	private static boolean validateDatePair(Date from, Date to)	{
		if(from != null && to != null)
			return from.getTime() <= to.getTime();		
		return true;
	}
	
	/**
	 * Saves the clicked row for the action and view methods that follow.
	 */
	public void rowClicked(ActionEvent e)	{		
		selectedDevice = (DeviceUIVO)TableUtilities.getSelectedRowObject(e);
	}
	
	public Date getFromDateForActivatedOn() {
		return fromDateForActivatedOn;
	}

	public void setFromDateForActivatedOn(Date date) {
		this.fromDateForActivatedOn = date;
	}

	public Date getToDateForActivatedOn() {
		return toDateForActivatedOn;
	}

	public void setToDateForActivatedOn(Date date) {
		this.toDateForActivatedOn = date;
	}
	
	//Column rendering methods
	public boolean isDeviceIdRendered()	{
		// Each check below tests for its column key in the current column list.
		return this.columns.contains("device_id");
	}
	
	public boolean isWebUserRendered()	{
		return this.columns.contains("user_name");
	}
	
	public boolean isClientSystemNameRendered()	{
		return this.columns.contains("client_system_name");
	}
	
	public boolean isStatusRendered()	{
		return this.columns.contains("status");
	}

	public boolean isLostStolenRendered()	{
		return this.columns.contains("lost_stolen");
	}
	
	public boolean isLostStolenOnRendered()	{
		return this.columns.contains("lost_stolen_on");
	}
	
	public boolean isOperatingSystemRendered()	{
		return this.columns.contains("os_name");
	}
	
	public boolean isClientTypeRendered()	{
		return this.columns.contains("client_type");
	}
	
	public boolean isFolderRendered()	{
		return this.columns.contains("folder");
	}
	
	public boolean isDeactivationSourceRendered()	{
		return this.columns.contains("deactivated_from");
	}
	
	public boolean isDeactivatedOnRendered()	{
		return this.columns.contains("deactivated_on");
	}
	
	public boolean isActivatedOnRendered()	{
		return this.columns.contains("activated_on");
	}
	
	public boolean isVerificationPINRendered()	{
		return this.columns.contains("verification_pin");
	}
	
	public boolean isPinEmailStatusRendered()	{
		return this.columns.contains("pin_emailed");
	}
	
	public boolean isApprovedByRendered()	{
		return this.columns.contains("approved_by");
	}
	
	public boolean isApprovedOnRendered()	{
		return this.columns.contains("approved_on");
	}
	
	public boolean isModifiedOnRendered()	{
		return this.columns.contains("modified_on");
	}
	
	public boolean isCreatedOnRendered()	{
		return this.columns.contains("created_on");
	}
	
	public boolean isLastConnectedOnRendered()	{
		return this.columns.contains("last_connected_on");
	}
	
	public boolean isDomainRendered()	{
		// The domain column is never shown in a single-domain environment, even if it is chosen.
		return DomainAPI.isMultiDomainEnvironment() && this.columns.contains("domain_id");
	}
	
	//Column Picker
	
	public void defaultColumns()	{
		// Saves the default columns, drops the picker so it is rebuilt from them, and reloads the
		// shown list.
		this.preferences.setColumnsAsDefault();
		this.columnsModel = null;
		this.columns = this.preferences.getColumnsElementAsList();		
	}
	
	public void resetColumns()	{
		// Drops unsaved picker changes; getColumnsModel then rebuilds the picker from the saved
		// preferences.
		this.columnsModel = null;
	}
	
	public void adjustColumns()	{
		//The columns on the right (selected) side become the shown columns and are saved
		if(this.columnsModel.getTarget().size() < 1)	{
			String message = CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage());
			UIUtilities.addError(message, true);
			return;
		}
		List<String> c = new ArrayList<String>(this.columnsModel.getTarget().size());
		if(this.columnsModel.getTarget() != null)	{			
			// Keeps the order of the chosen side, so choosing user_name and then status gives the
			// columns user_name and status.
			for(SelectItem selectItem : this.columnsModel.getTarget())
				c.add(selectItem.getValue().toString());
			this.columns = c;
			this.preferences.setColumnsElementFromList(this.columns);
			this.columnsModel = null;
		}
	}
	
	public DeviceDataModel getDevices() {
		// Builds a model around the current search request only after a search or an action has
		// dropped the old one.
		if(this.devices == null)
			this.devices = new DeviceDataModel(this.searchRequest);
		return this.devices;
	}

	public void setDevices(DeviceDataModel devices) {
		this.devices = devices;
	}

	public DeviceUIVO getSelectedDevice() {
		return selectedDevice;
	}

	public void setSelectedDevice(DeviceUIVO selectedDevice) {
		this.selectedDevice = selectedDevice;
	}

	public DataTable getDeviceManagerDataTable() {
		return deviceManagerDataTable;
	}

	public void setDeviceManagerDataTable(DataTable docManagerDataTable) {
		this.deviceManagerDataTable = docManagerDataTable;
	}

	public boolean isLostStolen() {
		return lostStolen;
	}

	public void setLostStolen(boolean lostStolen) {
		this.lostStolen = lostStolen;
	}

	public String getClientSystemName() {
		return clientSystemName;
	}

	public void setClientSystemName(String clientSystemName) {
		this.clientSystemName = clientSystemName;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getClientType() {
		// The page works with the type code; null means no client type filter.
		return clientType == null ? null : clientType.getCode();
	}

	public void setClientType(String clientTypeCode) {
		this.clientType = DeviceClientType.parse(clientTypeCode);
	}

	public DualListModel<SelectItem> getColumnsModel() {
		// Built from the saved preferences rather than this.columns, and cached until reset,
		// adjusted or defaulted.
		if(this.columnsModel == null)	{
			List<SelectItem> avail = new ArrayList<SelectItem>();
			List<SelectItem> selected = new ArrayList<SelectItem>();
			List<SelectItem> tmp = getColumnsList();
			List<String> columns = this.preferences.getColumnsElementAsList();
			//Separate into available and selected
			for(SelectItem column : tmp)	{
				//We got it, indicate selected
				if(columns.contains(column.getValue()))
					selected.add(column);
				else
					avail.add(column);
			}			
			this.columnsModel = new DualListModel<SelectItem>(avail, selected);		
		}
		return this.columnsModel;
	}
	
	/**
	 * The full list of column keys with localized headings; the keys must match those in the
	 * rendering checks and the saved preferences.
	 */
	private List<SelectItem> getColumnsList()	{
		List<SelectItem> columns = new ArrayList<SelectItem>();
		columns.add(new SelectItem("device_id", getBundleString("column.heading.deviceid")));
		columns.add(new SelectItem("domain_id", getBundleString("column.heading.domain")));
		columns.add(new SelectItem("user_name", getBundleString("column.heading.user")));
		columns.add(new SelectItem("client_system_name", getBundleString("column.heading.clientsystemname")));
		columns.add(new SelectItem("status", getBundleString("column.heading.status")));
		columns.add(new SelectItem("lost_stolen", getBundleString("column.heading.loststolen")));
		columns.add(new SelectItem("lost_stolen_on", getBundleString("column.heading.loststolen.on")));
		columns.add(new SelectItem("os_name", getBundleString("column.heading.os")));
		columns.add(new SelectItem("client_type", getBundleString("column.heading.type")));
		columns.add(new SelectItem("folder", getBundleString("column.heading.folder")));
		columns.add(new SelectItem("deactivated_from", getBundleString("column.heading.deactivation.source")));
		columns.add(new SelectItem("deactivated_on", getBundleString("column.heading.deactivated.on")));
		columns.add(new SelectItem("activated_on", getBundleString("column.heading.activated.on")));
		columns.add(new SelectItem("verification_pin", getBundleString("column.heading.pin")));
		columns.add(new SelectItem("pin_emailed", getBundleString("column.heading.pin.status")));
		columns.add(new SelectItem("approved_by", getBundleString("column.heading.approved.by")));
		columns.add(new SelectItem("approved_on", getBundleString("column.heading.approved.on")));
		columns.add(new SelectItem("modified_on", getBundleString("column.heading.modified.on")));
		columns.add(new SelectItem("created_on", getBundleString("column.heading.created.on")));
		columns.add(new SelectItem("last_connected_on", getBundleString("column.heading.lastconnected.on")));
		return columns;
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}	
	
	//This controls whether the more actions menu item is to be rendered.  If none of its actions are showing, we don't show it.
	public boolean isMoreActionsRendered(DeviceUIVO device)	{
		// Reverify is not listed because it needs both an active device and manage rights, which
		// isActiveAndAllowed already covers.
		boolean render = isApproveOrDenyRendered(device) || isActiveAndAllowed(device) || isPinRequiredRendered(device) || isViewMenuItemRendered(device);		
		return render;
	}
	
	public boolean isApproveOrDenyRendered(DeviceUIVO device)	{
		return device.isApprovalRequired() && isManageMenuItemsRendered(device);
	}
	
	public boolean isActiveAndAllowed(DeviceUIVO device)	{
		return device.isActive() && isManageMenuItemsRendered(device); 				
	}
	
	public boolean isReverifyAllowed(DeviceUIVO device)	{
		return device.isActive() && isManageMenuItemsRendered(device) && device.isOAuthClient();
	}
	
	public boolean isPinRequiredRendered(DeviceUIVO device)	{
		return device.isPinRequired() && isManageMenuItemsRendered(device);
	}
	
	public boolean isViewMenuItemRendered(DeviceUIVO device)	{
		// Rights are checked in the device's own domain, so rights in another domain do not show
		// the menu for this device.
		return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERDEVICES_VIEW, device.getDevice().getDomain());
	}
	
	public boolean isManageMenuItemsRendered(DeviceUIVO device)	{
		// Gates approve, deny, PIN and active-device actions; like view, it is checked in the
		// device's own domain.
		return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERDEVICES_MANAGE, device.getDevice().getDomain());
	}
	
	//I18n
	private static String getBundleString(String key)	{
		// The bundle is looked up on each call in the current language; ResourceBundle.getString
		// throws MissingResourceException for an unknown key.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.godrive.DeviceManager", AdminClientUIUtilities.getCurrentLanguage()).getString(key);		
	}
}
