/*
 * Compares two web user templates setting by setting and collects the differences for display.
 * compare() walks the settings in a fixed order. For most settings it first turns each template's
 * raw code or number into localized text from this class's resource bundle. It then hands the
 * label key and both texts to the inherited checkField. A few settings, the IP filter entries and
 * the virtual file tree, are checked here and add a DifferenceResult directly. The file tree check
 * sorts both home directory trees in place and clears their root aliases, so calling compare()
 * changes the templates it was given.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.codec.VirtualFileVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * <pre>
 * Compare WebUserTemplateVO objects
 * </pre>
 *
 */
public class WebUserTemplateComparator extends GenericComparator {
    /**
     * The two templates that compare() works on. template1 is the reference side, because several
     * detail checks run only when template1 has a given setting. Both stay null after the no-arg
     * constructor, and compare() dereferences them without a check, so they must be set through
     * the two-argument constructor first.
     */
    private WebUserTemplateVO template1 = null;
    private WebUserTemplateVO template2 = null;

    public WebUserTemplateComparator() {
    }

    /**
     * Stores both templates by reference, so the in-place sorting and alias clearing done by
     * compareFileSystems affect the caller's objects.
     */
    public WebUserTemplateComparator(WebUserTemplateVO template1,
            WebUserTemplateVO template2) {
        this.template1 = template1;
        this.template2 = template2;
    }

