/*
 * Backs the log manager settings page. It edits the settings object returned by cloning
 * LogManagerSettings.getInstance(), and shows each protocol's syslog structured-data CSV as a pick
 * list of available and selected fields. The constructor loads the settings and then builds the
 * pick lists. update() runs validate(), then applySyslogData() writes the chosen lists back as
 * CSV, and then settings.save() stores them. saveRedirect() wraps update() for the SaveHandler
 * unsaved-changes flow, which shares the changesMade and navigateTo state. The remaining getters
 * build archive-path captions from the logs directory and hide archive directories in restricted
 * mode.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.logging.StructuredDataField;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.fileextension.FileExtensionPolicyAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable so it can be held in a session-scoped view. SaveHandler lets the navigation guard
 * ask whether there are unsaved edits and trigger a save before leaving.
 */
public class LogManagerForm implements Serializable, SaveHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogManagerForm.class);
    private static final long serialVersionUID = -5900240124341237375L;

    /**
     * Working copy that the page binds to. Nothing reaches storage until update() calls save() on
     * it.
     */
    private LogManagerSettings settings = null;
    /**
     * In each pick list, the source holds the fields not yet chosen and the target holds the
     * fields written to syslog, in the order they appear in the target.
     */
    private DualListModel<String> httpsData = null;
    private DualListModel<String> as2Data = null;
    private DualListModel<String> ftpData = null;
    private DualListModel<String> ftpsData = null;
    private DualListModel<String> sftpData = null;
    private DualListModel<String> goDriveData = null;
    private DualListModel<String> goFastData = null;
    private DualListModel<String> adminData = null;
    /**
     * Set through changesMade() by the page and cleared only after a successful save in update().
     */
    private boolean changesMade = false;
    /**
     * Outcome requested by the navigation guard. When it is non-empty, a successful update()
     * redirects there instead of staying on the page.
     */
    private String navigateTo = null;
    /**
     * Holds one of "0", "1", "7", "30", "90", "180" or "365". The constructor never leaves it
     * null.
     */
    private String selectedDateRangeOption = null;

    /**
     * Settings must be assigned before loadSyslogData() runs, because that method reads the syslog
     * preferences from them. The switch assumes getDefaultDateRangeSetting() is non-null, since a
     * switch on a null String throws NullPointerException.
     */
    public LogManagerForm() {
        settings = LogManagerSettings.getInstance().clone();
        loadSyslogData();
        String defaultRange = settings.getDefaultDateRangeSetting();

        // Set the selected option based on default value in the settings, else default to 0
        switch (defaultRange) {
            // Only these preset day counts pass through unchanged. Any other stored value, for
            // example "14", falls to the default branch and selects option "0".
            case "1":
            case "7":
            case "30":
            case "90":
            case "180":
            case "365":
                selectedDateRangeOption = defaultRange;
                break;
            default:
                selectedDateRangeOption = "0";
                break;
        }
    }

    /**
     * For each protocol, one rule picks the selection. A null stored value gives the built-in
     * defaults, a blank or whitespace-only value gives an empty selection, and anything else is
     * parsed as CSV. The source list is the protocol's full field list minus the selection, so no
     * field shows on both sides.
     */
    private void loadSyslogData() {
        SyslogPreferences preferences = settings.getSyslogPreferences();
        // Default selection shared by HTTPS, FTP, FTPS, SFTP, AS2 and GoFast. Each use copies it
        // into a new ArrayList, so the lists never share one instance.
        List<String> basicFields = new ArrayList<>();
        basicFields.add("event_type");
        basicFields.add("remote_ip");
        basicFields.add("user_name");
        basicFields.add("file_path");

        List<String> adminBasicFields = new ArrayList<>();
        adminBasicFields.add("entry_type");
        adminBasicFields.add("comp_type");
        adminBasicFields.add("comp_name");
        adminBasicFields.add("admin_user_name");
        adminBasicFields.add("created_on");
        adminBasicFields.add("detail_def");

        String value = preferences.getHttpsStructuredData();
        List<String> selectedFields;
        // Example: a null HTTPS value gives a target of event_type, remote_ip, user_name and
        // file_path. The source is then getHttpsFieldList() without those four.
        if (value == null) {
            selectedFields = new ArrayList<>(basicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }
        httpsData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getHttpsFieldList(), selectedFields), selectedFields);

        value = preferences.getFtpStructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>(basicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }

        ftpData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getFtpFieldList(), selectedFields), selectedFields);

        value = preferences.getFtpsStructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>(basicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }

        ftpsData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getFtpsFieldList(), selectedFields), selectedFields);

        value = preferences.getSftpStructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>(basicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }
        sftpData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getSftpFieldList(), selectedFields), selectedFields);

        value = preferences.getAs2StructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>(basicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }
        as2Data = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getAs2FieldList(), selectedFields), selectedFields);

        // GoDrive's defaults differ from the basic set: file_path is replaced by file_name and
        // folder_name.
        value = preferences.getGoDriveStructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>();
            selectedFields.add("event_type");
            selectedFields.add("remote_ip");
            selectedFields.add("user_name");
            selectedFields.add("file_name");
            selectedFields.add("folder_name");
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }
        goDriveData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getGoDriveFieldList(), selectedFields), selectedFields);

        value = preferences.getGoFastStructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>(basicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }
        goFastData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getGoFastFieldList(), selectedFields), selectedFields);

        // The admin log uses its own default set, because its field names are unrelated to the
        // transfer-protocol fields.
        value = preferences.getAdminStructuredData();
        if (value == null) {
            selectedFields = new ArrayList<>(adminBasicFields);
        } else if (value.trim().length() == 0) {
            selectedFields = new ArrayList<>(0);
        } else {
            selectedFields = Arrays.asList(StringUtilities.csvToStringArray(value, true));
        }
        adminData = new DualListModel<>(CollectionsUtilities.subtract(StructuredDataField.getAdminFieldList(), selectedFields), selectedFields);
    }

    /**
     * Navigation outcome for the page's back action. It discards the working copy without saving.
     */
    public String back() {
        return "home";
    }

    /**
     * Returns null to stay on the current view after a validation or save failure. It also returns
     * null after a successful save when no navigateTo is pending.
     */
    public String update() {
        if (!validate()) {
            return null;
        }

        // A DAOException is reported to the user and logged, and the page stays with the change
        // flag kept.
        try {
            // The pick-list targets must be copied into the settings before save(), or the edits
            // to the structured-data fields would not be stored.
            applySyslogData();
            settings.save(AdminClientUIUtilities.getAdminUserSession());
            // The product name is passed as the single placeholder argument of the localized
            // message.
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.settingsUpdated"), "GoAnywhere"));
        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            return null;
        }
        // Cleared after a successful save, so the unsaved-changes prompt will not fire again for
        // these edits.
        changesMade = false;

        // Set only when the navigation guard started the save. The stored outcome is turned into a
        // redirect path so the user lands where they were heading.
        if (!StringUtilities.isEmpty(navigateTo)) {
            return SaveHandlerUtilities.getReturnPath(navigateTo);
        }
        return null;
    }

    /**
     * The inverse of loadSyslogData(). Each target list is converted to an array and joined into
     * CSV in its current order, replacing the stored value for that protocol.
     */
    private void applySyslogData() {
        settings.getSyslogPreferences().setHttpsStructuredData(StringUtilities.stringArrayToCSV(httpsData.getTarget().toArray(new String[httpsData.getTarget().size()])));
        settings.getSyslogPreferences().setFtpStructuredData(StringUtilities.stringArrayToCSV(ftpData.getTarget().toArray(new String[ftpData.getTarget().size()])));
        settings.getSyslogPreferences().setFtpsStructuredData(StringUtilities.stringArrayToCSV(ftpsData.getTarget().toArray(new String[ftpsData.getTarget().size()])));
        settings.getSyslogPreferences().setSftpStructuredData(StringUtilities.stringArrayToCSV(sftpData.getTarget().toArray(new String[sftpData.getTarget().size()])));
        settings.getSyslogPreferences().setAs2StructuredData(StringUtilities.stringArrayToCSV(as2Data.getTarget().toArray(new String[as2Data.getTarget().size()])));
        settings.getSyslogPreferences().setGoDriveStructuredData(StringUtilities.stringArrayToCSV(goDriveData.getTarget().toArray(new String[goDriveData.getTarget().size()])));
        settings.getSyslogPreferences().setGoFastStructuredData(StringUtilities.stringArrayToCSV(goFastData.getTarget().toArray(new String[goFastData.getTarget().size()])));
        settings.getSyslogPreferences().setAdminStructuredData(StringUtilities.stringArrayToCSV(adminData.getTarget().toArray(new String[adminData.getTarget().size()])));
    }

    /**
     * The checks run in a fixed order. The first failure adds one error message and returns false,
     * so at most one validation error shows per attempt.
     */
    private boolean validate() {
        // Example: keeping files 60 days with messages kept 30 days fails. Equal values, such as
        // 30 and 30, pass.
        if (settings.getDaysToKeepInactiveFiles() > settings.getDaysToKeepInactiveMessages()) {
            UIUtilities.addError(getBundleString("error.invalidDaysToKeepFiles"));
            return false;
        }

        // The emptiness check has to come before the path checks below, which all use the
        // directory setting.
        if (StringUtilities.isEmpty(settings.getLogsDirectorySetting())) {
            UIUtilities.addError(getBundleString("error.logsDirectoryRequired"));
            return false;
        }

        // Base resource validation
        if (!ResourcePathUtilities.validateFilePath("logsDirectory", settings.getLogsDirectorySetting())) {
            UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), settings.getLogsDirectorySetting()));
            return false;
        }

        // Shared folder validation
        if (!validateSharedFolder(false, false, false, false, false, "Logs Directory", settings.getLogsDirectorySetting())) {
            return false;
        }

        // Validate Directory path
        if (!FileExtensionPolicyAPI.validateDirectory(FileExtensionPolicy.LOG, settings.getLogsDirectorySetting())) {
            UIUtilities.addError(getBundleString("error.logsDirectory"));
            return false;
        }

        // Validate file extension
        if (!FileExtensionPolicyAPI.validateExtension(FileExtensionPolicy.LOG, settings.getGlobalLogExtension())) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.logFileExtension"), settings.getGlobalLogExtension(),
                    FileExtensionPolicy.LOG.getFileTypeExtension().getAllowedExtensions()));
            return false;
        }

        return true;
    }

    /**
     * Delegates to SystemUtilities.validateSharedFolder. Any failure, whichever option caused it,
     * is reported with the folderNotAbsolute message, which names the label and the path.
     */
    private boolean validateSharedFolder(boolean validateDuplicates, boolean validateChild, boolean validateParent,
                                         boolean validateIllegalPath, boolean forFtp, String label, String path) {
        if (SystemUtilities.validateSharedFolder(validateDuplicates, validateChild, validateParent, validateIllegalPath, forFtp, path)) {
            return true;
        }
        UIUtilities.addError(MessageFormat.format(getBundleString("error.folderNotAbsolute"), label, path));
        return false;
    }

    public LogManagerSettings getSettings() {
        return settings;
    }

    public void setSettings(LogManagerSettings settings) {
        this.settings = settings;
    }

    /**
     * Builds the caption for a service's archive folder, which is the absolute logs directory
     * followed by the service label. Example: if the directory resolves to /data/logs and the
     * label is L, the result formats text.archiveTo with L and /data/logs/L. A separator is added
     * only when one is missing.
     */
    private String archiveTo(int serviceId) {
        String label = ServiceUtilities.getServiceLabel(serviceId);
        String dir = GAFileUtilities.resolveFile(settings.getLogsDirectorySetting()).getAbsolutePath();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += label;
        return MessageFormat.format(getBundleString("text.archiveTo"), label, dir);
    }

    /**
     * GoDrive has no service id here, so its fixed name serves as both the caption label and the
     * subfolder.
     */
    public String getGoDriveArchiveTo() {
        String label = "GoDrive";
        String dir = GAFileUtilities.resolveFile(settings.getLogsDirectorySetting()).getAbsolutePath();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += label;
        return MessageFormat.format(getBundleString("text.archiveTo"), label, dir);
    }

    /**
     * Here the caption label and the folder differ: the text says "Job File", but the path ends in
     * Jobs.
     */
    public String getJobFileArchiveTo() {
        String label = "Job File";
        String dir = GAFileUtilities.resolveFile(settings.getLogsDirectorySetting()).getAbsolutePath();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += "Jobs";
        return MessageFormat.format(getBundleString("text.archiveTo"), label, dir);
    }

    /**
     * Each of these getters passes a numeric service id to archiveTo().
     * ServiceUtilities.getServiceLabel() turns that id into both the caption label and the
     * subfolder name.
     */
    public String getHttpsArchiveTo() {
        return archiveTo(1);
    }

    public String getAs2ArchiveTo() {
        return archiveTo(16);
    }

    public String getAs4ArchiveTo() {
        return archiveTo(256);
    }

    public String getFtpArchiveTo() {
        return archiveTo(2);
    }

    public String getFtpsArchiveTo() {
        return archiveTo(4);
    }

    public String getSftpArchiveTo() {
        return archiveTo(8);
    }

    public String getGoFastArchiveTo() {
        return archiveTo(32);
    }

    public String getPesitArchiveTo() {
        return archiveTo(512);
    }

    public String getAntivirusArchiveTo() {
        String label = "Antivirus";
        String dir = GAFileUtilities.resolveFile(settings.getLogsDirectorySetting()).getAbsolutePath();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += label;
        return MessageFormat.format(getBundleString("text.archiveTo"), label, dir);
    }

    /**
     * The label is localized but the folder name is fixed as Admin, so the path shown does not
     * change with the UI language.
     */
    public String getAdminLogArchiveTo() {
        String label = getBundleString("label.service.administration");
        String dir = GAFileUtilities.resolveFile(settings.getLogsDirectorySetting()).getAbsolutePath();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += "Admin";
        return MessageFormat.format(getBundleString("text.archiveTo"), label, dir);
    }

    /**
     * Uses the text.archiveEventTo message instead of text.archiveTo, and a fixed SLA folder.
     */
    public String getServiceLevelAgreementLogArchiveTo() {
        String label = getBundleString("label.service.serviceLevelAgreement");
        String dir = GAFileUtilities.resolveFile(settings.getLogsDirectorySetting()).getAbsolutePath();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += "SLA";
        return MessageFormat.format(getBundleString("text.archiveEventTo"), label, dir);
    }

    public DualListModel<String> getHttpsData() {
        return httpsData;
    }

    public void setHttpsData(DualListModel<String> httpsData) {
        this.httpsData = httpsData;
    }

    public DualListModel<String> getAs2Data() {
        return as2Data;
    }

    public void setAs2Data(DualListModel<String> as2Data) {
        this.as2Data = as2Data;
    }

    public DualListModel<String> getFtpData() {
        return ftpData;
    }

    public void setFtpData(DualListModel<String> ftpData) {
        this.ftpData = ftpData;
    }

    public DualListModel<String> getFtpsData() {
        return ftpsData;
    }

    public void setFtpsData(DualListModel<String> ftpsData) {
        this.ftpsData = ftpsData;
    }

    public DualListModel<String> getSftpData() {
        return sftpData;
    }

    public void setSftpData(DualListModel<String> sftpData) {
        this.sftpData = sftpData;
    }

    public DualListModel<String> getGoDriveData() {
        return goDriveData;
    }

    public void setGoDriveData(DualListModel<String> goDriveData) {
        this.goDriveData = goDriveData;
    }

    public DualListModel<String> getGoFastData() {
        return goFastData;
    }

    public void setGoFastData(DualListModel<String> goFastData) {
        this.goFastData = goFastData;
    }

    /**
     * Read by the navigation guard to decide whether to prompt before leaving the page.
     */
    @Override
    public boolean isChangesMade() {
        return changesMade;
    }

    @Override
    public void changesMade() {
        changesMade = true;
    }

    @Override
    public void setNavigateTo(String value) {
        this.navigateTo = value;

    }

    @Override
    public String getNavigateTo() {
        return navigateTo;
    }

    /**
     * Called by the unsaved-changes dialog. Success means update() returned a non-null outcome,
     * which happens only when validation and save pass and navigateTo is non-empty. On success,
     * messages are moved to the session so they outlive the redirect. On failure, the form is
     * re-rendered so its errors become visible.
     */
    @Override
    public String saveRedirect() {
        boolean success = (update() != null);
        if (success) {
            SaveHandlerUtilities.addMessagesToSession();

        } else {
            UIUtilities.update("LogManagerForm");
        }
        // The client-side callback reads continueNav to decide whether to go on to the page it was
        // leaving for.
        UIUtilities.addCallbackParam("continueNav", success);

        // Always return to the same view
        return "adminSecuritySettings";
    }

    /**
     * The bundle is looked up on every call using the current user's language. A key missing from
     * the bundle makes getString() throw MissingResourceException.
     */
    private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.LogManager", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

    public DualListModel<String> getAdminData() {
        return adminData;
    }

    public void setAdminData(DualListModel<String> adminData) {
        this.adminData = adminData;
    }

    public String getSelectedDateRangeOption() {
        return this.selectedDateRangeOption;
    }

    public void setSelectedDateRangeOption(String value) {
        this.selectedDateRangeOption = value;
    }

    /**
     * Copies the page's date-range choice into the working settings. update() does not do this, so
     * it must run before saving for the choice to be kept.
     */
    public void setDefaultDateRange() {
        settings.setDefaultDateRangeSetting(selectedDateRangeOption);
    }

    /**
     * Option "0" gets three columns and every preset gets one, so the page can lay out extra
     * inputs for the non-preset option.
     */
    public int getDefaultDateRangeColumns() {
        int cols = 1;
        if (selectedDateRangeOption.equalsIgnoreCase("0")) {
            cols = 3;
        }
        return cols;
    }

    /**
     * In restricted mode the logs directory can be viewed but not edited.
     */
    public boolean isLogsDirectoryDisabled() {
        return SystemInfo.isRestrictedMode();
    }

    /**
     * Each archive-directory rendering check returns false in restricted mode, whatever the
     * matching archive flag in the settings says. Otherwise it follows that flag.
     */
    public boolean isJobFileArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isJobFileArchive();
    }

    public boolean isHttpsArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isHttpsArchive();
    }

    public boolean isFtpArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isFtpArchive();
    }

    public boolean isFtpsArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isFtpsArchive();
    }

    public boolean isSftpArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isSftpArchive();
    }

    public boolean isAs2ArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isAs2Archive();
    }

    public boolean isAs4ArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isAs4Archive();
    }

    public boolean isGoFastArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isGoFastArchive();
    }

    public boolean isGoDriveArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isGodriveArchive();
    }

    public boolean isAdminArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isAdminLogArchive();
    }

    public boolean isServiceLevelAgreementArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isServiceLevelAgreementLogArchive();
    }

    public boolean isPesitArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isPesitArchive();
    }

    public boolean isAntivirusArchiveDirectoryRendered() {
        return (SystemInfo.isRestrictedMode()) ? false : settings.isAntivirusArchive();
    }
}
