/*
 * Compares old and new log manager settings, held as string maps keyed by setting name. Most keys
 * go through the inherited compare(String); checkField is called directly where a value needs a
 * unit suffix or a readable log level. Syslog details are compared only when the new settings
 * enable syslog, and the per-protocol structured data flags only when structured data is also
 * enabled in the new settings. The job, file and per-protocol retention and archive settings are
 * compared in a fixed order, which sets the order of the returned results.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class LogManagerSettingsComparator extends AbstractSettingsComparator {

    /**
     * The old map comes first here, although the checkField calls in this class pass the new value
     * first.
     */
    public LogManagerSettingsComparator(Map<String, String> oldToInsert, Map<String, String> newToInsert, Locale locale) {
        super(oldToInsert, newToInsert, locale);
    }

    @Override
    public List<DifferenceResult> compare() {
        compare("logs.dir");
        // The unit is appended to the raw text on both sides, so 30 becomes 30 Day(s); a missing
        // key yields the text null Day(s).
        checkField("label.logs.defaultDateRange", newSettings.get("logs.defaultDateRange") + " Day(s)", oldSettings.get("logs.defaultDateRange") + " Day(s)");
        compareLogLevel("logs.globalLogLevel");
        compare("logs.globalLogExtension");
        checkField("label.logs.maxGlobalLogSize", newSettings.get("logs.maxGlobalLogSize") + " MB", oldSettings.get("logs.maxGlobalLogSize") + " MB");
        compare("syslog.enabled");
        // Boolean.valueOf treats a missing or non-true value as false, and only the new map is
        // checked, so turning syslog off reports just the enabled flag and not the old syslog
        // details.
        if (Boolean.valueOf(newSettings.get("syslog.enabled"))) {
            compare("syslog.host");
            compare("syslog.port");
            compare("syslog.protocol");
            compare("syslog.facility");
            compare("syslog.indent");
            compare("syslog.applicationSeverity");
            compare("syslog.auditSeverity");
            compare("syslog.adminSeverity");
            compare("syslog.structuredData.enabled");
            if (Boolean.valueOf(newSettings.get("syslog.structuredData.enabled"))) {
                compare("syslog.structuredData.admin");
                compare("syslog.structuredData.as2");
                compare("syslog.structuredData.ftp");
                compare("syslog.structuredData.ftps");
                compare("syslog.structuredData.godrive");
                compare("syslog.structuredData.gofast");
                compare("syslog.structuredData.https");
                compare("syslog.structuredData.sftp");
            }
        }
        compare("logs.jobLogFormat");
        compare("logs.jobLogExtension");
        compare("logs.daysToKeepJobLogs");
        compare("logs.jobFile.daysToKeepLogs");
        compare("logs.jobFile.archive");
        compare("logs.ghttps.daysToKeepAuditLogs");
        compare("logs.ghttps.archive");
        compare("logs.gftp.daysToKeepAuditLogs");
        compare("logs.gftp.archive");
        compare("logs.gftps.daysToKeepAuditLogs");
        compare("logs.gftps.archive");
        compare("logs.gsftp.daysToKeepAuditLogs");
        compare("logs.gsftp.archive");
        compare("logs.ghttps.as2DaysToKeepAuditLogs");
        compare("logs.ghttps.as2Archive");
        compare("logs.ghttps.as4DaysToKeepAuditLogs");
        compare("logs.ghttps.as4Archive");
        compare("logs.gofast.daysToKeepAuditLogs");
        compare("logs.gofast.archive");
        compare("logs.pesit.daysToKeepAuditLogs");
        compare("logs.pesit.archive");
        compare("logs.securemail.daysToKeepDrafts");
        compare("logs.securemail.daysToKeepActiveMessages");
        compare("logs.securemail.daysToKeepInactiveFiles");
        compare("logs.securemail.daysToKeepInactiveMessages");
        compare("logs.secureforms.daysToKeepFOrmPayloads");
        compareLogLevel("logs.godrive.device.logLevel");
        compare("logs.godrive.daysToKeepAuditLogs");
        compare("logs.godrive.archive");
        compare("logs.triggers.daysToKeepLogs");
        compare("logs.adminLog.daysToKeepAuditLogs");
        compare("logs.adminLog.archive");
        compare("logs.serviceLevelAgreementLog.daysToKeepLogs");
        compare("logs.serviceLevelAgreementLog.archive");

        return compareResults;
    }

    /**
     * Builds the label key by prefixing label. to the setting name, so logs.globalLogLevel uses
     * label.logs.globalLogLevel, and passes on checkField's boolean result.
     */
    protected boolean compareLogLevel(final String settingName) {
        String label = "label." + settingName;
        String before = convertLogLevelLabel(oldSettings.get(settingName));
        String after = convertLogLevelLabel(this.newSettings.get(settingName));
        return checkField(label, after, before);
    }

    /**
     * Only INFO and DEBUG get localized names; any other level, including null, passes through
     * unchanged.
     */
    private String convertLogLevelLabel(String level) {
        if ("INFO".equals(level)) {
            return getBundleString("option.gll.normal");
        } else if ("DEBUG".equals(level)) {
            return getBundleString("option.gll.debug");
        }
        return level;
    }

    @Override
    public String getBundleString(String aKey) {
        // Uses the constructor locale rather than the system log locale used by most other
        // comparators here.
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.LogManagerSettingsComparator", locale).getString(aKey);
    }
}
