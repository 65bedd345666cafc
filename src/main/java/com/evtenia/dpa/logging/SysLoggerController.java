/*
 * Builds audit entries for admin changes, file-transfer service events and GoDrive activity, and
 * writes them through one shared log4j logger. Each entry point calls a builder that reads the
 * current SyslogPreferences on every call. When structured data is off, the builder returns a
 * plain text line tagged with a bracketed prefix. Otherwise it returns a StructuredDataMessage,
 * and that message's parameters come from a comma-separated field list in the preferences. Each
 * listed field is matched case-insensitively against StructuredDataField codes, and fields whose
 * value is empty are dropped. The only shared state is the static logger, and no call order is
 * required between the entry points.
 */
package com.evtenia.dpa.logging;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.events.AfterAS2MDNReceivedEvent;
import com.evtenia.dpa.services.events.AfterAS2UploadEvent;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.dpa.services.events.AfterFileEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageFileEvent;
import com.evtenia.dpa.services.events.packages.AfterPackageRecipientEvent;
import com.evtenia.dpa.services.events.secureforms.AfterFormFileEvent;
import com.evtenia.dpa.services.events.secureforms.AfterSecureFormEvent;
import com.evtenia.dpa.ghttps.as.MdnType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.ui.admin.logs.AdminLogDetailUI;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.StructuredDataMessage;

public class SysLoggerController {

	/**
	 * Shared by every entry point; the log level is chosen by the calling method, not by the
	 * message.
	 */
	private static Logger LOGGER = LogManager.getLogger(SysLoggerController.class);

	/**
	 * createAdminMessage can return three things. It returns null when structured data is on but
	 * no admin field list is set, and nothing is logged. It returns a String in plain mode. It
	 * returns a List of StructuredDataMessage in structured mode. Every admin entry is logged at
	 * info, whatever its content.
	 */
	protected static void logAdminEvent(AdminLogVO log, List<AdminLogDetailVO> details, Locale locale) {
		Object message = createAdminMessage(log, details, locale);
		
		if(message == null) {
			return;
		}
		
		// In structured mode there is one message per detail row, so each is logged on its own and
		// they appear as separate log records.
		if(message instanceof List) {
			List<StructuredDataMessage> messages = (List<StructuredDataMessage>) message;
			for(StructuredDataMessage m : messages) {
				LOGGER.info(m);
			}
		}else {
			LOGGER.info(message);			
		}
	}
	
	/**
	 * Logs at error level. createMessage returns null when the event source matches none of the
	 * known service classes, or when that protocol's field list is empty, and then nothing is
	 * written.
	 */
	protected static void error(AfterEvent event) {
		Object message = createMessage(event);

		if(message == null) {
			return;
		}

		// The cast makes the call bind at compile time to the Message overload rather than the
		// Object overload, so the structured message is handed to log4j as a Message.
		if(message instanceof StructuredDataMessage) {
			StructuredDataMessage m = (StructuredDataMessage) message;
			LOGGER.error(m);
		}else {
			LOGGER.error(message);			
		}
	}

	/**
	 * Same flow as error, written at warn level.
	 */
	protected static void warn(AfterEvent event) {
		Object message = createMessage(event);

		if(message == null) {
			return;
		}
		
		if(message instanceof StructuredDataMessage) {
			StructuredDataMessage m = (StructuredDataMessage) message;
			LOGGER.warn(m);
		}else {
			LOGGER.warn(message);			
		}
	}

	/**
	 * Same flow as error, written at info level.
	 */
	protected static void info(AfterEvent event) {
		Object message = createMessage(event);

		if(message == null) {
			return;
		}
		
		if(message instanceof StructuredDataMessage) {
			StructuredDataMessage m = (StructuredDataMessage) message;
			LOGGER.info(m);
		}else {
			LOGGER.info(message);			
		}
	}
	
