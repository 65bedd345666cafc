package com.evtenia.ga.core.gofast;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.gofast.common.transfer.MemoryPoolManager;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GoFast settings manager.
 */
public class GoFastSettings implements Cloneable {

    private static final Logger LOGGER = LoggerFactory.getLogger(GoFastSettings.class);
    public final static String GOFAST_ENABLED = "gofast.enabled";
    public final static String GOFAST_OVERFLOW_PATH = "gofast.overflowDirectory";
    public final static String GOFAST_MEMORY_LIMIT = "gofast.memorylimit.size";
    public final static String GOFAST_MEMORY_UNIT = "gofast.memorylimit.unit";
    public final static String GOFAST_DEBUG_MODE = "gofast.debugmode";
    private boolean goFastEnabled = false;
    private File goFastOverflowDirectory = null;
    private String goFastOverflowDirectorySetting = null;
    private int goFastMemoryLimit = 0;
    private String goFastMemoryLimitUnit = null;
    private boolean goFastDebugMode = false;

    /**
     * Default constructor.
     */
    private GoFastSettings() {
        // Errors while loading are logged and swallowed so the singleton is still created, leaving
        // defaults in place: disabled, zero limit, null unit.
        try {
            loadSettings();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Utility class that take advantage of the Java Language Specification (JLS): Section 12.7 (Java Memory Model) - all constant (static initializer)
     * are executed in a initialization metafore by the ClassLoader that loaded the class - since INSTANCE is a final var!!! Is created only in the first
     * call to getInstance() when the JVM will effectively load the nested class that will in turn instantiate the GoFastSettings instance...
     */
    private static class GoDriveSettingsHolder {
        public static final GoFastSettings INSTANCE = new GoFastSettings();
    }

    public static final GoFastSettings getInstance() {
        return GoDriveSettingsHolder.INSTANCE;
    }

    /**
     * Defines if GoFast is enabled or not.
     *
     * @return the goFastEnabled
     */
    public boolean isGoFastEnabled() {
        return goFastEnabled;
    }

    /**
     * @param goFastEnabled the goFastEnabled to set
     */
    public void setGoFastEnabled(boolean goFastEnabled) {
        this.goFastEnabled = goFastEnabled;
    }

    /**
     * The setting for the directory that GoFast will access to create temporary files (overflow to disk).
     *
     * @return the goFastOverflowDirectorySetting
     */
    public String getGoFastOverflowDirectorySetting() {
        return goFastOverflowDirectorySetting;
    }

    /**
     * The directory that GoFast will access to create temporary files (overflow to disk).
     *
     * @return the goFastOverflowDirectory
     */
    public File getGoFastOverflowDirectory() {
        return goFastOverflowDirectory;
    }

    /**
     * Defines the size of the local GoFast memory pool.
     *
     * @return the goFastMemoryLimit
     */
    public int getGoFastMemoryLimit() {
        return goFastMemoryLimit;
    }

    /**
     * The GoFast memory limit measure unit: KB, MB, or GB.
     *
     * @return the goFastMemoryLimitUnit
     */
    public String getGoFastMemoryLimitUnit() {
        return goFastMemoryLimitUnit;
    }

    /**
     * Defines if GoFast should log debug information.
     * 
     * @return the goFastDebugMode
     */
    public boolean isGoFastDebugMode() {
        return goFastDebugMode;
    }

    /**
     * @param goFastDebugMode the goFastDebugMode to set
     */
    public void setGoFastDebugMode(boolean goFastDebugMode) {
        this.goFastDebugMode = goFastDebugMode;
    }

    /**
     * Convert the GoFast memory limit to bytes.
     *
     * @return the goFastMemoryLimit size in bytes.
     */
    public long getGoFastMemoryLimitInBytes() {
        long size = 0;

        // Units are binary multiples and matched ignoring case. An unrecognised unit yields 0; a
        // null unit throws a NullPointerException. For example, 512 MB gives 512 * 1024 * 1024 =
        // 536870912.
        if (goFastMemoryLimitUnit.equalsIgnoreCase("KB")) {
            // The long literal makes the multiplication run in long, so 4 GB (4294967296) does not
            // overflow int.
            size = goFastMemoryLimit * 1024l;
        } else if (goFastMemoryLimitUnit.equalsIgnoreCase("MB")) {
            size = goFastMemoryLimit * 1024l * 1024l;
        } else if (goFastMemoryLimitUnit.equalsIgnoreCase("GB")) {
            size = goFastMemoryLimit * 1024l * 1024l * 1024l;
        }

        return size;
    }

    /**
     * Used to load the settings...
     *
     * @throws DAOException in case of error reading the settings.
     */
    public synchronized void loadSettings() throws DAOException {

        // Loads every setting whose key starts with "gofast." as a key to value map.
        final Map<String, String> goFastSettings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().getSettingsAsMap("gofast.%");
        String goFastEnabledString = goFastSettings.get(GOFAST_ENABLED);
        final String goFastOverflowPath = goFastSettings.get(GOFAST_OVERFLOW_PATH);
        final String goFastMemoryLimitString = goFastSettings.get(GOFAST_MEMORY_LIMIT);
        final String goFastMemoryLimitUnitString = goFastSettings.get(GOFAST_MEMORY_UNIT);
        String goFastDebugModeString = goFastSettings.get(GOFAST_DEBUG_MODE);

        // A missing key keeps the previous value, so a refresh never resets a setting that was
        // removed.
        if (goFastEnabledString != null) {
            goFastEnabled = Boolean.parseBoolean(goFastEnabledString);
        }

        if (goFastOverflowPath != null) {
            goFastOverflowDirectorySetting = goFastOverflowPath;
        }

        if (isGoFastEnabled()) {
            // The overflow directory is only resolved and created when GoFast is enabled; it is
            // created if missing.
            final File goFastOverflowDirectoryFile = GAFileUtilities.resolveFile(goFastOverflowDirectorySetting);

            if (!goFastOverflowDirectoryFile.exists()) {
                goFastOverflowDirectoryFile.mkdirs();
            }

            goFastOverflowDirectory = goFastOverflowDirectoryFile;
        }

        if (goFastMemoryLimitString != null) {
            goFastMemoryLimit = Integer.parseInt(goFastMemoryLimitString);
        }

        if (goFastMemoryLimitUnitString != null) {
            goFastMemoryLimitUnit = goFastMemoryLimitUnitString;
        }

        if (goFastDebugModeString != null) {
            goFastDebugMode = Boolean.parseBoolean(goFastDebugModeString);
        }

        // The memory pool is initialised only after the limit, unit and directory have been read,
        // since it uses all three. This runs again on every load while enabled.
        if (isGoFastEnabled()) {
            final MemoryPoolManager memoryPoolManager = MemoryPoolManager.getInstance();
            memoryPoolManager.initialize(getGoFastMemoryLimitInBytes(), goFastOverflowDirectory);
        }

    }

    /**
     * @see Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // This constructor loads settings from the database and, when enabled, initialises the
        // memory pool again before the fields are overwritten with this instance's values.
        final GoFastSettings newInstance = new GoFastSettings();

        newInstance.goFastEnabled = goFastEnabled;
        newInstance.goFastOverflowDirectorySetting = goFastOverflowDirectorySetting;
        newInstance.goFastOverflowDirectory = goFastOverflowDirectory;
        newInstance.goFastMemoryLimit = goFastMemoryLimit;
        newInstance.goFastMemoryLimitUnit = goFastMemoryLimitUnit;
        newInstance.goFastDebugMode = goFastDebugMode;

        return newInstance;
    }

    /**
     * Used to refresh the overall settings managed by this singleton.
     */
    public void refresh() {
        // Only database errors are caught here; a bad number in the memory limit throws
        // NumberFormatException to the caller.
        try {
            loadSettings();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

}
