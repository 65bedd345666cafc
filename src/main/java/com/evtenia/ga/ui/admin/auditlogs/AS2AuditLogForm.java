package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.ghttps.as2.AS2Constants;
import com.evtenia.dpa.ghttps.as2.AS2MdnWorker;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.dpa.prefs.As2AuditLogPreferences;
import com.evtenia.ga.core.as.ASMessageMdn;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.StaticFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;
import com.evtenia.ga.projects.tasks.as2.AS2Utilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The AS2AuditLogForm class is used in conjunction with the XHTML page
 * /logs/auditlogs/AS2AuditLog.xhtml.
 *
 */
public class AS2AuditLogForm extends AbstractAuditLogForm {
	/**
	 * The Logger for this class.
	 */
	private final static Logger LOGGER = LoggerFactory
			.getLogger(AS2AuditLogForm.class);

	/**
	 * The receiptSuccess designates if receipt is for successful message
	 * delivery or receipt of a failed delivery.
	 */
	private boolean receiptSuccess = true;

	/**
	 * The receiptNotes contains the notes to be sent with the receipt.
	 */
	private String receiptNotes = null;

	/**
	 * The receiptDestination contains the value of the
	 * "Receipt-Delivery-Option" AS2 header.
	 */
	private String receiptDestination = null;

	/**
	 * The instance of As2AuditLogPreferences.
	 */
	private As2AuditLogPreferences preferences = null;

	/**
	 * Indicates if GA should support tamper detection.
	 */
	private boolean logTamperDetection = false;