    /**
     * Runs every check in order and returns compareResults. Most settings reach checkField as
     * localized display text. Two different raw codes that map to the same text are therefore
     * passed in as equal strings.
     */
    @Override
    public List<DifferenceResult> compare()
            throws DAOException, EncodingException {
        // The domain is compared by its name, so both templates need a non-null domain.
        checkField("label.name", template1.getName(), template2.getName());
        checkField("label.domain", template1.getDomain().getName(),
                template2.getDomain().getName());
        checkField("label.description", template1.getDescription(),
                template2.getDescription());

        // Each flag starts true and is cleared when the login method code is non-zero. For
        // example, codes 0 and 3 give true and false.
        boolean defLogin1 = true;
        boolean defLogin2 = true;

        // login method 0 is the default login method
        if (template1.getLoginMethod() != 0) {
            defLogin1 = false;
        }
        if (template2.getLoginMethod() != 0) {
            defLogin2 = false;
        }

        checkField("label.defaultLogin", defLogin1, defLogin2);
        // The method name is compared only when template1 uses a non-default login. If template2
        // uses the default method, its side stays an empty string, so template1's method name is
        // compared against an empty string.
        if (!defLogin1) {
            String logMethod1 = WebUserCreationUtilities.getLoginMethodName(template1);

            String logMethod2 = "";
            if (!defLogin2) {
                logMethod2 = WebUserCreationUtilities
                        .getLoginMethodName(template2);
            }
            checkField("label.loginMethod", logMethod1, logMethod2);
        }

        // Password settings are compared only when template1 uses the internal login method. If
        // only template2 does, none of these checks run.
        if (template1.isInternalLoginMethod()) {
            String displayPassGen1 = null;
            String displayPassGen2 = null;

            // The generate flag is shown as either the generate label or the specify label, so
            // checkField compares those texts rather than booleans.
            if (template1.isGeneratePassword()) {
                displayPassGen1 = getBundleString("label.generatePassword");
            } else {
                displayPassGen1 = getBundleString("label.specifyPassword");
            }
            if (template2.isGeneratePassword()) {
                displayPassGen2 = getBundleString("label.generatePassword");
            } else {
                displayPassGen2 = getBundleString("label.specifyPassword");
            }
            checkField("label.passwordGeneration", displayPassGen1,
                    displayPassGen2);
            // The display, email, change-permission and force-change settings are passed to
            // checkField as raw values, not as localized text.
            checkField("label.displayPasswordScreen",
                    template1.isDisplayPassword(),
                    template2.isDisplayPassword());
            checkField("label.emailPassword", template1.isEmailPassword(),
                    template2.isEmailPassword());
            checkField("label.allowPasswordChange",
                    template1.getChangePasswordPermission(),
                    template2.getChangePasswordPermission());
            checkField("label.forcePassChange",
                    template1.isForcePasswordChange(),
                    template2.isForcePasswordChange());

            String passExpiraDays1 = "";
            String passExpiraDays2 = "";
            String passExpiration1 = null;
            String passExpiration2 = null;

            // Expiration interval codes: -1 means the default and 0 means never. Any other value,
            // including values below -1, falls into the after branch.
            if (template1.getPasswordExpirationInterval() == -1) {
                passExpiration1 = getBundleString("label.default");
            } else if (template1.getPasswordExpirationInterval() == 0) {
                passExpiration1 = getBundleString("label.never");
            } else {
                passExpiration1 = getBundleString("label.after");
            }
            if (template2.getPasswordExpirationInterval() == -1) {
                passExpiration2 = getBundleString("label.default");
            } else if (template2.getPasswordExpirationInterval() == 0) {
                passExpiration2 = getBundleString("label.never");
            } else {
                passExpiration2 = getBundleString("label.after");
            }

            checkField("label.passExpirationInterval", passExpiration1,
                    passExpiration2);
            // Day counts are compared only when template1 has a positive interval. Example: 30 and
            // 45 compare the two ints. 30 and 0 compare the text 30 against an empty string,
            // because passExpiraDays2 is never given another value.
            if (template1.getPasswordExpirationInterval() > 0) {
                if (template2.getPasswordExpirationInterval() > 0) {
                    checkField("label.passExpirationDays",
                            template1.getPasswordExpirationInterval(),
                            template2.getPasswordExpirationInterval());
                } else {
                    checkField("label.passExpirationDays",
                            String.valueOf(
                                    template1.getPasswordExpirationInterval()),
                            passExpiraDays2);
                }
            }
        }

        // Certificate key location
        checkField("label.certlocation",
                getCertificateKeyLocationString(
                        template1.getCertificateKeyLocation()),
                getCertificateKeyLocationString(
                        template2.getCertificateKeyLocation()));

        // Certificate key vault
        checkField("label.certkeyvault",
                getCertificateKeyVaultString(
                        template1.getCertificateKeyLocation(),
                        template1.getCertificateKeyVaultName()),
                getCertificateKeyVaultString(
                        template2.getCertificateKeyLocation(),
                        template2.getCertificateKeyVaultName()));

        // Each protocol's authentication code goes through the same mapping, where any code other
        // than P, C or E shows the both label. SFTP uses its own mapping further down.
        checkField("label.authenticationHTTPS",
                getAuthenticationTypeString(template1.getGhttpsAuthType()),
                getAuthenticationTypeString(template2.getGhttpsAuthType()));

        // A two-factor code that is empty or unknown becomes an empty string on that side.
        checkField("label.https.twoFactor",
                getTwoFactorAuthTypeString(
                        template1.getGhttpsTwoFactorAuthTypeCode()),
                getTwoFactorAuthTypeString(
                        template2.getGhttpsTwoFactorAuthTypeCode()));

        checkField("label.authenticationAS2",
                getAuthenticationTypeString(template1.getGas2AuthType()),
                getAuthenticationTypeString(template2.getGas2AuthType()));

        checkField("label.authenticationAS4",
                getAuthenticationTypeString(template1.getGas4AuthType()),
                getAuthenticationTypeString(template2.getGas4AuthType()));

        checkField("label.authenticationFTPES",
                getAuthenticationTypeString(template1.getGftpesAuthType()),
                getAuthenticationTypeString(template2.getGftpesAuthType()));

        checkField("label.authenticationFTPS",
                getAuthenticationTypeString(template1.getGftpsAuthType()),
                getAuthenticationTypeString(template2.getGftpsAuthType()));

        checkField("label.authenticationSFTP",
                getAuthenticationTypeSFTPSTring(template1.getGsftpAuthType()),
                getAuthenticationTypeSFTPSTring(template2.getGsftpAuthType()));

        checkField("label.authenticationGoFast",
                getAuthenticationTypeString(template1.getGoFastAuthType()),
                getAuthenticationTypeString(template2.getGoFastAuthType()));

        checkField("label.authenticationPesit",
                getAuthenticationTypeString(template1.getPesitAuthType()),
                getAuthenticationTypeString(template2.getPesitAuthType()));

        // Groups are reduced to their names and joined in the order getGroups returns them. Unlike
        // the permissions below, they are not sorted, so the same groups in a different order give
        // different strings.
        List<String> groups1 = new ArrayList<String>(template1.getGroups().size());
        List<String> groups2 = new ArrayList<String>(template2.getGroups().size());

        for (WebGroupVO groupVO : template1.getGroups()) {
            groups1.add(groupVO.getName());
        }
        for (WebGroupVO groupVO : template2.getGroups()) {
            groups2.add(groupVO.getName());
        }

        checkField("label.groups", CollectionsUtilities.listToCSV(groups1, true),
                CollectionsUtilities.listToCSV(groups2, true));

        // Each permission name decoded from the stored value is looked up as a label.permission
        // key. A name with no key in the bundle makes getBundleString throw
        // MissingResourceException.
        List<String> permission1 = ServicePermission.decode(template1.getServicePermissions());
        List<String> permission2 = ServicePermission.decode(template2.getServicePermissions());

        List<String> servicePermissions1 = new ArrayList<String>(permission1.size());
        List<String> servicePermissions2 = new ArrayList<String>(permission2.size());

        for (String perm : permission1) {
            servicePermissions1.add(getBundleString("label.permission." + perm));
        }
        for (String perm : permission2) {
            servicePermissions2.add(getBundleString("label.permission." + perm));
        }

        // Sorting the localized texts makes both joined strings independent of the order in which
        // decode returned the names.
        Collections.sort(servicePermissions1);
        Collections.sort(servicePermissions2);

        checkField("label.permissions",
                CollectionsUtilities.listToCSV(servicePermissions1, true),
                CollectionsUtilities.listToCSV(servicePermissions2, true));

        checkField("label.godrive", template1.isGoDrivePermission(),
                template2.isGoDrivePermission());

        String goDriveAccessType1 = "";
        String goDriveAccessType2 = "";

        // Any access type other than FULLACCESS is shown with the limited label.
        if (template1.getGoDriveAccessType().equals(GoDriveAccessType.FULLACCESS)) {
            goDriveAccessType1 = getBundleString("label.fullAccess");
        } else {
            goDriveAccessType1 = getBundleString("label.limited");
        }
        if (template2.getGoDriveAccessType().equals(GoDriveAccessType.FULLACCESS)) {
            goDriveAccessType2 = getBundleString("label.fullAccess");
        } else {
            goDriveAccessType2 = getBundleString("label.limited");
        }

        checkField("label.godriveAccess", goDriveAccessType1,
                goDriveAccessType2);

        checkField("label.godriveSpaceLimited",
                template1.isGoDriveDiskSpaceLimited(),
                template2.isGoDriveDiskSpaceLimited());

        // Disk space becomes the number followed by a localized unit, with the unit code matched
        // ignoring case. Example: 500 with unit code m gives 500, a space, and the megabytes text.
        // An unrecognized unit code leaves the bare number.
        String goDriveSpace1 = String.valueOf(template1.getGoDriveDiskSpace());
        String goDriveSpace2 = String.valueOf(template2.getGoDriveDiskSpace());

        if (template1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("K")) {
            goDriveSpace1 += (" " + getBundleString("label.kilobytes"));
        } else if (template1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("M")) {
            goDriveSpace1 += (" " + getBundleString("label.megabytes"));
        } else if (template1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("G")) {
            goDriveSpace1 += (" " + getBundleString("label.gigabytes"));
        } else if (template1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("T")) {
            goDriveSpace1 += (" " + getBundleString("label.terabytes"));
        }

        if (template2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("K")) {
            goDriveSpace2 += (" " + (getBundleString("label.kilobytes")));
        } else if (template2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("M")) {
            goDriveSpace2 += (" " + (getBundleString("label.megabytes")));
        } else if (template2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("G")) {
            goDriveSpace2 += (" " + (getBundleString("label.gigabytes")));
        } else if (template2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("T")) {
            goDriveSpace2 += (" " + (getBundleString("label.terabytes")));
        }

        checkField("label.godriveLimitAmount", goDriveSpace1, goDriveSpace2);

        // Link, secure folder and secure form permissions are passed to checkField as raw values.
        checkField("label.godriveLinks",
                template1.getGoDriveLinkPermission(),
                template2.getGoDriveLinkPermission());

        checkField("label.secureFolders",
                template1.getSecureFolderPermission(),
                template2.getSecureFolderPermission());

        checkField("label.secureForms",
                template1.getSecureFormPermission(),
                template2.getSecureFormPermission());

        // Secure Mail Permissions
        boolean sendSecureMail1 = false;
        boolean sendSecureMail2 = false;

        // Only a stored value of exactly 1 counts as permission to send secure mail. 0, 2 or any
        // other value gives false.
        if (template1.getSecureMailPermissions() == 1) {
            sendSecureMail1 = true;
        }
        if (template2.getSecureMailPermissions() == 1) {
            sendSecureMail2 = true;
        }

        checkField("label.sendSecureMail", sendSecureMail1, sendSecureMail2);

        checkField("label.sendInvitations",
                template1.getInviteUserPermission(),
                template2.getInviteUserPermission());

        checkField("label.viewActivity",
                template1.getViewActivityPermission(),
                template2.getViewActivityPermission());

        String maxSession1 = String.valueOf(template1.getMaxSessions());
        String maxSession2 = String.valueOf(template2.getMaxSessions());

        // A max sessions value of -1 is shown as an empty string. For example, -1 against 5
        // compares an empty string with 5.
        if (maxSession1.equals("-1")) {
            maxSession1 = "";
        }
        if (maxSession2.equals("-1")) {
            maxSession2 = "";
        }

        checkField("label.maxSessions", maxSession1, maxSession2);

        // Virtual File System
        if (compareFileSystems()) {
            // The whole virtual file tree is reported as one difference with a general remark, not
            // file by file, whenever the two encoded trees differ.
            result = new DifferenceResult(getBundleString("label.virtualFileSystem"),
                    getBundleString("remark.virtualFileSystem"));
            compareResults.add(result);
        }

        // IP Filter Enabled
        checkField("label.ipFilter", template1.isIpFilterEnabled(),
                template2.isIpFilterEnabled());

        // IP Filter Type
        String ipfilterType1 = "";
        String ipfilterType2 = "";

        // Filter type D is shown as deny and A as allow, ignoring case. Any other code leaves an
        // empty string.
        if (template1.getIpFilterType().equalsIgnoreCase("D")) {
            ipfilterType1 = getBundleString("label.ipDeny");
        } else if (template1.getIpFilterType().equalsIgnoreCase("A")) {
            ipfilterType1 = getBundleString("label.ipAllow");
        }
        if (template2.getIpFilterType().equalsIgnoreCase("D")) {
            ipfilterType2 = getBundleString("label.ipDeny");
        } else if (template2.getIpFilterType().equalsIgnoreCase("A")) {
            ipfilterType2 = getBundleString("label.ipAllow");
        }

        checkField("label.filterType", ipfilterType1, ipfilterType2);

        List<CustomString> ipEntries1 = template1.getIpFilterEntries();
        List<CustomString> ipEntries2 = template2.getIpFilterEntries();

        // IP entries are compared as ordered lists of values. Both null adds nothing. Exactly one
        // null adds a difference, and so does an empty list against null. Unequal sizes add a
        // difference. Equal sizes are walked pairwise until the first unequal value.
        if (ipEntries1 != null && ipEntries2 != null) {
            if (ipEntries1.size() == ipEntries2.size()) {
                boolean isDifferent = false;
                Iterator<CustomString> definedEntries = ipEntries1.iterator();
                // Equal sizes were checked first, so this iterator never runs out while
                // definedEntries still has elements.
                Iterator<CustomString> upgradeEntries = ipEntries2.iterator();

                while (definedEntries.hasNext()) {
                    CustomString definedString = definedEntries.next();
                    CustomString upgradeString = upgradeEntries.next();

                    // Order matters here: the same entries in swapped positions are reported as
                    // different.
                    if (!definedString.getValue()
                            .equals(upgradeString.getValue())) {
                        isDifferent = true;
                        break;
                    }
                }

                if (isDifferent) {
                    result = new DifferenceResult(getBundleString("label.filterEntries"),
                            getBundleString("remark.ipFilterEntries"));
                    compareResults.add(result);
                }
            } else {
                result = new DifferenceResult(getBundleString("label.filterEntries"),
                        getBundleString("remark.ipFilterEntries"));
                compareResults.add(result);
            }
        } else if (ipEntries1 == null && ipEntries2 != null) {
            result = new DifferenceResult(getBundleString("label.filterEntries"),
                    getBundleString("remark.ipFilterEntries"));
            compareResults.add(result);
        } else if (ipEntries1 != null && ipEntries2 == null) {
            result = new DifferenceResult(getBundleString("label.filterEntries"),
                    getBundleString("remark.ipFilterEntries"));
            compareResults.add(result);
        }

        // Expire Account After
        String expiresAfter1 = String.valueOf(template1.getExpiresAfter())
                + " " + getBundleString("text.days");
        // Every expiry value, including 0 or a negative one, is shown as the number followed by
        // the days text. For example, 90 gives 90, a space, and the days label.
        String expiresAfter2 = String.valueOf(template2.getExpiresAfter())
                + " " + getBundleString("text.days");

        checkField("label.expireAccount", expiresAfter1, expiresAfter2);

        String labelLimitTime1 = "";
        String labelLimitTime2 = "";

        // Limit-time code 0 means no limit. Every other value is shown with the only-allow-between
        // label.
        if (template1.getLimitTime() == 0) {
            labelLimitTime1 = getBundleString("label.noLimit");
        } else {
            labelLimitTime1 = getBundleString("label.onlyAllowBetween");
        }
        if (template2.getLimitTime() == 0) {
            labelLimitTime2 = getBundleString("label.noLimit");
        } else {
            labelLimitTime2 = getBundleString("label.onlyAllowBetween");
        }

        // checkField's boolean result is kept to decide below whether template2's time range is
        // built.
        boolean equalLimitTime = checkField("label.limitTimeOfDay",
                labelLimitTime1, labelLimitTime2);

        // The time range is checked only when template1's limit-time code is exactly 1.
        // Template1's range is always built as start, the to text, then end. Template2's range is
        // built the same way only when checkField returned false above. Otherwise template1's
        // range is compared against an empty string.
        if (template1.getLimitTime() == 1) {
            String displayTime1 = "";
            String displayTime2 = "";
            displayTime1 += template1.getDisplayLimitTimeStart() + " "
                    + getBundleString("text.to") + " ";
            displayTime1 += template1.getDisplayLimitTimeEnd();

            if (!equalLimitTime) {
                displayTime2 += template2.getDisplayLimitTimeStart() + " "
                        + getBundleString("text.to") + " ";
                displayTime2 += template2.getDisplayLimitTimeEnd();
            }

            checkField("label.timeOnlyAllowBetween", displayTime1,
                    displayTime2);
        }

        String labelLimitDays1 = "";
        String labelLimitDays2 = "";

        // Day-of-week limits follow the same rule as time limits: code 0 gets the no-limit label
        // and any other value gets the only-allow label.
        if (template1.getLimitDays() == 0) {
            labelLimitDays1 = getBundleString("label.noLimit");
        } else {
            labelLimitDays1 = getBundleString("label.onlyAllowOn");
        }
        if (template2.getLimitDays() == 0) {
            labelLimitDays2 = getBundleString("label.noLimit");
        } else {
            labelLimitDays2 = getBundleString("label.onlyAllowOn");
        }

        checkField("label.limiteDayOfWeek", labelLimitDays1, labelLimitDays2);

        // The chosen weekdays are compared only when template1's code is exactly 1, whatever
        // template2's code is.
        if (template1.getLimitDays() == 1) {
            checkField("label.weekOnlyAllowBetween",
                    template1.getDisplayLimitDaysOfWeek(),
                    template2.getDisplayLimitDaysOfWeek());
        }

        String daysUntilInactive1 = "";
        String daysUntilInactive2 = "";

        // Inactive-day codes: -1 default, 0 never, positive disable-after. A value below -1
        // matches no branch and leaves an empty string.
        if (template1.getInactiveDays() == -1) {
            daysUntilInactive1 = getBundleString("label.default");
        } else if (template1.getInactiveDays() == 0) {
            daysUntilInactive1 = getBundleString("label.never");
        } else if (template1.getInactiveDays() > 0) {
            daysUntilInactive1 = getBundleString("label.disableAfter");
        }

        if (template2.getInactiveDays() == -1) {
            daysUntilInactive2 = getBundleString("label.default");
        } else if (template2.getInactiveDays() == 0) {
            daysUntilInactive2 = getBundleString("label.never");
        } else if (template2.getInactiveDays() > 0) {
            daysUntilInactive2 = getBundleString("label.disableAfter");
        }

        boolean equalDissableAccount = checkField("label.dissableAccount",
                daysUntilInactive1, daysUntilInactive2);

        // When template1 has a positive count, the two counts are compared as ints if the mode
        // check above returned false. If it returned true, template1's count is compared as text
        // against an empty string; for example, 30 becomes the text 30.
        if (template1.getInactiveDays() > 0) {
            if (!equalDissableAccount) {
                checkField("label.inactiveDays", template1.getInactiveDays(),
                        template2.getInactiveDays());
            } else {
                checkField("label.inactiveDays",
                        String.valueOf(template1.getInactiveDays()), "");
            }

        }

        // AS2 signature Certificate key location
        checkField("label.as2SignatureLocation",
                getAs2SignatureKeyLocationString(
                        template1.getAs2SignatureKeyLocation()),
                getAs2SignatureKeyLocationString(
                        template2.getAs2SignatureKeyLocation()));

        // AS2 signature Certificate key vault
        checkField("label.as2SignatureKeyVault",
                getAs2SignatureKeyVaultString(
                        template1.getAs2SignatureKeyLocation(),
                        template1.getAs2SignatureKeyVaultName()),
                getAs2SignatureKeyVaultString(
                        template2.getAs2SignatureKeyLocation(),
                        template2.getAs2SignatureKeyVaultName()));

        String uploadFolder1 = "";
        String uploadFolder2 = "";

        // Upload folder: null means the default and an empty string means the home directory
        // label. Any other value is compared as the raw path.
        if (template1.getAs2UploadDir() == null) {
            uploadFolder1 = getBundleString("label.default");
        } else if (template1.getAs2UploadDir().equals("")) {
            uploadFolder1 = getBundleString("label.homeDir");
        } else {
            uploadFolder1 = template1.getAs2UploadDir();
        }
        if (template2.getAs2UploadDir() == null) {
            uploadFolder2 = getBundleString("label.default");
        } else if (template2.getAs2UploadDir().equals("")) {
            uploadFolder2 = getBundleString("label.homeDir");
        } else {
            uploadFolder2 = template2.getAs2UploadDir();
        }

        checkField("label.as2UploadFolder", uploadFolder1, uploadFolder2);

        String fileExists1 = "";
        String fileExists2 = "";

        // The stored code is matched against each WhenFileExists code in turn. A code matching
        // none of the five leaves an empty string.
        if (template1.getAs2WhenFileExist() == WhenFileExists.NOTSPECIFIED
                .getCode()) {
            fileExists1 = getBundleString("label.default");
        } else if (template1.getAs2WhenFileExist() == WhenFileExists.RENAME
                .getCode()) {
            fileExists1 = getBundleString("label.rename");
        } else if (template1.getAs2WhenFileExist() == WhenFileExists.OVERWRITE
                .getCode()) {
            fileExists1 = getBundleString("label.overwrite");
        } else if (template1.getAs2WhenFileExist() == WhenFileExists.APPEND
                .getCode()) {
            fileExists1 = getBundleString("label.append");
        } else if (template1.getAs2WhenFileExist() == WhenFileExists.ERROR
                .getCode()) {
            fileExists1 = getBundleString("label.error");
        }
        if (template2.getAs2WhenFileExist() == WhenFileExists.NOTSPECIFIED
                .getCode()) {
            fileExists2 = getBundleString("label.default");
        } else if (template2.getAs2WhenFileExist() == WhenFileExists.RENAME
                .getCode()) {
            fileExists2 = getBundleString("label.rename");
        } else if (template2.getAs2WhenFileExist() == WhenFileExists.OVERWRITE
                .getCode()) {
            fileExists2 = getBundleString("label.overwrite");
        } else if (template2.getAs2WhenFileExist() == WhenFileExists.APPEND
                .getCode()) {
            fileExists2 = getBundleString("label.append");
        } else if (template2.getAs2WhenFileExist() == WhenFileExists.ERROR
                .getCode()) {
            fileExists2 = getBundleString("label.error");
        }

        checkField("label.as2FileExists", fileExists1, fileExists2);

        // Each side starts with the false label. An empty value, as judged by
        // StringUtilities.isEmpty, becomes the default label and 1 becomes true. Any other
        // non-empty value, such as 0, stays false.
        String reqEncrypt1 = getBundleString("label.false");
        String reqEncrypt2 = getBundleString("label.false");

        if (!StringUtilities.isEmpty(template1.getAs2RequireEncryption())) {
            if (template1.getAs2RequireEncryption().equalsIgnoreCase("1")) {
                reqEncrypt1 = getBundleString("label.true");
            }
        } else {
            reqEncrypt1 = getBundleString("label.default");
        }
        if (!StringUtilities.isEmpty(template2.getAs2RequireEncryption())) {
            if (template2.getAs2RequireEncryption().equalsIgnoreCase("1")) {
                reqEncrypt2 = getBundleString("label.true");
            }
        } else {
            reqEncrypt2 = getBundleString("label.default");
        }

        checkField("label.as2RequireEncryption", reqEncrypt1, reqEncrypt2);

        // The required-signature setting uses the same three-way mapping as the encryption
        // setting.
        String reqSig1 = getBundleString("label.false");
        String reqSig2 = getBundleString("label.false");

        if (!StringUtilities.isEmpty(template1.getAs2RequireSignature())) {
            if (template1.getAs2RequireSignature().equalsIgnoreCase("1")) {
                reqSig1 = getBundleString("label.true");
            }
        } else {
            reqSig1 = getBundleString("label.default");
        }
        if (!StringUtilities.isEmpty(template2.getAs2RequireSignature())) {
            if (template2.getAs2RequireSignature().equalsIgnoreCase("1")) {
                reqSig2 = getBundleString("label.true");
            }
        } else {
            reqSig2 = getBundleString("label.default");
        }

        checkField("label.as2RequireSignature", reqSig1, reqSig2);

        // The required-authentication setting uses the same three-way mapping again.
        String reqAuth1 = getBundleString("label.false");
        String reqAuth2 = getBundleString("label.false");

        if (!StringUtilities
                .isEmpty(template1.getAs2RequireAuthentication())) {
            if (template1.getAs2RequireAuthentication()
                    .equalsIgnoreCase("1")) {
                reqAuth1 = getBundleString("label.true");
            }
        } else {
            reqAuth1 = getBundleString("label.default");
        }
        if (!StringUtilities
                .isEmpty(template2.getAs2RequireAuthentication())) {
            if (template2.getAs2RequireAuthentication()
                    .equalsIgnoreCase("1")) {
                reqAuth2 = getBundleString("label.true");
            }
        } else {
            reqAuth2 = getBundleString("label.default");
        }

        checkField("label.as2RequireAuthentication", reqAuth1, reqAuth2);

        String mdnApproval1 = "";
        String mdnApproval2 = "";

        // MDN approval: null or empty means default, 0 means manual and 1 means automatic. Any
        // other value leaves an empty string.
        if (template1.getAs2MdnApprovalAutomatic() != null) {
            if (template1.getAs2MdnApprovalAutomatic().equalsIgnoreCase("")) {
                mdnApproval1 = getBundleString("label.default");
            } else if (template1.getAs2MdnApprovalAutomatic()
                    .equalsIgnoreCase("0")) {
                mdnApproval1 = getBundleString("label.manual");
            } else if (template1.getAs2MdnApprovalAutomatic()
                    .equalsIgnoreCase("1")) {
                mdnApproval1 = getBundleString("label.automatic");
            }
        } else {
            mdnApproval1 = getBundleString("label.default");
        }
        if (template2.getAs2MdnApprovalAutomatic() != null) {
            if (template2.getAs2MdnApprovalAutomatic().equalsIgnoreCase("")) {
                mdnApproval2 = getBundleString("label.default");
            } else if (template2.getAs2MdnApprovalAutomatic()
                    .equalsIgnoreCase("0")) {
                mdnApproval2 = getBundleString("label.manual");
            } else if (template2.getAs2MdnApprovalAutomatic()
                    .equalsIgnoreCase("1")) {
                mdnApproval2 = getBundleString("label.automatic");
            }
        } else {
            mdnApproval2 = getBundleString("label.default");
        }

        checkField("label.as2MDNApproval", mdnApproval1, mdnApproval2);

        // AS2 Message Decryption Certificate
        String msgDecrypCert1 = getBundleString("option.as2Default");
        String msgDecrypCert2 = getBundleString("option.as2Default");
        String msgDecrypLocation1 = null;
        String msgDecrypLocation2 = null;
        // The vault name starts as the raw stored name. It is replaced by the default-vault text
        // only when the location is KEY_VAULT and the name is null. An empty name is kept as is,
        // unlike in getCertificateKeyVaultString, which also replaces empty names.
        String msgDecrypVault1 = template1.getAs2DecryptionKeyVaultName();
        String msgDecrypVault2 = template2.getAs2DecryptionKeyVaultName();
        // A null location means the default certificate. Any non-null location is shown as other.
        // KEY_VAULT or FILE also sets the location text, and any other location leaves it null.
        if (template1.getAs2DecryptionKeyLocation() != null) {
            msgDecrypCert1 = getBundleString("option.as2Other");
            if (KeyLocation.KEY_VAULT.equals(template1.getAs2DecryptionKeyLocation())) {
                msgDecrypLocation1 = getBundleString("option.as2Certlocation.vault");
                if (template1.getAs2DecryptionKeyVaultName() == null) {
                    msgDecrypVault1 = getBundleString("option.as2Certlocation.defaultVault");
                }
            } else if (KeyLocation.FILE.equals(template1.getAs2DecryptionKeyLocation())) {
                msgDecrypLocation1 = getBundleString("option.as2CertLocation.file");
            }
        }
        if (template2.getAs2DecryptionKeyLocation() != null) {
            msgDecrypCert2 = getBundleString("option.as2Other");
            if (KeyLocation.KEY_VAULT.equals(template2.getAs2DecryptionKeyLocation())) {
                msgDecrypLocation2 = getBundleString("option.as2Certlocation.vault");
                if (template2.getAs2DecryptionKeyVaultName() == null) {
                    msgDecrypVault2 = getBundleString("option.as2Certlocation.defaultVault");
                }
            } else if (KeyLocation.FILE.equals(template2.getAs2DecryptionKeyLocation())) {
                msgDecrypLocation2 = getBundleString("option.as2CertLocation.file");
            }
        }
        // Certificate choice, location and vault go to checkField as three separate fields. The
        // location and the vault name may be null on either side.
        checkField("label.as2MessageDecryptionCertificate", msgDecrypCert1, msgDecrypCert2);
        checkField("label.as2MessageDecryptionKeyLocation", msgDecrypLocation1, msgDecrypLocation2);
        checkField("label.as2MessageDecryptionKeyVault", msgDecrypVault1, msgDecrypVault2);

        // AS2 MDN Signature Certificate
        String mdnSigCert1 = getBundleString("option.as2Default");
        String mdnSigCert2 = getBundleString("option.as2Default");
        String mdnSigLocation1 = null;
        String mdnSigLocation2 = null;
        // The MDN signature certificate uses the same default-or-other, location and vault mapping
        // as the decryption certificate above.
        String mdnSigVault1 = template1.getAs2MdnSignatureKeyVaultName();
        String mdnSigVault2 = template2.getAs2MdnSignatureKeyVaultName();
        if (template1.getAs2MdnSignatureKeyLocation() != null) {
            mdnSigCert1 = getBundleString("option.as2Other");
            if (KeyLocation.KEY_VAULT.equals(template1.getAs2MdnSignatureKeyLocation())) {
                mdnSigLocation1 = getBundleString("option.as2Certlocation.vault");
                if (template1.getAs2MdnSignatureKeyVaultName() == null) {
                    mdnSigVault1 = getBundleString("option.as2Certlocation.defaultVault");
                }
            } else if (KeyLocation.FILE.equals(template1.getAs2MdnSignatureKeyLocation())) {
                mdnSigLocation1 = getBundleString("option.as2CertLocation.file");
            }
        }
        if (template2.getAs2MdnSignatureKeyLocation() != null) {
            mdnSigCert2 = getBundleString("option.as2Other");
            if (KeyLocation.KEY_VAULT.equals(template2.getAs2MdnSignatureKeyLocation())) {
                mdnSigLocation2 = getBundleString("option.as2Certlocation.vault");
                if (template2.getAs2MdnSignatureKeyVaultName() == null) {
                    mdnSigVault2 = getBundleString("option.as2Certlocation.defaultVault");
                }
            } else if (KeyLocation.FILE.equals(template2.getAs2MdnSignatureKeyLocation())) {
                mdnSigLocation2 = getBundleString("option.as2CertLocation.file");
            }
        }
        checkField("label.as2MdnSignatureCertificate", mdnSigCert1, mdnSigCert2);
        checkField("label.as2MdnSignatureKeyLocation", mdnSigLocation1, mdnSigLocation2);
        checkField("label.as2MdnSignatureKeyVault", mdnSigVault1, mdnSigVault2);

        // AS MDN Signature Algorithm Format
        checkField("label.as2MDNSignatureAlgorithmFormat",
                getMDNSignatureAlgorithmFormatString(template1.getAs2MDNSignatureAlgorithmFormatCode()),
                getMDNSignatureAlgorithmFormatString(template2.getAs2MDNSignatureAlgorithmFormatCode()));

        // Shared Address book
        checkField("label.restrictToSharedAddressBooks", template1.isRestrictToSharedAddressBook(),
        		template2.isRestrictToSharedAddressBook());
        checkField("label.personalAddressBook", template1.isAllowPersonalAddressBook(),
        		template2.isAllowPersonalAddressBook());

        // compareResults is the inherited list that the direct checks above added to. It is
        // returned as is.
        return compareResults;
    }

