/*
 * Provides static helpers for secure-mail packages: building drafts from configured defaults,
 * pulling a stored package back into the current settings, validating packages and recipient
 * addresses, and moving packages into inbox-deleted, inactive, revoked or deleted states. State
 * changes go through the RDBMS PackageDAO or SecureMailAPI, each outcome fires a GHTTPS audit
 * event with an English remark, and user-facing errors go back as Message objects through a
 * consumer, a list or a thrown ValidationException. Deletion removes files on disk first, then
 * marks the row deleted, then deletes anonymous replies one level deep. Forwarding stores a new
 * draft copied from the source and creates its folder, and copyPackageFilesForForwarding must then
 * be called to copy the files. Apart from a logger and two constant prefixes the class holds no
 * fields, and settings are read at each call.
 */
package com.evtenia.dpa.packages;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.j2ee.forms.RegistrationRule;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.forms.AddressFilter;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.sms.SMSUtils;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.common.WebClientSettings;
import com.evtenia.ga.ui.wc.securemail.RecipientAddress;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method is static and reads SecureMailSettings when called, so a changed setting takes
 * effect on the next call.
 */
public class PackageUtilities {

  private static final Logger LOGGER = LoggerFactory.getLogger(PackageUtilities.class);

  /**
   * Prefixes are matched case-sensitively with startsWith, trailing space included, so a subject
   * starting with "Re: " is not seen as a reply and gets a second prefix.
   */
  private static final String REPLY_PREFIX = "RE: ";
  private static final String FORWARD_PREFIX = "FW: ";

  /**
   * Shortcut for a secure-mail draft, declaring the same exceptions as the typed overload it
   * delegates to.
   */
  public static PackageVO getDefaultPackage() throws NoSuchAlgorithmException,
          InvalidKeySpecException, CryptoException {
    return getDefaultPackage(PackageType.SECURE_MAIL);
  }

  /**
   * Builds an unsaved draft, not yet sent. Subject, protection level, password notification and
   * expiration come from the request-files settings only for REQUEST_FILES, and from the
   * secure-mail settings for every other type, null included. Numeric settings are held as
   * strings: an empty one, as StringUtilities.isEmpty judges it, maps to -1 for unlimited, and a
   * non-numeric one makes Integer.parseInt throw NumberFormatException out of this method.
   */
  public static PackageVO getDefaultPackage(final PackageType packageType) throws NoSuchAlgorithmException,
          InvalidKeySpecException, CryptoException {
    PackageVO packageVO = new PackageVO();

    packageVO.setStatus(PackageStatus.DRAFT);
    packageVO.setSendStatus(PackageSendStatus.NOT_SENT);

    final SecureMailSettings secureMailSettings = SecureMailSettings.getInstance();

    // File requests never notify a password. Secure mail takes
    // getDefaultPasswordNotificationOptions, which moves off SMS when SMS is disabled.
    if (packageType == PackageType.REQUEST_FILES) {
      // REQUEST FILE SPECIFIC SETTINGS
      // Default Subject
      packageVO.setSubject(secureMailSettings.getDefaultRequestFilesSubject());
      // Protection level
      packageVO.setProtectionLevel(ProtectionLevel.parse(secureMailSettings.getDefaultRequestFilesProtectionLevel()));
      // Password notification
      packageVO.setPasswordNotificationOption(PasswordNotificationOptions.NONE);
      // Expiration days
      if (!StringUtilities.isEmpty(secureMailSettings.getDefaultRequestFilesExpiration())) {
        // Example: a setting of "30" gives 30 days.
        packageVO.setExpiresAfterDays(Integer.parseInt(secureMailSettings.getDefaultRequestFilesExpiration()));
      } else {
        packageVO.setExpiresAfterDays(-1); // Unlimited
      }
    } else {
      // SECURE MAIL SPECIFIC SETTINGS
      // Default Subject
      packageVO.setSubject(secureMailSettings.getDefaultSubject());
      // Protection level
      packageVO.setProtectionLevel(ProtectionLevel.parse(secureMailSettings.getDefaultProtectionLevel()));
      // Password notification
      packageVO.setPasswordNotificationOption(getDefaultPasswordNotificationOptions(secureMailSettings));
      // Expiration days
      if (!StringUtilities.isEmpty(secureMailSettings.getDefaultPackageExpiration())) {
        packageVO.setExpiresAfterDays(Integer.parseInt(secureMailSettings.getDefaultPackageExpiration()));
      } else {
        packageVO.setExpiresAfterDays(-1); // Unlimited
      }
    }

    // Password Generation
    packageVO.setPasswordGeneration(PasswordGeneration.parse(secureMailSettings.getDefaultPasswordGeneration()));
    // Max download count
    if (!StringUtilities.isEmpty(secureMailSettings.getDefaultMaxDownloads())) {
      // One download limit covers both package types. Unlike expiration, it has no request-files
      // variant.
      packageVO.setMaxDownloads(Integer.parseInt(secureMailSettings.getDefaultMaxDownloads()));
    } else {
      packageVO.setMaxDownloads(-1); // Unlimited
    }

    // The per-package default is used only when replies are enabled globally. Otherwise replies
    // are forced off, so a new draft never starts with replies the site forbids.
    if (secureMailSettings.isReplyAllowed()) {
      packageVO.setReplyAllowed(secureMailSettings.getDefaultReplyAllowed());
    } else {
      packageVO.setReplyAllowed(false);
    }

    packageVO.setSendCopy(false);
    // Each draft gets new encryption info bound to the configured provider name. Forwarding
    // replaces the copied info in the same way.
    packageVO.setEncryptionInfo(new StandardEncryptionInfo(SystemInfo.getProviderName()));
    packageVO.setPackageType(packageType);

    return packageVO;
  }

  /**
   * Creates the package folder.
   *
   * @param packageFolder The folder to create
   * @throws IOException                 Thrown if the folder could not be
   *                                     created
   * @throws FileSystemException         Thrown if a problem occurs accessing
   *                                     the folder of the package
   */
  public static void createPackageFolder(ServiceFile packageFolder)
      throws IOException, FileSystemException {
    // Create the directory
    if (!packageFolder.exists()) {
      // mkdirs also creates missing parents. An existing folder makes the whole call a no-op, so
      // calling it twice does no harm. A false return raises IOException with the folder in the
      // English message.
      if (!packageFolder.mkdirs()) {
        String msg = SecureMailMessages.getEnglishString("error.mkdirFailed");
        msg = MessageFormat.format(msg, packageFolder);
        throw new IOException(msg);
      }
    }
  }

