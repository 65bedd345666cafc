/*
 * Collects the values a package email template reads: sender, one recipient, subject, message,
 * link, file and recipient lists, and any expiry or download limits. Both constructors fill the
 * fields from the package through mapVariables, then set the link, which the first builds through
 * Site and the second takes as given. Getters expose raw values and HTML, CSV and plain-text forms
 * rendered by MailerUtilities. Setters let a caller override a value after construction, and later
 * getters then read the overridden value.
 */
package com.evtenia.dpa.packages;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.email.EmailAddress;
import com.evtenia.dpa.email.mailers.MailerUtilities;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.securemail.RecipientType;
import com.evtenia.ga.ui.admin.format.Formatter;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

public class PackageEmailVariable {

    private EmailAddress sender = null;
    private InternetAddress recipient = null;
    private String subject = null;
    private String message = null;
    private String url = null;
    private boolean invite = false;
    /**
     * Stays 0 unless the package has a positive download cap; downloadLimitSet tells the two cases
     * apart.
     */
    private int downloadLimit = 0;
    /**
     * The days and millis stay 0 when the package has no positive expiry, so check
     * expirationLimitSet before reading them.
     */
    private int expirationInDays = 0;
    private long expirationDateInMillis = 0;
    private boolean downloadLimitSet = false;
    private boolean expirationLimitSet = false;
    /**
     * True exactly when the package's parent package id is non-null.
     */
    private boolean anonymousReply = false;
    private List<PackageFileVO> fileList = null;
    private List<PackageRecipientVO> recipientList = null;
    /**
     * Never filled from the package, so it stays null until a caller uses setPassword.
     */
    private String password = null;

    /**
     * The cc and bcc lists are replaced by empty lists when the package returns null for those
     * types, but the to list is kept as returned and may be null.
     */
    private List<PackageRecipientVO> toRecipientList = null;
    private List<PackageRecipientVO> ccRecipientList = null;
    private List<PackageRecipientVO> bccRecipientList = null;

    /**
     * Builds the link by passing the given url, the "/pkg" path and the domain's site URL to Site,
     * then taking its getUrl. pkg.getDomain() must not be null here.
     */
    public PackageEmailVariable(PackageVO pkg, EmailAddress sender, InternetAddress recipient, String url) {
        mapVariables(pkg, sender, recipient);
        this.url = new Site(url, "/pkg", null, pkg.getDomain().getSiteUrl()).getUrl();
    }

    /**
     * Uses the url exactly as given, with no Site lookup, and records whether the email is an
     * invitation; the first constructor leaves invite false.
     */
    public PackageEmailVariable(PackageVO pkg, EmailAddress sender, InternetAddress recipient, String url, boolean invite) {
        mapVariables(pkg, sender, recipient);
        this.url = url;
        this.invite = invite;

    }

    /**
     * Stores whatever lists the package getters return, without copying them here.
     */
    private void mapVariables(PackageVO pkg, EmailAddress sender, InternetAddress recipient) {
        this.sender = sender;
        this.recipient = recipient;
        this.message = pkg.getMessage();
        this.subject = pkg.getSubject();
        this.fileList = pkg.getFiles();
        this.recipientList = pkg.getRecipients();
        this.anonymousReply = pkg.getParentPackageId() != null;

        // Example: expiresAfterDays of 7 sets expirationLimitSet and stores 7 days plus the
        // expiresOn time in millis. A value of 0 or less leaves all three at their defaults, so
        // expiresOn is only read when an expiry exists.
        if (pkg.getExpiresAfterDays() > 0) {
            this.expirationLimitSet = true;
            this.expirationInDays = pkg.getExpiresAfterDays();
            this.expirationDateInMillis = pkg.getExpiresOn().getTime();
        }

        // A maximum of 0 or less counts as no limit, so downloadLimit stays 0 and downloadLimitSet
        // stays false.
        if (pkg.getMaxDownloads() > 0) {
            this.downloadLimit = pkg.getMaxDownloads();
            this.downloadLimitSet = true;
        }

        toRecipientList = pkg.getRecipientsByType(RecipientType.TO);
        ccRecipientList = pkg.getRecipientsByType(RecipientType.CC);
        bccRecipientList = pkg.getRecipientsByType(RecipientType.BCC);

        // Substituting empty lists means the cc and bcc list getters never hand a null to
        // templates unless a setter stores one.
        if (ccRecipientList == null) {
            ccRecipientList = new ArrayList<PackageRecipientVO>();
        }
        if (bccRecipientList == null) {
            bccRecipientList = new ArrayList<PackageRecipientVO>();
        }

    }

    public EmailAddress getSender() {
        return sender;
    }

    public void setSender(EmailAddress sender) {
        this.sender = sender;
    }

    public InternetAddress getRecipient() {
        return recipient;
    }

