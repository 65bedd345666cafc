package com.evtenia.ga.ui.admin.logs.filters;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.listeners.AuditLogFilterType;
import com.evtenia.ga.core.auditlog.eventfilter.AuditLogEventFilterAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF Form for creating and modifying event log filters. 
 * 
 * @see AuditLogEventFilterVO
 */
public class AuditLogEventFilterForm implements SaveHandler {

	private String navigateTo = null;
	private boolean changesMade = false;

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogEventFilterForm.class);

	private static final String SERVICES_SELECTED = "selected";
	private static final String SERVICES_ANY = "any";

	private AuditLogEventFilterVO filterVO = null;
	private List<SelectItem> eventTypes = null;
	private int selectedEventTypeId = 0;
	private String serviceOption = null;
	private String ipAddressOption = null;
	private ConfigurationMode mode = null;
	
	/**
	 * Constructor to provide filterVO without a mode.
	 * @param vo filterVO
	 */
	public AuditLogEventFilterForm(AuditLogEventFilterVO vo){
		// No mode is given here, so getPageHeading falls through to the edit heading, and
		// saveAuditLogEventFilter relies on setMode being called before a save.
		this(vo, null);
	}
	
	/**
	 * Constructor to provide filterVO and mode.
	 * @param filterVO filterVO
	 * @param mode ConfigurationMode.
	 */
	public AuditLogEventFilterForm(AuditLogEventFilterVO filterVO, ConfigurationMode mode){
		// The form keeps the same VO instance it is given, so its setters change the caller's
		// object directly.
		this.mode = mode;
		this.filterVO = filterVO;
		
		selectedEventTypeId = filterVO.getEventTypeId();
		// A service code of zero or below means the filter applies to any service. Any positive
		// code preselects the "selected" option.
		if (filterVO.getServiceCode() <= 0){
			serviceOption = SERVICES_ANY;
		}else {
			serviceOption = SERVICES_SELECTED;
		}

		// When a VO has no filter type yet, the IP option starts on "all IP addresses", so
		// ipAddressOption is non-null right after construction.
		if (filterVO.getFilterType() == null){//Sets the default Filter type to ALL IP Addresses
			ipAddressOption = String.valueOf(AuditLogFilterType.ALL_IP_ADDRESSES.getCode());
		}else{
			ipAddressOption = filterVO.getFilterType();
		}
		
	}

	/**
	 * Returns to the list of Event Filters.
	 * @return navigation rule.
	 */
	public String cancel(){
		return "manageAuditLogEventFilters";
	}

	/**
	 * Saves the filter.
	 * @return the filter was saved successfully
	 */
	private boolean saveAuditLogEventFilter(){
		// The ADD, COPY and EDIT modes are checked against a permission here. COPY uses the create
		// action like ADD, and an unauthorized user gets an error with nothing written.
		if( ((mode.equals(ConfigurationMode.ADD) || mode.equals(ConfigurationMode.COPY)) && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_CREATE)) ||
			(mode.equals(ConfigurationMode.EDIT) && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_EDIT))){
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return false;
		}

		// This runs before validation, so when "any" is chosen the VO is stored with service code
		// 0. That matches how the constructor reads zero back as "any".
		if (!SERVICES_SELECTED.equals(serviceOption)){
			filterVO.setServiceCode(0);
		}
	
		try {
			// Validation may clear the IP address field, and it reports every problem it finds in
			// one ValidationException.
			validate();
		} catch (ValidationException e){
			UIUtilities.addMessages(e.getMessages());
			return false;
		}
		
		// The filter type is copied onto the VO only after validation passes. A rejected save
		// leaves the VO's previous type in place.
		filterVO.setFilterType(ipAddressOption);
		
		try {
			String successMessage;
			// A filter id of zero or below marks a new filter. The message is chosen before the
			// save call, while the id still shows whether this is a create or an update.
			if (filterVO.getFilterId() <= 0){
				successMessage = getBundleString("info.auditLogEventFilterSaved");
			} else {
				successMessage = getBundleString("info.auditLogEventFilterUpdated");
			}	

			AuditLogEventFilterAPI.saveAuditLogEventFilter(filterVO, AdminClientUIUtilities.getAdminUserSession());	
			// The bundle message takes the filter name as its {0} argument.
			UIUtilities.addInfo(MessageFormat.format(successMessage, filterVO.getFilterName()));	
			
			return true;
		} catch (Exception e) {
			// Any failure from the save is shown to the user and logged, and the method returns
			// false so the caller stays on the form.
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Every error is collected first and thrown together at the end, so the user sees all missing
	 * or bad fields at once.
	 */
	private void validate() throws ValidationException {
		List<Message> errors = new ArrayList<Message>();
		String error = null;

		// name is required
		if (StringUtilities.isEmpty(filterVO.getFilterName())){
			error = getBundleString("error.nameRequired");
			errors.add(new Message(error));
		} 

		// In "specify" mode at least one address entry is required.
		if (ipAddressOption.equals(String.valueOf(AuditLogFilterType.SPECIFY_IP_ADDRESSES.getCode()))){
			try {
				if (!StringUtilities.isEmpty(filterVO.getIpAddress())){
					String[] segments = filterVO.getIpAddress().split("\n");
					for (String line : segments){
						String[] addrs = line.split(",");
						for (String addr : addrs){
							addr = addr.trim();	
							if (addr.length() > 0){
								// Each entry is only parsed here to check it. The text is stored
								// as the user typed it, not in the parsed form.
								CIDR.anyToCIDR(addr);
							}
						}
					}
				}else{
					error = getBundleString("error.ipAddressRequired");
					errors.add(new Message(error));
				}

			} catch (UnknownHostException e){
				error = getBundleString("error.unknownHost");
				errors.add(new Message(error));
			}
		}else if (ipAddressOption.equals(String.valueOf(AuditLogFilterType.ALL_IP_ADDRESSES.getCode()))){
			// Any other option value leaves the IP address text as it is.
			filterVO.setIpAddress("");	//If 'All IP Addresses' is selected, don't save any IP Address. 
		}

		if (errors.size() > 0){
			throw new ValidationException(errors);
		}
	}

	/**
	 * 
	 * @return the page heading as a string.
	 */
	public String getPageHeading(){
		// COPY uses the add heading, because a copy is saved as a new filter. A null mode, or any
		// mode not listed, gets the edit heading.
		if (mode == ConfigurationMode.ADD || mode == ConfigurationMode.COPY){
			return getBundleString("page.heading.addEventFilter");
		}else if (mode == ConfigurationMode.VIEW){
			return getBundleString("page.heading.viewEventFilter");
		}else{
			return getBundleString("page.heading.editEventFilter");
		}
	}

	/**
	 * Change listener for when the eventType selection is changed. For add the selectedEventTypeId will not yet be set when this is fired.
	 */
	public void changeEventType(){
		// This copies the dropdown value onto the VO as soon as the selection changes, so the VO
		// is up to date before save runs.
		filterVO.setEventTypeId(selectedEventTypeId);
	}

	/**
	 * @return the services panel is disabled.
	 */
	public boolean isServicesDisabled(){
		// The panel is enabled only for the exact "selected" value. A null option counts as
		// disabled.
		return !SERVICES_SELECTED.equals(serviceOption);
	}

	/**
	 * 
	 * @return The selected filter.
	 */
	public AuditLogEventFilterVO getFilterVO(){
		return filterVO;
	}

	/**
	 * Set the selected filter. 
	 * @param filterVO selected filter.
	 */
	public void setFilterVO(AuditLogEventFilterVO filterVO) {
		this.filterVO = filterVO;
	}

	/**
	 * @return list of SelectItem(s) representing the event types.
	 */
	public List<SelectItem> getEventTypes() {
		// The event type list is loaded once for this form instance and reused on later calls.
		if (eventTypes == null){
			eventTypes = ServiceUtilities.getEventTypes(false, AdminClientUIUtilities.getCurrentLanguage());
		}
		return eventTypes;
	}
	
	/**
	 * Return a list of services.
	 * @return list of SelectItem(s) representing the services.
	 */
	public List<SelectItem> getAllServices(){
		List<SelectItem> items = ServicePermission.getWebClientPermissions(AdminClientUIUtilities.getCurrentLanguage());
		return items;
	}
	
	/**
	 * Set the list of event types.
	 * @param eventTypes list of SelectItem(s) representing the event types.
	 */
	public void setEventTypes(List<SelectItem> eventTypes) {
		this.eventTypes = eventTypes;
	}

	/**
	 * Return the selected event type.
	 * @return selected EventType.
	 */
	public int getSelectedEventTypeId() {
		return selectedEventTypeId;
	}

	/**
	 * Sets the selected event type.
	 * @param selectedEventTypeId selected event type.
	 */
	public void setSelectedEventTypeId(int selectedEventTypeId) {
		this.selectedEventTypeId = selectedEventTypeId;
	}

	/**
	 * Get ConfigurationMode associated with this form. Used to determine which type of action to perform on complete.
	 * @return ConfigurationMode associated with this form.
	 */
	public ConfigurationMode getMode(){
		return mode;
	}

	/**
	 * Set ConfigurationMode associated with this form. Used to determine which type of action to perform on complete.
	 * @param mode ConfigurationMode associated with this form.
	 */
	public void setMode(ConfigurationMode mode) {
		this.mode = mode;
	}

	/**
	 * Return the options for choosing services.
	 * @return selected options for services panel.
	 */
	public String getServiceOption() {
		return serviceOption;
	}
	
	/**
	 * Set the options(area)  for choosing services.
	 * @param serviceOption selected options for services panel.
	 */
	public void setServiceOption(String serviceOption) {
		this.serviceOption = serviceOption;
	}

	/**
	 * Return ipAddressOption
	 * Used to determine which type of IP Address Options was selected.
	 * @return ipAddressOption selected options for IP Address Option Panel.
	 */
	public String getIpAddressOption() {
		return ipAddressOption;
	}

	/**
	 * Set ipAddressOption
	 * Used to determine which type of IP Address Options was selected.
	 * @param ipAddressOption selected options for IP Address Option Panel.
	 */
	public void setIpAddressOption(String ipAddressOption) {
		this.ipAddressOption = ipAddressOption;
	}
	
	public boolean isAllIpAddresses(){
		// The comparison ignores case, unlike validate(), which uses equals() on the same code
		// string.
		return ipAddressOption.equalsIgnoreCase(String.valueOf(AuditLogFilterType.ALL_IP_ADDRESSES.getCode()));
	}
	
	/**
	 * Return event type label for display in UI.
	 * @return eventType label in current language of user. 
	 */
	public String getEventTypeLabel(){
		return filterVO.getEventTypeLabel(AdminClientUIUtilities.getCurrentLanguage());
	}

	private static String getBundleString(String id){
		// The bundle is looked up on every call in the current user's language, so messages follow
		// a language change without rebuilding the form.
		ResourceBundle bun = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AuditLogEventFilter", AdminClientUIUtilities.getCurrentLanguage());
		return bun.getString(id);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
	 */
	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
	 */
	@Override
	public void changesMade() {
		changesMade = true;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#setNavigateTo(java.lang.String)
	 */
	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;	
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#getNavigateTo()
	 */
	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#saveRedirect()
	 */
	@Override
	public String saveRedirect() {
		// This path leaves the page through a redirect after a successful save.
		boolean saved = saveAuditLogEventFilter();
		
		if (saved) {
			// The messages are moved into the session so they survive the redirect, and the
			// client-side callback is told it may continue navigating.
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", saved);
			return "editAuditLogEventFilter";
		} else {
			// On failure the form is re-rendered in place to show the errors, and null keeps the
			// current view.
			UIUtilities.update("auditLogEventFilterForm");
			return null;
		}
	}

	/**
	 * Save the dialog handler this form is associated with, optionally navigating to the dialog's
	 * navigateTo return path if it exists and this form didn't reset the return path.
	 * @return return path for navigation if save successful and no errors.
	 */
	public String save() {
		boolean saved = saveAuditLogEventFilter();
		if (saved){
			// A pending navigation target recorded through setNavigateTo takes priority over
			// returning to the filter list.
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "manageAuditLogEventFilters";
			}
		}
		return null;
	}
}