    /**
     * Maps FILE and KEY_VAULT to their option labels by identity comparison. Any other location,
     * including null, gives an empty string.
     */
    private String getCertificateKeyLocationString(KeyLocation keyLocation) {
        String keyLocationString = "";
        if (keyLocation == KeyLocation.FILE) {
        	keyLocationString = getBundleString("option.certlocation.file");
        }
        if (keyLocation == KeyLocation.KEY_VAULT) {
        	keyLocationString = getBundleString("option.certlocation.vault");
        }
        return keyLocationString;
    }

    /**
     * Returns the stored vault name, except that a null or empty name with a KEY_VAULT location
     * becomes the default-vault label. With any other location the name is returned unchanged,
     * even when it is null.
     */
    private String getCertificateKeyVaultString(KeyLocation keyLocation, String keyVaultName) {
        String keyVaultString = keyVaultName;
        if (StringUtilities.isEmpty(keyVaultName)&& keyLocation == KeyLocation.KEY_VAULT) {
            keyVaultString = getBundleString("label.certkeyvault.default");
        }
        return keyVaultString;
    }

    /**
     * Internal method used to get the certificate key location for AS2 signature String
     *
     * @param keyLocation Key location code
     * @return String representation of the certificate key location
     */
    private String getAs2SignatureKeyLocationString(KeyLocation keyLocation) {
        // Same mapping as getCertificateKeyLocationString, but with the signature-location labels.
        String keyLocationString = "";
        if (keyLocation == KeyLocation.FILE) {
        	keyLocationString = getBundleString("option.signatureLocation.file");
        }
        if (keyLocation == KeyLocation.KEY_VAULT) {
        	keyLocationString = getBundleString("option.signatureLocation.vault");
        }
        return keyLocationString;
    }

