package com.evtenia.ga.ui.admin.logs.filters;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.j2ee.forms.admin.AuditLogEventFilterComparator;
import com.evtenia.dpa.j2ee.forms.admin.AuditLogEventFilterPreferences;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.dpa.services.listeners.AuditLogFilter;
import com.evtenia.ga.core.auditlog.eventfilter.AuditLogEventFilterAPI;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.services.pesit.GPesitService;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.logs.LogExemptionChangeHistoryForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ws.as4.AS4Service;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF form for viewing list of audit log event filters. 
 * Provides the actions, enable, disable and test.
 * 
 * @see AuditLogEventFilterList
 */
public class AuditLogEventFilterListForm implements Serializable {
	private static final long serialVersionUID = 5162431826267969595L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogEventFilterListForm.class);
	
	private List<AuditLogEventFilterList<AuditLogEventFilterVO>> tables = null;
	private AuditLogEventFilterVO selectedFilter = null;
	private List<SelectItem> eventTypes = null;
	private int selectedEventTypeId = 0;
	
	private int testEventTypeId = 0;
	private int testServiceCode = 0;
	private String testIpAddr = null;

	/**
	 * Constructor.
	 */
	public AuditLogEventFilterListForm(){
		// The value -1 means "all event types". A selection stored earlier in the session
		// overrides it, so the filter choice survives new instances of this form.
		selectedEventTypeId = -1;
		Integer etId = (Integer) UIUtilities.getSession().getAttribute(SessionAttributes.AUDIT_LOG_FILTER_EVENT_TYPE.getAttributeKey());
		if (etId != null){
			selectedEventTypeId = etId;
		}
		loadRows();
	}
	
	private void loadRows(){
		try {
			tables = createAuditLogEventFilterList(AuditLogEventFilterAPI.getAuditLogEventFilters());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			// If loading fails, tables keeps its previous value, which is null on first
			// construction.
			UIUtilities.addError(e);
		}
	}

	/**
	 * Listener to handle a click of a row.
	 * @param event event source of the click.
	 */
	public void rowClicked(ActionEvent event){
		selectedFilter = null;
		UIComponent comp = event.getComponent();
		// The action source sits inside a table row, so the code walks up the component tree to
		// the enclosing UIData to read that row's data.
		while (comp != null && !(comp instanceof UIData)){
			comp = comp.getParent();
		}

		if (comp != null && (comp instanceof UIData)){//row comp found, get the selected filter
			UIData table = (UIData) comp;
			Object data = table.getRowData();
			if (data instanceof AuditLogEventFilterVO){//set the selected filter.
				selectedFilter = (AuditLogEventFilterVO) data;
			}
		}
	}

	/**
	 * Create an AuditLogEventFilterList from a list of AuditLogEventFilterVO. Each list represents a table to be rendered in the UI.
	 * @param filters list of filters.
	 * @return AuditLogEventFilterList
	 * @see AuditLogEventFilterList
	 */
	private List<AuditLogEventFilterList<AuditLogEventFilterVO>> createAuditLogEventFilterList(List<AuditLogEventFilterVO> filters){
		// Filters are grouped into tables by runs of the same event type id, so the input is
		// expected to be ordered by event type. For example, ids 3,3,5 give two tables, while
		// 3,5,3 gives three, with type 3 split in two.
		List<AuditLogEventFilterList<AuditLogEventFilterVO>> result = new ArrayList<AuditLogEventFilterList<AuditLogEventFilterVO>>();
		int eventId = -1;
		AuditLogEventFilterList<AuditLogEventFilterVO> currentList = null;

		for (AuditLogEventFilterVO filter : filters){
			// eventId starts at 0, so filters with event type 0 at the head of the list never open
			// a table. The null check below then drops them.
			if (filter.getEventTypeId() != eventId){
				if (currentList != null){
					result.add(currentList);
				}
				eventId = filter.getEventTypeId();
				currentList = new AuditLogEventFilterList<>(eventId, ServiceUtilities.getEventTypeLabel(eventId, AdminClientUIUtilities.getCurrentLanguage()));
			}
			if (currentList != null){
				currentList.add(filter);
			}
		}
		if (currentList != null){
			result.add(currentList);
		}
		// The groups are sorted only after they are built. Sorting does not merge split runs.
		Collections.sort(result, new AuditLogEventFilterComparator());
		return result;
	}
	
	/**
	 * @return true if the audit log event filters are disabled.
	 */
	public boolean isAuditLogEventFiltersDisabled(){
		return !AuditLogEventFilterPreferences.getCurrentPreferences().isAuditLogEventFiltersEnabled();
	}

	/**
	 * Enabled audit log event filters.
	 * @return null to stay on the same page.
	 */
	public String enable(){
		// Permission to enable requires the feature to be currently disabled, so an
		// already-enabled state shows the unauthorized error. The later check reads the
		// preferences a second time.
		if (!isEnableLogExemptionsAllowed()){
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		AuditLogEventFilterPreferences prefs = AuditLogEventFilterPreferences.getCurrentPreferences();
		if (prefs.isAuditLogEventFiltersEnabled()){
			UIUtilities.addError(getBundleString("warn.alreadyEnabled"));
			return null;
		}

		try {
			// The flag is stored as the string "true". A failed save is logged and shown to the
			// user.
			prefs.setEnabled("true");
			prefs.save();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		
		return null;
	}
	
	/**
	 * Disable audit log event filters.
	 * @return null to stay on the same page.
	 */
	public String disable(){
		if (!isDisableLogExemptionsAllowed()){
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		AuditLogEventFilterPreferences prefs = AuditLogEventFilterPreferences.getCurrentPreferences();
		if (!prefs.isAuditLogEventFiltersEnabled()){
			UIUtilities.addError(getBundleString("warn.alreadyDisabled"));
			return null;
		}
		
		try {
			// This mirrors enable(): the string "false" is stored, and a failure is logged and shown.
			prefs.setEnabled("false");
			prefs.save();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		
		return null;
	}

	/**
	 * Test if the properties in the companion input dialog will match a filter.
	 */
	public void test(){
		try {
			// The address must resolve before the test runs. getByName accepts a literal IP or a
			// host name, and a host name triggers a DNS lookup. The trimmed text is also what the
			// event carries.
			InetAddress.getByName(testIpAddr.trim());
		} catch (UnknownHostException e) {
			UIUtilities.addError(getBundleString("error.unknownHost"));
			return;
		}
		
		// An unknown service code passes a null service into the test event.
		TestAfterEvent event = new TestAfterEvent(testIpAddr.trim(), findService(testServiceCode));
		List<AuditLogFilter> filters = AuditLogEventFilterAPI.getFilters(testEventTypeId);
		String message = getBundleString("info.test.logged");
		Message.Severity severity = Message.Severity.INFO;
		// The first filter that accepts the event wins, and the rest are not checked. ERROR
		// severity here means the event would be filtered out, not that the test failed.
		if (filters != null && !filters.isEmpty()){
			for (AuditLogFilter filter : filters){
				if (filter.accept(event)){
					message = MessageFormat.format(getBundleString("info.test.filtered"), filter.getFilterName());
					severity = Message.Severity.ERROR;
					break;
				}
			}
		}

		UIUtilities.addMessage(new Message(severity, message));
	}
	
	/**
	 * Find the service instance for the service code chosen in the test dialog.
	 * @param serviceId service code.
	 * @return the service, or null if the code is not known.
	 */
	private Object findService(int serviceId){
		// Service codes are single bit values: 1, 2, 4, 8, 16, 32, 256, 512. Any other value,
		// including 0 for "any", returns null.
		AbstractService service = null;
		switch (serviceId){
		case 1:
			service = GHTTPSService.getInstance();
			break;
		case 2:
			service = GFTPService.getInstance();
			break;
		case 4:
			service = GFTPSService.getInstance();
			break;
		case 8:
			service = GSFTPService.getInstance();
			break;
		case 16:
			service = AS2Service.getInstance();
			break;
		case 32:
			service = GoFastService.getInstance();
			break;
		case 256:
			service = AS4Service.getInstance();
			break;
		case 512:
			service = GPesitService.getInstance();
			break;
		default:
			break;
		}
		
		return service;
	}

	/**
	 * A synthetic event used only by test(). Only the remote address comes from the user, and
	 * every other field is a fixed placeholder.
	 */
	private class TestAfterEvent extends AfterEvent {
		private static final long serialVersionUID = 8863880190366028969L;

		private String ipAddr = null;
		
		public TestAfterEvent(String ipAddr, Object service) {
			// The type and command codes are fixed at -1 here and in the overrides below.
			super(service, null, -1, (char)0, 0L, "");
			this.ipAddr = ipAddr;
		}

		@Override
		public String getRemoteAddress() {			
			return ipAddr;
		}

		@Override
		public int getTypeCode() {
			return -1;
		}
		
		@Override
		public int getCommandCode(){
			return -1;
		}
	}

	/**
	 * Show the dialog for testing the filters.
	 * @param event
	 */
	public void showTestDialog(ActionEvent event){
		// The dialog fields are reset each time it opens, so an earlier test's values are not
		// reused.
		testEventTypeId = -1;
		testIpAddr = "";
		testServiceCode = 0;
	}
	
	/**
	 * Hide the dialog for testing the filters.
	 * @param event
	 */
	public void hideTestDialog(ActionEvent event){
		UIUtilities.resetInputs("testForm");
	}

	/**
	 * @see AuditLogEventFilterForm#getAllServices()
	 */
	public List<SelectItem> getAllServices(){
		return ServicePermission.getWebClientPermissions(AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * Create a new AuditLogEventFilter. 
	 * @see AuditLogEventFilterForm
	 * @return navigation rule.
	 */
	public String add(){
		AuditLogEventFilterVO filter = new AuditLogEventFilterVO();
		// When the list is narrowed to one event type, new filters start with that type. The value
		// -1 ("all") leaves the VO's default type.
		if (selectedEventTypeId > -1){//check if an eventType is selected through the filter, if so, sets it as default.
			filter.setEventTypeId(selectedEventTypeId);
		}
		
		AuditLogEventFilterForm form = new AuditLogEventFilterForm(filter, ConfigurationMode.ADD);
		UIUtilities.getRequest().setAttribute("auditLogEventFilterForm", form);	
		return "editAuditLogEventFilter";		
	}
	
	
	/*
	 * An AuditLogEventFilter is selected, proceed to edit it.
	 */
	public String edit(){	
		// This uses whatever row rowClicked stored last, so selectedFilter must be set before edit
		// is invoked.
		AuditLogEventFilterForm form = new AuditLogEventFilterForm(selectedFilter, ConfigurationMode.EDIT);
		UIUtilities.getRequest().setAttribute("auditLogEventFilterForm", form);
		return "editAuditLogEventFilter";				
	}

	/*
	 * An AuditLogEventFilter is selected, proceed to view it.
	 */
	public String view(){	
		AuditLogEventFilterForm form = new AuditLogEventFilterForm(selectedFilter, ConfigurationMode.VIEW);
		UIUtilities.getRequest().setAttribute("auditLogEventFilterForm", form);
		return "viewAuditLogEventFilter";		
	}
	
	/*
	 * An AuditLogEventFilter is selected, delete it.
	 */
	public void delete(){
		if (!isDeleteLogExemptionsAllowed()){
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}
		
		try {
			AuditLogEventFilterAPI.deleteAuditLogEventFilter(selectedFilter, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format( getBundleString("info.delete"), selectedFilter.getFilterName()));		
			// The tables are reloaded only after a successful delete, so the deleted filter
			// disappears from the list.
			loadRows();		//reload the rows.
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/*
	 * Create a copy of an AuditLogEventFilter. 
	 */
	public String copy() {
		// set up an event filter object with existing data, name will have Copy of prepended
		AuditLogEventFilterVO filter = new AuditLogEventFilterVO();
		// A new VO is built instead of reusing the selected one. It carries no filter id, so it
		// saves as a new filter. ADD mode gives it the add heading and requires the create
		// permission.
		filter.setFilterName("Copy of " + selectedFilter.getFilterName());
		filter.setEventTypeId(selectedFilter.getEventTypeId());
		filter.setFilterType(selectedFilter.getFilterType());
		filter.setServiceCode(selectedFilter.getServiceCode());
		filter.setIpAddress(selectedFilter.getIpAddress());
		AuditLogEventFilterForm form = new AuditLogEventFilterForm(filter, ConfigurationMode.ADD);
		UIUtilities.getRequest().setAttribute("auditLogEventFilterForm", form);
		return "editAuditLogEventFilter";		
	}

	/*
	 * Show log exemption change history.
	 */
	public String showChanges(){
		LogExemptionChangeHistoryForm form = 
				new LogExemptionChangeHistoryForm(selectedFilter);
		UIUtilities.getRequest().setAttribute("logExemptionChangeHistoryForm", form);
		return form.getNavigationRule();
	}
	

	/**
	 * List of event filters separated by eventTypes.
	 * @return list of filters.
	 */
	public List<AuditLogEventFilterList<AuditLogEventFilterVO>> getTables() {
		// With a specific event type selected, at most one table is returned, because a table's
		// event id is compared with the selection. If no table matches, the result is an empty
		// list, not null.
		if (selectedEventTypeId == -1){
			return tables;
		}else{
			List<AuditLogEventFilterList<AuditLogEventFilterVO>> result = new ArrayList<AuditLogEventFilterList<AuditLogEventFilterVO>>(1);
			for (AuditLogEventFilterList<AuditLogEventFilterVO> table : tables){
				if (table.getEventId() == selectedEventTypeId){
					result.add(table);
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Set the list of filters separated by eventTypes. Each list is used to render a table in the dialog.
	 * @param tables list of filters.
	 */
	public void setTables(List<AuditLogEventFilterList<AuditLogEventFilterVO>> tables) {
		this.tables = tables;
	}
	
	/**
	 * @return list of event types.
	 * @see AuditLogEventFilterForm#getEventTypes()
	 */
	public List<SelectItem> getEventTypes() {
		if (eventTypes == null){
			eventTypes = ServiceUtilities.getEventTypes(false, AdminClientUIUtilities.getCurrentLanguage());
		}
		return eventTypes;
	}

	/**
	 * @see AuditLogEventFilterForm#setEventTypes(List) 
	 */
	public void setEventTypes(List<SelectItem> eventTypes) {
		this.eventTypes = eventTypes;
	}

	/**
	 * @see AuditLogEventFilterForm#getSelectedEventTypeId() 
	 */
	public int getSelectedEventTypeId() {
		return selectedEventTypeId;
	}

	/**
	 * @see AuditLogEventFilterForm#setSelectedEventTypeId(int) 
	 */
	public void setSelectedEventTypeId(int selectedEventTypeId) {
		this.selectedEventTypeId = selectedEventTypeId;
	}

	/**
	 * Listener for a change of eventType in the filter . Set data into the session.
	 */
	public void changeEventType(){
		// The selection is saved in the session so the constructor can restore it the next time
		// this form is created.
		UIUtilities.getSession().setAttribute(SessionAttributes.AUDIT_LOG_FILTER_EVENT_TYPE.getAttributeKey(), selectedEventTypeId);
	}

	/**
	 * Get the selected filter.
	 */
	public AuditLogEventFilterVO getSelectedFilter() {
		return selectedFilter;
	}

	/**
	 * Set the selected filter.
	 */
	public void setSelectedFilter(AuditLogEventFilterVO selectedFilter) {
		this.selectedFilter = selectedFilter;
	}
	

	/**
	 * Get the eventType id from the test dialog.
	 */
	public int getTestEventTypeId() {
		return testEventTypeId;
	}

	/**
	 * Set the eventType id from the test dialog.
	 */
	public void setTestEventTypeId(int testEventTypeId) {
		this.testEventTypeId = testEventTypeId;
	}

	/**
	 * Get the serviceId from the test dialog.
	 */
	public int getTestServiceCode() {
		return testServiceCode;
	}

	/**
	 * Set the serviceId from the test dialog.
	 */
	public void setTestServiceCode(int testServiceCode) {
		this.testServiceCode = testServiceCode;
	}

	/**
	 * Get IP address from test dialog.
	 */
	public String getTestIpAddr() {
		return testIpAddr;
	}

	/**
	 * Set IP address from test dialog.
	 */
	public void setTestIpAddr(String testIpAddr) {
		this.testIpAddr = testIpAddr;
	}

	private static String getBundleString(String id){
		ResourceBundle bun =ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.ManageAuditLogEventFilters", AdminClientUIUtilities.getCurrentLanguage());
		return bun.getString(id);
	}

	/**
	 * If true more action panel is rendered.
	 * @return rendered status.
	 */
	public boolean isMoreActionsRendered(){
		// The "more actions" panel appears if the user can edit, view or delete.
		return isEditLogExemptionsAllowed() || isViewLogExemptionsAllowed() || isDeleteLogExemptionsAllowed();
	}

	/**
	 * @return true if the add command is allowed.
	 */
	public boolean isAddLogExemptionsAllowed(){
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_CREATE);
	}

	/**
	 * @return true if the disable command is allowed.
	 */
	public boolean isDisableLogExemptionsAllowed(){
		// Disable is offered only while filtering is enabled and the user has the change-status
		// action. Enable below is the opposite state with the same action.
		return !isAuditLogEventFiltersDisabled() && 
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_CHANGESTATUS);
	}

	/**
	 * @return true if the enable command is allowed.
	 */
	public boolean isEnableLogExemptionsAllowed(){
		return isAuditLogEventFiltersDisabled() && 
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_CHANGESTATUS);
	}

	/**
	 * @return true if the edit command is allowed.
	 */
	public boolean isEditLogExemptionsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_EDIT);		
	}
	
	/**
	 * @return true if the view command is allowed.
	 */
	public boolean isViewLogExemptionsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_VIEW);		
	}
	
	/**
	 * @return true if the delete command is allowed.
	 */
	public boolean isDeleteLogExemptionsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.LOGEXEMPTIONS_DELETE);		
	}
	
	/**
	 * @return true if the copy command is allowed.
	 */
	public boolean isCopyLogExemptionsAllowed() {
		// Copy needs both view and create, because the copy is opened in ADD mode.
		return isViewLogExemptionsAllowed() && isAddLogExemptionsAllowed();		
	}

	/**
	 * @return true if the change history command is allowed.
	 */
	public boolean isChangeHistoryAllowed() {
		return isViewLogExemptionsAllowed();		
	}

}
