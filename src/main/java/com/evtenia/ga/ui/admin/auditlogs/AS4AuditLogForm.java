/*
 * Backs the AS4 audit log page on top of the shared audit log form. The constructor reads the
 * user's AS4 log preferences and the log manager's tamper detection flag, and the saved column
 * list decides which AS4 columns render. Table rows come from an AS4AuditLogDataModel, built on
 * first request from the filter form's selected filters and the selected domains, then reused. The
 * form also supplies the AS4 column choices, text and static filters, command options,
 * saved-filter actions and the receipt dialog state. Labels come from getBundleString, which falls
 * back to an AS4 bundle when the default bundle lacks a key.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AS4AuditLogPreferences;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.StaticFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class AS4AuditLogForm extends AbstractAuditLogForm {

	/**
	 * Receipt dialog state, reset by setupSendAS4Receipt and bound through the getters and setters
	 * below.
	 */
	private boolean receiptSuccess = true;
	private String receiptNotes = null;
	private String receiptDestination = null;
	private AS4AuditLogPreferences preferences = null;
	/**
	 * Read once in the constructor, so a change to the setting only affects forms created
	 * afterwards.
	 */
	private boolean logTamperDetection = false;
	
	public AS4AuditLogForm() {
		super();
		// Must run before setDefaults, which reads the column list from these preferences;
		// getPreferences also returns this object.
		preferences = AdminClientUIUtilities.getUserPreferences().getAs4AuditLogPreferences();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
		setDefaults();
	}

	@Override
	protected String getTableFormName() {
		return "AS4AuditLogListForm";
	}
	
	@Override
	protected String getCurrentPage() {
		return "/logs/auditlogs/AS4AuditLog.xhtml";
	}
	
	private void setDefaults() { 
		// The is...Rendered methods test this list for column codes, so a column shows only if its
		// code was saved in the preferences.
		this.columns = preferences.getColumnsList();
	}
	
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}
	
	public boolean isMessageIdRendered() {
		return this.columns.contains("message_id");
	}
	
	public boolean isSignatureAlgorithmRendered() {
		return  this.columns.contains("signature_algorithm");
	}
	
	public boolean isEncryptionAlgorithmRendered() {
		return  this.columns.contains("encryption_algorithm");
	}
	
	public boolean isCompressedRendered() {
		return  this.columns.contains("compressed");
	}
	
	public boolean isReceiptTypeRendered() {
		return  this.columns.contains("receipt_type");
	}
	
	public boolean isReceiptSignedRendered() {
		return  this.columns.contains("receipt_signed");
	}
	
	public boolean isReceiptSentRendered() {
		return  this.columns.contains("receipt_sent");
	}
	
	public boolean isFromIdRendered() {
		return  this.columns.contains("from_id");
	}
	
	public boolean isFromPartyTypeRendered() {
		return  this.columns.contains("from_party_type");
	}
	
	public boolean isFromRoleRendered() {
		return  this.columns.contains("from_role");
	}
	
	public boolean isToIdRendered() {
		return  this.columns.contains("to_id");
	}
	
	public boolean isToPartyTypeRendered() {
		return  this.columns.contains("to_party_type");
	}
	
	public boolean isToRoleRendered() {
		return  this.columns.contains("to_role");
	}
	
	public boolean isMpcRendered() {
		return  this.columns.contains("mpc");
	}
	
	public boolean isBodyXmlRendered() {
		// The body XML column uses the "file_path" code, matching the entry labelled
		// label.bodyXmlPath in getColumnsList.
		return  this.columns.contains("file_path");
	}

	public String viewAuditLog() {
		return super.viewAuditLog("as4AuditLog");
	}
	
	@Override
	public AuditLogVO getAuditLogDetails(long eventId) throws DAOException {
		// Looks up the event id from selectedLog, not from the argument, so selectedLog must be
		// set before this is called.
		return AS4AuditLogAPI.getDetails(this.selectedLog.getEventId());
	}
	
	@Override
	public String getViewAuditLogView() {
		return "viewAS4AuditLog";
	}
	
	public void setupSendAS4Receipt(ActionEvent event) {
		// logClicked runs first; the details lookup below then uses selectedLog's event id.
		logClicked(event);
		AS4AuditLogVO vo = null;
		try {
			vo = AS4AuditLogAPI.getDetails(this.selectedLog.getEventId());
		} catch (DAOException e) {
			// On a lookup failure the error is shown and vo stays null, so selectedLog is set to
			// null below.
			UIUtilities.addError(e);
		}
		
		this.selectedLog = vo;
		// Each dialog opening starts as a success receipt with the default note and no
		// destination, discarding earlier input.
		this.receiptSuccess = true;
		this.receiptNotes = "The AS4 message has been received successfully.";
		this.receiptDestination = null;
	}
	
	public void sendReceipt() {
		// Users lacking AS4LOGS_SENDRECEIPT get a localized unauthorized error, and the method
		// returns at once.
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_SENDRECEIPT)) {
			UIUtilities.addError(CommonAdminMessages
					.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
	}

	public void setReceiptSuccess(boolean receiptSuccess) {
		this.receiptSuccess = receiptSuccess;
	}

	public boolean isReceiptSuccess() {
		return receiptSuccess;
	}

	public void setReceiptNotes(String receiptNotes) {
		this.receiptNotes = receiptNotes;
	}

	public String getReceiptNotes() {
		return receiptNotes;
	}

	public void setReceiptDestination(String receiptDestination) {
		this.receiptDestination = receiptDestination;
	}

	public String getReceiptDestination() {
		return receiptDestination;
	}
	
	@Override
	protected IAMAction getLogExportAction() {
		return IAMAction.AS4LOGS_EXPORT;
	}
	
	@Override
	public String getFileName() {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// requests.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// The name is "AS4AuditLog" followed by the current date as eight digits (year, month,
		// day) in the default time zone.
		return "AS4AuditLog" + format.format(System.currentTimeMillis());
	}
	
	@Override
	public AbstractAuditLogDataModel getAuditLogDataModel() {
		loadBeforeRender();
		// The filters and domains are captured when the model is first built; while this field
		// stays non-null the same model and its search request are reused.
		if (this.auditLogDataModel == null) {
			this.auditLogDataModel = new AS4AuditLogDataModel(
					this.filterForm.getSelectedFilters(),
					AdminClientUIUtilities.getSelectedDomains());
		}
		return this.auditLogDataModel;
	}

	@Override
	protected AbstractLogPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * Picks the row's CSS class. With tamper detection off, every row is white. With it on, an
	 * empty checksum gives yellow, a checksum with isValid false gives red, and a valid checksum
	 * gives white.
	 */
	public String calculateRow(AS4AuditLogVO vo) {
		if (logTamperDetection) {
			if (StringUtilities.isEmpty(vo.getChecksum())) {
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			} else if (!vo.isValid()) {
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}	
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();		
	}

	@Override
	protected List<SelectItem> getColumnsList() {
		// The order of additions is the order of the column choices; domain_id is offered only in
		// a multi-domain environment.
		List list = new java.util.ArrayList();
		list.add(new SelectItem("event_id",getBundleString("label.eventId")));
		if (DomainAPI.isMultiDomainEnvironment()) {
			list.add(new SelectItem("domain_id",getBundleString("label.domain")));
		}
		list.add(new SelectItem("system_name",getBundleString("label.systemName")));
		list.add(new SelectItem("start_time",getBundleString("label.startTime")));
		list.add(new SelectItem("end_time",getBundleString("label.endTime")));
		list.add(new SelectItem("time_taken",getBundleString("label.duration")));
		list.add(new SelectItem("command",getBundleString("label.command")));
		list.add(new SelectItem("event_type",getBundleString("label.eventType")));
		list.add(new SelectItem("severity",getBundleString("label.status")));
		list.add(new SelectItem("local_ip",getBundleString("label.localIp")));
		list.add(new SelectItem("local_port",getBundleString("label.localPort")));
		list.add(new SelectItem("remote_ip",getBundleString("label.remoteIp")));
		list.add(new SelectItem("remote_port",getBundleString("label.remotePort")));
		list.add(new SelectItem("session_id",getBundleString("label.trackingId")));
		list.add(new SelectItem("user_name",getBundleString("label.user")));
		list.add(new SelectItem("message_id",getBundleString("label.messageId")));
		list.add(new SelectItem("from_id",getBundleString("label.fromId")));
		list.add(new SelectItem("from_party_type",getBundleString("label.fromPartyType")));
		list.add(new SelectItem("from_role",getBundleString("label.fromRole")));
		list.add(new SelectItem("to_id",getBundleString("label.toId")));
		list.add(new SelectItem("to_party_type",getBundleString("label.toPartyType")));
		list.add(new SelectItem("to_role",getBundleString("label.toRole")));
		list.add(new SelectItem("mpc",getBundleString("label.mpc")));
		list.add(new SelectItem("encryption_algorithm",getBundleString("label.encryptionAlgorithm")));
		list.add(new SelectItem("signature_algorithm",getBundleString("label.signatureAlgorithm")));
		list.add(new SelectItem("compressed",getBundleString("label.compressed")));
		list.add(new SelectItem("receipt_type",getBundleString("label.receiptType")));
		list.add(new SelectItem("receipt_signed",getBundleString("label.receiptSigned")));
		list.add(new SelectItem("receipt_sent",getBundleString("label.receiptSent")));
		list.add(new SelectItem("remarks",getBundleString("label.remarks")));
		list.add(new SelectItem("file_path",getBundleString("label.bodyXmlPath")));
		return list;
	}

	@Override
	protected void addCustomFilters(FilterForm form) {
		// The page id keys saved filters to this page, so UserFilterUtilities saves and loads them
		// under the AS4 audit log page.
		form.setPageId(FilterPageType.AS4_AUDIT_LOG.getCode());
		
		// Each text filter pairs a localized label with the same column code used in
		// getColumnsList.
		TextFilter.create(form, getBundleString("label.messageId"),
				"message_id", false, "messageId");
		
		TextFilter.create(form, getBundleString("label.fromId"),
				"from_id", false, "fromId");
		
		TextFilter.create(form, getBundleString("label.fromPartyType"),
				"from_party_type", false, "fromPartyType");
		
		TextFilter.create(form, getBundleString("label.fromRole"),
				"from_role", false, "fromRole");
		
		TextFilter.create(form, getBundleString("label.toId"),
				"to_id", false, "toId");
		
		TextFilter.create(form, getBundleString("label.toPartyType"),
				"to_party_type", false, "toPartyType");
		
		TextFilter.create(form, getBundleString("label.toRole"),
				"to_role", false, "toRole");
		
		TextFilter.create(form, getBundleString("label.mpc"),
				"mpc", false, "mpc");
		
		// Unlike the text filters, this one has no user input; its condition comes from
		// ReceiptStatusQuery.
		StaticFilter.create(form, getBundleString("label.receiptPendingApproval"),
				new ReceiptStatusQuery(), "receiptPendingApproval");
		
		
		// Runs after every filter is registered, so the saved-filter names are attached to the
		// finished form.
		UserFilterUtilities.setSavedFilterNames(form);
	}
	
	/**
	 * Maps a receipt type code to its label by appending it to "label.receiptType."; for example a
	 * code "X" looks up "label.receiptType.X". A null or empty code gives "", and a code missing
	 * from both bundles throws MissingResourceException.
	 */
	public String getReceiptType(String receiptType) {
		if (StringUtilities.isNotEmpty(receiptType)) {			
			return getBundleString("label.receiptType." + receiptType);			
		}
		return "";
	}

	@Override
	protected List<FilterOption> getCommandOptions() {
		// Options appear in this order in the command filter, each pairing a command code with a
		// localized label.
		List list = new ArrayList(4);
		list.add(new FilterOption(new Integer(106),this.getBundleString("option.commandPush")));
		list.add(new FilterOption(new Integer(107),this.getBundleString("option.commandPull")));
		list.add(new FilterOption(new Integer(108),this.getBundleString("option.commandReceiptReceived")));
		list.add(new FilterOption(new Integer(10),this.getBundleString("option.commandLogin")));
		list.add(new FilterOption(new Integer(109),this.getBundleString("option.commandErrorReceived")));
		return list;
	}

	public void saveAs() {
		// The returned filter becomes the current one, so a later save writes to it.
		this.filterVO = UserFilterUtilities.saveAs(filterForm);		
	}

	public void save() {
		// Does nothing unless a saved filter is selected and one was loaded or saved earlier
		// through load or saveAs.
		if (filterForm.getSelectedSavedFilter() != null && this.filterVO != null) {
			UserFilterUtilities.save(filterForm, filterVO);
		}		
	}

	public void load(String filterName) {
		// Clears the modified flag and the table's state before the named filter is applied.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(auditLogDataTable);
		this.filterVO = UserFilterUtilities.load(filterForm, filterName);		
	}

	public String manageFilters() {
		// The manage filters page finds its form as the request attribute "manageFiltersForm", set
		// before the "manageFilters" outcome is returned.
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}

	@Override
	public String getNavigationRule() {
		return "as4AuditLog";
	}
	
	@Override
	protected String getBundleString(String key) {
		try {
			return super.getBundleString(key);
		} catch (MissingResourceException mre) {
			//Fall back to the AS4 audit log bundle when the key is not found in the default one
			return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.AS4AuditLog", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
		}
		
	}

}