    /**
     * Internal method used to get the certificate key vault for AS2 signature String
     *
     * @param keyLocation Key location code
     * @param keyVaultName Key vault name
     * @return String representation of the certificate key vault
     */
    private String getAs2SignatureKeyVaultString(KeyLocation keyLocation, String keyVaultName) {
        // Same rule as getCertificateKeyVaultString, but with the signature default-vault label.
        String keyVaultString = keyVaultName;
        if (StringUtilities.isEmpty(keyVaultName)&& keyLocation == KeyLocation.KEY_VAULT) {
            keyVaultString = getBundleString("label.signatureKeyVault.default");
        }
        return keyVaultString;
    }

    /**
     * Maps authentication codes ignoring case: P to password, C to certificate, E to either. Every
     * other code, including an empty one, gets the both label. The code must not be null, since
     * equalsIgnoreCase is called on it.
     */
    private String getAuthenticationTypeString(String code) {
        String authType = "";

        if (code.equalsIgnoreCase("P")) {
            authType = getBundleString("label.password");
        } else if (code.equalsIgnoreCase("C")) {
            authType = getBundleString("label.certificate");
        } else if (code.equalsIgnoreCase("E")) {
            authType = getBundleString("label.either");
        } else {
            authType = getBundleString("label.both");
        }

        return authType;
    }

