/*
 * Backs the compose page for secure-mail and file-request packages: it holds the package being
 * edited along with the form's text fields, and turns them into a saved draft, a template or a
 * sent package. In the usual flow the constructor loads defaults. Attachment actions call
 * prepareForAttaching to persist a draft and store its id in the session under "attachToPackage".
 * next() validates the first step and either sends at once or shows the options step, and send()
 * finishes the job. The string fields maxDownloads and expiresAfterDays reach the package through
 * setDefaultMaxDownloads and setDefaultExpiration, where -1 means no limit. Cached lists are set
 * to null when their source changes and are rebuilt lazily by their getters.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.runtime.PackageMailerException;
import com.evtenia.dpa.runtime.PackageMailerRuntime;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.security.WebUserPasswordPolicy;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.upload.WebClientFileItem;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.addressbook.ContactInfo;
import com.evtenia.ga.ui.wc.addressbook.ContactSelection;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.common.WebClientSettings;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.gfaces.component.embedupload.EmbeddedFileUploadEvent;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.text.StringEscapeUtils;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComposeForm implements Serializable {

	private static final long serialVersionUID = -3045782430896502467L;
	private final static Logger LOGGER = LoggerFactory.getLogger(ComposeForm.class);
	
	/**
	 * The package being composed, and the single source of truth for subject, message, protection
	 * level and addresses. Several methods replace it with a freshly loaded copy once the package
	 * has an id.
	 */
	private PackageVO pkg = null;
	private String from = null;
	private List<SelectItem> passwordGenerations = null;
	private List<SelectItem> includePasswordOptions = null;
	/**
	 * Per-recipient country and phone rows for the options step. They are built lazily by
	 * getRecipientAddresses from the package's address strings, and next() resets them to null so
	 * they are rebuilt after the addresses change.
	 */
	private List<RecipientAddress> recipientAddresses;
	private List<SelectItem> countries = null;
	/**
	 * Personal address-book contacts keyed by email address, filled by loadContacts. It is empty
	 * when the user may not use a personal address book.
	 */
	private Map<String,AddressBookContactVO> contactMap;
	private Map<String,RecentContactVO> recentContactMap = null;

	/**
	 * Country codes keyed by country name. It includes the blank entry that loadCountryCodes
	 * prepends under the key " ".
	 */
	private HashMap<String,CountryCodeVO> countryCodeMap = null;
	private HashMap<CountryCodeVO,RecipientAddress> recipientAddressMap;
	private List<CountryCodeVO> countryCodes;
	private DPASettings globalSettings = null;
	/**
	 * Cached attachment rows. Null means "reload on next read", so any method that changes
	 * attachments sets it to null instead of editing the list.
	 */
	private List<PackageFileVO> attachedFileRows = null;
	private PackageFileVO selectedAttachedFile = null;
	private String confirmPassword = null;
	/**
	 * The four public fields mirror the options form. The two strings hold raw user input and are
	 * parsed into the package only by setDefaultMaxDownloads and setDefaultExpiration.
	 */
	public boolean enforceMaxDownloads = false;
	public boolean enforceExpiration = false;
	public String maxDownloads = null;
	public String expiresAfterDays = null;
	/**
	 * True while the options step is shown. next() sets it, and cancelOptions and the failure
	 * paths of send clear it.
	 */
	private boolean promptOptions = false;
	/**
	 * Address entries as shown in the form, each either a bare address or "Name <address>". They
	 * are joined into comma-separated text on the package by next() and savePackageAsDraft.
	 */
	private List<String> toAddressList = null;
	private boolean templateMode = false;
	private boolean templateEditMode = false;
	private PackageType packageType = null;
	private boolean includeAllPasswordInOptions = false;
	/**
	 * Notification option remembered by setIncludeAllPasswordInOptions so that turning the option
	 * back on can restore it.
	 */
	private PasswordNotificationOptions savePasswordNotificationOption = null;
	private List<String> ccAddressList;
	private List<String> bccAddressList;
	/**
	 * Recipient rows split by type, built alongside recipientAddresses. send() uses them to assign
	 * TO, CC and BCC recipient types.
	 */
	private List<RecipientAddress> toRecipientAddress;
	private List<RecipientAddress> ccRecipientAddress;
	private List<RecipientAddress> bccRecipientAddress;

	/**
	 * Defaults to an ordinary secure-mail package.
	 */
	public ComposeForm() {
		this(PackageType.SECURE_MAIL);
	}

	public ComposeForm(PackageType packageType) {
		this.packageType = packageType;
		
		WebClientUIUtilities.getPreferences().setLastVisitedFeature("securemail");

		// loadDefaults must run first, because the notification check below reads pkg, which
		// loadDefaults assigns.
		loadDefaults();
		
		// Shows any errors left in the session by a remote-file attach, and consumes them so they
		// appear only once.
		loadSessionErrorsList();

		// The "include password" checkbox starts checked only when the package already has a
		// notification option and email, global SMS and secure-mail SMS notifications are all
		// allowed.
		if (pkg.getPasswordNotificationOption()!= PasswordNotificationOptions.NONE)
			includeAllPasswordInOptions = isAllNotificationsAllowed();
	}

	public void attachRemoteFiles(ActionEvent evt) {
		// Saves the package as a draft first, so the dialog has a package id and folder to attach
		// files to.
		prepareForAttaching();
		
		DialogUtils.showAttachRemoteFilesDialog();
	}
	
	public void remoteFilesAttached(SelectEvent evt) {
		// The dialog returns its result through the select event's object.
		AttachRemoteFilesResult result = (AttachRemoteFilesResult)evt.getObject();
		// The cached attachment rows are dropped only when at least one file was attached, forcing
		// a reload on the next read. Messages are shown in every case.
		if (result.getAttachedFileCount()>0) {
			attachedFileRows = null;		
		}

		UIUtilities.addMessages(result.getMessages());		
	}
	
	public void attachGoDriveFiles(ActionEvent evt) {
		prepareForAttaching();
		
		DialogUtils.showAttachGoDriveFilesDialog();
	}
	
	public void goDriveFilesAttached(SelectEvent evt) {
		AttachGoDriveFilesResult result = (AttachGoDriveFilesResult)evt.getObject();
		if (result.getAttachedFileCount()>0) {
			attachedFileRows = null;		
		}
		UIUtilities.addMessages(result.getMessages());		
	}
	
	public void chooseContacts(ActionEvent evt) {
		DialogUtils.showContactChooser();		
	}

	/**
	 * Each contact-chooser callback appends to its own list and stores the returned list, since
	 * setContactsChosen creates a new list when the field is null.
	 */
	public void contactsChosen(SelectEvent evt) {
		toAddressList = setContactsChosen(evt, toAddressList);		
	}
	
	public void contactsCCChosen(SelectEvent evt) {
		ccAddressList = setContactsChosen(evt, ccAddressList);		
	}
	
	public void contactsBCCChosen(SelectEvent evt) {
		bccAddressList = setContactsChosen(evt, bccAddressList);		
	}
	
	/**
	 * Appends each chosen contact as "Name <address>" when a name exists, otherwise as the bare
	 * address. For example, a contact named Sales with address A becomes "Sales <A>". An empty
	 * selection returns the list unchanged, and it may still be null.
	 */
	public List<String> setContactsChosen(SelectEvent evt, List<String> list) {
		ContactSelection contacts = (ContactSelection)evt.getObject();
		if (contacts == null || contacts.getContacts() == null)
			return list;
		
		if (list == null)
			list = new ArrayList<String>(5);
		
		for (ContactInfo contact:contacts.getContacts()) {
			String addr = "";
			if (!StringUtilities.isEmpty(contact.getName()))	{
				addr += contact.getName() + " <";				
			}
			addr += contact.getEmailAddress();
			if (!StringUtilities.isEmpty(contact.getName()))	{
				addr += ">";				
			}
			list.add(addr);
		}
		
		return list;
	}
	
	public List<String> completeContact(String query) {		
		try {
			// Autocomplete search limited to the current user. The flag decides whether personal
			// address-book entries are included.
			return AddressBookContactAPI.completeContact(query, getCurrentUser().getId(), getCurrentUser().getConsolidatedAllowPersonalAddressBook());
		} catch (DAOException e) {
			LOGGER.error("Error searching for contacts", e);
		}
		
		// On a lookup error the field gets no suggestions instead of an error.
		return Collections.emptyList();
	}
	
	private void loadDefaults() {
		// The session attribute is removed as soon as it is read, so a package id handed over this
		// way opens only once.
		HttpSession session = UIUtilities.getRequest().getSession(false);
		String packageIdFromApplet = (String) session.getAttribute("packageIdFromApplet");
		if (packageIdFromApplet != null) {
			session.removeAttribute("packageIdFromApplet");
			//launch from applet. 
			try {
				pkg = SecureMailAPI.getPackageDetails(packageIdFromApplet, true);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			}
		} else {
			//Regular email mode.
			try {				
				// Without a handed-over id, starts from the default package for this package type
				// and assigns the user's domain.
				pkg = PackageUtilities.getDefaultPackage(packageType);
				pkg.setDomain(WebClientUIUtilities.getCurrentUser().getDomain());
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			}
		}
		
		// -1 on the package means unlimited. It becomes a null string so the form field shows
		// empty.
		if (pkg.getMaxDownloads() == -1) {
			maxDownloads = null;
		} else {
			maxDownloads = String.valueOf(pkg.getMaxDownloads());
		}
		
		if (pkg.getExpiresAfterDays() == -1) {
			expiresAfterDays = null;
		} else {
			expiresAfterDays = String.valueOf(pkg.getExpiresAfterDays());
		}
				
		SecureMailSettings settings = SecureMailSettings.getInstance();	
		// Enforcement starts on when the administrator enforces a range or configures a default
		// value. File-request packages use their own expiration settings.
		enforceMaxDownloads = settings.isEnforceDownloadRange() || !StringUtilities.isEmpty(settings.getDefaultMaxDownloads());
		if (packageType == PackageType.REQUEST_FILES) {
			enforceExpiration = settings.isEnforceExpirationRangeRequestFiles() || !StringUtilities.isEmpty(settings.getDefaultRequestFilesExpiration());
		} else {
			enforceExpiration = settings.isEnforceExpirationRange() || !StringUtilities.isEmpty(settings.getDefaultPackageExpiration());
		}
		// The sender is the current user's email, written into both the form field and the
		// package.
		from = getCurrentUser().getEmail();
		pkg.setFromAddress(from);
		
		// A stored default password is prefilled only when password protection is allowed and
		// manual generation is enabled. The confirmation field is filled too, so validateStep2's
		// match check passes without retyping.
		if (settings.isPasswordProtectedAllowed()) {
			if (settings.getEnabledPasswordGenerations().contains(PasswordGeneration.MANUAL.getCode())) {
				pkg.setPassword(WebClientUIUtilities.getPreferences().getDefaultSecureMailPassword());
				confirmPassword = pkg.getPassword();
			}
		}
	}
	
	public PackageVO getPkg() {
		return pkg;
	}

	/**
	 * Loads an existing package, for example a draft or template. Any limit that is set (not -1)
	 * turns on its checkbox and fills its text field, and the comma-separated address strings are
	 * split back into the three form lists.
	 */
	public void setPkg(PackageVO pkg) {
		this.pkg = pkg;	
		
		if (pkg.getExpiresAfterDays() != -1) {
			enforceExpiration = true;
			expiresAfterDays = String.valueOf(pkg.getExpiresAfterDays());
		}
		
		if (pkg.getMaxDownloads() != -1) {
			enforceMaxDownloads = true;
			maxDownloads = String.valueOf(pkg.getMaxDownloads());
		}		
		
		attachedFileRows = null;
		toAddressList = CollectionsUtilities.csvToList(pkg.getToAddress(),true);
		ccAddressList = CollectionsUtilities.csvToList(pkg.getCcAddress(),true);
		bccAddressList = CollectionsUtilities.csvToList(pkg.getBccAddress(),true);
		
		// Records the package id for later attachment uploads, which read it back in
		// attachmentsAdded and prepareForAttaching.
		UIUtilities.getSession().setAttribute("attachToPackage", pkg.getId());
		UIUtilities.getSession().setAttribute("preferredLocale",WebClientUIUtilities.getBrowserLocale());	
	}
	
	/**
	 * The package stores the message HTML-escaped, so the editor gets it unescaped. The setter
	 * stores the text as given.
	 */
	public String getUnescapedMessage(){
		return StringEscapeUtils.unescapeHtml4(pkg.getMessage());
	}
	
	public void setUnescapedMessage(String msg){
		pkg.setMessage(msg);
	}
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	/**
	 * Lazy read. When loadAttachments cannot load (no package id), the field stays null and the
	 * next read tries again.
	 */
	public List<PackageFileVO> getAttachedFileRows() {
		if (attachedFileRows == null)
			loadAttachments();
		return attachedFileRows;
	}

	private void loadAttachments() {
		PackageDAO dao = DAOFactory.
				getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
	
		try {
			// Only saved packages have files. As a side effect, the package size is refreshed from
			// the database along with the list.
			if (pkg!=null && pkg.getId() != null) {
				attachedFileRows = SecureMailAPI.getPackageFiles(pkg.getId());
				long size = dao.getPackageSize(pkg.getId());
				pkg.setPackageSize(size);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		} 
	}
	
	public void setAttachedFileRows(List<PackageFileVO> attachedFileRows) {
		this.attachedFileRows = attachedFileRows;
	}

	public void attachedFileClicked(ActionEvent evt) {
		selectedAttachedFile = (PackageFileVO)TableUtilities.getSelectedRowObject(evt);
	}
	
	/**
	 * Reads the cached field without triggering a load, so it reports false while the cache is
	 * null, for instance right after a change.
	 */
	public boolean isFilesAttached() {
		if (attachedFileRows==null || attachedFileRows.size()==0)
			return false;
		return true;
	}
		
	public WebUserVO getCurrentUser() {
		return WebClientUIUtilities.getCurrentUser();
	}
	
	public long getMaxUploadSize() {		
		return GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes();
	}

	/**
	 * Shows errors stored in the session under "attachRemoteFileErrors" and removes them so they
	 * are not shown twice.
	 */
	private void loadSessionErrorsList() {
		HttpSession session = UIUtilities.getRequest().getSession(false);
		List<Message> errors = (List<Message>) session.getAttribute("attachRemoteFileErrors");
		if (errors != null) {
			UIUtilities.addMessages(errors);
			session.removeAttribute("attachRemoteFileErrors");
		}
	}
	
	/**
	 * True when either channel is allowed by secure-mail settings. Unlike
	 * isSMSNotificationsAllowed, the global SMS switch is not checked here.
	 */
	public boolean isSendPasswordAllowed() {
		return ( getSettings().isPasswordNotificationsAllowedEmail() || 
				getSettings().isPasswordNotificationsAllowedSMS());
	}
	
	public SecureMailSettings getSettings() {
		return SecureMailSettings.getInstance();
	}
	
	public DPASettings getGlobalSettings() {
		// Loaded once per form and kept for its lifetime.
		if (globalSettings == null) {
			globalSettings = DPASettings.getCurrentSettings();
		}
		return globalSettings;
	}
	
	/**
	 * Turning enforcement on with an empty field pre-fills the configured minimum expiration, so
	 * validation has a number to check.
	 */
	public void setEnforceExpiration(boolean enforceExpiration) {
		this.enforceExpiration = enforceExpiration;
		if (expiresAfterDays == null)
			expiresAfterDays = String.valueOf(getSettings().getPackageExpirationMin());
	}	
	
	public boolean isEnforceExpiration() {
		return this.enforceExpiration;
	}

	public void setEnforceMaxDownloads(boolean enforceMaxDownloads) {
		this.enforceMaxDownloads = enforceMaxDownloads;
	}	
	
	public boolean isEnforceMaxDownloads() {
		return this.enforceMaxDownloads;
	}	
	
	public boolean isPasswordProtected() {
		return (pkg.getProtectionLevel() == ProtectionLevel.PASSWORD);
	}
	
	/**
	 * Unchecking password protection falls back to URL protection.
	 */
	public void setPasswordProtected(boolean passwordProtected) {		
		pkg.setProtectionLevel(passwordProtected ? ProtectionLevel.PASSWORD : ProtectionLevel.URL);
	}
	
	public boolean isCertifiedDelivery() {
		return (pkg.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY);
	}
	
	/**
	 * Checking the box selects certified delivery. Unchecking it does nothing unless certified
	 * delivery is currently set. In that case it restores the configured default level, or
	 * PASSWORD when that default is itself certified delivery and passwords are allowed, and URL
	 * otherwise. Example: with default CERTIFIED_DELIVERY and passwords disallowed, unchecking
	 * gives URL.
	 */
	public void setCertifiedDelivery(boolean certifiedDelivery) {
		if (certifiedDelivery) {
			pkg.setProtectionLevel(ProtectionLevel.CERTIFIED_DELIVERY);
		} else {
			if (pkg.getProtectionLevel() != ProtectionLevel.CERTIFIED_DELIVERY)
				return;
			ProtectionLevel level = ProtectionLevel.parse(getDefaultProtectionLevel());
			if (level != ProtectionLevel.CERTIFIED_DELIVERY) {
				pkg.setProtectionLevel(level);
				return;
			}
			if (isPasswordProtectedAllowed()) {
				pkg.setProtectionLevel(ProtectionLevel.PASSWORD);
			} else {
				pkg.setProtectionLevel(ProtectionLevel.URL);
			}
		}
	}
	
	/**
	 * Protected so a subclass can supply a different default level.
	 */
	protected String getDefaultProtectionLevel() {
		return getSettings().getDefaultProtectionLevel();
	}
	
	public String getMaxDownloads() {
		return maxDownloads;
	}

	public void setMaxDownloads(String maxDownloads) {
		this.maxDownloads = maxDownloads;
	}

	public String getExpiresAfterDays() {
		return expiresAfterDays;
	}

	public void setExpiresAfterDays(String expiresAfterDays) {
		this.expiresAfterDays = expiresAfterDays;
	}
	
	public void removeAttachedFile() {
		// The timestamp is taken before the delete so both audit events report when the attempt
		// started.
		long eventTime = System.currentTimeMillis();
		PackageDAO dao = RDBMSDAOFactory.getInstance().getPackageDAO();
		ServiceFile file=null;
		try {
			// Resolves the stored file inside the package folder by its file name.
			file = pkg.getPackageFolder().resolve(selectedAttachedFile.getFileName());
			int i = 0;
			// i reaches 1 only when the disk delete succeeds. A failed delete throws, so the
			// database row is kept and the failure event is fired instead.
			if (file.delete())			
				i++;
			else
				throw new IOException("Delete failed: "+file);
			dao.deleteFile(pkg, selectedAttachedFile);
			UIUtilities.addInfo(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.attachmentDeleted"),i));		
			
			String auditRemark = SecureMailMessages.getEnglishString("auditRemarks.packageAttachmentDeleteSuccessful");
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteSuccessfulEvent(GHTTPSService.getInstance(),UIUtilities.getRequest(), 
					eventTime, file, pkg, auditRemark);

			// The in-memory package is updated only after the disk and database deletes and the
			// audit event have all succeeded.
			pkg.removeFile(selectedAttachedFile);
			
		} catch (Throwable e) {
			String auditRemark = e.getMessage();
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(),UIUtilities.getRequest(), eventTime, file, pkg, auditRemark);

			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}
		
		// Invalidates the cache on both success and failure, so the table shows the actual state.
		attachedFileRows = null;
	}
	
	/**
	 * A typed password is needed only for password-protected packages with manual generation.
	 * System-generated passwords are created in send().
	 */
	public boolean isManualPasswordRequired() {
		if (ProtectionLevel.PASSWORD==pkg.getProtectionLevel() && 
				PasswordGeneration.MANUAL==pkg.getPasswordGeneration()) {
			return true;
		}
		return false;
	}

	public boolean isPasswordProtectedAllowed() {
		return getSettings().isPasswordProtectedAllowed();
	}
	
	public boolean isUrlProtectedAllowed() {
		return getSettings().isUrlProtectedAllowed();
	}
	
	public boolean isAttachFromSecureFoldersAllowed() {
		return getCurrentUser().isSecureFolderAllowed();
	}
	
	public boolean isAttachFromGoDriveAllowed() {
		return getCurrentUser().isGoDriveAllowed();
	}

	/**
	 * True only when certified delivery is the single enabled level, compared case-insensitively
	 * with its code.
	 */
	public boolean isCertifiedDeliveryOnly() {
		List<String> levels = getSettings().getEnabledProtectionLevels();
		return (levels.size()==1 && levels.get(0).equalsIgnoreCase(ProtectionLevel.CERTIFIED_DELIVERY.getCode()));
	}

	public boolean isCertifiedDeliveryAllowed() {
		return getSettings().isCertifiedDeliveryAllowed();
	}
	
	public boolean isBothPasswordGenerationsEnabled() {
		// Compares the count of enabled generation codes with 2, that is, both system and manual.
		return (getSettings().getEnabledPasswordGenerations().size() == 2);
	}
	
	/**
	 * The notification checks combine the secure-mail switches with the global SMS switch. SMS
	 * counts as usable only when both are on. For example, email allowed with global SMS off makes
	 * isOnlyEmailNotificationsAllowed true.
	 */
	public boolean isAllNotificationsAllowed() {
		return (getSettings().isPasswordNotificationsAllowedEmail() && 
				getGlobalSettings().isSmsEnabled() && 
				getSettings().isPasswordNotificationsAllowedSMS());
	}
	
	public boolean isOnlyEmailNotificationsAllowed() {
		return (getSettings().isPasswordNotificationsAllowedEmail() && 
				(!getSettings().isPasswordNotificationsAllowedSMS() ||
						!getGlobalSettings().isSmsEnabled()));
	}
	
	public boolean isOnlySMSNotificationsAllowed() {
		return (!getSettings().isPasswordNotificationsAllowedEmail() && 
				getGlobalSettings().isSmsEnabled() && 
				getSettings().isPasswordNotificationsAllowedSMS());
	}
	
	public boolean isEmailNotificationsAllowed() {
		return getSettings().isPasswordNotificationsAllowedEmail();
	}
	
	public boolean isSMSNotificationsAllowed() {
		return getGlobalSettings().isSmsEnabled() && getSettings().isPasswordNotificationsAllowedSMS();
	}
	
	/**
	 * Final step. It validates, parses addresses, inserts the package if needed, optionally
	 * generates a password, builds recipients, persists everything and hands the package to the
	 * mailer. It returns "inbox" on success and null to stay on the page after any error.
	 */
	public String send() {
		boolean generated = false;
		InternetAddress addresses[] = null;
		InternetAddress ccAddresses[] = null;
		InternetAddress bccAddresses[] = null;
		long eventTime = System.currentTimeMillis();
		
		try {
			// Certified delivery skips download limits and step-two validation completely. Other
			// levels first copy the typed limit into the package, so validateStep2 checks the
			// parsed number.
			if (pkg.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY) {
				//Certified delivery packages have no download limits.
				pkg.setMaxDownloads(-1);
			} else {
				setDefaultMaxDownloads();
				validateStep2();
			}
			// Parses the comma-separated addresses that next() wrote onto the package. CC and BCC
			// are parsed only when present, otherwise their arrays stay null.
			addresses = InternetAddress.parse(pkg.getToAddress());	
			if (!StringUtilities.isEmpty(pkg.getCcAddress())) {
				ccAddresses = InternetAddress.parse(pkg.getCcAddress());				
			}	
			if (!StringUtilities.isEmpty(pkg.getBccAddress())) {
				bccAddresses = InternetAddress.parse(pkg.getBccAddress());				
			}			
		} catch (ValidationException e) {
			UIUtilities.addMessages(e.getMessages(), true);
			return null;
		} catch (AddressException e) {			
			UIUtilities.addError(e.getMessage(), true);
			return null;
		}
		
		// A package that was never saved, for example because no attachments forced a draft, is
		// created here so that recipients can reference its id.
		if (pkg.getId()==null) {
			try {
				insert();
				String auditRemark = SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful");
				GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), eventTime, pkg, auditRemark);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"), true);
				return null;
			} 
		} 

		if (pkg.getProtectionLevel() == ProtectionLevel.PASSWORD && 
				pkg.getPasswordGeneration() == PasswordGeneration.SYSTEM) {
			WebUserPasswordPolicy policy = new WebUserPasswordPolicy();
			// SMS passwords get a policy of length 6 with at least 6 digits, which makes them
			// all-digit codes. The phone numbers typed on the options page are saved first.
			if (pkg.getPasswordNotificationOption() == PasswordNotificationOptions.SMS) {
				updateSMSPhoneNumbers();
				policy.setMinimumLength(6);
				policy.setMinimumUpperCaseLetters(0);
				policy.setMinimumLowerCaseLetters(0);
				policy.setAllowableSpecialCharacters(null);
				policy.setMinimumDigits(6);
			} else {
				// Email passwords have at least 10 characters, at least one lowercase letter and
				// at least 4 digits, and exclude the characters 0, O, o, l and 1.
				policy.setMinimumLength(10);
				policy.setMinimumUpperCaseLetters(0);
				policy.setMinimumLowerCaseLetters(1);
				policy.setAllowableSpecialCharacters(null);
				policy.setProhibitedCharacters("0Ool1");
				policy.setMinimumDigits(4);
			}
			String pwd = PasswordGenerator.generatePassword(policy);
			pkg.setPassword(pwd);
			// Remembered so that the generated password can be shown to the sender after the send.
			generated = true;		
		}
		
		pkg.setStatus(PackageStatus.ACTIVE);
		pkg.setSendStatus(PackageSendStatus.PENDING);
		if (pkg.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY) {
			// Recipients may be invited to register only when the user may invite users and
			// self-registration is enabled.
			boolean selfReg = getCurrentUser().isInviteUserAllowed() && 
					WebClientSettings.getInstance().isSelfRegistrationEnabled();			
			try {
				List<PackageRecipientVO> recipients = PackageUtilities.getCertifiedDeliveryRecipients(pkg.getId(), addresses,
						 selfReg, WebClientUIUtilities.getBrowserLocale(), RecipientType.TO);
				if (ccAddresses!=null && ccAddresses.length>0) {
					recipients.addAll(PackageUtilities.getCertifiedDeliveryRecipients(pkg.getId(), ccAddresses,
							 selfReg, WebClientUIUtilities.getBrowserLocale(), RecipientType.CC));					
				}
				if (bccAddresses!=null && bccAddresses.length>0) {
					recipients.addAll(PackageUtilities.getCertifiedDeliveryRecipients(pkg.getId(), bccAddresses,
							 selfReg, WebClientUIUtilities.getBrowserLocale(), RecipientType.BCC));					
				}
				pkg.setRecipients(recipients);
			} catch (ValidationException e) {
				UIUtilities.addMessages(e.getMessages(), true);
				return null;
			}
		} else {
			// When the options step built per-recipient rows, they are used so that phone and
			// country data travel with each recipient. Otherwise the raw parsed addresses are
			// used. In both cases TO, CC and BCC are tagged by type.
			if (!CollectionsUtilities.isEmpty(recipientAddresses)) {
				List<PackageRecipientVO> recipients = PackageUtilities.getAnonymousRecipients(pkg.getId(), toRecipientAddress, RecipientType.TO);
				if (!CollectionsUtilities.isEmpty(ccRecipientAddress))
					recipients.addAll(PackageUtilities.getAnonymousRecipients(pkg.getId(), ccRecipientAddress, RecipientType.CC));
				if (!CollectionsUtilities.isEmpty(bccRecipientAddress))
					recipients.addAll(PackageUtilities.getAnonymousRecipients(pkg.getId(), bccRecipientAddress, RecipientType.BCC));				
				pkg.setRecipients(recipients);
			} else {
				List<PackageRecipientVO> recipients = PackageUtilities.getAnonymousRecipients(pkg.getId(), addresses, RecipientType.TO);
				if (ccAddresses!=null && ccAddresses.length>0) 
					recipients.addAll(PackageUtilities.getAnonymousRecipients(pkg.getId(), ccAddresses, RecipientType.CC));
				if (bccAddresses!=null && bccAddresses.length>0) 
					recipients.addAll(PackageUtilities.getAnonymousRecipients(pkg.getId(), bccAddresses, RecipientType.BCC));
				pkg.setRecipients(recipients);
			}
		}
		
		// A copy for the sender is added as an extra TO recipient with the user's id, marked not
		// sent and unread.
		if (pkg.isSendCopy()) {
			PackageRecipientVO own = new PackageRecipientVO();
			own.setUserId(getCurrentUser().getId());
			own.setEmailAddress(from);
			own.setPackageId(pkg.getId());
			own.setStatus(PackageRecipientStatus.NOT_SENT);
			own.setInboxStatus(PackageInboxStatus.UNREAD);
			own.setRecipientType(RecipientType.TO);
			
			pkg.getRecipients().add(own);
		}
		
		// Expiry is computed from now in milliseconds. For example, 7 days gives 7 × 86,400,000 =
		// 604,800,000 ms. Zero or -1 leaves expiresOn unchanged.
		if (pkg.getExpiresAfterDays() > 0) {
			pkg.setExpiresOn(new Timestamp(System.currentTimeMillis() + 86400000L*
					pkg.getExpiresAfterDays()));
		}

		if (attachedFileRows==null)
			attachedFileRows = new ArrayList<PackageFileVO>();
		// An empty list is substituted so that the package never carries null files into the
		// update.
		pkg.setFiles(attachedFileRows);
		
		try {
			SecureMailAPI.updatePackage(pkg);
			PackageDAO dao = DAOFactory.
					getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
			// Existing recipients are cleared before inserting, so re-sending a saved draft does
			// not duplicate recipient rows. File-download rows are inserted after the recipients
			// they belong to.
			SecureMailAPI.clearRecipients(pkg.getId());
			SecureMailAPI.insertRecipients(pkg.getRecipients());
			dao.insertRecipientFileDownloads(pkg);
			
			List<Message> messages = new ArrayList<Message>(1);

			if (generated) {
				String msg = MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.showPasswordMessage"), pkg.getPassword());
				messages.add(new Message(Message.Severity.INFO, msg));
			}
			
			PackageMailerRuntime runtime = PackageMailerRuntime.getInstance();
			
			// A mailer failure is logged and reported, but the package stays saved and the user is
			// still sent to the inbox.
			try {
				runtime.submitPackage(WebClientUIUtilities.getWebUserSession(), pkg);
				messages.add(new Message(Message.Severity.INFO, getMailSentMessage()));
			} catch (PackageMailerException e) {
				// Log an error and continue.
				LOGGER.error(SecureMailMessages.getEnglishString("error.packageMailerNotRunning"));
				messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.packageSendFailed")));
			}
			HttpSession session = UIUtilities.getSession();
			session.removeAttribute("attachToPackage");
			// Messages go through the session because the navigation to the inbox leaves this
			// request. The inbox page reads "packageSentMessages".
			session.setAttribute("packageSentMessages", messages);
  			UIUtilities.getRequest().setAttribute("secureMailMenuForm", null);
			return "inbox";			
		} catch (LicenseException e) {
			promptOptions = false;
			UIUtilities.addError(e);
		} catch (DAOException e) {
			promptOptions = false;
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"),true);
			return null;
		} 
		return null;		
	}
	
	protected String getMailSentMessage() {
		return SecureMailMessages.getLocalizedFacesString("info.packageSent");
	}
	
	/**
	 * First-step checks. Each failing rule adds its own message, and all of them are thrown
	 * together, so the user sees every problem at once.
	 */
	private void validateStep1() throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		
		if (StringUtilities.isEmpty(from)) {
			messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.fromRequired")));
		}

		if (toAddressList==null || toAddressList.size()==0) {
			messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.toRequired")));
		}
		
		if (StringUtilities.isEmpty(pkg.getSubject())) {
			messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.subjectRequired")));
		}
		
		// Cannot send if there are neither attachments nor a message.
		if (packageType != PackageType.REQUEST_FILES && CollectionsUtilities.isEmpty(attachedFileRows) && StringUtilities.isEmpty(pkg.getMessage())) {
			messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.attachmentOrMessageRequired")));
		}

		validateExpiration(messages);
		
		if (messages.size()>0)
			throw new ValidationException(messages);		
	}
	
	/**
	 * Second-step checks, run only for non-certified packages. The download limit is checked only
	 * when enforcement is on and files are attached. The pkg value is whatever
	 * setDefaultMaxDownloads stored, so unparsable input arrives as -1.
	 */
	private void validateStep2() throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		SecureMailSettings settings = SecureMailSettings.getInstance();
		
		if (enforceMaxDownloads && isFilesAttached()) {
			if (settings.isEnforceDownloadRange()) {
				int min = settings.getMaxDownloadsMin();
				int max = settings.getMaxDownloadsMax();
				int val = pkg.getMaxDownloads();			
				// Example: with a range of 1 to 10, a value of 0 or 11 fails, and so does -1 from
				// unparsable input.
				if (val<min || val>max) {
					String msg = MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.maxDownloads"), String.valueOf(min), String.valueOf(max));
					messages.add(new Message(Message.Severity.ERROR, msg));
				}			
			} else {
				if (pkg.getMaxDownloads()<=0) {
					String msg = SecureMailMessages.getLocalizedFacesString("error.maxDownloadsMin");
					messages.add(new Message(msg));
				}
			}
		}
		
		if (isManualPasswordRequired()) {		
			// The password checks are exclusive and run in order: missing or empty, then
			// whitespace-only, then mismatch with the confirmation field.
			if (pkg.getPassword()==null || pkg.getPassword().equals("")) {
				messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.passwordNotSpecified")));
			} else if (pkg.getPassword().trim().equals("")) {
				messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.passwordEmpty")));				
			} else if (!pkg.getPassword().equals(confirmPassword)) {
				messages.add(new Message(Message.Severity.ERROR, SecureMailMessages.getLocalizedFacesString("error.passwordsDoNotMatch")));
			}			
		}
		
		validateRecipientAddresses(messages);
		
		if (messages.size()>0)
			throw new ValidationException(messages);			
	}

	private void validateTemplate() throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		
		if (StringUtilities.isEmpty(pkg.getTemplateName())) {
			messages.add(new Message(Message.Severity.ERROR, 
					SecureMailMessages.getLocalizedFacesString("error.template.nameRequired")));
		}
				
		validateExpiration(messages);
		
		if (messages.size()>0)
			throw new ValidationException(messages);		
	}
	
	/**
	 * With a configured range the value must fall inside it. Without one it only has to be
	 * positive. For example, "abc" becomes -1 and fails with the minimum message, and 45 fails
	 * against a range of 1 to 30.
	 */
	private void validateExpiration(List<Message> messages) {
		if (enforceExpiration)  {
			if (!validateEnforceExpirationRange(messages)) {
				if (pkg.getExpiresAfterDays() <= 0) {
					String msg = SecureMailMessages.getLocalizedFacesString("error.expirationMin");
					messages.add(new Message(msg));
				}
			}	
		}
	}
	
	/**
	 * Returns whether range checking applied, which tells validateExpiration to skip the
	 * positive-value fallback. It is protected, so a subclass can use other settings, such as the
	 * file-request ones.
	 */
	protected boolean validateEnforceExpirationRange(List<Message> messages) {
		SecureMailSettings settings =  SecureMailSettings.getInstance();
		if (settings.isEnforceExpirationRange()) {
			validateExpirationRange(messages, settings.getPackageExpirationMin(), settings.getPackageExpirationMax());
			return true;
		}
		return false;
	}
	
	protected void validateExpirationRange(List<Message> messages, int min, int max) {
		int val = pkg.getExpiresAfterDays();
		if (val<min || val>max) {
			String msg = MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.expiresAfter"), String.valueOf(min), String.valueOf(max));
			messages.add(new Message(Message.Severity.ERROR, msg));
		}			
	}
	
	/**
	 * SMS delivery needs a country and a phone number for each recipient. The loop stops at the
	 * first failing recipient, so at most one message is added.
	 */
	protected void validateRecipientAddresses(List<Message> messages) {
		if (pkg.getProtectionLevel() == ProtectionLevel.PASSWORD && 
				pkg.getPasswordNotificationOption() == PasswordNotificationOptions.SMS &&
		    recipientAddresses != null) {				
			for (RecipientAddress recipient: recipientAddresses) {
				if (recipient.getCountry() == null || StringUtilities.isEmpty(recipient.getCountry().getCountryName())) {
					String msg = SecureMailMessages.getLocalizedFacesString("error.sms.country.required");
					messages.add(new Message(Message.Severity.ERROR, msg));
					break;
				} else if (StringUtilities.isEmpty(recipient.getSmsPhone())) {
					String msg = SecureMailMessages.getLocalizedFacesString("error.sms.phone.required");
					messages.add(new Message(Message.Severity.ERROR, msg));
					break;
				}
			}
		}		
	}
	
	/**
	 * Makes sure a persisted package and folder exist before files are attached. If the session
	 * holds an id and this form's copy is unsaved, it reloads that package and reapplies the
	 * form's limits. It then saves a draft and records the id and locale in the session. It
	 * returns null to redisplay the current view.
	 */
	public String prepareForAttaching() {
		try {
			String packageId = (String) UIUtilities.getSession(false).getAttribute("attachToPackage");
			if (packageId != null && pkg.getId() == null) {
				try {
					pkg = SecureMailAPI.getPackageDetails(packageId, true);
					String auditRemark = SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful");
					GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), System.currentTimeMillis(), pkg, auditRemark);
					setDefaultExpiration();
					setDefaultMaxDownloads();
				} catch (Exception e) {
					GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), System.currentTimeMillis(), pkg, e.getMessage());
					// The failure is audited and then rethrown, so the outer handler logs it and
					// shows a generic error.
					throw e;
				}
			}
			savePackageAsDraft();

			PackageUtilities.createPackageFolder(pkg.getPackageFolder());

			HttpSession session = UIUtilities.getRequest().getSession(false);
			session.setAttribute("attachToPackage", pkg.getId());
			session.setAttribute("preferredLocale",WebClientUIUtilities.getBrowserLocale());	

		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}
		return null;
	}
	
	/**
	 * Copies the text field into the package when enforcement is on. For example, "5" gives 5,
	 * while "x" or a disabled checkbox gives -1, meaning unlimited.
	 */
	private void setDefaultMaxDownloads() {
		if (enforceMaxDownloads && !StringUtilities.isEmpty(maxDownloads)) {
			int val = -1;
			try {
				val = Integer.parseInt(maxDownloads);
			} catch (NumberFormatException e) {
				//do nothing
			}
			pkg.setMaxDownloads(val);
		} else {
			pkg.setMaxDownloads(-1);
		}
	}
	
	/**
	 * Same rule for expiration. "7" gives 7, and unparsable text or enforcement turned off gives
	 * -1.
	 */
	private void setDefaultExpiration() {
		if (enforceExpiration && !StringUtilities.isEmpty(expiresAfterDays)) {
			int val = -1;
			try {
				val = Integer.parseInt(expiresAfterDays);
			} catch (NumberFormatException e) {
				//do nothing
			}
			pkg.setExpiresAfterDays(val);
		} else {
			pkg.setExpiresAfterDays(-1);
		}
	}
	
	/**
	 * First step of composing. It validates, writes the address lists onto the package as
	 * comma-separated text and checks each group. It then sends at once when no options are
	 * needed, or shows the options step and returns null.
	 */
	public String next() {		
		try {
			long eventTime = System.currentTimeMillis();
			setDefaultExpiration();
			validateStep1();
			
			pkg.setToAddress(CollectionsUtilities.listToCSV(toAddressList, true));
			InternetAddress addresses[] = InternetAddress.parse(pkg.getToAddress());
			// Address checks run only after validateStep1 passed, so the to list is non-empty
			// here.
			validateAddresses(addresses, eventTime);
			
			// ccAddress is optional (vs toAddress): validate it only if the cc list is not empty, else null the value
			pkg.setCcAddress(null);
			
			if (!CollectionsUtilities.isEmpty(ccAddressList)) {
				String ccAddress = CollectionsUtilities.listToCSV(ccAddressList, true);
				addresses = InternetAddress.parse(ccAddress);
				validateAddresses(addresses, eventTime);
				pkg.setCcAddress(ccAddress);
			}

			pkg.setBccAddress(null);
			if (!CollectionsUtilities.isEmpty(bccAddressList)) {
				String bccAddress = CollectionsUtilities.listToCSV(bccAddressList, true);
				addresses = InternetAddress.parse(bccAddress);
				validateAddresses(addresses, eventTime);
				pkg.setBccAddress(bccAddress);
			}
		} catch (ValidationException e) {
			UIUtilities.addMessages(e.getMessages());
			return null;
		} catch (AddressException e) {
			UIUtilities.addError(e.getMessage());
			return null;
		}
		
		// Dropped so that the options step rebuilds per-recipient rows from the addresses just
		// validated.
		recipientAddresses = null;
		
		// File requests and certified delivery have no options step and go straight to send.
		if (packageType == PackageType.REQUEST_FILES) {
			return send();
		}
		
		if (pkg.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY) {
			return send();
		}
		
		promptOptions = true;
		// Forces password protection when URL-only protection is not allowed, so the options form
		// cannot show a level the user is not allowed to use.
		if (!isUrlProtectedAllowed()) {
			pkg.setProtectionLevel(ProtectionLevel.PASSWORD);
		}
		
		if (!SecureMailSettings.getInstance().isReplyAllowed()) {
			pkg.setReplyAllowed(false);
		}
		
		// With no files, no replies allowed and no password protection, the options step would
		// have nothing to set, so the package is sent directly.
		if (!isFilesAttached() && !SecureMailSettings.getInstance().isReplyAllowed() && !isPasswordProtectedAllowed()) {
			return send();
		}
		
		// Clears stale submitted values from the options form before showing it.
		UIUtilities.resetInputs("optionsForm");
		
		return null;
	}
	
	public String cancelOptions() {
		promptOptions = false;
		return null;
	}

	/**
	 * Saves a draft or template. Templates are validated first, drafts are not. It returns the
	 * outcome for templates or for the inbox.
	 */
	public String save() {
		if (templateMode) {
			try {
				setDefaultExpiration();
				validateTemplate();
			} catch (ValidationException e) {
				UIUtilities.addMessages(e.getMessages());
				return null;
			}			
		}
		savePackageAsDraft();	
		UIUtilities.getRequest().setAttribute("secureMailMenuForm", null);
		// Keeps the info message through the navigation that follows.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		if (templateMode) {
			UIUtilities.addInfo(SecureMailMessages.getLocalizedFacesString("info.templateSaved"));
			return "templates";
		}
		UIUtilities.addInfo(SecureMailMessages.getLocalizedFacesString("info.draftSaved"));
		return "inbox";		
	}
	
	private void savePackageAsDraft() {
		// In template mode, save() has already parsed the expiration. Max downloads is parsed in
		// both modes.
		if (!templateMode) {
			setDefaultExpiration();
		}
		setDefaultMaxDownloads();

		if (templateMode) {
			pkg.setStatus(PackageStatus.TEMPLATE);
		} else {
			pkg.setStatus(PackageStatus.DRAFT);
		}
		
		pkg.setSendStatus(PackageSendStatus.NOT_SENT);	
		
		// Empty lists go through listToCSV as well, so the package fields match the form exactly.
		pkg.setToAddress(CollectionsUtilities.listToCSV(toAddressList, true));
		pkg.setCcAddress(CollectionsUtilities.listToCSV(ccAddressList, true));
		pkg.setBccAddress(CollectionsUtilities.listToCSV(bccAddressList, true));	
		
		// The first save inserts the package and audits the creation. Later saves update the
		// existing row.
		if (pkg.getId()==null) {
			long eventTime = System.currentTimeMillis();
			HttpServletRequest request = UIUtilities.getRequest();
			try {
				insert();
				String auditRemark = SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful");
				GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(), request, eventTime, pkg, auditRemark);
			} catch (Throwable e) {
				GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), request, eventTime, pkg, e.getMessage());
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			}
		} else {
			try {
				SecureMailAPI.updatePackage(pkg);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			} 						
		} 
	}

	/**
	 * Clears the id before creating the package and sets the sender from the form, so the package
	 * id is whatever createPackage assigns.
	 */
	private void insert() throws DAOException {		
		pkg.setId(null);
		pkg.setFromAddress(from);
		SecureMailAPI.createPackage(pkg, WebClientUIUtilities.getWebUserSession());
	}

	public void setPackageVO(PackageVO pkgSetup) {
		this.pkg = pkgSetup;
	}

	/**
	 * Built once per form. It lists only the enabled generations, with system before manual.
	 */
	public List<SelectItem> getPasswordGenerations() {
		if (passwordGenerations==null) {
			passwordGenerations = new ArrayList<SelectItem>();
			SecureMailSettings settings = SecureMailSettings.getInstance();
			if (settings.getEnabledPasswordGenerations().contains(PasswordGeneration.SYSTEM.getCode())) {
				SelectItem item = new SelectItem(PasswordGeneration.SYSTEM.getCode(), SecureMailMessages.getLocalizedFacesString("option.passwordGeneration.system"));
				passwordGenerations.add(item);				
			}
			if (settings.getEnabledPasswordGenerations().contains(PasswordGeneration.MANUAL.getCode())) {
				SelectItem item = new SelectItem(PasswordGeneration.MANUAL.getCode(), SecureMailMessages.getLocalizedFacesString("option.passwordGeneration.manual"));
				passwordGenerations.add(item);				
			}			
		}
		return passwordGenerations;
	}
	
	
	/**
	 * Built once per form with both the email and SMS entries. The email label depends on whether
	 * the password goes out in a separate email.
	 */
	public List<SelectItem> getIncludePasswordOptions() {
		if (includePasswordOptions == null) {
			includePasswordOptions = new ArrayList<SelectItem>(2);
			String emailOption;
			if (isSendPasswordInSeparateEmail())
				emailOption = SecureMailMessages.getLocalizedFacesString("option.sendPassword.email.separate");
			else
				emailOption = SecureMailMessages.getLocalizedFacesString("option.sendPassword.email");
			SelectItem emailopt = new SelectItem(PasswordNotificationOptions.EMAIL.getCode(),emailOption);
			SelectItem smsopt = new SelectItem(PasswordNotificationOptions.SMS.getCode(), SecureMailMessages.getLocalizedFacesString("option.sendPassword.sms"));

			includePasswordOptions.add(emailopt);
			includePasswordOptions.add(smsopt);
		}
		return includePasswordOptions;
	}
	
	public void setRecipientAddresses(List<RecipientAddress> recipientAddresses) {
		this.recipientAddresses = recipientAddresses;
	}
	
	/**
	 * Lazy build of per-recipient rows from the package addresses. It returns null when there is
	 * no to address, or when parsing fails because the field is still null then. The contact,
	 * recent-contact and country lookups are loaded on demand before any row is built.
	 */
	public List<RecipientAddress> getRecipientAddresses() {
		if (recipientAddresses == null) {
			InternetAddress addresses[] = null;
			InternetAddress ccAddresses[] = null;
			InternetAddress bccAddresses[] = null;
		
			try {
				if (pkg==null || pkg.getToAddress()==null) {
					return null;
				}
				addresses = InternetAddress.parse(pkg.getToAddress());	
				if (!StringUtilities.isEmpty(pkg.getCcAddress())) {
					ccAddresses = InternetAddress.parse(pkg.getCcAddress());				
				}
				if (!StringUtilities.isEmpty(pkg.getBccAddress())) {
					bccAddresses = InternetAddress.parse(pkg.getBccAddress());				
				}			
			} catch (AddressException e) {
				LOGGER.error(e.getMessage(), e);
				return recipientAddresses;
			}
			
			if (contactMap == null)
				loadContacts();
			
			if (recentContactMap == null)
				loadRecentContacts();
			
			if (countryCodes == null)
				loadCountryCodes();
			
			// getRecipientAddressList appends to recipientAddresses and recipientAddressMap, so
			// both must be created before the three calls below.
			recipientAddresses = new ArrayList<RecipientAddress>();
			recipientAddressMap = new HashMap<CountryCodeVO,RecipientAddress>();
			toRecipientAddress = getRecipientAddressList(addresses);
			ccRecipientAddress = null;
			bccRecipientAddress = null;
			if (ccAddresses != null && ccAddresses.length > 0)
				ccRecipientAddress = getRecipientAddressList(ccAddresses);
			if (bccAddresses != null && bccAddresses.length > 0)
				bccRecipientAddress = getRecipientAddressList(bccAddresses);
		}
		return recipientAddresses;
	}
	
	/**
	 * Saves the phone numbers typed for SMS recipients back through the address-book API. Failures
	 * are only logged, so sending continues.
	 */
	private void updateSMSPhoneNumbers() {
		if (CollectionsUtilities.isEmpty(recipientAddresses))
			return;
		try {
			AddressBookContactAPI.updateMobilePhone(recipientAddresses, getCurrentUser());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void loadContacts() {
		// Without personal address-book rights, the map is empty, so recipient lookups fall
		// through to other sources.
		if (!getCurrentUser().getConsolidatedAllowPersonalAddressBook()) {
			contactMap = new HashMap<String,AddressBookContactVO>();
			return;
		}
		
		try {
			List<AddressBookContactVO> list = AddressBookContactAPI.getAllContacts(AddressBookAPI.getPersonalAddressBook(getCurrentUser()).getId());
			contactMap = new HashMap<String,AddressBookContactVO>(list.size());
			for (AddressBookContactVO contact:list) {
				// Keyed by email. If two contacts share an email, the later one wins.
				contactMap.put(contact.getEmail(), contact);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void loadRecentContacts() {
		DAOFactory dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		try {
			List<RecentContactVO> list = dao.getRecentContactDAO().getRecentlyUsed(
					getCurrentUser().getId(), "recent_email", "asc");
			
			recentContactMap = new HashMap<String,RecentContactVO>(list.size());
			for (RecentContactVO contact:list) {
				recentContactMap.put(contact.getEmail(), contact);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Handles one finished upload. It is synchronized on the form, so concurrent upload events for
	 * the same form run one at a time and do not both reload pkg. It ends by invalidating the
	 * attachment cache.
	 */
	public synchronized void attachmentsAdded(EmbeddedFileUploadEvent evt) {
		WebUserSession session = WebClientUIUtilities.getWebUserSession();
		int domainId = session.getUser().getDomain().getId();
		PackageDAO dao = DAOFactory.
				getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		
		// The upload may have created the package elsewhere. The form's unsaved copy is then
		// replaced by the stored one, keeping the password typed locally, because the reload
		// replaces the whole object. The typed limits are then reapplied.
		if (pkg.getId() == null) {
			// Reload package details.
			String packageId = (String)UIUtilities.getSession().getAttribute("attachToPackage");
			try {
				String pwd = pkg.getPassword();
				pkg = SecureMailAPI.getPackageDetails(packageId, false);
				pkg.setPassword(pwd);
				String auditRemark = SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful");
				GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), System.currentTimeMillis(), pkg, auditRemark);
				setDefaultExpiration();
				setDefaultMaxDownloads();
			} catch (Exception e) {
				UIUtilities.addError(WebClientMessages.getLocalizedString("error.upload",UIUtilities.getRequest()),true);
				GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), System.currentTimeMillis(), pkg, e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		long eventTime = evt.getStartTime();		
		ServiceFile file = null;
		DefaultUploadedFile uploadedFile = evt.getUploadedFile();
		WebClientFileItem fileItem = (WebClientFileItem) uploadedFile.getFileItem();
		String fileUploadID = uploadedFile.getUniqueFileUploadId();
		if (evt.isSuccessful()) {
			WebClientFileItem.WFEStatus status = 
				fileItem.getWfeStatus();
			// Tells the user when the upload was renamed or accepted. Other statuses add no
			// per-file message here.
			switch (status) {
				case RENAMED:
					UIUtilities.addFileUploadWarn(fileUploadID, 
						FileUploadMessages.getLocalizedFacesString("warn.renamed"));
					break;
				case NONE:
					UIUtilities.addFileUploadInfo(fileUploadID, 
						FileUploadMessages.getLocalizedFacesString("info.success"));
					break;
				default:
					break;
			}
			
			try {
				// The file list is refreshed first, so the ignore and limit checks see the stored
				// attachments.
				pkg.setFiles(SecureMailAPI.getPackageFiles(pkg.getId()));
				file = pkg.getPackageFolder().resolve(evt.getUploadedFile().getFileName());
				if (SecureMailAPI.isPackageFileIgnored(file, pkg)) {
					UIUtilities.addFileUploadError(fileUploadID, FileUploadMessages.getLocalizedFacesString("error.fileIgnored"));
					cleanupAttachment(dao, fileItem, file);
				} else if (SecureMailSettings.getInstance().getFileLimitPerPackage() > 0 &&
				           pkg.getFileCount() >= SecureMailSettings.getInstance().getFileLimitPerPackage()) {
					int max = SecureMailSettings.getInstance().getFileLimitPerPackage();
					UIUtilities.addFileUploadError(fileUploadID, MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.attachLimitExceeded"), max));
					String auditRemark = MessageFormat.format(SecureMailMessages.getEnglishString("error.attachLimitExceeded"), max);
					GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, file, pkg, auditRemark);
					cleanupAttachment(dao, fileItem, file);					
				} else {
					PackageFileVO pkgFile = new PackageFileVO();
					pkgFile.setFileId(fileItem.getRowID());
					pkgFile.setFileName(fileItem.getName());
					pkgFile.setFileSize(fileItem.getSize());
					pkgFile.setPackageId(pkg.getId());
					pkgFile.setStubbed(false);
					
					// Records the uploaded file's database row with its name and size, marked as
					// not stubbed, and then adds it to the in-memory package.
					dao.updateFile(pkg,pkgFile);
					String auditRemark = SecureMailMessages.getEnglishString("auditRemarks.packageAttachmentAddSuccessful");
					GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(GHTTPSService.getInstance(), session, domainId, eventTime, fileItem.getFile(), pkg, auditRemark);
					pkg.addFile(pkgFile);
				}
			} catch (Exception t) {				
				UIUtilities.addError(WebClientMessages.getLocalizedString("error.upload",UIUtilities.getRequest()),true);
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, pkg, t.getMessage());
				LOGGER.error(t.getMessage(), t);
			} 
		} else { 	// attachment upload failed
			try {
				// A failed upload may still have created a database row. It is removed when a row
				// id exists, and an error here is only logged.
				if (fileItem.getRowID()!=null) {
					PackageFileVO pkgFile = new PackageFileVO();
					pkgFile.setFileId(fileItem.getRowID());
					pkgFile.setFileName(fileItem.getName());
					pkgFile.setFileSize(fileItem.getSize());
					pkgFile.setPackageId(pkg.getId());
					dao.deleteFile(pkg,pkgFile);
				}
			} catch (Exception e) {
				LOGGER.error("Error deleting package file", e);
			}
			
			Exception ex = evt.getException(); 
			String auditRemark = null;
			try {
				
				file = pkg.getPackageFolder().resolve(evt.getUploadedFile().getFileName());
				// The size check comes before the general FileUploadException branch, because in
				// Commons FileUpload the size exception is a FileUploadException subtype. The
				// reported size is in bytes. For example, a 10 MB setting gives 10 × 1,048,576 =
				// 10,485,760.
				if (ex instanceof FileUploadBase.FileSizeLimitExceededException) {
					long size = (1024 * 1024) * GHTTPSSettings.getCurrentSettings().getMaxUploadFileSize();
					UIUtilities.addFileUploadError(fileUploadID, FileUploadMessages.getLocalizedFacesString("error.filesize"));
					auditRemark = MessageFormat.format(WebClientMessages.getEnglishString("error.exceedsMaxSize"), evt.getUploadedFile().getFileName(), String.valueOf(size));				
				} else if (ex instanceof FileNameLengthException) {
					UIUtilities.addFileUploadError(fileUploadID, FileUploadMessages.getLocalizedFacesString("error.filenamelengthexceeded128"));
					auditRemark = MessageFormat.format(SecureMailMessages.getEnglishString("error.sourceFileNameTooLong"), evt.getUploadedFile().getFileName());
				} else if (ex instanceof FileExtensionException) {
					UIUtilities.addFileUploadError(fileUploadID, FileUploadMessages.getLocalizedFacesString("error.fileextension"));
					auditRemark = MessageFormat.format(WebClientMessages.getEnglishString("error.upload.fileExtensionRestricted"), evt.getUploadedFile().getFileName());					
				} else if (ex instanceof FileUploadException) {				
					// For other upload failures, a partially written file is deleted if present.
					// The audit remark stays null in this branch.
					try {
						UIUtilities.addFileUploadError(fileUploadID, FileUploadMessages.getLocalizedFacesString("error.uploadfailed"));
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception ex2) {
						LOGGER.error(ex2.getMessage(),ex2);
					}
				}	
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, file, pkg, auditRemark);
			} catch (Exception t) {
				UIUtilities.addError(WebClientMessages.getLocalizedString("error.upload",UIUtilities.getRequest()),true);
				GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(GHTTPSService.getInstance(), session, domainId, eventTime, null, pkg, t.getMessage());
				LOGGER.error(t.getMessage(), t);
			}
		}
		attachedFileRows = null;		
	}

	/**
	 * Undoes an accepted upload. It deletes the database row, refreshes the package's files and
	 * cached rows, then deletes the file on disk when one was resolved.
	 */
	private void cleanupAttachment(PackageDAO dao, WebClientFileItem fileItem, ServiceFile file) throws DAOException, FileSystemException {
		PackageFileVO pkgFile = new PackageFileVO();
		pkgFile.setFileId(fileItem.getRowID());
		pkgFile.setFileName(fileItem.getName());
		pkgFile.setFileSize(fileItem.getSize());
		pkgFile.setPackageId(pkg.getId());
		dao.deleteFile(pkg,pkgFile);
		pkg.setFiles(SecureMailAPI.getPackageFiles(pkg.getId()));
		loadAttachments();
		if (file != null)
			file.delete();		
	}
	
	public boolean isSendPasswordInSeparateEmail() {
		return SecureMailSettings.getInstance().isSendPasswordInSeparateEmail();
	}

	public boolean isPromptOptions() {
		return promptOptions;
	}

	public void setPromptOptions(boolean promptOptions) {
		this.promptOptions = promptOptions;
	}
	
	public List<String> getToAddressList() {
		return toAddressList;
	}

	public void setToAddressList(List<String> toAddressList) {
		this.toAddressList = toAddressList;
	}

	public boolean isTemplateMode() {
		return templateMode;
	}

	public void setTemplateMode(boolean templateMode) {
		this.templateMode = templateMode;
	}

	public boolean isTemplateEditMode() {
		return templateEditMode;
	}

	public void setTemplateEditMode(boolean templateEditMode) {
		this.templateEditMode = templateEditMode;
	}
	
	public String getPasswordNotificationOptionCode() {
		return pkg.getPasswordNotificationOptionCode();
	}
	
	/**
	 * An empty code from the form is stored as NONE rather than left blank.
	 */
	public void setPasswordNotificationOptionCode(String code) {
		if (StringUtilities.isEmpty(code))
			pkg.setPasswordNotificationOptionCode(PasswordNotificationOptions.NONE.getCode());
		else
			pkg.setPasswordNotificationOptionCode(code);
	}
	
	public boolean isIncludePasswordInEmail() {
		return (pkg.getPasswordNotificationOption() == PasswordNotificationOptions.EMAIL);
	}

	public void setIncludePasswordInEmail(boolean val) {
		if (val)
			pkg.setPasswordNotificationOption(PasswordNotificationOptions.EMAIL);
		else
			pkg.setPasswordNotificationOption(PasswordNotificationOptions.NONE);
	}

	public boolean isIncludePasswordInSMS() {
		return (pkg.getPasswordNotificationOption() == PasswordNotificationOptions.SMS);
	}

	public void setIncludePasswordInSMS(boolean val) {
		if (val)
			pkg.setPasswordNotificationOption(PasswordNotificationOptions.SMS);
		else
			pkg.setPasswordNotificationOption(PasswordNotificationOptions.NONE);
	}

	public boolean isIncludeAllPasswordInOptions() {
		return includeAllPasswordInOptions;
	}
	
	/**
	 * Turning the option off, or turning it on when nothing was saved yet, saves the current
	 * option and sets NONE. Turning it on with a saved value restores it. Trace: EMAIL, then off,
	 * saves EMAIL and sets NONE, and on again restores EMAIL.
	 */
	public void setIncludeAllPasswordInOptions(boolean val) {
		includeAllPasswordInOptions = val;
		if (!val || savePasswordNotificationOption == null) {
			savePasswordNotificationOption = pkg.getPasswordNotificationOption();
			pkg.setPasswordNotificationOption(PasswordNotificationOptions.NONE);				
		} else {
			pkg.setPasswordNotificationOption(savePasswordNotificationOption);
		}
	}
	
	/**
	 * Picks the heading from the Compose resource bundle according to template and edit mode.
	 */
	public String getPageHeading() {
		if (templateMode) {
			if (templateEditMode) {
				return getBundleString("heading.template.edit.page");
			}
			return getBundleString("heading.template.add.page");
		}
		return getBundleString("heading.page");
	}
	
	public String cancel() {
		if (templateMode) {
			return "templates";
		}
		return "inbox";
	}
	
	public String getLocation() {
		if (templateMode) {
			return "listTemplates";
		}
		return "compose";
	}
	
	/**
	 * Reloads the attachment rows eagerly, and on AJAX requests re-renders the attached-files
	 * table.
	 */
	public void uploadFinished() {
		attachedFileRows = null;
		loadAttachments();
		if (UIUtilities.isAjaxRequest()) {
			UIUtilities.update("composeFormPanel:AttachedFilesTable");
		}
	}
	
	/**
	 * The select items carry CountryCodeVO objects as values, labelled with their formatted code.
	 * They are built once after the codes are loaded.
	 */
	public List<SelectItem> getCountries() {
		if (countryCodes == null)
			loadCountryCodes();
		
		if (countries == null) {
			countries = new ArrayList<SelectItem>(countryCodes.size());
			for (CountryCodeVO vo:countryCodes) {
				countries.add(new SelectItem(vo,vo.getFormattedCountryCode()));									
			}
		}
		return countries;
	}

	public void setCountries(List<SelectItem> countries) {
		this.countries = countries;
	}
	
	public void loadCountryCodes()
	{
		// Starts as an empty list, so a lookup error leaves an empty list rather than null for
		// getCountries.
		countryCodes = new ArrayList<CountryCodeVO>();
		try {
			countryCodes = CountryCodeAPI.getCountryCodes();
			// A blank entry is inserted first so the country dropdown can start with no selection.
			// Its name " " is also its map key.
			CountryCodeVO vo = new CountryCodeVO();
			vo.setCountryName(" ");
			vo.setCountryCode(" ");
			vo.setMask(" ");
			countryCodes.add(0,vo);
			countryCodeMap = new HashMap<String,CountryCodeVO>(countryCodes.size());
			for (CountryCodeVO countryCode:countryCodes) {
				countryCodeMap.put(countryCode.getCountryName(), countryCode);
			}
		} catch (DAOException daoe) {
			LOGGER.error(daoe.getMessage(), daoe);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
		}
	}
	
	/**
	 * Looks up a key in the Compose bundle for the browser's locale on each call. A missing key
	 * makes ResourceBundle.getString throw MissingResourceException.
	 */
	public static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.webclient.securemail.Compose",WebClientUIUtilities.getBrowserLocale()); 
		return bundle.getString(key);		
	}

	public List<String> getCcAddressList() {
		return ccAddressList;
	}

	public void setCcAddressList(List<String> ccAddressList) {
		this.ccAddressList = ccAddressList;
	}

	public List<String> getBccAddressList() {
		return bccAddressList;
	}

	public void setBccAddressList(List<String> bccAddressList) {
		this.bccAddressList = bccAddressList;
	}
	
	/**
	 * Every address group gets the general validation against the sender. Users restricted to the
	 * shared address book get a second check, which also receives the request, the package and the
	 * event time.
	 */
	private void validateAddresses(InternetAddress[] addresses, Long eventTime) throws ValidationException {
		PackageUtilities.validateAddresses(addresses, from, WebClientUIUtilities.getBrowserLocale());
		
		if (WebClientUIUtilities.getCurrentUser().getConsolidatedRestrictToSharedAddressBook())
			PackageUtilities.validateAddresses(addresses,WebClientUIUtilities.getCurrentUser().getId(), WebClientUIUtilities.getBrowserLocale(),UIUtilities.getRequest(), pkg, eventTime);
	}
	
	/**
	 * For each address it looks up a country and mobile phone. The personal contact is tried
	 * first. When that leaves both empty, the most recently modified contact phone for the email
	 * is tried, then the recent-contact record, then the default SMS country. Each row is appended
	 * to the shared recipientAddresses as well as to the returned list.
	 */
	private List<RecipientAddress> getRecipientAddressList(InternetAddress[] addresses){
		List<RecipientAddress> recipientAddressList = new ArrayList<RecipientAddress>();
		for(InternetAddress address:addresses) {
			boolean foundContact = false;  
			String email = address.getAddress();
			AddressBookContactVO contact = contactMap.get(email);
			RecentContactVO recent = recentContactMap.get(email);
			String mobilePhone = null;
			CountryCodeVO country = null;
			if (contact != null) {
				country = countryCodeMap.get(contact.getCountryName());
				mobilePhone = contact.getMobilePhone();
				// foundContact is true only when a personal contact matched. It stays true when
				// that contact's empty data is filled from the later lookups, except when the
				// recent contact supplies it.
				foundContact = true;
			}
			if (country == null && StringUtilities.isEmpty(mobilePhone)) {
				AddressBookContactVO contactPhone = null;
				try {
					contactPhone = AddressBookContactAPI.getLastModifiedContactPhoneForEmail(getCurrentUser().getId(), email, false);
				} catch (DAOException e) {
					LOGGER.error(e.getMessage(), e);
					// A lookup failure falls back to the recent contact or the default country.
				}

				if (contactPhone != null && (StringUtilities.isNotEmpty(contactPhone.getMobilePhone()) || StringUtilities.isNotEmpty(contactPhone.getCountryName()))) {
					mobilePhone = contactPhone.getMobilePhone();
					country = countryCodeMap.get(contactPhone.getCountryName());
				} else if (recent != null) {
					country = countryCodeMap.get(recent.getCountryName());
					mobilePhone = recent.getMobilePhone();
					foundContact = false;
				} else {
					String defaultCountry = getGlobalSettings().getSmsDefaultCountry();
					country = countryCodeMap.get(defaultCountry);
				}
			}  
			RecipientAddress recipientAddress=new RecipientAddress(address, country,mobilePhone, foundContact);
			recipientAddresses.add(recipientAddress);
			// Keyed by country, so a later recipient with the same country replaces the earlier
			// entry in this map.
			recipientAddressMap.put(country, recipientAddress);
			recipientAddressList.add(recipientAddress);
		}
		return recipientAddressList;
	}
}
