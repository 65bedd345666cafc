/*
 * Bundles every input that DBConfigController.switchDatabase reads. These are the session, the
 * target settings and configuration, the old configuration and connectedTo for the admin log, the
 * copy and encoding options, and the progress monitor. Fields are set only by the constructor and
 * have no setters.
 */
package com.evtenia.ga.core.dbconfig;

import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseSettings;
import com.evtenia.dpa.services.UserSession;

public class SwitchDatabaseRequest {

    private UserSession userSession = null;
    private DatabaseSettings newSettings = null;
    /**
     * Passed on to the admin log worker, where it is limited through StringUtilities.chop to 128.
     */
    private String connectedTo = null;
    private DBConfig oldConfig = null;
    /**
     * Must be non-null: switchDatabase dereferences it before its try block and again in its
     * finally block.
     */
    private DBConfig newConfig = null;
    /**
     * A null value matches none of switchDatabase's branches, so no tables are created and no
     * entry is written to the target.
     */
    private CopyOption copyOption = null;
    private EncodingOption encodingOption = null;
    /**
     * Must be non-null, because switchDatabase calls setProgress on it before its try block.
     */
    private SwitchDatabaseStatusMonitor statusMonitor = null;

    public SwitchDatabaseRequest(
            UserSession userSession,
            DatabaseSettings newSettings,
            String connectedTo,
            DBConfig oldConfig,
            DBConfig newConfig,
            CopyOption copyOption,
            EncodingOption encodingOption,
            SwitchDatabaseStatusMonitor statusMonitor) {
        this.userSession = userSession;
        this.newSettings = newSettings;
        this.connectedTo = connectedTo;
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.copyOption = copyOption;
        this.encodingOption = encodingOption;
        this.statusMonitor = statusMonitor;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public SwitchDatabaseStatusMonitor getStatusMonitor() {
        return statusMonitor;
    }

    public DBConfig getOldConfig() {
        return oldConfig;
    }

    public DBConfig getNewConfig() {
        return newConfig;
    }

    public DatabaseSettings getNewSettings() {
        return newSettings;
    }

    public CopyOption getCopyOption() {
        return copyOption;
    }

    public EncodingOption getEncodingOption() {
        return encodingOption;
    }

    public String getConnectedTo() {
        return connectedTo;
    }
}
