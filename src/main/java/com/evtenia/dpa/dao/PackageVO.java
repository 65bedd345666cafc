/*
 * Holds the state of one secure-mail package and derives display values from it. The state covers
 * addresses, subject, message body, protection and password options, download and expiry limits,
 * timestamps, attached files and recipients. The status text combines the package status with
 * purge, expiry and send-progress state, localized through SecureMailMessages for the browser
 * locale or for a locale the caller passes. The files and recipients lists are kept by reference
 * and changed in place. The storage folder is built from createdOn and id, so both must be set
 * before getPackageFolder is called. The code getters and setters convert enum fields to and from
 * their string codes.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

public class PackageVO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 1053012622080685481L;
	/**
	 * Shared OWASP policy used by getSanitizedMessage: elements these standard policies allow for
	 * formatting, blocks, images, links, styles and tables are kept, and other markup is stripped.
	 * Being static, it is not serialized with the object.
	 */
	private static PolicyFactory MESSAGE_SANITIZER = 
					Sanitizers.FORMATTING.and(Sanitizers.BLOCKS).and(
							Sanitizers.IMAGES).and(Sanitizers.LINKS).and(
							Sanitizers.STYLES).and(Sanitizers.TABLES);
	private String id = null;
	private PackageStatus status = null;
	private PackageSendStatus sendStatus = null;
	private String toAddress = null;
	private String toAddressAbbr = null;
	private String fromAddress = null;
	private String subject = null;
	/**
	 * Only getSubjectAbbr writes this field, and it overwrites it on each call, so it holds the
	 * last abbreviation computed.
	 */
	private String subjectAbbr = null;
	private ProtectionLevel protectionLevel = null;
	private PasswordGeneration passwordGeneration = null;
	private PasswordNotificationOptions passwordNotificationOption = null;
	private String password = null;
	private int maxDownloads = 0;
	private int expiresAfterDays = 0;
	/**
	 * A null value means the package never counts as expired in isExpired.
	 */
	private Timestamp expiresOn = null;
	private boolean sendCopy = false;
	private boolean notifyWhenRead = false;
	private long packageSize = 0;
	/**
	 * When set, a non-active package's display status gets the files-purged text appended.
	 */
	private boolean filesPurged = false;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private Timestamp modifiedOn = null;
	private Timestamp sentOn = null;
	private Timestamp inactivatedOn = null;
	private String message = null;
	private List<PackageFileVO> files = null;
	private List<PackageRecipientVO> recipients = null;
	private EncryptionInfo encryptionInfo = null;
	private boolean replyAllowed = false;
	private String parentPackageId = null;
	private boolean ranBeforeTriggers = false;
	private String denialReason = null;
	private DomainVO domain = null;
	private String templateName = null;
	private PackageType packageType = null;
	private String ccAddress = null;
	private String ccAddressAbbr = null;
	private String bccAddress = null;
	private String bccAddressAbbr = null;
	/**
	 * Read once when the class loads and used by getDisplaySize for its locale. getPackageFolder
	 * instead calls getCurrentSettings on every call, so a later settings change reaches folders
	 * but not this field.
	 */
	private static DPASettings settings = DPASettings.getCurrentSettings();
	
	public PackageVO() {
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public PackageStatus getStatus() {
		return status;
	}
	
	public void setStatus(PackageStatus status) {
		this.status = status;
	}
	
	/**
	 * Localizes with the current browser locale. getAdminDisplayStatus lets the caller choose the
	 * locale instead.
	 */
	public String getDisplayStatus() {
		return getDisplayStatus(WebClientUIUtilities.getBrowserLocale());
	}
	
	public String getAdminDisplayStatus(Locale locale) {
		return getDisplayStatus(locale);
	}
	
	/**
	 * status must be non-null, because every branch that sets text reads status.getLabel(). For an
	 * ACTIVE package, expiry is tested before send status, so an expired package whose send FAILED
	 * shows only the expired text.
	 */
	private String getDisplayStatus(Locale locale) {
		String displayValue = "";
		// Any status other than ACTIVE shows just its label. The purge and send-progress suffixes
		// never combine: purge applies only here, send progress only to active packages.
		if (!PackageStatus.ACTIVE.equals(status)) {
			displayValue = SecureMailMessages.getString(status.getLabel(), locale);
			if (filesPurged)
				displayValue += " - " + SecureMailMessages.getString("text.filesPurged", locale);
		} else if (PackageStatus.DRAFT.equals(status))
			displayValue = SecureMailMessages.getString(status.getLabel(), locale);
		else if (isExpired())
			displayValue = SecureMailMessages.getString("text.expired", locale);
		else if (PackageSendStatus.FAILED.equals(sendStatus))
			displayValue = SecureMailMessages.getString(status.getLabel(), locale) + " - " + 
					SecureMailMessages.getString("text.neverSent", locale);
		else if (PackageSendStatus.SENDING.equals(sendStatus))
			displayValue = SecureMailMessages.getString(status.getLabel(), locale) + " - " + 
				SecureMailMessages.getString("text.sending", locale);
		else if (PackageSendStatus.SOME_EMAILS_SENT.equals(sendStatus))
			displayValue = SecureMailMessages.getString(status.getLabel(), locale) + " - " + 
				SecureMailMessages.getString("text.partiallySent", locale);
		else
			displayValue = SecureMailMessages.getString(status.getLabel(), locale);
		// Returns "" only if no branch sets text, which the final else rules out.
		return displayValue;
	}
	
	public PackageSendStatus getSendStatus() {
		return sendStatus;
	}
	
	public void setSendStatus(PackageSendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}
	
	public String getToAddress() {
		return toAddress;
	}
	
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	
	public String getToAddressAbbr() {
		return toAddressAbbr;
	}
	
	public void setToAddressAbbr(String toAddressAbbr) {
		this.toAddressAbbr = toAddressAbbr;
	}
	
	public String getFromAddress() {
		return fromAddress;
	}
	
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * Returns "" for a null subject without touching subjectAbbr. Otherwise it recomputes the
	 * value on every call, so setSubject takes effect at once.
	 */
	public String getSubjectAbbr() {
		if (subject == null)
			return "";
		
		// 50 - 3 leaves room for the ellipsis, so a long subject comes out exactly 50 characters:
		// a 60-character subject keeps its first 47 characters plus "...". A subject of exactly 50
		// characters is returned unchanged.
		if (subject.length() > 50)
			subjectAbbr = subject.substring(0, 50 - 3) + "...";
		else
			subjectAbbr = subject;
		
		return subjectAbbr;
	}
	
	public ProtectionLevel getProtectionLevel() {
		return protectionLevel;
	}
	
	public void setProtectionLevel(ProtectionLevel protectionLevel) {
		this.protectionLevel = protectionLevel;
	}
	
	/**
	 * protectionLevel must be set, because a null field makes this call throw
	 * NullPointerException.
	 */
	public String getProtectionLevelCode() {
		return protectionLevel.getCode();
	}
	
	public void setProtectionLevelCode(String protectionLevelCode) {
		// The inverse of getProtectionLevelCode: it stores whatever ProtectionLevel.parse returns
		// for the code.
		protectionLevel = ProtectionLevel.parse(protectionLevelCode);
	}
	
	public PasswordGeneration getPasswordGeneration() {
		return passwordGeneration;
	}
	
	/**
	 * @param passwordGeneration the passwordGeneration to set
	 */
	public void setPasswordGeneration(PasswordGeneration passwordGeneration) {
		this.passwordGeneration = passwordGeneration;
	}
	
	/**
	 * passwordGeneration must be set, because it is dereferenced for its code.
	 */
	public String getPasswordGenerationCode() {
		return passwordGeneration.getCode();
	}
	
	public void setPasswordGenerationCode(String passwordGenerationCode) {
		passwordGeneration = PasswordGeneration.parse(passwordGenerationCode);
	}
	
	public String getPassword() {
		return password;
	}
	
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	public PasswordNotificationOptions getPasswordNotificationOption() {
		return passwordNotificationOption;
	}
	
	/**
	 * passwordNotificationOption must be set, because it is dereferenced for its code.
	 */
	public String getPasswordNotificationOptionCode() {
		return passwordNotificationOption.getCode();
	}
	
	/**
	 * @param passwordNotificationOption the passwordNotificationOption to set
	 */
	public void setPasswordNotificationOption(PasswordNotificationOptions passwordNotificationOption) {
		this.passwordNotificationOption = passwordNotificationOption;
	}
	
	public void setPasswordNotificationOptionCode(String passwordNotificationOptionCode) {
		passwordNotificationOption = PasswordNotificationOptions.parse(passwordNotificationOptionCode);
	}
	
	public int getMaxDownloads() {
		return maxDownloads;
	}
	
	/**
	 * @param maxDownloads the maxDownloads to set
	 */
	public void setMaxDownloads(int maxDownloads) {
		this.maxDownloads = maxDownloads;
	}
	
	public int getExpiresAfterDays() {
		return expiresAfterDays;
	}
	
	public void setExpiresAfterDays(int expiresAfterDays) {
		this.expiresAfterDays = expiresAfterDays;
	}
	
	public Timestamp getExpiresOn() {
		return expiresOn;
	}
	
	public void setExpiresOn(Timestamp expiresOn) {
		this.expiresOn = expiresOn;
	}
	
	public boolean isExpired() {
		if (expiresOn != null) {
			// The time is read from the system clock on each call, so the result can change
			// without any field changing.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The comparison uses >=, so the package already counts as expired at the exact
			// expiresOn instant.
			if (now.compareTo(expiresOn) >= 0)
				return true;
		}
		return false;
	}
	
	public boolean isSendCopy() {
		return sendCopy;
	}
	
	public void setSendCopy(boolean sendCopy) {
		this.sendCopy = sendCopy;
	}
	
	public boolean isNotifyWhenRead() {
		return notifyWhenRead;
	}
	
	public void setNotifyWhenRead(boolean notifyWhenRead) {
		this.notifyWhenRead = notifyWhenRead;
	}
	
	public long getPackageSize() {
		return packageSize;
	}
	
	/**
	 * Formats packageSize in the locale from the settings captured at class load.
	 * getBrowserLocaleDisplaySize passes the same flags but uses the browser locale.
	 */
	public String getDisplaySize() {
		return FileSizeFormatter.format(settings.getLocale(), packageSize, false, true);
	}
	
	public String getBrowserLocaleDisplaySize() {
		return FileSizeFormatter.format(WebClientUIUtilities.getBrowserLocale(), packageSize, false, true);
	}
	
	/**
	 * @param packageSize the packageSize to set
	 */
	public void setPackageSize(long packageSize) {
		this.packageSize = packageSize;
	}
	
	public boolean isFilesPurged() {
		return filesPurged;
	}
	
	public void setFilesPurged(boolean filesPurged) {
		this.filesPurged = filesPurged;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}
	
	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	public Timestamp getCreatedOn() {
		return createdOn;
	}

	/**
	 * @param createdOn the createdOn to set
	 */
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}
	
	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	
	public Timestamp getSentOn() {
		return sentOn;
	}
	
	public void setSentOn(Timestamp sentOn) {
		this.sentOn = sentOn;
	}
	
	
	
	public void setInactivatedOn(Timestamp inactivatedOn) {
		this.inactivatedOn = inactivatedOn;
	}
	
	public Timestamp getInactivatedOn() {
		return inactivatedOn;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Sanitizes on every call and returns a new string, while the stored message stays as it was
	 * set.
	 */
	public String getSanitizedMessage() {
		return MESSAGE_SANITIZER.sanitize(message);
	}
	
	public List<PackageFileVO> getFiles() {
		return files;
	}
	
	public void setFiles(List<PackageFileVO> files) {
		this.files = files;
	}
	
	/**
	 * Creates the list on first add, so a package that starts with null files can take files
	 * without setFiles.
	 */
	public void addFile(PackageFileVO file) {
		if (this.files == null)
			files = new ArrayList<PackageFileVO>(1);
			
		files.add(file);
	}
	
	public int getFileCount() {
		if (files == null)
			return 0;
		else
			return files.size();
	}
	
	/**
	 * Does nothing when files is null. Otherwise it removes only the first entry whose file id
	 * matches the argument.
	 */
	public void removeFile(PackageFileVO file) {
		if (files != null) {
			PackageFileVO existingFile = null;
			Iterator<PackageFileVO> it = files.iterator();
			while(it.hasNext()){
				existingFile = it.next();
				if (existingFile.getFileId() == file.getFileId()) {
					files.remove(existingFile);
					// Leaving the loop right after files.remove is needed, because calling
					// it.next() after changing the list outside the iterator throws
					// ConcurrentModificationException.
					break;
				}
			}
		}
	}
	
	public List<PackageRecipientVO> getRecipients() {
		return recipients;
	}
	
	public void setRecipients(List<PackageRecipientVO> recipients) {
		this.recipients = recipients;
	}
	
	/**
	 * Always returns a new list, never null, and it is empty when recipients is null or empty.
	 * Matching is by identity of the recipient type.
	 */
	public List<PackageRecipientVO> getRecipientsByType(RecipientType recipientType) {
		List<PackageRecipientVO> list = new ArrayList<PackageRecipientVO>();
		
		if (!CollectionsUtilities.isEmpty(recipients)) {			
			for (PackageRecipientVO recipient : recipients) {
				if (recipient.getRecipientType() == recipientType)
					list.add(recipient);
			}
		}

		return list;
	}
	
	public ServiceFile getPackageFolder() throws FileSystemException {
		// The date is part of the path, so a missing createdOn fails here with an explicit message
		// instead of inside the formatter.
		if (createdOn == null)
			throw new NullPointerException("Created On date cannot be null");
		
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		// Locale.US keeps the folder name in ASCII digits whatever the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String folderDate = sdf.format(createdOn);
		ServiceFile packageRoot = DPASettings.getCurrentSettings().getPackagesDirectory();
		// The folder is <packages directory>/<created day as yyyy-MM-dd>/<id>, so every package
		// created on the same day shares a date folder.
		return packageRoot.resolve(folderDate).resolve(id);
	}
	
	public void setEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.encryptionInfo = encryptionInfo;
	}
	
	public EncryptionInfo getEncryptionInfo() {
		return encryptionInfo;
	}
	
	/**
	 * A package counts as secure exactly when encryptionInfo is non-null.
	 */
	public boolean isSecure() {
		return encryptionInfo != null;
	}
	
	public boolean isReplyAllowed() {
		return replyAllowed;
	}
	
	public void setReplyAllowed(boolean replyAllowed) {
		this.replyAllowed = replyAllowed;
	}
	
	public String getParentPackageId() {
		return parentPackageId;
	}
	
	public void setParentPackageId(String parentPackageId) {
		this.parentPackageId = parentPackageId;
	}
	
	
	public boolean isFailedSend() {
		return PackageSendStatus.FAILED.equals(sendStatus);
	}
	
	public boolean isActive() {
		return PackageStatus.ACTIVE.equals(status);
	}
	
	public boolean isPartialSendSuccess() {
		return PackageSendStatus.SOME_EMAILS_SENT.equals(sendStatus);
	}
	
	public boolean isRanBeforeTriggers() {
		return ranBeforeTriggers;
	}
	
	public void setRanBeforeTriggers(boolean ranBeforeTriggers) {
		this.ranBeforeTriggers = ranBeforeTriggers;
	}
	
	public String getDenialReason() {
		return denialReason;
	}
	
	public void setDenialReason(String denialReason) {
		this.denialReason = denialReason;
	}
	
	public DomainVO getDomain() {
		return domain;
	}
	
	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		// Trims surrounding whitespace from a non-null name, so "  name " is stored as "name".
		// Null is stored unchanged.
		if (templateName != null) {
			this.templateName  = templateName.trim();
		} else {
			this.templateName = templateName;
		}
	}

	public PackageType getPackageType() {
		return packageType;
	}

	public void setPackageType(PackageType packageType) {
		this.packageType = packageType;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}
	public String getCcAddressAbbr() {
		return ccAddressAbbr;
	}
	public void setCcAddressAbbr(String ccAddressAbbr) {
		this.ccAddressAbbr = ccAddressAbbr;
	}
	public String getBccAddress() {
		return bccAddress;
	}
	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}
	public String getBccAddressAbbr() {
		return bccAddressAbbr;
	}
	public void setBccAddressAbbr(String bccAddressAbbr) {
		this.bccAddressAbbr = bccAddressAbbr;
	}
}