    public void setRecipient(InternetAddress recipient) {
        this.recipient = recipient;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * MailerUtilities renders the HTML on each call, so a message changed through setMessage is
     * reflected.
     */
    public String getMessageHTML() {

        return MailerUtilities.getMessageHTML(this.message);

    }

    public String getUrl() {
        return url;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<PackageFileVO> getFileList() {
        return fileList;
    }

    public void setFileList(List<PackageFileVO> fileList) {
        this.fileList = fileList;
    }

    public String getFilesHTML() {
        return MailerUtilities.getFilesHTML(this.fileList);
    }

    public String getFiles() {
        return MailerUtilities.getFiles(this.fileList);
    }

    public List<PackageRecipientVO> getRecipientList() {
        return recipientList;
    }

    public void setRecipientList(List<PackageRecipientVO> recipientList) {
        this.recipientList = recipientList;
    }

    /**
     * Counts the whole list from getRecipients rather than one type, returning 0 when
     * CollectionsUtilities.isEmpty reports it empty.
     */
    public int getRecipientsCount() {
        if (!CollectionsUtilities.isEmpty(recipientList)) {
            return recipientList.size();
        } else {
            return 0;
        }
    }

    public String getRecipientsHTML() {
        return MailerUtilities.getRecipientsHTML(this.recipientList);
    }

    public String getRecipientsCSV() {
        return MailerUtilities.getRecipientsCSV(this.recipientList);
    }

    public String getRecipients() {
        return MailerUtilities.getRecipients(this.recipientList);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the password with HTML entities escaped; the unescaped value has no getter.
     */
    public String getPassword() {
        return StringUtilities.escapeHTMLEntities(password);
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public int getExpirationInDays() {
        return expirationInDays;
    }

    public long getExpirationDateInMillis() {
        return expirationDateInMillis;
    }

    /**
     * Formats the stored millis with Formatter only when an expiry was set. Otherwise it returns
     * an empty string rather than formatting the zero default.
     */
    public String getExpirationDate() {
        if (isExpirationLimitSet()) {
            return new Formatter().formatDate(expirationDateInMillis);
        } else {
            return "";
        }
    }

    public boolean isDownloadLimitSet() {
        return downloadLimitSet;
    }

    public boolean isExpirationLimitSet() {
        return expirationLimitSet;
    }

    public boolean isAnonymousReply() {
        return anonymousReply;
    }

    /**
     * Uses the same counting pattern as the cc and bcc counts, applied to the TO recipients only.
     */
    public int getToCount() {
        if (!CollectionsUtilities.isEmpty(toRecipientList)) {
            return toRecipientList.size();
        } else {
            return 0;
        }
    }

    /**
     * The To, Cc and Bcc renderers make the same MailerUtilities calls as the all-recipient ones,
     * each over the list for its own type.
     */
    public String getToHTML() {
        return MailerUtilities.getRecipientsHTML(this.toRecipientList);
    }

    public String getToCSV() {
        return MailerUtilities.getRecipientsCSV(this.toRecipientList);
    }

    public String getTo() {
        return MailerUtilities.getRecipients(this.toRecipientList);
    }

    public int getCcCount() {
        if (!CollectionsUtilities.isEmpty(ccRecipientList)) {
            return ccRecipientList.size();
        } else {
            return 0;
        }
    }

    public String getCcHTML() {
        return MailerUtilities.getRecipientsHTML(this.ccRecipientList);
    }

    public String getCcCSV() {
        return MailerUtilities.getRecipientsCSV(this.ccRecipientList);
    }

    public String getCc() {
        return MailerUtilities.getRecipients(this.ccRecipientList);
    }

    public int getBccCount() {
        if (!CollectionsUtilities.isEmpty(bccRecipientList)) {
            return bccRecipientList.size();
        } else {
            return 0;
        }
    }

    public String getBccHTML() {
        return MailerUtilities.getRecipientsHTML(this.bccRecipientList);
    }

    public String getBccCSV() {
        return MailerUtilities.getRecipientsCSV(this.bccRecipientList);
    }

    public String getBcc() {
        return MailerUtilities.getRecipients(this.bccRecipientList);
    }

    public List<PackageRecipientVO> getToRecipientList() {
        return toRecipientList;
    }

    /**
     * The per-type setters skip the empty-list substitution done in mapVariables, so a null passed
     * here is stored as null.
     */
    public void setToRecipientList(List<PackageRecipientVO> toRecipientList) {
        this.toRecipientList = toRecipientList;
    }

    public List<PackageRecipientVO> getCcRecipientList() {
        return ccRecipientList;
    }

    public void setCcRecipientList(List<PackageRecipientVO> ccRecipientList) {
        this.ccRecipientList = ccRecipientList;
    }

    public List<PackageRecipientVO> getBccRecipientList() {
        return bccRecipientList;
    }

    public void setBccRecipientList(List<PackageRecipientVO> bccRecipientList) {
        this.bccRecipientList = bccRecipientList;
    }

}