	/**
	 * Unlike the other builders, this one never checks isStructuredDataEnabled or an empty field
	 * list. It always builds a structured message, and an empty GoDrive list simply yields an
	 * empty parameter map. The message text argument is null and the label is passed as the type.
	 * Successful entries go to info and failed ones to error.
	 */
	protected static void logGoDriveEvent(GoDriveAuditLogVO log){
		SyslogPreferences pref = SyslogPreferences.getCurrentPreferences();
		StructuredDataMessage message =
			new StructuredDataMessage(SyslogConstants.SYSLOG_GODRIVE_ID, null, "GoDrive Audit Log", createGoDriveSDParams(pref, log));

		if(log.isSuccessful()){
			LOGGER.info(message);				
		}else{
			LOGGER.error(message);
		}
	}
	
	
	/**
	 * The details are wrapped in AdminLogDetailUI objects and set on the AdminLogUI before
	 * getActivity is read, so the plain text is built with them attached.
	 */
	private static Object createAdminMessage(AdminLogVO log, List<AdminLogDetailVO> details, Locale locale) {
		SyslogPreferences pref = SyslogPreferences.getCurrentPreferences();
		
		if(pref.isStructuredDataEnabled() == false) {
			AdminLogUI ui = new AdminLogUI(log, locale);
			List<AdminLogDetailUI> lst = new ArrayList<AdminLogDetailUI>();
			// A null details list becomes an empty list, so the UI object always receives a
			// non-null list.
			if(details != null) {
				for(AdminLogDetailVO vo : details) {
					lst.add(new AdminLogDetailUI(vo));
				}
			}
			ui.setDetails(lst);
			return "[Admin] " + ui.getActivity();
		}else {
			// With structured data on but no admin fields configured, returning null makes
			// logAdminEvent write nothing at all.
			if(StringUtilities.isEmpty(pref.getAdminStructuredData()))
				return null;
			
			// one message per detail entry, or a single message when there are no details
			List<StructuredDataMessage> entries = new ArrayList<StructuredDataMessage>();

			if(details == null || details.isEmpty()) {
				StructuredDataMessage message =
						new StructuredDataMessage(SyslogConstants.SYSLOG_ADMIN_ID, null, "Admin Audit Log", createAdminSDParams(pref, log, null, locale));
					entries.add(message);
			}else {
				// For example, an update that changed two fields builds two messages. Both repeat
				// the same entry-level fields, and each carries its own label, old value and new
				// value.
				for(AdminLogDetailVO vo : details) {
					StructuredDataMessage message =
						new StructuredDataMessage(SyslogConstants.SYSLOG_ADMIN_ID, null, "Admin Audit Log", createAdminSDParams(pref, log, vo, locale));
					entries.add(message);
				}				
			}
		
			return entries;
		}
	}
	
	/**
	 * The source class is tested in a fixed order and the first match wins. An unrecognised source
	 * leaves result null. Each branch follows the same rule: in plain mode it returns "[protocol]
	 * " plus the event remarks. In structured mode it returns null when that protocol's field list
	 * is empty, and otherwise builds params from that list.
	 */
	private static Object createMessage(AfterEvent event) {
		SyslogPreferences pref = SyslogPreferences.getCurrentPreferences();
		Object result = null;
		if(event.getSource() instanceof GHTTPSService) {
			if(pref.isStructuredDataEnabled() == false)
				result = "[HTTPS] " + event.getRemarks();
			else {
				if(StringUtilities.isEmpty(pref.getHttpsStructuredData()))
					return null;
				
				result =
					new StructuredDataMessage(SyslogConstants.SYSLOG_HTTPS_ID, null, "HTTPS Audit Log", createHttpsSDParams(pref, event));
			}
			
		}else if(event.getSource() instanceof GFTPService) {
			if(pref.isStructuredDataEnabled() == false)
				result = "[FTP] " + event.getRemarks();
			else {
				if(StringUtilities.isEmpty(pref.getFtpStructuredData()))
					return null;
				
				result =
					new StructuredDataMessage(SyslogConstants.SYSLOG_FTP_ID, null, "FTP Audit Log", createFtpSDParams(pref, event));
			}
		}else if(event.getSource() instanceof GFTPSService) {
			if(pref.isStructuredDataEnabled() == false)
				result = "[FTPS] " + event.getRemarks();
			else {
				if(StringUtilities.isEmpty(pref.getFtpsStructuredData()))
					return null;
				
				result =
					new StructuredDataMessage(SyslogConstants.SYSLOG_FTPS_ID, null, "FTPS Audit Log", createFtpsSDParams(pref, event));
			}
		}else if(event.getSource() instanceof GSFTPService) {
			if(pref.isStructuredDataEnabled() == false)
				result = "[SFTP] " + event.getRemarks();
			else {
				if(StringUtilities.isEmpty(pref.getSftpStructuredData()))
					return null;
				
				result =
					new StructuredDataMessage(SyslogConstants.SYSLOG_SFTP_ID, null, "SFTP Audit Log", createSftpSDParams(pref, event));
			}
		}else if(event.getSource() instanceof AS2Service) {
			if(pref.isStructuredDataEnabled() == false)
				result = "[AS2] " + event.getRemarks();
			else {
				if(StringUtilities.isEmpty(pref.getAs2StructuredData()))
					return null;
				
				result =
					new StructuredDataMessage(SyslogConstants.SYSLOG_AS2_ID, null, "AS2 Audit Log", createAs2SDParams(pref, event));
			}
		}else if(event.getSource() instanceof GoFastService) {
			if(pref.isStructuredDataEnabled() == false)
				result = "[GoFast] " + event.getRemarks();
			else {
				if(StringUtilities.isEmpty(pref.getGoFastStructuredData()))
					return null;
				
				result =
					new StructuredDataMessage(SyslogConstants.SYSLOG_GOFAST_ID, null, "GoFast Audit Log", createGoFastSDParams(pref, event));
			}
		}
		
		return result;
	}