  /**
   * Marks one recipient's inbox entry deleted and, if every recipient of the package is then
   * deleted, makes the whole package inactive. On the first DAO failure it fires a removal-failed
   * event and returns false. Earlier steps are not undone, so a failure while reloading or
   * inactivating leaves this recipient already stored as deleted.
   */
  public static boolean deletePackageFromInbox(PackageVO packageVO,
      PackageRecipientVO recipientVO, HttpServletRequest request) {
    boolean result;

    PackageDAO packageDAO = DAOFactory.getInstance(
        DAOFactory.FactoryType.RDBMS).getPackageDAO();
    // The status is set on the passed object before the update so the DAO writes DELETED. It stays
    // set even if the update fails.
    recipientVO.setInboxStatus(PackageInboxStatus.DELETED);
    try {
      // A failure here returns before any reload, and the package status in storage is left as it
      // was.
      packageDAO.updateRecipientInboxStatus(recipientVO);
    } catch (DAOException dae) {
      String msg = SecureMailMessages.getEnglishString(
          "auditRemarks.inboxRemovalFailed");
      msg = MessageFormat.format(msg, dae.getMessage());
      GHTTPSEventUtilities.fireGhttpsInboxRemovalFailedEvent(
          GHTTPSService.getInstance(), request,
          System.currentTimeMillis(), packageVO, recipientVO, msg);
      LOGGER.error(dae.getMessage(), dae);
      return false;
    }

    // Mark package as inactive
    try {
      // Reloads the package so the check below reads stored inbox statuses, including the one just
      // written. From here on the reloaded object replaces the parameter, in the events as well.
      packageVO = SecureMailAPI.getPackageDetails(packageVO.getId(), true);
    } catch (DAOException dao) {
      String msg = SecureMailMessages.getEnglishString(
          "auditRemarks.inboxRemovalFailed");
      msg = MessageFormat.format(msg, dao.getMessage());
      GHTTPSEventUtilities.fireGhttpsInboxRemovalFailedEvent(
          GHTTPSService.getInstance(), request,
          System.currentTimeMillis(), packageVO, recipientVO, msg);
      LOGGER.error(dao.getMessage(), dao);
      return false;
    }

    // Starts as true and turns false at the first recipient that is not DELETED, so a package with
    // no recipients counts as fully deleted. Example: statuses DELETED then UNREAD stop at the
    // second, and the package stays active.
    result = true;
    for (PackageRecipientVO thisRecipientVO : packageVO.getRecipients()) {
      if (thisRecipientVO.getInboxStatus() != PackageInboxStatus.DELETED) {
        result = false;
        break;
      }
    }

    if (result) {
      packageVO.setStatus(PackageStatus.INACTIVE);
      // One timestamp feeds both fields, so the modified and inactivated times match exactly.
      Timestamp now = new Timestamp(System.currentTimeMillis());
      packageVO.setModifiedOn(now);
      packageVO.setInactivatedOn(now);
      try {
        packageDAO.updatePackageStatus(packageVO);
      } catch (DAOException dae) {
        String msg = SecureMailMessages.getEnglishString(
            "auditRemarks.inboxRemovalFailed");
        msg = MessageFormat.format(msg, dae.getMessage());
        GHTTPSEventUtilities.fireGhttpsInboxRemovalFailedEvent(
            GHTTPSService.getInstance(), request,
            System.currentTimeMillis(), packageVO, recipientVO, msg);
        LOGGER.error(dae.getMessage(), dae);
        return false;
      }
    }

    // Success is reported even when other recipients keep the package active.
    String msg = SecureMailMessages.getEnglishString(
        "auditRemarks.inboxRemovalSuccessful");
    GHTTPSEventUtilities.fireGhttpsInboxRemovalSuccessfulEvent(
        GHTTPSService.getInstance(), request,
        System.currentTimeMillis(), packageVO, recipientVO, msg);
    return true;
  }

  /**
   * This public entry always deletes anonymous replies too. silent suppresses only the audit
   * events; messages still reach fAddMessage.
   */
  public static boolean deletePackage(PackageVO packageVO, boolean silent,
      Consumer<Message> fAddMessage, HttpServletRequest request) {
    return deletePackage(packageVO, silent, true, fAddMessage, request);
  }

  /**
   * Runs three steps in order and stops at the first failure: remove the files on disk, mark the
   * row deleted, then delete anonymous replies. Files go first, so the row is not marked purged
   * while its files remain. If the update then fails, the files are already gone and the row is
   * unchanged.
   */
  private static boolean deletePackage(PackageVO packageVO, boolean silent,
      boolean deleteAnonymous, Consumer<Message> fAddMessage, HttpServletRequest request) {
    Message message;

    // A non-null message means a file or the folder could not be removed. It is passed on
    // unchanged, and its summary goes into the audit remark.
    message = deletePackageFiles(packageVO);
    if (message != null) {
      fAddMessage.accept(message);
      if (!silent) {
        String msg = SecureMailMessages.getEnglishString(
            "auditRemarks.deletePackageFailed");
        msg = MessageFormat.format(msg, message.getSummary());
        GHTTPSEventUtilities.fireGhttpsPackageDeleteFailedEvent(
            GHTTPSService.getInstance(), request,
            System.currentTimeMillis(), packageVO, msg);
      }
      return false;
    }

    try {
      // Reached only after deletePackageFiles reported no error.
      updatePackageToDeleted(packageVO);
    } catch (DAOException dae) {
      LOGGER.error(dae.getMessage(), dae);
      fAddMessage.accept(new Message(Message.Severity.ERROR,
          SecureMailMessages.getLocalizedString("error.unknownError", request)));
      if (!silent) {
        String msg = SecureMailMessages.getEnglishString(
            "auditRemarks.deletePackageFailed");
        msg = MessageFormat.format(msg, dae.getMessage());
        GHTTPSEventUtilities.fireGhttpsPackageDeleteFailedEvent(
            GHTTPSService.getInstance(), request,
            System.currentTimeMillis(), packageVO, msg);
      }
      return false;
    }

    // Set to false for the replies themselves, so recursion stops after one level and replies to
    // replies are never looked up.
    if (deleteAnonymous) {
      try {
        // A single reply that fails is reported through fAddMessage and its own events but does
        // not fail this call. Only a DAO error while listing the replies does.
        deleteAnonymousReplies(packageVO, silent, fAddMessage, request);
      } catch (DAOException dae) {
        LOGGER.error(dae.getMessage(), dae);
        fAddMessage.accept(new Message(Message.Severity.ERROR,
            SecureMailMessages.getLocalizedString("error.unknownError", request)));
        if (!silent) {
          String msg = SecureMailMessages.getEnglishString(
              "auditRemarks.deletePackageFailed");
          msg = MessageFormat.format(msg, dae.getMessage());
          GHTTPSEventUtilities.fireGhttpsPackageDeleteFailedEvent(
              GHTTPSService.getInstance(), request,
              System.currentTimeMillis(), packageVO, msg);
        }
        return false;
      }
    }

    // Success is audited only after the anonymous replies are handled.
    if (!silent) {
      String msg = SecureMailMessages.getEnglishString(
          "auditRemarks.deletePackageSuccessful");
      GHTTPSEventUtilities.fireGhttpsPackageDeleteSuccessfulEvent(
          GHTTPSService.getInstance(), request,
          System.currentTimeMillis(), packageVO, msg);
    }
    return true;
  }

  /**
   * Returns null on success or when there is nothing to do: files already purged, folder absent,
   * or listFiles returning null. Otherwise returns an untranslated English error Message naming
   * the first file or folder that failed. Deletion stops at that file, so later files remain. Any
   * Throwable, including one from resolving the folder, is logged and turned into a message
   * instead of being thrown.
   */
  private static Message deletePackageFiles(PackageVO packageVO) {
    // See if package files are already deleted
    if (!packageVO.isFilesPurged()) {
      try {
        ServiceFile packageFolder = packageVO.getPackageFolder();
        if (packageFolder.exists()) {
          ServiceFile[] files = packageFolder.listFiles();
          // When listFiles returns null the folder itself is not deleted either.
          if (files != null) {
            // Delete each individually
            for (ServiceFile file : files) {
              if (!file.delete()) {
                String msg = SecureMailMessages.getEnglishString(
                    "error.deleteFileFailed");
                msg = MessageFormat.format(msg, file.getName());
                return new Message(Message.Severity.ERROR, msg);
              }
            }

            // Delete Folder
            if (!packageFolder.delete()) {
              String msg = SecureMailMessages.getEnglishString(
                  "error.deletePackageFolderFailed");
              msg = MessageFormat.format(msg, packageFolder.getName());
              return new Message(Message.Severity.ERROR, msg);
            }
          }
        }
      } catch (Throwable t) {
        String msg = SecureMailMessages.getEnglishString(
            "error.deletePackageFolderFailedException");
        msg = MessageFormat.format(msg, t.getMessage());
        LOGGER.error(msg, t);
        return new Message(Message.Severity.ERROR, msg);
      }
    }
    return null;
  }

