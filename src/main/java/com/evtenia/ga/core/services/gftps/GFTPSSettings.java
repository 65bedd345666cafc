/*
 * Keeps one shared set of gftps service settings: auto-startup, the upload restriction to inbound,
 * and a file-extension filter, stored in the relational settings store under keys prefixed
 * "gftps.". getCurrentSettings builds the shared instance on first use, seeds defaults and loads
 * stored values. refresh reloads later. save writes all seven keys back and then asks
 * SystemWorkerDispatcher to refresh the FTPS_PREFERENCES cache. The filter is rebuilt only in
 * setDefaults and load, so an extension list set through its setter reaches the filter only once
 * it is saved and loaded again.
 */
package com.evtenia.ga.core.services.gftps;

import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.services.ServiceSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GFTPSSettings implements ServiceSettings {

    private static final long serialVersionUID = 8961633502688962385L;

    /**
     * Store keys. save writes all seven and load reads each one, so a key added here needs a
     * matching line in both methods.
     */
    private static final String AUTO_STARTUP = "gftps.autoStartup";
    private static final String RESTRICT_UPLOADS_TO_INBOUND =
            "gftps.restrictUploadsToInbound";
    private static final String FILE_EXTENSIONS = "gftps.fileExtensions";
    private static final String EXTENSION_FILTER_TYPE =
            "gftps.extensionFilter.type";
    private static final String EXTENSION_FILTER_CASE_SENSITIVE =
            "gftps.extensionFilter.caseSensitive";
    private static final String EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION =
            "gftps.extensionFilter.allowFilesWithExtension";
    private static final String EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION
            = "gftps.extensionFilter.allowFilesWithNoExtension";

    private boolean autoStartup = false;
    private boolean restrictUploadsToInbound = false;
    /**
     * Kept apart from the filter so save can write it. The filter holds the extension string it
     * was built with, not this field's later value.
     */
    private String fileExtensionsSetting = null;
    private FileExtensionFilter fileExtensionFilter = null;

    /**
     * Shared instance handed out by getCurrentSettings, assigned while holding the class lock.
     */
    private static GFTPSSettings instance = null;

    private GFTPSSettings() {
    }

    /**
     * Baseline values: auto-startup on, uploads not restricted to inbound, no extensions, and a
     * filter of type "N" with all three flags true. load reads this filter's type and flags back
     * as its fallbacks, so editing these values changes what a missing key becomes.
     */
    private void setDefaults() {
        autoStartup = true;
        restrictUploadsToInbound = false;
        fileExtensionsSetting = "";
        fileExtensionFilter = new FileExtensionFilter("N",
                                                      fileExtensionsSetting,
                                                      true,
                                                      true,
                                                      true);
    }

    /**
     * Static synchronized, so concurrent first calls build only one instance. setDefaults runs
     * before load because load fetches before it resets anything; if the fetch throws, the
     * instance still holds a non-null filter, which save and clone dereference. A failed load is
     * only printed and the defaults are returned. Later calls return the same object without
     * reloading.
     */
    public static synchronized GFTPSSettings getCurrentSettings() {
        if (instance == null) {
            if (instance == null) {
                instance = new GFTPSSettings();
                instance.setDefaults();
                try {
                    instance.load();
                }
                catch (DAOException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    public boolean getAutoStartup() {
        return autoStartup;
    }

    public void setAutoStartup(boolean autoStartup) {
        this.autoStartup = autoStartup;
    }

    public boolean isRestrictUploadsToInbound() {
        return restrictUploadsToInbound;
    }

    public void setRestrictUploadsToInbound(boolean restrictUploadsToInbound) {
        this.restrictUploadsToInbound = restrictUploadsToInbound;
    }

    public String getFileExtensionsSetting() {
        return fileExtensionsSetting;
    }

    public void setFileExtensionsSetting(String fileExtensionsSetting) {
        this.fileExtensionsSetting = fileExtensionsSetting;
    }

    /**
     * Returns the filter built by the last setDefaults or load, exposed only through the Filter
     * interface.
     */
    public Filter getFileExtensionFilter() {
        return fileExtensionFilter;
    }

    private synchronized void load() throws DAOException {
        Map<String, String> settings;

        // Fetch first: if it throws, nothing below runs and every field keeps its current value.
        settings = DAOFactory.getInstance(
                DAOFactory.FactoryType.RDBMS).getSettingDAO().getSettingsAsMap(
                "gftps.%");
        // Defaults are applied once the fetch succeeds so any missing or empty key keeps its default, and the filter
        // fields below start from the default filter.
        setDefaults();
        String tmp;

        tmp = settings.get(AUTO_STARTUP);
        if (!StringUtilities.isEmpty(tmp)) {
            autoStartup = StringUtilities.parseBoolean(tmp);
        }

        // A stored value replaces the default only when it is non-empty, so a missing or empty
        // entry leaves uploads unrestricted, the false set by setDefaults.
        tmp = settings.get(RESTRICT_UPLOADS_TO_INBOUND);
        if (!StringUtilities.isEmpty(tmp)) {
            restrictUploadsToInbound = StringUtilities.parseBoolean(tmp);
        }

        tmp = settings.get(FILE_EXTENSIONS);
        if (!StringUtilities.isEmpty(tmp)) {
            fileExtensionsSetting = tmp;
        }

        // Filter settings are gathered into locals seeded from the filter setDefaults has just
        // built, then combined into one new filter at the end. For example, if only the
        // case-sensitivity key is stored, the new filter takes that flag and keeps type "N" and
        // both allow flags at true.
        String fileExtensionFilterType = this.fileExtensionFilter.getExtensionFilterType();
        tmp = settings.get(EXTENSION_FILTER_TYPE);
        if (!StringUtilities.isEmpty(tmp)) {
            fileExtensionFilterType = tmp;
        }

        boolean fileExtensionFilterCaseSensitive = this.fileExtensionFilter.isCaseSensitive();
        tmp = settings.get(EXTENSION_FILTER_CASE_SENSITIVE);
        if (!StringUtilities.isEmpty(tmp)) {
            fileExtensionFilterCaseSensitive = StringUtilities.parseBoolean(tmp);
        }

        boolean fileExtensionFilterAllowFilesWithExtension = this.fileExtensionFilter.isAllowFilesWithExtension();
        tmp = settings.get(EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION);
        if (!StringUtilities.isEmpty(tmp)) {
            fileExtensionFilterAllowFilesWithExtension = StringUtilities.parseBoolean(tmp);
        }

        boolean fileExtensionFilterAllowFilesWithNoExtension = this.fileExtensionFilter.isAllowFilesWithNoExtension();
        tmp = settings.get(EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION);
        if (!StringUtilities.isEmpty(tmp)) {
            fileExtensionFilterAllowFilesWithNoExtension = StringUtilities.parseBoolean(tmp);
        }

        // Built from the field, so the stored extension list, or "" when none is stored, becomes
        // the filter's extensions.
        this.fileExtensionFilter = new FileExtensionFilter(fileExtensionFilterType,
                                                           this.fileExtensionsSetting,
                                                           fileExtensionFilterCaseSensitive,
                                                           fileExtensionFilterAllowFilesWithExtension,
                                                           fileExtensionFilterAllowFilesWithNoExtension);
    }

    /**
     * Writes all seven keys in one update call, taking the filter's type and flags from the
     * current filter. The extension list comes from the field, which can differ from the filter's
     * if the setter was called since the last load. The cache refresh is sent only after update
     * returns, so a failing update throws before any refresh goes out.
     */
    public synchronized void save() throws DAOException {
        List<SettingVO> settings = new ArrayList<SettingVO>(12);
        settings.add(new SettingVO(AUTO_STARTUP,
                                   String.valueOf(this.autoStartup)));
        settings.add(new SettingVO(RESTRICT_UPLOADS_TO_INBOUND,
                                   String.valueOf(this.restrictUploadsToInbound)));
        settings.add(new SettingVO(FILE_EXTENSIONS, this.fileExtensionsSetting));
        settings.add(new SettingVO(EXTENSION_FILTER_TYPE,
                                   this.fileExtensionFilter.getExtensionFilterType()));
        settings.add(new SettingVO(EXTENSION_FILTER_CASE_SENSITIVE,
                                   String.valueOf(this.fileExtensionFilter.isCaseSensitive())));
        settings.add(new SettingVO(EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION,
                                   String.valueOf(this.fileExtensionFilter.isAllowFilesWithExtension())));
        settings.add(new SettingVO(EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION,
                                   String.valueOf(this.fileExtensionFilter.isAllowFilesWithNoExtension())));
        DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(
                settings);
        SystemWorkerDispatcher.refreshCache(CacheType.FTPS_PREFERENCES);
    }

    /**
     * Reloads from the store, resetting every field to defaults before applying stored values; a
     * DAO failure is only printed and leaves the current values.
     */
    public void refresh() {
        try {
            load();
        }
        catch (DAOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a detached copy that is not the shared instance, so changes made to it do not reach
     * getCurrentSettings callers. The filter is copied through its own clone, while the extension
     * string, being immutable, is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        GFTPSSettings clone = new GFTPSSettings();
        clone.autoStartup = this.autoStartup;
        clone.restrictUploadsToInbound = this.restrictUploadsToInbound;
        clone.fileExtensionsSetting = this.fileExtensionsSetting;
        clone.fileExtensionFilter = this.fileExtensionFilter.clone();
        return clone;
    }

}