	/**
	 * Values that StringUtilities.isEmpty reports as empty are skipped, so a configured field with
	 * no value is left out of the message instead of appearing blank. Numbers passed through
	 * String.valueOf are never empty: a port of 0 is written as "0". The key is the field text
	 * exactly as written in the preference, not the canonical code.
	 */
	private static void addDataToParams(Map<String, String> params, String field, String value) {
		if(StringUtilities.isEmpty(value) == false)
			params.put(field, value);
	}
	
	/**
	 * Applies only to AfterFileEvent. It returns true when the field named one of the three file
	 * fields, even if the value was then skipped as empty.
	 */
	private static boolean commonFileSDParams(String field, AfterEvent event, Map<String, String> params) {
		boolean processed = false;
		
		if(event instanceof AfterFileEvent) {
			AfterFileEvent fe = (AfterFileEvent) event;
			
			if(field.equalsIgnoreCase(StructuredDataField.FILE_PATH.getCode())) {
				addDataToParams(params, field, fe.getPhysicalPath());
				processed = true;
			}else if(field.equalsIgnoreCase(StructuredDataField.FILE_SIZE.getCode())) {
				addDataToParams(params, field, String.valueOf(fe.getFileSize()));
				processed =true;
			}else if(field.equalsIgnoreCase(StructuredDataField.VIRTUAL_PATH.getCode())) {
				addDataToParams(params, field, fe.getVirtualPath());
				processed =true;
			}
		}
		
		return processed;
	}
	