  /**
   * Sets files purged and size zero along with DELETED, so a later deletePackageFiles call on this
   * object skips the disk. An existing inactivation time is kept, and only a missing one is set to
   * now. The DAO's int result is returned unchanged.
   */
  private static int updatePackageToDeleted(PackageVO packageVO) throws DAOException {
    packageVO.setFilesPurged(true);
    packageVO.setPackageSize(0);
    packageVO.setStatus(PackageStatus.DELETED);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    packageVO.setModifiedOn(now);
    if (packageVO.getInactivatedOn() == null) {
      packageVO.setInactivatedOn(now);
    }

    PackageDAO packageDAO = DAOFactory.getInstance(
        DAOFactory.FactoryType.RDBMS).getPackageDAO();
    return packageDAO.updatePackageToDeleted(packageVO);
  }

  /**
   * Sets REVOKED and stores it through updatePackageStatus; the files on disk are not touched. As
   * with deletion, the first inactivation time is kept. On a DAO failure the caller gets a
   * localized generic error, and the audit event gets the English remark with the DAO text.
   */
  public static boolean revokePackage(PackageVO packageVO,
      Consumer<Message> fAddMessage, HttpServletRequest request) {
    PackageDAO packageDAO = DAOFactory.getInstance(
        DAOFactory.FactoryType.RDBMS).getPackageDAO();
    packageVO.setStatus(PackageStatus.REVOKED);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    packageVO.setModifiedOn(now);
    if (packageVO.getInactivatedOn() == null) {
      packageVO.setInactivatedOn(now);
    }
    try {
      packageDAO.updatePackageStatus(packageVO);
    } catch (DAOException dae) {
      LOGGER.error(dae.getMessage(), dae);
      fAddMessage.accept(new Message(Message.Severity.ERROR,
          SecureMailMessages.getLocalizedString("error.unknownError", request)));
      String msg = SecureMailMessages.getEnglishString(
          "auditRemarks.revokePackageFailed");
      msg = MessageFormat.format(msg, dae.getMessage());
      GHTTPSEventUtilities.fireGhttpsPackageRevokeFailedEvent(
          GHTTPSService.getInstance(), request,
          System.currentTimeMillis(), packageVO, msg);
      return false;
    }
    String msg = SecureMailMessages.getEnglishString(
        "auditRemarks.revokePackageSuccessful");
    GHTTPSEventUtilities.fireGhttpsPackageRevokeSuccessfulEvent(
        GHTTPSService.getInstance(), request,
        System.currentTimeMillis(), packageVO, msg);
    return true;
  }

  /**
   * Before editing, pulls a stored package back into line with the current settings. A protection
   * level or password generation that is no longer enabled is replaced by the configured default,
   * and so is an expiration or download count outside an enforced range. Password notification is
   * always reset to the default, and the stored choice is lost. Ranges are inclusive: with a range
   * of 1 to 30 days, 45 resets to the default and 30 is kept.
   */
  public static void preparePackageForEditing(PackageVO packageVO) {
    final SecureMailSettings secureMailSettings = SecureMailSettings.getInstance();

    // Protection Level
    if (packageVO.getPackageType() == PackageType.REQUEST_FILES) {
      // The stored level is compared by its code against the enabled list. File requests have
      // their own list and default.
      if (!secureMailSettings.getEnabledProtectionLevelsRequestFiles().contains(packageVO.getProtectionLevelCode())) {
        packageVO.setProtectionLevel(ProtectionLevel.parse(secureMailSettings.getDefaultRequestFilesProtectionLevel()));
      }
    } else {
      if (!secureMailSettings.getEnabledProtectionLevels().contains(packageVO.getProtectionLevelCode())) {
        packageVO.setProtectionLevel(ProtectionLevel.parse(secureMailSettings.getDefaultProtectionLevel()));
      }
    }

    // Password Generation
    if (!secureMailSettings.getEnabledPasswordGenerations().contains(packageVO.getPasswordGenerationCode())) {
      packageVO.setPasswordGeneration(PasswordGeneration.parse(secureMailSettings.getDefaultPasswordGeneration()));
    }

    packageVO.setPasswordNotificationOption(getDefaultPasswordNotificationOptions(secureMailSettings));

    // Expiration
    if (packageVO.getPackageType() == PackageType.REQUEST_FILES) {
      if (secureMailSettings.isEnforceExpirationRangeRequestFiles()) {
        final int min = secureMailSettings.getRequestFilesExpirationMin();
        final int max = secureMailSettings.getRequestFilesExpirationMax();
        // An unlimited value of -1 is below any min of 0 or more, so when the range is enforced it
        // is reset to the default.
        if (packageVO.getExpiresAfterDays() < min || packageVO.getExpiresAfterDays() > max) {
          if (!StringUtilities.isEmpty(secureMailSettings.getDefaultRequestFilesExpiration())) {
            packageVO.setExpiresAfterDays(Integer.parseInt(secureMailSettings.getDefaultRequestFilesExpiration()));
          } else {
            packageVO.setExpiresAfterDays(-1); // Unlimited
          }
        }
      }
    } else {
      if (secureMailSettings.isEnforceExpirationRange()) {
        final int min = secureMailSettings.getPackageExpirationMin();
        final int max = secureMailSettings.getPackageExpirationMax();
        if (packageVO.getExpiresAfterDays() < min || packageVO.getExpiresAfterDays() > max) {
          if (!StringUtilities.isEmpty(secureMailSettings.getDefaultPackageExpiration())) {
            packageVO.setExpiresAfterDays(Integer.parseInt(secureMailSettings.getDefaultPackageExpiration()));
          } else {
            packageVO.setExpiresAfterDays(-1); // Unlimited
          }
        }
      }
    }

    // Max Downloads
    if (secureMailSettings.isEnforceDownloadRange()) {
      // Unlike expiration, one download range applies to both package types.
      final int min = secureMailSettings.getMaxDownloadsMin();
      final int max = secureMailSettings.getMaxDownloadsMax();
      if (packageVO.getMaxDownloads() < min || packageVO.getMaxDownloads() > max) {
        if (!StringUtilities.isEmpty(secureMailSettings.getDefaultMaxDownloads())) {
          packageVO.setMaxDownloads(Integer.parseInt(secureMailSettings.getDefaultMaxDownloads()));
        } else {
          packageVO.setMaxDownloads(-1); // Unlimited
        }
      }
    }

    // Reply allowed
    if (!secureMailSettings.isReplyAllowed()) {
      // Replies are only ever turned off here. A package with replies off is never switched on.
      packageVO.setReplyAllowed(false);
    }
  }