	/**
	 * Constructor.
	 */
	public AS2AuditLogForm() {
		// Preferences must be loaded before setDefaults, which reads the column list from them.
		preferences = AdminClientUIUtilities.getUserPreferences()
				.getAs2AuditLogPreferences();
		// Read once at construction; calculateRow uses this cached flag, so a settings change
		// shows only on a newly created form.
		logTamperDetection = LogManagerSettings.getInstance()
				.getLogsTamperDetection();
		setDefaults();
	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm.getTableFormName()
	 */
	@Override
	protected String getTableFormName() {
		return "AS2AuditLogListForm";
	}

	/**
	 * Method getCurrentPage.
	 *
	 * @return String the path of this page.
	 */
	@Override
	protected String getCurrentPage() {
		return "/logs/auditlogs/AS2AuditLog.xhtml";
	}

	/**
	 * Method setDefaults sets the default values for this form.
	 */
	private void setDefaults() {
		// The column list drives every is...Rendered check below, so the keys added in
		// getColumnsList must match these names exactly.
		this.columns = preferences.getColumnsList();
	}

	/**
	 * The getPageSizes method gets the pageSizes property.
	 *
	 * @return String the comma-separated page sizes.
	 */
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	/**
	 * The getCurrentPageSize method gets the current page size.
	 *
	 * @return int - the current page size.
	 */
	public int getCurrentPageSize() {
		return this.preferences.getPageSizeElement();
	}

	/**
	 * Method isSubjectRendered determines if the subject column should be
	 * rendered.
	 *
	 * @return boolean - true if the subject column should be shown; otherwise,
	 *         false.
	 */
	public boolean isSubjectRendered() {
		return this.columns.contains("subject");
	}

	/**
	 * The isMessageIdRendered method returns a value that represents whether
	 * the messageId column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isMessageIdRendered() {
		return this.columns.contains("message_id");
	}

	/**
	 * The isMicRendered method returns a value that represents whether
	 * the MIC Calculation column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isMicRendered() {
		return this.columns.contains("mic");
	}

	/**
	 * The isMicAlgorithmRendered method returns a value that represents whether
	 * the mic algorithm column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isMicAlgorithmRendered() {
		return this.columns.contains("mic_algorithm");
	}

	/**
	 * The isSignatureAlgorithmRendered method returns a value that represents
	 * whether the signature algorithm column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isSignatureAlgorithmRendered() {
		return this.columns.contains("signature_algorithm");
	}

	/**
	 * The isEncryptionAlgorithmRendered method returns a value that represents
	 * whether the encryption algorithm column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isEncryptionAlgorithmRendered() {
		return this.columns.contains("encryption_algorithm");
	}

	/**
	 * The isCompressedRendered method returns a value that represents
	 * whether the compressed column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isCompressedRendered() {
		return this.columns.contains("compressed");
	}

	/**
	 * The isMdnTypeRendered method returns a value that represents whether the
	 * MDN Type column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isMdnTypeRendered() {
		return this.columns.contains("mdn_type");
	}

	/**
	 * The isMdnSignedRendered method returns a value that represents whether
	 * the MDN Signed column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isMdnSignedRendered() {
		return this.columns.contains("mdn_signed");
	}

	/**
	 * The isMdnSentRendered method returns a value that represents whether
	 * the MDN Sent column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isMdnSentRendered() {
		return this.columns.contains("mdn_sent");
	}

	/**
	 * The isFromIdRendered method returns a value that represents whether
	 * the FromId column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isFromIdRendered() {
		return this.columns.contains("from_id");
	}

	/**
	 * The isToIdRendered method returns a value that represents whether
	 * the ToId column is to be rendered.
	 *
	 * @return boolean true if the column is to be rendered; otherwise, false.
	 */
	public boolean isToIdRendered() {
		return this.columns.contains("to_id");
	}
	/**
	 * Navigate to view as2 audit log details page
	 *
	 * @return the view as2 audit log navigation case.
	 */
	public String viewAuditLog() {
		return viewAuditLog("as2AuditLog");
	}

	@Override
	public AuditLogVO getAuditLogDetails(long eventId) throws DAOException {
		// The eventId parameter is not used; the lookup always goes by the currently selected log.
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
				.getAS2AuditLogDAO().getDetails(selectedLog.getEventId());

	}

	@Override
	public String getViewAuditLogView() {
		return "viewAS2AuditLog";
	}

	/**
	 * Method viewAS2Mdn navigate to view as2 mdn form.
	 *
	 * @return the view as2 mdn navigation case.
	 */
	public String viewAS2Mdn() {
		// The form is handed to the next view as a request attribute, so it lives only for that
		// request.
		ViewAS2MdnForm viewMDNForm = new ViewAS2MdnForm();
		viewMDNForm.setAuditLog(selectedLog.getEventId());
		viewMDNForm.setCallerViewId("as2AuditLog");
		UIUtilities.getRequest().setAttribute("viewAS2MdnForm", viewMDNForm);
		return "viewAS2Mdn";
	}

	/**
	 * Method sendAS2Mdn navigate to send as2 mdn form.
	 * @param actionEvent ActionEvent
	 *
	 *
	 */
	public void sendAS2Mdn(ActionEvent actionEvent) {
		logClicked(actionEvent);

		// Refresh the selected log from the database.
		AS2AuditLogDAO auditLogDAO = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getAS2AuditLogDAO();
		// If the lookup fails this stays null and replaces selectedLog, and the cast and
		// getHeaders call below then fail on null.
		AS2AuditLogVO se2AuditLogVO = null;

		try {
			se2AuditLogVO = auditLogDAO.getDetails(selectedLog.getEventId());
		} catch (DAOException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
		}

		selectedLog = se2AuditLogVO;

		receiptSuccess = true;
		// Defaults are reset on every open so a previous dialog's choices are not carried over.
		receiptNotes = "The AS2 message has been received successfully.";

		// Retrieve the Receipt-Delivery-Option header value, we must retain.
		ArrayList<ASHeader> headers = ((AS2AuditLogVO) selectedLog).getHeaders();

		// Cleared first so a log without the header shows no destination rather than a stale one.
		receiptDestination = null;

		for (ASHeader header : headers) {
			// Header names are matched without regard to case; the first match wins.
			if (header.getName().equalsIgnoreCase("Receipt-Delivery-Option")) {
				receiptDestination = header.getValue();
				break;
			}
		}

	}

	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm.sendReceipt()
	 */
	public void sendReceipt() {
		// Authorization is checked here on the server, not only by hiding the button, so a forged
		// request is refused.
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_SENDMDN)) {
			UIUtilities.addError(
					CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()),
					true);
			return;
		}
		AS2AuditLogVO se2AuditLog = (AS2AuditLogVO) selectedLog;

		// Look up the AS2 recipient for the original message's To ID
		GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
		AS2RecipientVO recipient = null;
		WebUserVO webUser = null;
		try {
			// The To ID is de-enveloped before lookup; with no matching recipient the MDN is not
			// sent and the user sees the reason.
			recipient = settings.getAs2Recipient(AS2Utilities.deenvelopHeader(se2AuditLog.getToId()));
		} catch (NoAS2RecipientFoundException ras) {
			UIUtilities.addError("Unable to send the MDN: " + ras.getMessage());
			return;
		}

		// Create the AS2 receipt
		AS2MdnWorker mdnWorker = new AS2MdnWorker();
		ASMessageMdn mdn = new ASMessageMdn();
		mdn.setSubject("Message Disposition Notification");

		// Build the disposition of the original message
		if (receiptSuccess) {
			mdn.setMdnNotes(receiptNotes);
			mdn.setStatus(DispositionType.PROCESSED.toString());
		} else {
			mdn.setMdnNotes(AS2Constants.MDN_NOTES_FAILED + receiptNotes);
			// With the enum constants' string forms, the status takes the shape "PROCESSED/ERROR:
			// PROCESSING_ERROR".
			mdn.setStatus(DispositionType.PROCESSED + "/"
					+ DispositionModifier.ERROR + ": "
					+ DispositionErrorType.PROCESSING_ERROR);
		}

		// Set the AS2 name values for the reply using the information from the
		// original message: the original FROM becomes the TO and the original
		// TO becomes the FROM.
		mdn.setToId(se2AuditLog.getFromId());
		// The reply swaps sides: the original sender becomes the recipient and the original
		// recipient the sender.
		mdn.setFromId(se2AuditLog.getToId());

		// Get the message-id and Receipt-Delivery-Option headers from the
		// processed message.
		ArrayList<ASHeader> headers = se2AuditLog.getHeaders();
		String receiptDeliveryOption = null;
		String origMessageID = null;

		// Unlike sendAS2Mdn, the loop does not stop early, so when a header appears twice the last
		// one wins.
		for (ASHeader header : headers) {
			if (header.getName().equalsIgnoreCase(
					"Receipt-Delivery-Option")) {
				receiptDeliveryOption = header.getValue();
			} else if (header.getName().equalsIgnoreCase(
					"Message-ID")) {
				origMessageID = header.getValue();
			}
		}

		// Set the Receipt-Delivery-Option for the async MDN (i.e., the where
		// to).
		if (receiptDeliveryOption == null) {
			// An asynchronous MDN needs a return address; without the header there is nowhere to
			// send it, so the method stops before anything is sent or saved.
			UIUtilities
					.addError(getBundleString("error.receiptDeliveryOption"));
			return;
		}

		mdn.setAsyncMdnUrl(receiptDeliveryOption);

		// Set the MIC from the message we're creating MDN for and the hashing
		// algorithm used for the original message MIC
		mdn.setOrigMessageId(origMessageID);
		mdn.setMic(se2AuditLog.getMic());
		mdn.setMicAlgorithm(se2AuditLog.getMicAlgorithm());

		// Set action mode (manual/automatic-action) & (MDN-sent-manually/MDN-
		// sent-automatically)
		mdn.setActionMode("manual-action/MDN-sent-manually");

		// If the MDN is to be signed, determine the signature algorithm format,
		// preferring the web user's setting over the recipient's
		if (se2AuditLog.isMdnSigned()) {
			mdn.setSignatureRequested(true);
			SignatureAlgorithmFormat format = null;

			try {
				// webUser stays null if no user is found; that null is later passed to createMdn.
				webUser = WebUserAPI.getWebUser(this.selectedLog.getUserID(),
						this.selectedLog.getDomain().getId());

				if (!StringUtilities.isEmpty(webUser
						.getAs2MDNSignatureAlgorithmFormatCode())) {
					format = SignatureAlgorithmFormat.parse(webUser
							.getAs2MDNSignatureAlgorithmFormatCode());
				}
			}
			catch (NoDataFoundException ex) {
				/* Do nothing */
			}
			catch (DAOException ex) {
				LOGGER.error(getBundleString("error.signatureAlgFormat"), ex);
			}

			// Falls back to the recipient's format when the web user has none, is not found, or
			// the lookup failed.
			if (format == null) {
				format = recipient.getSignatureAlgFormat();
			}

			mdn.setSignatureAlgorithmFormat(format);
		}

		// Set the severity of our MDN so that its indicated on log entry
		mdn.setLogSeverity(Message.Severity.INFO);

		// Ensure an MDN has not already been sent for this message
		AS2AuditLogDAO auditLogDAO = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getAS2AuditLogDAO();

		// Re-reads the record just before sending so that a second click or another admin cannot
		// send a duplicate MDN. If the read fails, the error is shown but sending continues.
		try {
			AS2AuditLogVO se2AuditLogVO = auditLogDAO.getDetails(selectedLog
					.getEventId());

			if (se2AuditLogVO.isMdnSent()) {
				UIUtilities.addError(getBundleString("error.mdnAlreadySent"));
				return;
			}
		} catch (DAOException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		}

		// Current user, used in the log messages
		String user = AdminClientUIUtilities.getCurrentUser();

		// Attempt to create and send our MDN.
		try {
			// Creation and sending happen before the sent flag is saved; on failure nothing is
			// recorded and the user can try again.
			mdnWorker.createMdn(mdn, webUser);
			mdnWorker.processAsyncMdn(mdn);
		} catch (Exception e) {
			UIUtilities.addError(getBundleString("error.unknownAsynMdnError")
					+ e.getMessage());
			String message = MessageFormat.format(
					getBundleString("log.error.mdnFailed"), user,
					String.valueOf(selectedLog.getEventId()));
			LOGGER.error(message);
			LOGGER.error(e.getMessage(), e);
			e.printStackTrace();
			return;
		}

		// Save MDN sent flag and contents (if required) to original message
		try {
			// Severity and the sent flag are set on the in-memory record, which is then written by
			// updateMdnSent.
			se2AuditLog.setSeverity(mdn.getLogSeverity().getCode());
			se2AuditLog.setMdnSent(true);

			// MDN bytes are stored only when the recipient keeps receipts.
			if (recipient.isKeepReceipts()) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				mdn.getData().writeTo(output);
				se2AuditLog.setMdnBytes(output.toByteArray());
			}

			auditLogDAO
					.updateMdnSent(se2AuditLog);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			e.printStackTrace();
		}

		// Shown even when saving the sent flag failed above, because the MDN itself has already
		// gone out.
		UIUtilities.addInfo(getBundleString("info.mdnSent"));

		// Log when MDN succeeds
		String message = getBundleString("log.info.mdnSent");
		// The log message records which kind of receipt the admin chose, not whether delivery
		// worked.
		String success = (receiptSuccess) ? "successful" : "failed";
		message = MessageFormat.format(message, user,
				String.valueOf(se2AuditLog.getEventId()), success);
		LOGGER.info(message);
	}

	/**
	 * Method setReceiptSuccess.
	 *
	 * @param receiptSuccess
	 *            the receiptSuccess flag.
	 */
	public void setReceiptSuccess(boolean receiptSuccess) {
		this.receiptSuccess = receiptSuccess;
	}

	/**
	 * The isReceiptSuccess method returns the value of the receiptSuccess flag.
	 * This flag designates if receipt will be for successful delivery
	 * (true)/failed delivery (false).
	 *
	 * @return boolean - the ReceiptSuccess flag
	 */
	public boolean isReceiptSuccess() {
		return receiptSuccess;
	}

	/**
	 * Method setReceiptNotes.
	 *
	 * @param receiptNotes
	 *            the notes to be sent with receipt.
	 */
	public void setReceiptNotes(String receiptNotes) {
		this.receiptNotes = receiptNotes;
	}

	/**
	 * The getReceiptNotes method returns the notes to be send with the receipt.
	 *
	 * @return String the receiptNotes.
	 */
	public String getReceiptNotes() {
		return receiptNotes;
	}

	/**
	 * Method setReceiptDestination.
	 *
	 * @param receiptDestination
	 *            the destination the receipt is to be sent to.
	 */
	public void setReceiptDestination(String receiptDestination) {
		this.receiptDestination = receiptDestination;
	}

	/**
	 * The getReceiptDestination method gets the receipt destination.
	 *
	 * @return String the receiptDestination.
	 */
	public String getReceiptDestination() {
		return receiptDestination;
	}

	/**
	 * The getLogExportAction method is used to determine if the user
	 * has export rights to the current logs.
	 *
	 * @return IAMAction.AS2LOGS_EXPORT - the export action for AS2 logs.
	 */
	@Override
	protected IAMAction getLogExportAction() {
		return IAMAction.AS2LOGS_EXPORT;
	}

	/**
	 * The getFileName method returns the filename of the exported log file.
	 * @return String the file name
	 */
	@Override
	public String getFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Date stamp gives names like AS2AuditLog20240131; formatted in the server's default time
		// zone.
		return "AS2AuditLog" + sdf.format(System.currentTimeMillis());
	}
	@Override
	public AbstractAuditLogDataModel getAuditLogDataModel() {
		loadBeforeRender();
		// Built lazily and cached, so the filters and domains are captured at first use; clearing
		// the field is needed to pick up new ones.
		if (auditLogDataModel == null) {
			auditLogDataModel = new AS2AuditLogDataModel(filterForm
					.getSelectedFilters(), AdminClientUIUtilities
					.getSelectedDomains());
		}
		return auditLogDataModel;
	}

	@Override
	protected AbstractLogPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * The calculateRow determines according to an AS2AuditLogVO object a row
	 * must be validated for integrity check and which class should be given to
	 * the row
	 *
	 * @param auditLogVo
	 *            the current log vo
	 * @return String name of the class to style a row
	 */
	public String calculateRow(AS2AuditLogVO auditLogVo) {
		// Row colors flag integrity only when tamper detection is on: yellow for no checksum, red
		// for a failed check, white otherwise.
		if (logTamperDetection) {
			if (StringUtilities.isEmpty(auditLogVo.getChecksum())) {
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			} else if (!auditLogVo.isValid()) {
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}
	/**
	 * @see com.evtenia.ga.ui.admin.auditlogs.AbstractAuditLogForm#getColumnsList()
	 */
	@Override
	protected List<SelectItem> getColumnsList() {
		List<SelectItem> list = new ArrayList<SelectItem>();
		list.add(new SelectItem("event_id", getBundleString("label.eventId")));
		// The domain column is offered only when more than one domain exists.
		if (DomainAPI.isMultiDomainEnvironment()) {
			list.add(new SelectItem("domain_id", getBundleString(
					"label.domain")));
		}
		list.add(new SelectItem("system_name", getBundleString(
				"label.systemName")));
		list.add(new SelectItem("start_time",
				getBundleString("label.startTime")));
		list.add(new SelectItem("end_time", getBundleString("label.endTime")));
		list.add(new SelectItem("time_taken", getBundleString("label.duration")));
		list.add(new SelectItem("command", getBundleString("label.command")));
		list.add(new SelectItem("event_type", getBundleString("label.eventType")));
		list.add(new SelectItem("severity", getBundleString("label.status")));
		list.add(new SelectItem("local_ip", getBundleString("label.localIp")));
		list.add(new SelectItem("local_port", getBundleString(
				"label.localPort")));
		list.add(new SelectItem("remote_ip", getBundleString("label.remoteIp")));
		list.add(new SelectItem("remote_port", getBundleString(
				"label.remotePort")));
		list.add(new SelectItem("session_id", getBundleString("label.trackingId")));
		list.add(new SelectItem("user_name", getBundleString("label.user")));
		list.add(new SelectItem("message_id", getBundleString("label.messageId")));
		list.add(new SelectItem("subject", getBundleString("label.subject")));
		list.add(new SelectItem("from_id", getBundleString("label.fromId")));
		list.add(new SelectItem("to_id", getBundleString("label.toId")));
		list.add(new SelectItem("encryption_algorithm", getBundleString(
				"label.encryptionAlgorithm")));
		list.add(new SelectItem("signature_algorithm", getBundleString(
				"label.signatureAlgorithm")));
		list.add(new SelectItem("compressed", getBundleString("label.compressed")));
		list.add(new SelectItem("mdn_type", getBundleString("label.mdnType")));
		list.add(new SelectItem("mdn_signed", getBundleString("label.mdnSigned")));
		list.add(new SelectItem("mdn_sent", getBundleString("label.mdnSent")));
		// These keys must match the strings tested by the is...Rendered methods.
		list.add(new SelectItem("mic", getBundleString("label.mic")));
		list.add(new SelectItem("mic_algorithm", getBundleString(
				"label.micAlgorithm")));
		list.add(new SelectItem("remarks", getBundleString("label.remarks")));

		return list;
	}

	@Override
	protected void addCustomFilters(FilterForm form) {
		// The page id ties saved filters to this page.
		form.setPageId(FilterPageType.AS2_AUDIT_LOG.getCode());
		TextFilter.create(form, getBundleString("label.fromId"), "from_id",
				false, "fromIp");
		TextFilter.create(form, getBundleString("label.toId"), "to_id", false,
				"toIp");
		TextFilter.create(form, getBundleString("label.messageId"), "message_id",
				false, "messageId");
		StaticFilter.create(form, getBundleString("label.mdnpendingapproval"),
				new MDNStatusQuery(), "mdnPendingApproval");

		UserFilterUtilities.setSavedFilterNames(form);
	}

	@Override
	protected List<FilterOption> getCommandOptions() {
		// The command codes 10, 12 and 20 are the values the filter matches against the stored
		// command field.
		List<FilterOption> list = new ArrayList<FilterOption>(12);

		list.add(new FilterOption(new Integer(10),
				getBundleString("option.commandLogin")));
		list.add(new FilterOption(new Integer(12),
				getBundleString("option.commandUpload")));
		list.add(new FilterOption(new Integer(20),
				getBundleString("option.commandMDNReceived")));
		return list;
	}

	public void saveAs() {
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}

	public void save() {
		// Saving needs both a chosen saved filter and a loaded filter record; otherwise nothing is
		// done.
		if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}

	public void load(String evt) {
		filterForm.setFilterModified(false);
		// Table state is cleared so paging and sorting from the old filter do not apply to the new
		// results.
		UIUtilities.clearTableState(auditLogDataTable);
		filterVO = UserFilterUtilities.load(filterForm, evt);
	}

	public String manageFilters() {
		ManageFiltersForm mForm = new ManageFiltersForm(this);
		UIUtilities.getRequest().setAttribute("manageFiltersForm", mForm);
		return "manageFilters";
	}

	@Override
	public String getNavigationRule() {
		return "as2AuditLog";
	}
	
	@Override
	protected String getBundleString(String key) {
		try{
			return super.getBundleString(key);
		}
		catch(MissingResourceException e){
			// Keys missing from the shared bundle are looked up in the AS2 bundle; a key missing
			// there too throws MissingResourceException.
			return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.AS2AuditLog", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
		}
	}
}
