/*
 * Backs the dialog that shares one file or folder from the current user's file system with email
 * recipients. A constructor resolves the path and calls loadDefaults, which loads the
 * VirtualFileVO and saves the OVERWRITE, APPEND and CHECKSUM bits the user is never offered. The
 * page then reads option lists and preselected lists, each built lazily from the virtual file's
 * permission masks, and collects recipients through the contact chooser or autocomplete. share()
 * validates the input, encodes the chosen values back into masks together with the saved bits,
 * calls SharedFileAPI.share, reports the duplicate count, refreshes the file system and menu, and
 * returns a navigation outcome.
 */
package com.evtenia.ga.ui.wc.sharefile;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermissionInfo;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermissionInfo;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.SortableSelectItem;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.data.db.sharedfile.SharedFileDAO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.message.APIExceptionResolver;
import com.evtenia.ga.ui.core.sharedfiles.SharedFileUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.addressbook.ContactInfo;
import com.evtenia.ga.ui.wc.addressbook.ContactSelection;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuUpdate;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpSession;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every permission getter, validate and share read virtualFile, so each of them needs loadDefaults
 * to have loaded it first.
 */
public class ShareVirtualFileForm implements Serializable {
    private static final long serialVersionUID = 7294516625679356056L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ShareVirtualFileForm.class);
    public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.ShareVirtualFile";
    private List<SortableSelectItem> availableFilePermissions = null;
    private List<SortableSelectItem> availableFolderPermissions = null;
    private List<SortableSelectItem> availableSubFolderPermissions = null;
    private List<String> subFolderPermissions = null;
    private List<String> folderPermissions = null;
    private List<String> filePermissions = null;
    private List<String> toAddressList = null;
    private String subject = null;
    private String message = null;
    /**
     * Holds only the folder's existing OVERWRITE and APPEND bits; share adds them back only when
     * the new mask grants UPLOAD.
     */
    private int cachedPermissions = 0;
    private VirtualFileVO virtualFile = null;
    private boolean isFolder = false;
    private boolean subFolderAccess = false;
    private String path = null;
    private String returnPage = null;
    private String successMessage = null;
    /**
     * The CHECKSUM bit of the existing file or folder mask; share adds it to every new mask, so
     * sharing keeps it unchanged.
     */
    private int checkSum = 0;
    /**
     * When set, its navigation outcome is used instead of returnPage.
     */
    private ReturnFormInterface returnForm = null;

    /**
     * Takes the path from the FILE_SHARE_PATH session attribute and removes it, so only the first
     * form built after it was stored uses it; without the attribute, path stays null and nothing
     * is loaded.
     */
    public ShareVirtualFileForm() {
        final HttpSession session = UIUtilities.getSession();
        final Object mfile = session.getAttribute(SessionAttributes.FILE_SHARE_PATH
                .getAttributeKey());
        if (mfile != null) {
            session.removeAttribute(SessionAttributes.FILE_SHARE_PATH
                    .getAttributeKey());
            path = String.valueOf(mfile);
            this.loadDefaults();
        }
    }

    public ShareVirtualFileForm(final String path,
                                final ReturnFormInterface rif) {
        this.path = path;
        returnForm = rif;
        this.loadDefaults();

    }

    public ShareVirtualFileForm(final SharedFileUI sf,
                                final ReturnFormInterface returnForm) {
        this.path = sf.getName();
        this.returnForm = returnForm;
        this.loadDefaults();
    }

    /**
     * Resolves path through the current user's file system and turns the ServiceFile into the
     * VirtualFileVO the dialog edits; isFolder and subFolderAccess start from that object.
     */
    private void loadDefaults() {
        try {
            final ServiceFile sf = WebClientUIUtilities
                    .getCurrentUserFileSystem().getFile(this.path);
            virtualFile = ServiceFileSystemUtilities.createVirtualFile(sf);
            virtualFile.setParentId(0);
            // An empty alias becomes "/ (Home)", so a file or folder without an alias still passes
            // the share-as check in validate.
            if (StringUtilities.isEmpty(virtualFile.getAlias()))
                virtualFile.setAlias("/ (Home)");
            this.isFolder = virtualFile.getType() == VirtualFileVO.VirtualFileType.FOLDER;
            this.subFolderAccess = virtualFile.isApplyToSubfolders();
            this.cachePermissions(sf);
        } catch (final FileSystemException e) {
            UIUtilities.addError(MessageFormat.format(
                    getLocalizedString("error.file"), this.path));
            String msg = MessageFormat.format(getEnglishString("error.file"), this.path);
            LOGGER.error(msg,e);
        }
    }

    /**
     * Uses |= on cachedPermissions, so it relies on being called once per form. Example: if the
     * folder mask holds OVERWRITE, APPEND, CHECKSUM and UPLOAD, cachedPermissions gets
     * OVERWRITE|APPEND and checkSum gets CHECKSUM, while UPLOAD is dropped here.
     */
    private void cachePermissions(final ServiceFile sf) {
        if (this.isFolder) {
            final int fpl = (sf.getServiceFileInfo().getFolderPermissions());
            cachedPermissions |= fpl & WebUserFolderPermission.OVERWRITE;
            cachedPermissions |= fpl & WebUserFolderPermission.APPEND;
            checkSum = fpl & WebUserFolderPermission.CHECKSUM;
        } else {
            checkSum = (sf.getServiceFileInfo().getFilePermissions()) & WebUserFilePermission.CHECKSUM;
        }
    }

    public String getPath() {
        return path;
    }

    public List<String> getToAddressList() {
        return toAddressList;
    }

    public void setToAddressList(final List<String> toAddressList) {
        this.toAddressList = toAddressList;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public List<SortableSelectItem> getAvailableFolderPermissions() {
        if (null == availableFolderPermissions)
            this.loadFolderPermissions();
        return availableFolderPermissions;
    }

    /**
     * Strips CHECKSUM, OVERWRITE and APPEND before building options, because share restores those
     * from the saved fields. The false flag keeps only permissions that are not subfolder
     * permissions.
     */
    private void loadFolderPermissions() {
        availableFolderPermissions = this.getFolderPermissions(
                virtualFile.getFolderPermissions()
                        & ~WebUserFolderPermission.CHECKSUM
                        & ~WebUserFolderPermission.OVERWRITE
                        & ~WebUserFolderPermission.APPEND, false);
    }

    public List<SortableSelectItem> getAvailableFilePermissions() {
        if (null == availableFilePermissions)
            this.loadFilePermissions();
        return availableFilePermissions;
    }

    /**
     * Drops CHECKSUM, which share restores from checkSum. The true flag keeps only permissions
     * marked as virtual.
     */
    private void loadFilePermissions() {
        availableFilePermissions = this.getFilePermissions(
                virtualFile.getFilePermissions()
                        & ~WebUserFilePermission.CHECKSUM, true);
    }

    public void chooseContacts(final ActionEvent ae) {
        DialogUtils.showContactChooser();
    }

    public void contactsChosen(final SelectEvent se) {
        final ContactSelection cs = (ContactSelection) se.getObject();
        if (null != cs && null != cs.getContacts()) {
            if (null == toAddressList)
                toAddressList = new ArrayList<>(5);
            for (final ContactInfo ci : cs.getContacts()) {
                String emailAddress = "";
                if (!StringUtilities.isEmpty(ci.getName()))
                    emailAddress += ci.getName() + " <";
                emailAddress += ci.getEmailAddress();
                if (!StringUtilities.isEmpty(ci.getName()))
                    emailAddress += ">";
                toAddressList.add(emailAddress);
            }
        }
    }

    /**
     * Returns null to stay on the page after a validation or API error; on success it returns the
     * return form's outcome, or returnPage when no return form is set.
     */
    public String share() {
        if (!this.validate())
            return null;
        String rc = null;
        try {
            final String text;
            int permissions = 0;
            if (this.isFolder) {
                // Only folders are checked for an alias that ends with a dot; files skip this
                // check.
                if (this.virtualFile.getAlias().endsWith("."))
                {
                    UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.mkdir.trailingDots"), virtualFile.getAlias()),true);
                    return null;
                }
                this.virtualFile.setApplyToSubfolders(subFolderAccess);
                permissions = WebUserFolderPermission
                        .encode(this.folderPermissions);
                // Subfolder bits are merged only while subfolder access is on, so subfolder
                // selections left in the list are ignored once it is turned off.
                if (this.subFolderAccess)
                    permissions |= WebUserFolderPermission
                            .encode(this.subFolderPermissions);

                // Example: if folderPermissions encodes to UPLOAD and cachedPermissions is
                // OVERWRITE, the stored mask is UPLOAD|OVERWRITE|checkSum; without UPLOAD the
                // cached bits are left out.
                if ((permissions & WebUserFolderPermission.UPLOAD) >= 1)
                    permissions |= this.cachedPermissions;
                permissions |= this.checkSum;
                virtualFile.setFolderPermissions(permissions);
            } else {
                permissions = WebUserFilePermission
                        .encode(this.filePermissions);
                permissions |= this.checkSum;
                virtualFile.setFilePermissions(permissions);
            }

            // The returned count is formatted into the success text as argument {1}, with the path
            // as {0}.
            final int dupes = SharedFileAPI.share(toAddressList,
                    virtualFile, subject, message, WebClientUIUtilities
                            .getWebUserSession(), this.path);

            if (virtualFile.getType() == VirtualFileVO.VirtualFileType.FILE)
                text = getLocalizedString("info.fileShared");
            else
                text = getLocalizedString("info.folderShared");
            final String result = MessageFormat.format(text, this.path, dupes);
            final String returnPage = this.goBack();

            // For the "webapplet" outcome the text goes into successMessage instead of a faces
            // info message.
            if ("webapplet".equals(returnPage)) {
                final String webClientName = "webclient";
                this.successMessage = result;
            } else
                UIUtilities.addInfo(result);
            ServiceFileSystemUtilities.refreshFileSystem(WebClientUIUtilities
                    .getCurrentUser().getId());
            final WebClientMenuForm mf = WebClientUIUtilities
                    .getWebClientMenuForm();
            // The menu is updated only for a folder share, and only when the menu form exists and
            // shows this path.
            if (null != mf && mf.isVisible(this.path) && isFolder)
                mf.updateFolder(new WebClientMenuUpdate(this.path, true));

        } catch (final APIException e) {
            APIExceptionResolver.processForUI(e,true,
                    WebClientUIUtilities.getBrowserLocale());
            return null;
        } catch (final Throwable t) {
            UIUtilities.addError(MessageFormat.format(
                    getLocalizedString("error.shareFile"), this.path));
            String msg = MessageFormat.format(getEnglishString("error.shareFile"), this.path);
            LOGGER.error(msg,t);

            return null;
        }
        if (null == this.returnForm)
            return this.returnPage;
        this.returnForm.refreshForm();
        rc = this.returnForm.getNavigationReturnOutcome();
        return rc;
    }

    /**
     * Runs every check and adds one error per failed rule instead of stopping at the first, so the
     * user sees all problems at once. The subject is limited to 255 characters and the path to
     * SharedFileDAO.RELATIVE_PATH_LENGTH.
     */
    private boolean validate() {
        boolean isOK = true;
        // Captured once, so every address check in this validation uses the same moment.
        final long now = System.currentTimeMillis();
        if (null == this.toAddressList || this.toAddressList.size() < 1) {
            UIUtilities.addError(getLocalizedString("error.toRequired"));
            isOK = false;
        }
        if (StringUtilities.isEmpty(this.subject)) {
            UIUtilities.addError(getLocalizedString("error.subjectRequired"));
            isOK = false;
        } else if (this.subject.length() > 255) {
            UIUtilities.addError(getLocalizedString("error.subjectToLong"));
            isOK = false;
        }
        if (StringUtilities.isEmpty(virtualFile.getAlias())) {
            UIUtilities.addError(getLocalizedString("error.shareAsRequired"));
            isOK = false;
        }
        if (this.path.length() > SharedFileDAO.RELATIVE_PATH_LENGTH) {
            UIUtilities.addError(getLocalizedString("error.pathTooLong"));
            isOK = false;
        }
        // A folder passes with no folder permissions as long as subfolder access is on; a file
        // needs at least one file permission. Both lists are read directly, so the page must have
        // set them or called their getters.
        if (this.isFolder) {
            if (this.folderPermissions.size() == 0 && !this.subFolderAccess) {
                UIUtilities.addError(getLocalizedString("error.noPermissions"));
                isOK = false;
            }
        } else if (this.filePermissions.size() == 0) {
            UIUtilities.addError(getLocalizedString("error.noPermissions"));
            isOK = false;
        }

        // Address checks run only for users whose consolidated settings restrict them to the
        // shared address book. The list is joined into a comma-separated string and parsed as
        // internet addresses, so "Name <address>" entries are accepted.
        if (null != this.toAddressList && WebClientUIUtilities.getCurrentUser()
                .getConsolidatedRestrictToSharedAddressBook()) {
            InternetAddress[] iaa = null;
            try {
                iaa = InternetAddress.parse(StringUtilities
                        .stringArrayToCSV(this.toAddressList
                                .toArray(new String[0])));
            } catch (final AddressException e) {
                UIUtilities.addError(getLocalizedString("error.genericFail"));
                isOK = false;
            }

            try {
                PackageUtilities.validateAddresses(iaa,
                        WebClientUIUtilities.getCurrentUser().getId(),
                        WebClientUIUtilities.getBrowserLocale(),
                        UIUtilities.getRequest(), null, now);
            } catch (final ValidationException e) {
                UIUtilities.addError(e.getMessage());
                isOK = false;
            }
        }
        return isOK;
    }

    /**
     * Returns only the navigation outcome and does no cleanup; share also calls it.
     */
    public String goBack() {
        if (null == this.returnForm)
            return this.returnPage;
        return this.returnForm.getNavigationReturnOutcome();
    }

    public boolean isFolder() {
        return isFolder;
    }

    /**
     * Tests bits 1, 2, 4 and so on up to 4096, thirteen powers of two, which matches the initial
     * capacity. In subfolder mode it keeps subfolder permissions other than SHARE; otherwise it
     * keeps only permissions that are not subfolder permissions. Label keys take the form
     * "label.permission.folder.<bit>", and the option value is the bit as a decimal string.
     */
    private List<SortableSelectItem> getFolderPermissions(final int fp,
                                                          final boolean isSubFolderPermissions) {
        final List<SortableSelectItem> ssil = new ArrayList<>(
                13);
        for (int i = 1; i < 8192; i *= 2)
            if ((fp & i) >= 1) {
                final WebUserFolderPermissionInfo info = WebUserFolderPermission.permissionMap
                        .get(i);
                if (isSubFolderPermissions) {
                    if (i != WebUserFolderPermission.SHARE
                            && info.isSubfolderPermission())
                        ssil.add(new SortableSelectItem(String.valueOf(i),
                                getLocalizedString("label.permission.folder."
                                        + i), info.getSortOrder()));
                } else if (!info.isSubfolderPermission())
                    ssil.add(new SortableSelectItem(String.valueOf(i),
                            getLocalizedString("label.permission.folder." + i),
                            info.getSortOrder()));
            }
        Collections.sort(ssil);
        return ssil;
    }

    /**
     * Tests the eight bits 1 to 128. The flag chooses between permissions marked virtual and those
     * not marked virtual, and labels use "label.permission.file.<bit>".
     */
    private List<SortableSelectItem> getFilePermissions(final int fp,
                                                        final boolean isVirtualPermission) {
        final List<SortableSelectItem> ssil = new ArrayList<>(
                8);
        for (int i = 1; i < 256; i *= 2)
            if ((fp & i) >= 1) {
                final WebUserFilePermissionInfo info = WebUserFilePermission.permissionMap
                        .get(i);
                if (isVirtualPermission) {
                    if (info.isVirtualPermission())
                        ssil.add(new SortableSelectItem(String.valueOf(i),
                                getLocalizedString("label.permission.file." + i),
                                info.getSortOrder()));
                } else if (!info.isVirtualPermission())
                    ssil.add(new SortableSelectItem(String.valueOf(i),
                            getLocalizedString("label.permission.file." + i),
                            info.getSortOrder()));
            }
        Collections.sort(ssil);
        return ssil;
    }

    public List<SortableSelectItem> getAvailableSubFolderPermissions() {
        if (null == availableSubFolderPermissions)
            this.loadSubFolderPermissions();
        return availableSubFolderPermissions;
    }

    /**
     * Uses the full folder mask, because getFolderPermissions in subfolder mode already drops
     * SHARE and permissions that are not subfolder permissions.
     */
    private void loadSubFolderPermissions() {
        availableSubFolderPermissions = this.getFolderPermissions(
                virtualFile.getFolderPermissions(), true);
    }

    /**
     * On first use, preselects every current folder bit except SHARE, decoded in subfolder mode.
     */
    public List<String> getSubFolderPermissions() {
        if (null == subFolderPermissions)
            subFolderPermissions = WebUserFolderPermission.decode(virtualFile
                            .getFolderPermissions()
                            & ~WebUserFolderPermission.SHARE,
                    true);
        return subFolderPermissions;
    }

    public void setSubFolderPermissions(
            final List<String> subFolderPermissions) {
        this.subFolderPermissions = subFolderPermissions;
    }

    public VirtualFileVO getVirtualFile() {
        return virtualFile;
    }

    /**
     * On first use, preselects every current folder bit except SHARE_FOLDER, decoded in
     * non-subfolder mode.
     */
    public List<String> getFolderPermissions() {
        if (null == folderPermissions)
            folderPermissions = WebUserFolderPermission.decode(virtualFile
                            .getFolderPermissions()
                            & ~WebUserFolderPermission.SHARE_FOLDER,
                    false);
        return folderPermissions;
    }

    public void setFolderPermissions(final List<String> folderPermissions) {
        this.folderPermissions = folderPermissions;
    }

    /**
     * On first use, preselects every current file bit except SHARE.
     */
    public List<String> getFilePermissions() {
        if (null == filePermissions)
            filePermissions = WebUserFilePermission
                    .decode(virtualFile.getFilePermissions()
                            & ~WebUserFilePermission.SHARE, true);
        return filePermissions;
    }

    public void setFilePermissions(final List<String> filePermissions) {
        this.filePermissions = filePermissions;
    }

    public boolean isSubFolderAccess() {
        return subFolderAccess;
    }

    public void setSubFolderAccess(final boolean subFolderAccess) {
        this.subFolderAccess = subFolderAccess;
    }

    public String getReturnPage() {
        return returnPage;
    }

    public void setReturnPage(final String returnPage) {
        this.returnPage = returnPage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    /**
     * Autocomplete for recipients; personal address book entries are included according to the
     * user's consolidated setting. A DAOException is logged and yields an empty immutable list.
     */
    public List<String> completeContact(final String name) {
        try {
            return AddressBookContactAPI.completeContact(name,
                    this.getCurrentUser().getId(), this.getCurrentUser()
                            .getConsolidatedAllowPersonalAddressBook());
        } catch (final DAOException e) {
            LOGGER.error("Error searching for contacts", e);
        }
        return Collections.emptyList();
    }

    public WebUserVO getCurrentUser() {
        return WebClientUIUtilities.getCurrentUser();
    }

    /**
     * Used for log messages so they appear in the admin interface locale; getString throws
     * MissingResourceException for an unknown key.
     */
    private static String getEnglishString(final String key) {
        return ResourceBundle.getBundle(MESSAGE_FILE,
                SystemInfo.getAdminInterfaceLocale()).getString(key);
    }

    /**
     * Used for user-facing messages in the browser's locale.
     */
    private static String getLocalizedString(final String key) {
        return ResourceBundle.getBundle(MESSAGE_FILE,
                WebClientUIUtilities.getBrowserLocale()).getString(key);
    }
}