  /**
   * Builds an unsaved secure-mail draft addressed to the original sender, with a single reply
   * prefix and the original message quoted below a separator. The caller supplies the domain. A
   * failure while building the defaults is logged and reported through UIUtilities.addMessage with
   * the raw exception text, and the method returns null. The original subject must not be null.
   */
  public static PackageVO createPackageForReply(PackageVO packageVO,
                                                String localizedFrom, DomainVO fromEmailDomain) {
    PackageVO replyPackage; // New package

    try {
      // Throwable is caught, so even runtime errors from reading settings give null instead of
      // propagating.
      replyPackage = getDefaultPackage();
    } catch (Throwable t) {
      LOGGER.error(t.getMessage(), t);
      UIUtilities.addMessage(new Message(Message.Severity.ERROR,
          t.getMessage()));
      return null;
    }

    // Add recipient - Package from
    replyPackage.setToAddress(packageVO.getFromAddress());

    String subject = packageVO.getSubject();
    // A forward prefix is replaced by the reply prefix instead of being stacked: "FW: Report"
    // becomes "RE: Report", and "RE: Report" stays as it is.
    if (subject.startsWith(FORWARD_PREFIX)) {
      subject = subject.substring(FORWARD_PREFIX.length());
    }

    // Subject - Prepend original package subject with REPLY_PREFIX
    if (!subject.startsWith(REPLY_PREFIX)) {
      subject = REPLY_PREFIX + subject;
    }
    replyPackage.setSubject(subject);

    DateFormat dateFormat = DPASettings.getCurrentSettings().getTimestampFormat();

    // Message
    String msg = "\n\n\n----------\n";
    // The quoted header shows the original sender and subject, while To shows the caller's
    // localizedFrom. The Sent line is left out for a package that was never sent.
    msg += "From: " + packageVO.getFromAddress() + "\n";
    if (packageVO.getSentOn() != null) {
      msg += "Sent: " + dateFormat.format(packageVO.getSentOn()) + "\n";
    }
    msg += "To: " + localizedFrom + "\n";
    msg += "Subject: " + packageVO.getSubject() + "\n";
    msg += "\n";
    msg += packageVO.getMessage();

    replyPackage.setMessage(msg);

    replyPackage.setDomain(fromEmailDomain);

    return replyPackage;
  }

  /**
   * Defaults to applying the forward prefix and clearing recipients.
   */
  public static PackageVO createPackageForForwarding(
      HttpServletRequest request, WebUserVO webUserVO,
      PackageVO sourcePackageVO, List<Message> messages) {
        return createPackageForForwarding(request, webUserVO, sourcePackageVO, messages, true);
    }

  /**
   * Keeps clearRecipients set to true.
   */
  public static PackageVO createPackageForForwarding(
      HttpServletRequest request, WebUserVO webUserVO,
      PackageVO sourcePackageVO, List<Message> messages, boolean populateUrl) {
        return createPackageForForwarding(request, webUserVO, sourcePackageVO, messages, populateUrl, true);
    }