    /**
     * In the SFTP variant, K means public key and the fallback is the both-key label. The code
     * again must not be null.
     */
    private String getAuthenticationTypeSFTPSTring(String code) {
        String authType = "";

        if (code.equalsIgnoreCase("P")) {
            authType = getBundleString("label.password");
        } else if (code.equalsIgnoreCase("K")) {
            authType = getBundleString("label.publicKey");
        } else if (code.equalsIgnoreCase("E")) {
            authType = getBundleString("label.either");
        } else {
            authType = getBundleString("label.bothKey");
        }

        return authType;
    }

    /**
     * Empty codes give the default label. Codes that match neither SignatureAlgorithmFormat
     * constant, ignoring case, give an empty string.
     */
    private String getMDNSignatureAlgorithmFormatString(String formatCode) {
        String mdnSigAlgoFormat = "";
        if (StringUtilities.isEmpty(formatCode)) {
        	mdnSigAlgoFormat = getBundleString("label.default");
        }
        else { 
	        if (formatCode.equalsIgnoreCase(SignatureAlgorithmFormat.rfc3851.getCode())) {
	        	mdnSigAlgoFormat = getBundleString("label.rfc3851");
	        }
	        else if (formatCode.equalsIgnoreCase(SignatureAlgorithmFormat.rfc5751.getCode())) {
	        	mdnSigAlgoFormat = getBundleString("label.rfc5751");
	        }
        }
        return mdnSigAlgoFormat;
    }
    
