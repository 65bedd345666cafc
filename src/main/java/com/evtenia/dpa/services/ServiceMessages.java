/*
 * Formats localized lifecycle messages for services and contexts. Each call loads the
 * ServiceMessages bundle in the current system log locale, picks a key, and fills it with
 * MessageFormat. getKey chooses the user or system variant of a key from whether a server label is
 * given, and getClusteredKey adds a clustered variant when clustering is on. Log-style messages
 * pass the service label, server label and system name as {0}, {1} and {2}. Display messages pass
 * the label, an optional error text and the system name.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.SystemInfo;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ServiceMessages {

    public static String getAutoStartupDisabledMessage(String serviceLabel) {
        // The key is fixed, with no system or clustered variant, and {0} is the service label.
        return MessageFormat.format(getBundleString("warn.autoStartDisabled"), serviceLabel);
    }

    public static String getServiceStartingMessage(String serviceLabel, String serverLabel) {
        // Example: with the server label "n1" and clustering on, the key is
        // "info.starting.user.clustered". With clustering off it is "info.starting.user". A null
        // label gives "info.starting.system".
        String key = getKey("info.starting", serverLabel);
        // A null server label is still passed as {1}. The system key variant is expected not to
        // use it.
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceStartedMessage(String serviceLabel, String serverLabel) {
        String key = getKey("info.started", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceStoppingMessage(String serviceLabel, String serverLabel) {
        String key = getKey("info.stopping", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceStoppedMessage(String serviceLabel, String serverLabel) {
        String key = getKey("info.stopped", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceStartFailedMessage(String serviceLabel, String serverLabel) {
        String key = getKey("error.starting", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceStopFailedMessage(String serviceLabel, String serverLabel) {
        String key = getKey("error.stopping", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getContextDisabledMessage(String contextLabel) {
        return MessageFormat.format(getBundleString("warn.contextDisabled"), contextLabel);
    }

    public static String getContextEnabledMessage(String contextLabel) {
        return MessageFormat.format(getBundleString("info.contextEnabled"), contextLabel);
    }

    /**
     * Display messages skip the user or system split and only add the clustered suffix, with {0}
     * the label and {1} the system name.
     */
    public static String getServiceStartedDisplayMessage(String label) {
        String key = getClusteredKey("info.started");
        return MessageFormat.format(getBundleString(key), label, SystemInfo.getName());
    }

    /**
     * Here the error text is {1} and the system name moves to {2}.
     */
    public static String getErrorStartingDisplayMessage(String label, String error) {
        String key = getClusteredKey("error.starting");
        return MessageFormat.format(getBundleString(key), label, error, SystemInfo.getName());
    }

    public static String getServiceStoppedDisplayMessage(String label) {
        String key = getClusteredKey("info.stopped");
        return MessageFormat.format(getBundleString(key), label, SystemInfo.getName());
    }

    public static String getErrorStoppingDisplayMessage(String label, String error) {
        String key = getClusteredKey("error.stopping");
        return MessageFormat.format(getBundleString(key), label, error, SystemInfo.getName());
    }

    public static String getServiceRestartingMessage(String serviceLabel, String serverLabel) {
        String key = getKey("info.restarting", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceRestartedMessage(String serviceLabel, String serverLabel) {
        String key = getKey("info.restarted", serverLabel);
        return MessageFormat.format(getBundleString(key), serviceLabel, serverLabel, SystemInfo.getName());
    }

    public static String getServiceRestartedDisplayMessage(String label) {
        String key = getClusteredKey("info.restarted");
        return MessageFormat.format(getBundleString(key), label, SystemInfo.getName());
    }

    public static String getErrorRestartingDisplayMessage(String label, String error) {
        String key = getClusteredKey("error.restarting");
        return MessageFormat.format(getBundleString(key), label, error, SystemInfo.getName());
    }

    /**
     * A key or trust store file left by an earlier start could not be deleted.
     */
    public static String getTempFileNotDeletedMessage(String path) {
        return MessageFormat.format(getBundleString("warn.tempFileNotDeleted"), path);
    }

    private static String getBundleString(String key) {
        // ResourceBundle.getString throws MissingResourceException when a key, such as an
        // untranslated clustered variant, is absent.
        return getBundle().getString(key);
    }

    private static ResourceBundle getBundle() {
        // Loaded on every call, so a change to the system log locale applies to the next message.
        // ResourceBundle keeps its own cache, so repeat loads are cheap.
        return ResourceBundle.getBundle("com.evtenia.dpa.services.ServiceMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
    }

    private static String getKey(String baseKey, String serverLabel) {
        // Only the user variant can become clustered. The system variant never gets the clustered
        // suffix.
        return serverLabel != null ? getClusteredKey(baseKey + ".user") : baseKey + ".system";
    }

    private static String getClusteredKey(String baseKey) {
        if (SystemInfo.isClusterEnabled()) {
            return baseKey + ".clustered";
        } else {
            return baseKey;
        }
    }
}