  /**
   * Stores a new draft from a fresh copy of the source, owned by the forwarding user. Send state,
   * timestamps, recipients, password, denial reason and size are reset, and
   * preparePackageForEditing checks the settings again. Files are not copied here: if the source
   * has files, only the empty folder is created, and copyPackageFilesForForwarding must be called
   * next. Returns null, adding one message and firing a create-failed event, if the source files
   * were purged or any step throws.
   */
  public static PackageVO createPackageForForwarding(
      HttpServletRequest request, WebUserVO webUserVO,
      PackageVO sourcePackageVO,
      List<Message> messages, boolean populateUrl, boolean clearRecipients) {
    long eventTime = System.currentTimeMillis();
    PackageVO packageVO = null;
    String msg;
    try {
      // Copy the Package VO
      packageVO = SecureMailAPI.getPackageDetails(sourcePackageVO.getId(), false);
      // Forwarding is refused once the source files are purged.
      if (packageVO.isFilesPurged()) {
        msg = SecureMailMessages.getEnglishString("error.noFilesFound");
        GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
            GHTTPSService.getInstance(), request,
            eventTime, packageVO, msg);
        messages.add(new Message(Message.Severity.ERROR, msg));
        return null;
      }
      String subject = packageVO.getSubject();
      // populateUrl controls only the subject prefix here. When it is false the subject is kept
      // unchanged.
      if (populateUrl) {
        if (subject.startsWith(REPLY_PREFIX)) {
          subject = subject.substring(REPLY_PREFIX.length());
        }
        if (!subject.startsWith(FORWARD_PREFIX)) {
          subject = FORWARD_PREFIX + subject;
        }
      }
      packageVO.setSubject(subject);
      // The forwarding user becomes the sender.
      packageVO.setFromAddress(webUserVO.getEmail());
      packageVO.setStatus(PackageStatus.DRAFT);
      packageVO.setSendStatus(PackageSendStatus.NOT_SENT);
      packageVO.setSentOn(null);
      packageVO.setExpiresOn(null);
      packageVO.setInactivatedOn(null);
      // The recipient records are always dropped. When clearRecipients is false, the To, Cc and
      // Bcc address strings survive.
      packageVO.setRecipients(null);
      if (clearRecipients) {
        packageVO.setToAddress(null);
        packageVO.setCcAddress(null);
        packageVO.setBccAddress(null);
      }
      packageVO.setPackageSize(0);
      packageVO.setPassword(null);
      packageVO.setDenialReason(null);
      packageVO.setRanBeforeTriggers(false);

      // The copy takes the forwarding user's domain, not the source's.
      packageVO.setDomain(webUserVO.getDomain());
      preparePackageForEditing(packageVO);
      // New encryption info is set after the editing step, so files copied later are written under
      // the new package's info. copyPackageFilesForForwarding reads with the source's info and
      // writes with this one.
      packageVO.setEncryptionInfo(new StandardEncryptionInfo(SystemInfo.getProviderName()));
      // Create package VO
      SecureMailAPI.createPackage(packageVO, WebUserSessionUtilities.getWebUserSession(request));
      // Now, we need to create the folder
      if (sourcePackageVO.getFiles().size() > 0) {
        // Runs after createPackage, on the folder of the newly created package. The file count
        // comes from the passed source object, not from the reloaded copy.
        createPackageFolder(packageVO.getPackageFolder());
      }
      msg = SecureMailMessages.getEnglishString(
          "auditRemarks.packageCreateSuccessful");
      GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(
          GHTTPSService.getInstance(), request,
          eventTime, packageVO, msg);
    } catch (Throwable t) {
      // packageVO is still null here if loading the source failed, and the event receives it as it
      // is. A package already created before the failure is left in place.
      GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(
          GHTTPSService.getInstance(), request,
          eventTime, packageVO, t.getMessage());
      LOGGER.error(t.getMessage(), t);
      msg = SecureMailMessages.getEnglishString("error.unknownError");
      messages.add(new Message(Message.Severity.ERROR, msg));
      return null;
    }
    return packageVO;
  }

  /**
   * Copies each of the source's file records into the new package's folder, then inserts a row for
   * the new package and adds the record to its in-memory list. Each side is decrypted or encrypted
   * with its own package's info, only when that package is secure. A failed copy or a missing
   * source file is reported and skipped so the rest still copy, while a FileSystemException
   * resolving paths stops the loop. The source's PackageFileVO objects are reused and moved to the
   * new package id.
   */
  public static void copyPackageFilesForForwarding(WebUserSession wus,
      PackageVO sourcePackageVO,
      PackageVO packageVO, ServiceFile sourcePackageFolder, List<Message> messages) {
    ServiceFile destFile;
    String msg;
    // The domain id for every audit event comes from the session user, not from either package.
    int domainId = wus.getUser().getDomain().getId();
    long eventTime;
    ServiceFile destPackageFolder = null;
    try {
      // Without a destination folder nothing can be copied, so the method returns before touching
      // the file records. The failure event receives a null folder.
      destPackageFolder = packageVO.getPackageFolder();
    } catch (FileSystemException fse) {
      LOGGER.error(fse.getMessage(), fse);
      GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
          GHTTPSService.getInstance(), wus, domainId,
          System.currentTimeMillis(), destPackageFolder, packageVO, fse.getMessage());
      messages.add(new Message(Message.Severity.ERROR, fse.getMessage()));
      return;
    }
    PackageDAO packageDAO = DAOFactory.getInstance(
        DAOFactory.FactoryType.RDBMS).getPackageDAO();
    List<PackageFileVO> files = sourcePackageVO.getFiles();
    // Cleared so that, at the end, the list holds only the files that copied successfully.
    packageVO.setFiles(null); // Clear out the files
    for (PackageFileVO file : files) {
      eventTime = System.currentTimeMillis();
      try {
        // This changes the source's record in place, so afterwards the source list's entries carry
        // the new package id.
        file.setPackageId(packageVO.getId());
        ServiceFile srcFile = sourcePackageFolder.resolve(file.getFileName());
        destFile = destPackageFolder.resolve(file.getFileName());
        // A record whose file is missing on disk gets no database row. The failure event then
        // refers to destFile.
        if (srcFile.exists()) {
          try {
            OutputStreamOptions outOptions = new OutputStreamOptions();
            // Encryption is decided for each side: an unsecured source is read as it is, while a
            // secured destination is still encrypted, and the reverse.
            if (packageVO.isSecure()) {
              outOptions.setEncryptionInfo(packageVO.getEncryptionInfo());
            }
            InputStreamOptions inOptions = new InputStreamOptions();
            if (sourcePackageVO.isSecure()) {
              inOptions.setEncryptionInfo(sourcePackageVO.getEncryptionInfo());
            }
            // The row is inserted only after the copy returns, so a failed copy leaves no row for
            // that file.
            FileUtilities.copy(srcFile.getInputStream(inOptions),
                destFile.getOutputStream(outOptions));
            // Update DB
            packageDAO.insertFile(packageVO, file);
            packageVO.addFile(file);
            msg = SecureMailMessages.getEnglishString(
                "auditRemarks.packageAttachmentAddSuccessful");
            GHTTPSEventUtilities.fireGhttpsAttachmentAddSuccessfulEvent(
                GHTTPSService.getInstance(), wus, domainId,
                eventTime, destFile, packageVO, msg);
          } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
                GHTTPSService.getInstance(), wus, domainId,
                eventTime, destFile, packageVO, ex.getMessage());
            msg = SecureMailMessages.getEnglishString("error.copyFileFailed");
            msg = MessageFormat.format(msg, file.getFileName());
            messages.add(new Message(Message.Severity.ERROR, msg));
          }
        } else {
          msg = SecureMailMessages.getEnglishString("error.copySourceFileNotFound");
          msg = MessageFormat.format(msg, file.getFileName());
          GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
              GHTTPSService.getInstance(), wus, domainId,
              eventTime, destFile, packageVO, msg);
          messages.add(new Message(Message.Severity.ERROR, msg));
        }
      } catch (FileSystemException fse) {
        LOGGER.error(fse.getMessage(), fse);
        GHTTPSEventUtilities.fireGhttpsAttachmentAddFailedEvent(
            GHTTPSService.getInstance(), wus, domainId,
            eventTime, sourcePackageFolder, packageVO, fse.getMessage());
        messages.add(new Message(Message.Severity.ERROR, fse.getMessage()));
        // Unlike copy errors for single files, a failure resolving a path abandons all remaining
        // files.
        return;
      }
    }
  }

  /**
   * Deletes every package the user owns, with its anonymous replies, taking up to 1000 packages
   * per query. For each chunk, files are removed from disk first, and then the whole chunk is
   * marked deleted in one batch call. The loop ends only when the query throws
   * NoDataFoundException. The user is then removed as a recipient from the packages they received.
   * Returns the first file-deletion message, untranslated, or null. DAO errors propagate, and no
   * audit events are fired.
   */
  public static Message deleteWebUsersPackages(String userId)
      throws DAOException {
    boolean hasMore = true;
    PackageDAO packageDAO = DAOFactory.getInstance(
        DAOFactory.FactoryType.RDBMS).getPackageDAO();

    final int CHUNK_SIZE = 1000;
    final List<String> packageList = new ArrayList<>(CHUNK_SIZE);
    // Delete all of user's packages
    while (hasMore) {
      try {
        // The list is reused for each chunk and so is cleared before each query. It can hold more
        // than 1000 ids because replies are added too.
        packageList.clear();
        List<PackageVO> packages = packageDAO.getPackagesForUserDeletion(
            userId, CHUNK_SIZE);
        for (PackageVO packageVO : packages) {
          // Note - Message is NOT translated.
          packageList.add(packageVO.getId()); // Add package
          Message msg = deletePackageFiles(packageVO);
          if (msg != null) {
            // Returning here leaves the earlier packages of this chunk with their files removed
            // but not yet marked deleted in the database.
            return msg;
          }
          // Now, add anonymous replies
          List<PackageVO> anonymousReplies =
              packageDAO.getAnonymousReplies(packageVO);
          for (PackageVO anonymousReply : anonymousReplies) {
            packageList.add(anonymousReply.getId());
            msg = deletePackageFiles(anonymousReply);
            if (msg != null) {
              return msg;
            }
          }
        }
        // Batch update
        packageDAO.updatePackagesToDeleted(packageList);
      } catch (NoDataFoundException ndfe) {
        // Apart from a returned message or a DAO error, this is the only way out of the chunk
        // loop.
        hasMore = false;
      }
    }

    // Now, remove the user as a recipient
    try {
      // Each recipient row is deleted, and its package is inactivated if no other recipient still
      // has it in an inbox.
      Map<PackageRecipientVO, PackageVO> map = packageDAO.getPackageRecipientsForUserDeletion(userId);
      for (Map.Entry<PackageRecipientVO, PackageVO> entry : map.entrySet()) {
        PackageRecipientVO pvo = entry.getKey();
        PackageVO packageVO = entry.getValue();
        deletePackageRecipient(pvo, packageVO);
      }
    } catch (NoDataFoundException ndfe) {
      // No recipients to remove
    }

    return null;
  }

  /**
   * Looks up the recipient and then its package by id. If either is missing, NoDataFoundException
   * is ignored and nothing happens.
   */
  public static void deletePackageRecipient(String recipientId) throws DAOException {
    try {
      PackageRecipientVO packageRecipientVO = SecureMailAPI.getRecipient(recipientId);
      deletePackageRecipient(packageRecipientVO, SecureMailAPI.getPackageDetails(packageRecipientVO.getPackageId(), true));
    } catch (NoDataFoundException ndfe) {
      // OK, nothing to do.
    }
  }

  /**
   * Deletes the recipient row and then, for a package not yet inactivated, inactivates it when
   * every other recipient's inbox status is DELETED. A package left with no other recipients
   * counts as all deleted.
   */
  public static void deletePackageRecipient(PackageRecipientVO pvo, PackageVO packageVO) throws DAOException {

    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    // The row is deleted first, but the check below reads the recipients already loaded in
    // packageVO, which is why the deleted recipient is skipped by id, ignoring case.
    packageDAO.deleteRecipient(pvo);
    // Only check packages that have not been inactivated yet
    if (packageVO.getInactivatedOn() == null) {
      boolean allDeleted = true;
      for (PackageRecipientVO packageRecipientVO : packageVO.getRecipients()) {
        // Exclude the recipient being deleted
        if (!packageRecipientVO.getRecipientId().equalsIgnoreCase(pvo.getRecipientId())) {
          if (packageRecipientVO.getInboxStatus() != PackageInboxStatus.DELETED) {
            allDeleted = false;
            break;
          }
        }
      }
      if (allDeleted) {
        packageVO.setStatus(PackageStatus.INACTIVE);
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        packageVO.setModifiedOn(ts);
        packageVO.setInactivatedOn(ts);
        packageDAO.updatePackageStatus(packageVO);
      }
    }
  }

  /**
   * Each reply goes through the full deletion with deleteAnonymous false, so replies to replies
   * are not followed. A reply that fails is reported through fAddMessage, and the loop goes on to
   * the next.
   */
  private static void deleteAnonymousReplies(PackageVO packageVO, boolean silent,
      Consumer<Message> fAddMessage, HttpServletRequest request)
      throws DAOException {
    PackageDAO packageDAO = DAOFactory.getInstance(
        DAOFactory.FactoryType.RDBMS).getPackageDAO();
    List<PackageVO> packages = packageDAO.getAnonymousReplies(packageVO);
    for (PackageVO thisPackageVO : packages) {
      // Delete the anonymous package without getting rid of children
      deletePackage(thisPackageVO, silent, false, fAddMessage, request);
    }
  }

  /**
   * Wraps the addresses with RecipientAddress.getRecipientAddresses and delegates.
   */
  public static List<PackageRecipientVO> getAnonymousRecipients(String packageId,
      InternetAddress[] addresses, RecipientType recipientType) {
    return getAnonymousRecipients(packageId,
        RecipientAddress.getRecipientAddresses(addresses), recipientType);
  }

  /**
   * Builds unsaved recipient records, one per address in input order with duplicates kept, each
   * not yet sent and unread. Unlike the user entries of generateRecipientVOList, no user id is
   * set.
   */
  public static List<PackageRecipientVO> getAnonymousRecipients(String packageId,
      List<RecipientAddress> addresses, RecipientType recipientType) {
    List<PackageRecipientVO> anonymousRecipients = new ArrayList<>();
    for (RecipientAddress address : addresses) {
      PackageRecipientVO recipientVO = new PackageRecipientVO();
      recipientVO.setEmailAddress(address.getInternetAddress().getAddress());
      recipientVO.setName(address.getInternetAddress().getPersonal());
      recipientVO.setPackageId(packageId);
      recipientVO.setStatus(PackageRecipientStatus.NOT_SENT);
      recipientVO.setInboxStatus(PackageInboxStatus.UNREAD);
      // The SMS phone comes from the RecipientAddress wrapper, not from the InternetAddress.
      recipientVO.setSmsPhone(address.getUsableSMSPhone());
      recipientVO.setRecipientType(recipientType);
      anonymousRecipients.add(recipientVO);
    }
    return anonymousRecipients;
  }

  /**
   * Runs the address-book validation and turns either kind of failure into a ValidationException
   * with one localized message, after firing an audit event. The event is share-failed when
   * packageVO is null and package-submit-failed otherwise. A DAO error gives the generic
   * unknown-error text, and a validation error names the invalid recipient.
   */
  public static void validateAddresses(InternetAddress[] addresses, int emailAddressSource,
      Locale locale, HttpServletRequest request, PackageVO packageVO, long eventTime) throws ValidationException {
    try {
      AddressBookContactAPI.validateAddresses(
          addresses, emailAddressSource);
    } catch (DAOException dae) {
      List<Message> messages = new ArrayList<>();
      messages.add(new Message(SecureMailMessages.getString("error.unknownError", locale)));
      final String msg1 = MessageFormat.format(WebClientMessages.getEnglishString("error.attach.unexpectedErrorLog"), dae.getMessage());

      if (packageVO == null) {
        GHTTPSEventUtilities.fireGhttpsShareFailedEvent(
                GHTTPSService.getInstance(), request,
                eventTime, null, msg1
        );
      } else {
        GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(
                GHTTPSService.getInstance(), request,
                eventTime, packageVO, msg1
        );
      }
      throw new ValidationException(messages);
    } catch (ValidationException ve) {
      // The ValidationException thrown by the DAOException handler above is not caught here,
      // because sibling catch clauses do not cover each other. The exception text is used as the
      // recipient name with newlines removed, while the audit remark keeps the original text.
      String invalidRecipient = ve.getMessage().replaceAll("\n", "");
      List<Message> messages = new ArrayList<>();
      String msg = MessageFormat.format(
              SecureMailMessages.getString("error.invalidRecipient", locale),
              invalidRecipient);
      final String msg1 = MessageFormat.format(SecureMailMessages.getEnglishString("auditRemarks.invalidRecipient"), ve.getMessage());
      if (packageVO == null) {
        GHTTPSEventUtilities.fireGhttpsShareFailedEvent(
                GHTTPSService.getInstance(), request,
                eventTime, null, msg1
        );
      } else {
        GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(
                GHTTPSService.getInstance(), request,
                eventTime, packageVO, msg1
        );
      }
      messages.add(new Message(msg));
      throw new ValidationException(messages);
    }
  }

  /**
   * splitAddressList fills userHostMap with web users and emailAddressSet with the remaining
   * addresses. Any entry in the set is rejected at once when inviteAllowed is false, and otherwise
   * must pass the self-registration rules. Recipients are then built from both groups.
   */
  public static List<PackageRecipientVO> getCertifiedDeliveryRecipients(
                String packageId,
                InternetAddress[] addresses,
                boolean inviteAllowed,
                Locale locale,
                RecipientType recipientType) throws ValidationException {

    final Map<String, List<WebUserVO>> userHostMap = new HashMap<>();
    final Set<InternetAddress> emailAddressSet = new HashSet<>();
    WebUserCreationUtilities.splitAddressList(addresses, userHostMap, emailAddressSet);

    if (emailAddressSet.size() > 0) {
      if (!inviteAllowed) {
        List<Message> messages = new ArrayList<>();
        messages.add(new Message(SecureMailMessages.getString(
            "error.inviteNotAllowed", locale)));
        throw new ValidationException(messages);
      }

      validateInviteEmailAddresses(emailAddressSet, locale);
    }

    return generateRecipientVOList(packageId, userHostMap, emailAddressSet, recipientType);
  }

  /**
   * Collects one localized error for each address whose self-registration rule is DENY, then
   * throws them all together, so every rejected address is reported instead of only the first.
   */
  public static void validateInviteEmailAddresses(Set<InternetAddress> emailAddressSet,
                                                  Locale locale) throws ValidationException {
    final List<Message> messages = new ArrayList<>();
    for (InternetAddress inAddress : emailAddressSet) {
      final String emailAddress = inAddress.getAddress();
      // getRule is expected to return a rule for every address; its status is read without a null
      // check.
      final RegistrationRule rule = WebClientSettings.getInstance().getRegistrationFilter().getRule(emailAddress);
      if (rule.getStatus() == RegistrationRuleVO.RegistrationRuleStatus.DENY) {
        String msg = MessageFormat.format(
            SecureMailMessages.getString("error.emailDeniedBySelfRegistration",
                locale), emailAddress);
        messages.add(new Message(Message.Severity.ERROR, msg));
      }
    }
    if (messages.size() > 0) {
      throw new ValidationException(messages);
    }
  }

  /**
   * Plain addresses come first, then users in the map's iteration order, which a HashMap leaves
   * unspecified. Nothing here removes duplicates between the two groups.
   */
  public static List<PackageRecipientVO> generateRecipientVOList(String packageId,
      Map<String, List<WebUserVO>> userHostMap, Set<InternetAddress> emailAddressSet,
      RecipientType recipientType) {
    final List<PackageRecipientVO> recipients = new ArrayList<>();
    for (InternetAddress inAddress : emailAddressSet) {
      PackageRecipientVO prvo = new PackageRecipientVO();
      prvo.setEmailAddress(inAddress.getAddress());
      prvo.setName(inAddress.getPersonal());
      prvo.setPackageId(packageId);
      prvo.setStatus(PackageRecipientStatus.NOT_SENT);
      prvo.setInboxStatus(PackageInboxStatus.UNREAD);
      prvo.setRecipientType(recipientType);
      recipients.add(prvo);
    }

    // Now, add users
    for (Map.Entry<String, List<WebUserVO>> entry : userHostMap.entrySet()) {
      List<WebUserVO> users = entry.getValue();
      for (WebUserVO webUserVO : users) {
        PackageRecipientVO prvo = new PackageRecipientVO();
        // User recipients take their email and name from the user record, not from the address
        // that was entered.
        prvo.setUserId(webUserVO.getId());
        prvo.setEmailAddress(webUserVO.getEmail());
        prvo.setName(webUserVO.getName());
        prvo.setPackageId(packageId);
        prvo.setStatus(PackageRecipientStatus.NOT_SENT);
        prvo.setInboxStatus(PackageInboxStatus.UNREAD);
        prvo.setRecipientType(recipientType);
        recipients.add(prvo);
      }
    }
    return recipients;
  }

  /**
   * Checks every address against a 128-character limit for the address and for its display name,
   * and against the configured address filter looked up with errmsgKey. All problems are collected
   * before one ValidationException is thrown. Example: a 130-character address that the filter
   * also denies adds two messages.
   */
  public static void validateAddresses(InternetAddress[] addresses,
          String errmsgKey,
          Locale locale) throws ValidationException {
    final List<Message> al = new ArrayList<>();
    final AddressFilter filter =
            SecureMailSettings.getInstance().getAddressFilter();

    String email;
    String name;
    InternetAddress address;
    for (InternetAddress address1 : addresses) {
      address = address1;
      email = address.getAddress();
      name = address.getPersonal();
      if (email.length() > 128) {
        String msg = MessageFormat.format(
            SecureMailMessages.getString("error.emailAddressTooLong", locale),
            email);
        al.add(new Message(Message.Severity.ERROR, msg));
      }
      // An address with no display name skips the name-length check.
      if (name != null) {
        if (name.length() > 128) {
          String msg = MessageFormat.format(
              SecureMailMessages.getString("error.emailAddressNameTooLong", locale),
              name);
          al.add(new Message(Message.Severity.ERROR, msg));
        }
      }
      // Only an explicit DENY counts as an error. Any other permission, null included, passes,
      // because DENY.equals(null) is false.
      final AddressRuleVO.AddressRulePermission rule = filter.getRule(errmsgKey, email);
      if (AddressRuleVO.AddressRulePermission.DENY.equals(rule)) {
        final String msg = MessageFormat.format(
            SecureMailMessages.getString("error.recipientPermissionDenied", locale),
            email);
        al.add(new Message(Message.Severity.ERROR, msg));
      }
    }
    if (al.size() > 0) {
      throw new ValidationException(al);
    }
  }

  /**
   * Also checks the message-or-attachment rule.
   */
  public static void validatePackage(PackageVO packageVO)
      throws ServletValidationException {
    validatePackage(packageVO, true);
  }

  /**
   * Throws ServletValidationException with an English message at the first rule broken, in this
   * order: sender, To, subject presence and length, body or attachment, expiration range, download
   * range and reply permission for secure mail, protection level with its password rules, and
   * last, that a file request has no attachments. With checkMessage false, only the
   * body-or-attachment rule is skipped.
   */
  public static void validatePackage(PackageVO packageVO, boolean checkMessage)
          throws ServletValidationException {
    String msg;

    // From
    if (StringUtilities.isEmpty(packageVO.getFromAddress())) {
      msg = SecureMailMessages.getEnglishString("error.servlet.fromRequired");
      throw new ServletValidationException(msg);
    }

    // To
    if (StringUtilities.isEmpty(packageVO.getToAddress())) {
      msg = SecureMailMessages.getEnglishString("error.servlet.toRequired");
      throw new ServletValidationException(msg);
    }

    // Subject
    if (StringUtilities.isEmpty(packageVO.getSubject())) {
      msg = SecureMailMessages.getEnglishString("error.servlet.subjectRequired");
      throw new ServletValidationException(msg);
    }

    // Subjects of up to 255 characters pass; a 256-character subject fails.
    if (packageVO.getSubject() != null &&
        packageVO.getSubject().length() > 255) {
      msg = SecureMailMessages.getEnglishString("error.servlet.subjectTooLong");
      throw new ServletValidationException(msg);
    }

    // Message or atleast one attachment
    if (checkMessage && packageVO.getPackageType() == PackageType.SECURE_MAIL && StringUtilities.isEmpty(packageVO.getMessage()) &&
            packageVO.getFileCount() == 0) {
      // Reached only for secure mail with an empty body and no files. File requests may have
      // neither.
      msg = SecureMailMessages.getEnglishString("error.attachmentOrMessageRequired");
      throw new ServletValidationException(msg);
    }

    final SecureMailSettings secureMailSettings = SecureMailSettings.getInstance();

    // Expiration Range
    final boolean enforceExpiration;
    int min;
    int max;
    // Every type other than SECURE_MAIL, not only REQUEST_FILES, takes the request-files
    // expiration settings.
    if (packageVO.getPackageType() == PackageType.SECURE_MAIL) {
      enforceExpiration = secureMailSettings.isEnforceExpirationRange();
      min = secureMailSettings.getPackageExpirationMin();
      max = secureMailSettings.getPackageExpirationMax();
    } else {
      enforceExpiration = secureMailSettings.isEnforceExpirationRangeRequestFiles();
      min = secureMailSettings.getRequestFilesExpirationMin();
      max = secureMailSettings.getRequestFilesExpirationMax();
    }

    int expiresAfterDays = packageVO.getExpiresAfterDays();
    // When enforced, the range is inclusive, and -1 passes only if min allows it. When not
    // enforced, -1 or any positive number passes: 0 and -5 fail, while -1 and 7 pass.
    if (enforceExpiration) {
      if (expiresAfterDays < min ||
              expiresAfterDays > max) {
        String patternMessage = SecureMailMessages.getEnglishString("error.servlet.expiresAfter");
        msg = MessageFormat.format(patternMessage, String.valueOf(min), String.valueOf(max));
        throw new ServletValidationException(msg);
      }
    } else if (expiresAfterDays != -1 && expiresAfterDays <= 0) {
      msg = SecureMailMessages.getEnglishString("error.expirationMin");
      throw new ServletValidationException(msg);
    }

    // Download and reply rules apply only to secure mail. A certified-delivery package skips the
    // enforced download range and gets the plain check for -1 or a positive number.
    if (packageVO.getPackageType() == PackageType.SECURE_MAIL) {
      // Max number of downloads
      if (secureMailSettings.isEnforceDownloadRange() &&
              packageVO.getProtectionLevel() != ProtectionLevel.CERTIFIED_DELIVERY) {
        min = secureMailSettings.getMaxDownloadsMin();
        max = secureMailSettings.getMaxDownloadsMax();
        int maxDownloads = packageVO.getMaxDownloads();
        if (maxDownloads < min ||
                maxDownloads > max) {
          String patternMessage = SecureMailMessages.getEnglishString(
                  "error.servlet.maxDownloads");
          msg = MessageFormat.format(patternMessage, String.valueOf(min), String.valueOf(max));
          throw new ServletValidationException(msg);
        }
      } else {
        int maxDownloads = packageVO.getMaxDownloads();
        if (maxDownloads != -1 && maxDownloads <= 0) {
          msg = SecureMailMessages.getEnglishString("error.maxDownloadsMin");
          throw new ServletValidationException(msg);
        }
      }

      // Reply Allowed
      if (packageVO.getProtectionLevel() != ProtectionLevel.CERTIFIED_DELIVERY
              && !secureMailSettings.isReplyAllowed() &&
              packageVO.isReplyAllowed()) {
        // Certified delivery is exempt from the global reply switch.
        msg = SecureMailMessages.getEnglishString(
                "error.servlet.replyNotAllowed");
        throw new ServletValidationException(msg);
      }
    }

    // Protection Level
    boolean passwordSettingAllowed;
    final boolean urlSettingAllowed;
    final boolean certifiedDeliverySettingAllowed;

    // File requests can never use password protection. The other two levels use the request-files
    // switches.
    if (packageVO.getPackageType() == PackageType.SECURE_MAIL) {
      passwordSettingAllowed = secureMailSettings.isPasswordProtectedAllowed();
      urlSettingAllowed = secureMailSettings.isUrlProtectedAllowed();
      certifiedDeliverySettingAllowed = secureMailSettings.isCertifiedDeliveryAllowed();
    } else {
      passwordSettingAllowed = false;
      urlSettingAllowed = secureMailSettings.isRequestFilesUrlProtectedAllowed();
      certifiedDeliverySettingAllowed = secureMailSettings.isRequestFilesCertifiedDeliveryAllowed();
    }

    // A protection level outside the three cases passes with no checks. A null level makes the
    // enum switch throw NullPointerException.
    switch (packageVO.getProtectionLevel()) {
      case PASSWORD:
        if (!passwordSettingAllowed) {
          String patternMessage = SecureMailMessages.getEnglishString("error.servlet.protectionLevelPassword");
          // The message includes the package type's label, so one key serves secure mail and file
          // requests alike.
          msg = MessageFormat.format(patternMessage, packageVO.getPackageType().getLabel());
          throw new ServletValidationException(msg);
        }

        // Send Password To
        if (!secureMailSettings.isEmailPasswordNotificationAllowed() &&
                packageVO.getPasswordNotificationOption() ==
                        PasswordNotificationOptions.EMAIL) {
          msg = SecureMailMessages.getEnglishString(
              "error.sendPasswordNotAllowed");
          throw new ServletValidationException(msg);
        }
        if (!secureMailSettings.isPasswordNotificationsAllowedSMS() &&
                packageVO.getPasswordNotificationOption() ==
                        PasswordNotificationOptions.SMS) {
          msg = SecureMailMessages.getEnglishString(
              "error.sendPasswordSMSNotAllowed");
          throw new ServletValidationException(msg);
        }

        // Password Generation
        if (PasswordGeneration.MANUAL == packageVO.getPasswordGeneration()) {
          // Manual generation must be permitted and needs a password that is neither empty nor
          // only whitespace. The two cases get separate messages.
          if (secureMailSettings.isPasswordGeneratedAutomaticallyOnly()) {
            msg = SecureMailMessages.getEnglishString("error.servlet.passwordGenerationManual");
            throw new ServletValidationException(msg);
          }
          // Manual Password
          if (packageVO.getPassword() == null ||
              packageVO.getPassword().equals("")) {
            msg = SecureMailMessages.getEnglishString("error.passwordNotSpecified");
            throw new ServletValidationException(msg);
          }
          if (packageVO.getPassword().trim().equals("")) {
            msg = SecureMailMessages.getEnglishString("error.passwordEmpty");
            throw new ServletValidationException(msg);
          }
        } else {
          // Any generation other than MANUAL is treated as automatic here.
          if (secureMailSettings.isPasswordGeneratedManuallyOnly()) {
            msg = SecureMailMessages.getEnglishString("error.servlet.passwordGenerationAuto");
            throw new ServletValidationException(msg);
          }
        }
        break;
      case URL:
        if (!urlSettingAllowed) {
          String patternMessage = SecureMailMessages.getEnglishString("error.servlet.protectionLevelUrl");
          msg = MessageFormat.format(patternMessage, packageVO.getPackageType().getLabel());
          throw new ServletValidationException(msg);
        }
        break;
      case CERTIFIED_DELIVERY:
        if (!certifiedDeliverySettingAllowed) {
          String patternMessage = SecureMailMessages.getEnglishString("error.servlet.protectionLevelCertifiedDelivery");
          msg = MessageFormat.format(patternMessage, packageVO.getPackageType().getLabel());
          throw new ServletValidationException(msg);
        }
        break;
    }

    // Checked last, so a file request with attachments reports any earlier broken rule first.
    if (packageVO.getPackageType() == PackageType.REQUEST_FILES && packageVO.getFileCount() > 0) {
      msg = SecureMailMessages.getEnglishString("error.servlet.requestFilesWithAttachments");
      throw new ServletValidationException(msg);
    }
  }

  /**
   * Puts the package password into every ${password} placeholder of the configured SMS template
   * and sends the text to the recipient's SMS phone. String.replace is literal, so the placeholder
   * needs no regex escaping. Sending errors propagate to the caller.
   */
  public static void sendSMSPassword(PackageVO packageVO, PackageRecipientVO packageRecipientVO) throws Exception {
    String msg = SecureMailSettings.getInstance().getSmsTextMessageFormat();
        msg = msg.replace("${password}", packageVO.getPassword());
        SMSUtils.sendSMSMessage(packageRecipientVO.getSmsPhone(), msg);
  }

  /**
   * Returns the configured default, except that SMS falls back when SMS is disabled system-wide:
   * to EMAIL if email notification is allowed, otherwise to NONE. Example: default SMS with SMS
   * off and email allowed gives EMAIL.
   */
  static public PasswordNotificationOptions getDefaultPasswordNotificationOptions(final SecureMailSettings secureMailSettings) {
    PasswordNotificationOptions passwordNotificationOptions = PasswordNotificationOptions.parse(secureMailSettings.getDefaultPasswordNotificationOption());
    if (PasswordNotificationOptions.SMS == passwordNotificationOptions && !DPASettings.getCurrentSettings().isSmsEnabled()) {
      if (secureMailSettings.isEmailPasswordNotificationAllowed()) {
        return PasswordNotificationOptions.EMAIL;
      } else {
        return PasswordNotificationOptions.NONE;
      }
    }
    return passwordNotificationOptions;
  }

  /**
   * True only for a file-request package and a user who is not allowed to send mail. A null
   * package gives false.
   */
  public static boolean isAllowedSendFiles(final WebUserVO webUserVO, final PackageVO packageVO) {
    if (packageVO == null) {
      return false;
    }
    // Omit sendFiles if user is allowed to send package
    return !webUserVO.isSendMailAllowed() && PackageType.REQUEST_FILES.equals(packageVO.getPackageType());
  }
}