    /**
     * Utility method that returns the descriptive string of a TwoFactorAuthType code.
     * @param typeCode A db code for a two factor authentication type.
     * @return A descriptive string for the types code.
     */
    private String getTwoFactorAuthTypeString(String typeCode) {
    	// Empty input and codes matching none of RADIUS, TOTP or GOTP both give an empty string,
    	// so the comparison cannot tell them apart.
    	String typeString = "";
    	
    	if ( !StringUtilities.isEmpty(typeCode) ) {
    		if ( typeCode.equalsIgnoreCase(TwoFactorAuthType.RADIUS.getCode()) ) {
    			typeString = getBundleString("label.https.twoFactorRadius");
    		}
    		else if ( typeCode.equalsIgnoreCase(TwoFactorAuthType.TOTP.getCode()) ) {
    			typeString = getBundleString("label.https.twoFactorTOTP");
    		}
    		else if ( typeCode.equalsIgnoreCase(TwoFactorAuthType.GOTP.getCode()) ) {
    			typeString = getBundleString("label.https.twoFactorGOTP");
    		}
    	}
    	
    	return typeString;
    }

    /**
     * Returns true when the two home directory trees encode to different XML. The home directories
     * and their root child lists must be non-null, since both are used without a check.
     */
    private boolean compareFileSystems() throws EncodingException {
        boolean returnVal = false;

        VirtualFileVO baseFile1 = template1.getHomeDirectory();
        VirtualFileVO baseFile2 = template2.getHomeDirectory();

        // Clears the alias on both home directory objects themselves, so the alias does not take
        // part in the XML comparison for either tree.
        baseFile1.setAlias(null);
        baseFile2.setAlias(null);

        // Sorting happens before encoding so that two trees holding the same entries in different
        // orders produce the same XML.
        sortChildren(baseFile1.getChildren());
        sortChildren(baseFile2.getChildren());

        String xmlString1 = null;
        String xmlString2 = null;
        VirtualFileVOCodec codec1 = null;
        VirtualFileVOCodec codec2 = null;
        XMLBeanEncoder encoder = null;

        StringWriter strW1 = new StringWriter();
        StringWriter strW2 = new StringWriter();

        codec1 = new VirtualFileVOCodec(baseFile1);
        encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
        encoder.encode(codec1, strW1);
        xmlString1 = strW1.toString();

        codec2 = new VirtualFileVOCodec(baseFile2);
        encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
        encoder.encode(codec2, strW2);
        xmlString2 = strW2.toString();

        // String equality of the two XML documents is the whole test, so any difference in the
        // encoded output marks the trees as different.
        returnVal = !xmlString1.equals(xmlString2);

        // Closing a StringWriter has no effect in the JDK. The try block only satisfies the
        // declared IOException, and the result is already computed.
        try {
            strW1.close();
            strW2.close();
        } catch (IOException e) {
        }

        return returnVal;
    }

    /**
     * Sorts the list in place by VirtualFileVO's natural ordering, then recurses into each child
     * that has a child list, so every level ends up sorted. The lists must be mutable.
     */
    private void sortChildren(List<VirtualFileVO> list) {
        Collections.sort(list);
        for (VirtualFileVO child : list) {
            if (child.getChildren() != null) {
                sortChildren(child.getChildren());
            }
        }
    }

    /**
     * Reads keys from a bundle whose base name is this class's fully qualified name, in the system
     * log locale from DPASettings. A missing key makes ResourceBundle.getString throw
     * MissingResourceException, which ends compare() at that point.
     */
    @Override
    public String getBundleString(String key) {
    	String properties = "com.evtenia.ga.core.comparator.WebUserTemplateComparator";
    	return ResourceBundle.getBundle(properties, 
    			DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