	/**
	 * Covers the fields every AfterEvent carries. A true result tells the caller the field was
	 * consumed, so protocol-specific lookups are not tried for it.
	 */
	private static boolean commonSDParams(String field, AfterEvent event, Map<String, String> params) {
		boolean processed = false;
		
		// When the formatted-id property is not true, this condition fails and the next branch
		// writes the raw numeric id instead.
		if(field.equalsIgnoreCase(StructuredDataField.EVENT_ID.getCode()) && 
				SystemProperty.FORMATTED_EVENT_ID_SYSLOG.isTrue("true")) {
				addDataToParams(params, field, SystemAPI.formatEventId(event.getId()));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.EVENT_ID.getCode())){
			addDataToParams(params, field, String.valueOf(event.getId()));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.START_TIME.getCode())) {
			// The start time comes from the event's start millis. The end time, in the next
			// branch, comes from event.getTime(). Both are formatted with the current settings'
			// timestamp format.
			addDataToParams(params, field, DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(event.getStartTimeInMillis())));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.END_TIME.getCode())) {
			addDataToParams(params, field, DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(event.getTime())));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.SEVERITY.getCode())) {
			addDataToParams(params, field, String.valueOf(event.getSeverity()));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.LOCAL_IP.getCode())) {
			addDataToParams(params, field, event.getLocalAddress());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.LOCAL_PORT.getCode())) {
			addDataToParams(params, field, String.valueOf(event.getLocalPort()));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.REMOTE_IP.getCode())) {
			addDataToParams(params, field, event.getRemoteAddress());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.REMOTE_PORT.getCode())) {
			addDataToParams(params, field, String.valueOf(event.getRemotePort()));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.SESSION_ID.getCode())) {
			addDataToParams(params, field, event.getSessionID());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.USER_NAME.getCode())) {
			addDataToParams(params, field, event.getUserName());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.COMMAND.getCode())) {
			// The stored codes are turned into labels through Command.parse and EventType.parse,
			// rather than written as raw numbers.
			addDataToParams(params, field, Command.parse(event.getCommandCode()).getLabel());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.EVENT_TYPE.getCode())) {
			addDataToParams(params, field, EventType.parse(event.getTypeCode()).getLabel());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.TIME_TAKEN.getCode())) {
			addDataToParams(params, field, String.valueOf(event.getTimeTaken()));
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.REMARKS.getCode())) {
			addDataToParams(params, field, event.getRemarks());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.SYSTEM_NAME.getCode())) {
			addDataToParams(params, field, event.getSystemName());
			processed = true;
		}else if(field.equalsIgnoreCase(StructuredDataField.DOMAIN.getCode())) {
			// The domain name is looked up by id on each call; only the name is written, not the
			// id.
			addDataToParams(params, field, DomainAPI.getDomain(event.getDomainId()).getName());
			processed = true;
		}
		
		return processed;
	}
	
	/**
	 * Field names that match no known code are ignored. Because keys are the names as written,
	 * listing both "user" and "USER" produces two entries with the same value. Listing the same
	 * spelling twice overwrites the first entry.
	 */
	private static Map<String, String>createFtpSDParams(SyslogPreferences pref, AfterEvent event){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getFtpStructuredData(), true);
		boolean processed = false;
		
		for(String f : fields) {
			processed = commonSDParams(f, event, params);
			if(processed == false)
				commonFileSDParams(f, event, params);
		}
		
		return params;
	}
	
	/**
	 * Same lookup order as FTP: common fields first, then file fields, driven by the FTPS field
	 * list.
	 */
	private static Map<String, String>createFtpsSDParams(SyslogPreferences pref, AfterEvent event){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getFtpsStructuredData(), true);
		boolean processed = false;

		for(String f : fields) {
			processed = commonSDParams(f, event, params);
			if(processed == false)
				commonFileSDParams(f, event, params);
		}
		
		return params;
	}
	
	/**
	 * Same lookup order as FTP, driven by the SFTP field list.
	 */
	private static Map<String, String>createSftpSDParams(SyslogPreferences pref, AfterEvent event){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getSftpStructuredData(), true);
		boolean processed = false;

		for(String f : fields) {
			processed = commonSDParams(f, event, params);
			if(processed == false)
				commonFileSDParams(f, event, params);
		}
		
		return params;
	}
	
	/**
	 * Same lookup order as FTP, driven by the GoFast field list.
	 */
	private static Map<String, String>createGoFastSDParams(SyslogPreferences pref, AfterEvent event){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getGoFastStructuredData(), true);
		boolean processed = false;

		for(String f : fields) {
			processed = commonSDParams(f, event, params);
			if(processed == false)
				commonFileSDParams(f, event, params);
		}
		
		return params;
	}
		
	/**
	 * Fields not consumed by commonSDParams are resolved by event kind. Package events take
	 * package, recipient and file fields; secure-form events take payload and form-file fields.
	 * Any other HTTPS event falls back to the generic file fields.
	 */
	private static Map<String, String>createHttpsSDParams(SyslogPreferences pref, AfterEvent event){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getHttpsStructuredData(), true);
		boolean processed = false;

		for(String f : fields) {
			processed = commonSDParams(f, event, params);
			if(processed == false){
				// The package, recipient and file checks are independent ifs, so one package file
				// event can supply the package id as well as its file fields.
				if(event instanceof AfterPackageEvent) {
					AfterPackageEvent pe = (AfterPackageEvent) event;
					if(f.equalsIgnoreCase(StructuredDataField.PACKAGE_ID.getCode())) {
						addDataToParams(params, f, pe.getPackageId());
					}
					if(event instanceof AfterPackageRecipientEvent){
						AfterPackageRecipientEvent pre = (AfterPackageRecipientEvent) event;
						if(f.equalsIgnoreCase(StructuredDataField.RECIPIENT_EMAIL.getCode())){
							addDataToParams(params, f, pre.getRecipientEmail());
						}
					}
					if(event instanceof AfterPackageFileEvent) {
						AfterPackageFileEvent pfe = (AfterPackageFileEvent) event;
						if(f.equalsIgnoreCase(StructuredDataField.FILE_PATH.getCode())){
							addDataToParams(params, f, pfe.getPhysicalPath());
						}else if(f.equalsIgnoreCase(StructuredDataField.FILE_SIZE.getCode())){
							addDataToParams(params, f, String.valueOf(pfe.getFileSize()));
						}else if(f.equalsIgnoreCase(StructuredDataField.VIRTUAL_PATH.getCode())){
							// For package files, the virtual path field is filled with the file
							// name, not with a path.
							addDataToParams(params, f, pfe.getFileName());
						}
					}
				}else if(event instanceof AfterSecureFormEvent) {
					// The payload id is tested first. Only fields other than the payload id go on
					// to the form-file lookups.
					if(f.equalsIgnoreCase(StructuredDataField.PAYLOAD_ID.getCode())){
						addDataToParams(params, f, ((AfterSecureFormEvent)event).getPayloadId());
					}else if(event instanceof AfterFormFileEvent){
						AfterFormFileEvent formf = (AfterFormFileEvent) event;
						if(f.equalsIgnoreCase(StructuredDataField.FILE_PATH.getCode())){
							addDataToParams(params, f, formf.getPhysicalPath());
						}else if(f.equalsIgnoreCase(StructuredDataField.FILE_SIZE.getCode())){
							addDataToParams(params, f, String.valueOf(formf.getFileSize()));
						}else if(f.equalsIgnoreCase(StructuredDataField.VIRTUAL_PATH.getCode())){
							// As with package files, the virtual path field holds the form file's
							// name.
							addDataToParams(params, f, formf.getFileName());
						}
					}
				}else {
					// Plain HTTPS file events reuse the shared file-field handling.
					commonFileSDParams(f, event, params);
				}
			}
		}
		
		return params;
	}
	
	/**
	 * Upload events read their values from getAs2() and MDN-received events from getMdn(). Any
	 * other AS2 event gets only the common fields.
	 */
	private static Map<String, String>createAs2SDParams(SyslogPreferences pref, AfterEvent event){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getAs2StructuredData(), true);
		boolean processed = false;

		for(String f : fields) {
			processed = commonSDParams(f, event, params);
			
			if(!processed) {
				if(event instanceof AfterAS2UploadEvent) {
					AfterAS2UploadEvent aus = (AfterAS2UploadEvent) event;
							
					if(f.equalsIgnoreCase(StructuredDataField.MIC.getCode())) {
						addDataToParams(params, f, aus.getAs2().getMic());
					}else if(f.equalsIgnoreCase(StructuredDataField.COMPRESSED.getCode())) {
						addDataToParams(params, f, aus.getAs2().getCompressed());
					}else if(f.equalsIgnoreCase(StructuredDataField.MDN_TYPE.getCode())) {
						// The MDN type may be absent on an upload, so the label is read only when
						// the type is present.
						MdnType type = aus.getAs2().getMdnType();
						if(type != null)
							addDataToParams(params, f, type.getLabel());
					}else if(f.equalsIgnoreCase(StructuredDataField.MDN_SIGNED.getCode())) {
						addDataToParams(params, f, aus.getAs2().getMdnSigned());
					}else if(f.equalsIgnoreCase(StructuredDataField.SUBJECT.getCode())) {
						addDataToParams(params, f, aus.getAs2().getSubject());
					}else if(f.equalsIgnoreCase(StructuredDataField.FROM_ID.getCode())) {
						addDataToParams(params, f, aus.getAs2().getFromId());
					}else if(f.equalsIgnoreCase(StructuredDataField.TO_ID.getCode())) {
						addDataToParams(params, f, aus.getAs2().getToId());
					}else if(f.equalsIgnoreCase(StructuredDataField.FILE_PATH.getCode())) {
						// All physical file paths are joined with commas: two files at a and b
						// give "a,b". An empty list yields "", which addDataToParams drops. A null
						// list adds nothing.
						List<ASFile> files = aus.getAs2().getPhysicalFiles();
						if(files != null) {
							boolean f1 = true;
							StringBuilder sb = new StringBuilder();
							for(ASFile af : files) {
								if(!f1) {
									sb.append(",");
								}
								f1 = false;
								sb.append(af.getPath());
							}
							
							addDataToParams(params, f, sb.toString());
						}
					}else if(f.equalsIgnoreCase(StructuredDataField.FILE_SIZE.getCode())) {
						// Sizes are joined the same way; files of 1024 and 2048 bytes give
						// "1024,2048".
						List<ASFile> files = aus.getAs2().getPhysicalFiles();
						if(files != null) {
							boolean f1 = true;
							StringBuilder sb = new StringBuilder();
							for(ASFile af : files) {
								if(!f1) {
									sb.append(",");
								}
								f1 = false;
								sb.append(af.getSize());
							}
							
							addDataToParams(params, f, sb.toString());
						}
					}else if(f.equalsIgnoreCase(StructuredDataField.VIRTUAL_PATH.getCode())) {
						// Virtual paths are joined with commas in the same order as the physical
						// paths above.
						List<ASFile> files = aus.getAs2().getPhysicalFiles();
						if(files != null) {
							boolean f1 = true;
							StringBuilder sb = new StringBuilder();
							for(ASFile af : files) {
								if(!f1) {
									sb.append(",");
								}
								f1 = false;
								sb.append(af.getVirtualPath());
							}
							
							addDataToParams(params, f, sb.toString());
						}
					}
				}else if(event instanceof AfterAS2MDNReceivedEvent) {
					// MDN events offer no file fields, so file path, size and virtual path stay
					// absent for them.
					AfterAS2MDNReceivedEvent rs = (AfterAS2MDNReceivedEvent) event;
					
					if(f.equalsIgnoreCase(StructuredDataField.MIC.getCode())) {
						addDataToParams(params, f, rs.getMdn().getReceivedMic());
					}else if(f.equalsIgnoreCase(StructuredDataField.MDN_TYPE.getCode())) {
						addDataToParams(params, f, rs.getMdn().getType().getLabel());
					}else if(f.equalsIgnoreCase(StructuredDataField.MDN_SIGNED.getCode())) {
						// The signed flag is written as "true" or "false", so the field is always
						// present when listed.
						addDataToParams(params, f, String.valueOf(rs.getMdn().isSigned()));
					}else if(f.equalsIgnoreCase(StructuredDataField.SUBJECT.getCode())) {
						addDataToParams(params, f, rs.getMdn().getSubject());
					}else if(f.equalsIgnoreCase(StructuredDataField.FROM_ID.getCode())) {
						addDataToParams(params, f, rs.getMdn().getFromId());
					}else if(f.equalsIgnoreCase(StructuredDataField.TO_ID.getCode())) {
						addDataToParams(params, f, rs.getMdn().getToId());
					}
				}
			}
		}
		
		return params;
	}	
		
	/**
	 * Admin entries do not go through commonSDParams; every field is read from the AdminLogVO.
	 * When vo is null, the per-detail fields (label, old value, new value) are left out.
	 */
	private static Map<String, String>createAdminSDParams(SyslogPreferences pref, AdminLogVO log, AdminLogDetailVO vo, Locale locale){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getAdminStructuredData(), true);
		
		for(String f : fields) {
			if(f.equalsIgnoreCase(StructuredDataField.ENTRY_ID.getCode())) {
				addDataToParams(params, f, String.valueOf(log.getId()));
			}else if(f.equalsIgnoreCase(StructuredDataField.ENTRY_TYPE.getCode())) {
				String type = null;
				// Only ADD, DELETE and UPDATE have labels. Any other action leaves type null, and
				// the field is omitted.
				switch(log.getAction()) {
				case ADD:
					type = "Add";
					break;
				case DELETE:
					type = "Delete";
					break;
				case UPDATE:
					type = "Update";
					break;
					default:
					break;
				}
				addDataToParams(params, f, type);
			}else if(f.equalsIgnoreCase(StructuredDataField.COMP_TYPE.getCode())) {
				// A new AdminLogUI is built with the given locale, so the component type name is
				// localised for the caller.
				AdminLogUI ui = new AdminLogUI(log, locale);
				addDataToParams(params, f, ui.getComponentTypeName());
			}else if(f.equalsIgnoreCase(StructuredDataField.COMP_ID.getCode())) {
				// The component UUID is preferred. If it is empty, the numeric id is used instead:
				// an empty UUID with component id 42 writes "42".
				String id = log.getComponentUuid();
				if(StringUtilities.isEmpty(id))
					id = String.valueOf(log.getComponentId());
				addDataToParams(params, f, id);
			}else if(f.equalsIgnoreCase(StructuredDataField.COMP_NAME.getCode())) {
				addDataToParams(params, f, log.getName());
			}else if(f.equalsIgnoreCase(StructuredDataField.ADMIN_USER_ID.getCode())) {
				addDataToParams(params, f, String.valueOf(log.getAdminUserId()));
			}else if(f.equalsIgnoreCase(StructuredDataField.ADMIN_USER_NAME.getCode())) {
				addDataToParams(params, f, log.getAdminUser());
			}else if(f.equalsIgnoreCase(StructuredDataField.CREATED_ON.getCode())) {
				// The creation time is formatted with the same timestamp format as the event start
				// and end times.
				addDataToParams(params, f, DPASettings.getCurrentSettings().getTimestampFormat().format(log.getCreatedOn()));
			}else if(f.equalsIgnoreCase(StructuredDataField.DOMAIN.getCode())) {
				addDataToParams(params, f, DomainAPI.getDomain(log.getDomainId()).getName());
			}else if(f.equalsIgnoreCase(StructuredDataField.OVERRIDE_MESSAGE.getCode())) {
				addDataToParams(params, f, log.getOverrideMessage());
			}else if(f.equalsIgnoreCase(StructuredDataField.FIELD_LABEL.getCode())) {
				if(vo != null)
					addDataToParams(params, f, vo.getLabel());
			}else if(f.equalsIgnoreCase(StructuredDataField.OLD_VALUE.getCode())) {
				if(vo != null)
					addDataToParams(params, f, vo.getPreviousValue());
			}else if(f.equalsIgnoreCase(StructuredDataField.NEW_VALUE.getCode())) {
				// A non-empty remark takes the place of the detail's value as the new value.
				if(vo != null) {
					if(!StringUtilities.isEmpty(vo.getRemark()))
						addDataToParams(params, f, vo.getRemark());
					else
						addDataToParams(params, f, vo.getValue());
				}
			}
		}
		
		return params;
	}
	
	/**
	 * The field list is the GoDrive one. The event id, time and network fields mirror
	 * commonSDParams, but they are read from the GoDriveAuditLogVO.
	 */
	private static Map<String, String> createGoDriveSDParams(SyslogPreferences pref, GoDriveAuditLogVO log){
		FIFOMap<String, String> params = new FIFOMap<String, String>();
		String[] fields = StringUtilities.csvToStringArray(pref.getGoDriveStructuredData(), true);
		
		for(String f : fields) {
			// Follows the same formatted-or-raw event id rule as commonSDParams.
			if(f.equalsIgnoreCase(StructuredDataField.EVENT_ID.getCode()) && 
				SystemProperty.FORMATTED_EVENT_ID_SYSLOG.isTrue("true")) {
				addDataToParams(params, f, SystemAPI.formatEventId(log.getEventId()));
			}else if(f.equalsIgnoreCase(StructuredDataField.EVENT_ID.getCode())){
				addDataToParams(params, f, String.valueOf(log.getEventId()));
			}else if(f.equalsIgnoreCase(StructuredDataField.START_TIME.getCode())) {
				addDataToParams(params, f, DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(log.getStartTime())));
			}else if(f.equalsIgnoreCase(StructuredDataField.END_TIME.getCode())) {
				addDataToParams(params, f, DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(log.getEndTime())));
			}else if(f.equalsIgnoreCase(StructuredDataField.STATUS.getCode())) {
				// The outcome is written as the text "Successful" or "Failed", not as a boolean.
				addDataToParams(params, f, log.isSuccessful() ? "Successful" : "Failed");
			}else if(f.equalsIgnoreCase(StructuredDataField.LOCAL_IP.getCode())) {
				addDataToParams(params, f, log.getLocalIp());
			}else if(f.equalsIgnoreCase(StructuredDataField.LOCAL_PORT.getCode())) {
				addDataToParams(params, f, String.valueOf(log.getLocalPort()));
			}else if(f.equalsIgnoreCase(StructuredDataField.REMOTE_IP.getCode())) {
				addDataToParams(params, f, log.getRemoteIp());
			}else if(f.equalsIgnoreCase(StructuredDataField.REMOTE_PORT.getCode())) {
				addDataToParams(params, f, String.valueOf(log.getRemotePort()));
			}else if(f.equalsIgnoreCase(StructuredDataField.SESSION_ID.getCode())) {
				// The session id field is filled from the log's tracking id.
				addDataToParams(params, f, log.getTrackingId());
			}else if(f.equalsIgnoreCase(StructuredDataField.USER_NAME.getCode())) {
				addDataToParams(params, f, log.getUserName());
			}else if(f.equalsIgnoreCase(StructuredDataField.EVENT_TYPE.getCode())) {
				// The event type label is localised with the system log locale from the current
				// settings.
				addDataToParams(params, f, log.getEventType().getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
			}else if(f.equalsIgnoreCase(StructuredDataField.SYSTEM_NAME.getCode())) {
				addDataToParams(params, f, log.getSystemName());
			}else if(f.equalsIgnoreCase(StructuredDataField.DOMAIN.getCode())) {
				addDataToParams(params, f, DomainAPI.getDomain(log.getDomainId()).getName());
			}else if(f.equalsIgnoreCase(StructuredDataField.FILE_NAME.getCode())) {
				addDataToParams(params, f, log.getFileName());
			}else if(f.equalsIgnoreCase(StructuredDataField.FOLDER_NAME.getCode())) {
				addDataToParams(params, f, log.getFolderName());
			}else if(f.equalsIgnoreCase(StructuredDataField.MOVED_FROM.getCode())) {
				addDataToParams(params, f, log.getOriginFolderName());
			}else if(f.equalsIgnoreCase(StructuredDataField.MOVED_TO.getCode())) {
				addDataToParams(params, f, log.getDestinationFolderName());
			}else if(f.equalsIgnoreCase(StructuredDataField.RENAMED_TO.getCode())) {
				addDataToParams(params, f, log.getNewName());
			}else if(f.equalsIgnoreCase(StructuredDataField.LAST_MODIFIED.getCode())) {
				// The last-modified millis are turned into a Date and formatted like the start and
				// end times.
				addDataToParams(params, f, DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(log.getLastModified())));
			}else if(f.equalsIgnoreCase(StructuredDataField.DEVICE_ID.getCode())) {
				addDataToParams(params, f, log.getDeviceId());
			}else if(f.equalsIgnoreCase(StructuredDataField.COMMENT.getCode())) {
				addDataToParams(params, f, log.getComment());
			}else if(f.equalsIgnoreCase(StructuredDataField.TARGET_EMAIL.getCode())) {
				addDataToParams(params, f, log.getAssociatedEmail());
			}else if(f.equalsIgnoreCase(StructuredDataField.TARGET_USER.getCode())) {
				String associatedUserName = null;
				
				int associatedUserId = log.getAssociatedUserId();
				// The user is looked up in the profile cache only for a positive id. An id of 0 or
				// below leaves the name null, so the field is omitted.
				if(associatedUserId > 0) {
					WebUserProfileCache cacheMgr = WebUserProfileCache.getInstance();
					associatedUserName = cacheMgr.getProfile(associatedUserId).getUserName();
				}
				
				addDataToParams(params, f, associatedUserName);
			}else if(f.equalsIgnoreCase(StructuredDataField.ERROR.getCode())) {
				addDataToParams(params, f, log.getErrorMessage());
			}else if(f.equalsIgnoreCase(StructuredDataField.DEVICE_STATUS.getCode())) {
				DeviceClientStatus dcs = log.getDeviceStatus();
				// No device status means the field is left out, rather than written with a default
				// label.
				if(dcs != null) 
					addDataToParams(params, f, 
							DeviceClientMessages.getDeviceStatusLabel(DPASettings.getCurrentSettings().getSystemLogLocale(), dcs));
			}else if(f.equalsIgnoreCase(StructuredDataField.SOURCE_TYPE.getCode())) {
				String sourceType = null;
				// Only WEB_USER and JOB have labels. Any other source type leaves the value null,
				// and the field is omitted.
				switch(log.getSourceType()) {
				case WEB_USER:
					sourceType = "Web User";
					break;
				case JOB:
					sourceType = "Job";
					break;
					default:
					break;
				}
				addDataToParams(params, f, sourceType);
			}else if(f.equalsIgnoreCase(StructuredDataField.SOURCE_NAME.getCode())){
				addDataToParams(params, f, log.getSourceName());
			}
		}
		
		return params;
	}
}
