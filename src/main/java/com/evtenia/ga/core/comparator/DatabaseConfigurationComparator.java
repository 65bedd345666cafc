/*
 * Compares a new and an old database connection configuration field by field, passing a
 * resource-bundle label key with each new and old value to the inherited checkField. It then
 * returns the inherited compareResults list. Labels are resolved from a bundle named after this
 * class, in the system log locale of the current DPA settings.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.rdbms.DBConfig;

import java.util.List;
import java.util.ResourceBundle;

public class DatabaseConfigurationComparator extends GenericComparator {
    private DBConfig newConfig = null;

    private DBConfig oldConfig = null;

    public DatabaseConfigurationComparator() {
        super();
    }

    /**
     * Takes the new configuration first and the old second; compare dereferences both, so both
     * must be non-null by the time it runs.
     */
    public DatabaseConfigurationComparator(DBConfig newConfig, DBConfig oldConfig) {
        super();
        this.newConfig = newConfig;
        this.oldConfig = oldConfig;
    }

    @Override
    public List<DifferenceResult> compare() {
        checkField("label.driver", newConfig.getDriver(), oldConfig.getDriver());
        checkField("label.url", newConfig.getUrl(), oldConfig.getUrl());
        checkField("label.user", newConfig.getUser(), oldConfig.getUser());
        // The password comparison uses the four-argument checkField overload, adding the bundle
        // key remark.password.
        checkField("label.password", newConfig.getPassword(), oldConfig.getPassword(), "remark.password");
        checkField("label.initialSize", newConfig.getInitialSize(), oldConfig.getInitialSize());
        checkField("label.maxActive", newConfig.getMaxActive(), oldConfig.getMaxActive());
        checkField("label.maxIdle", newConfig.getMaxIdle(), oldConfig.getMaxIdle());
        checkField("label.maxWait", newConfig.getMaxWait(), oldConfig.getMaxWait());
        checkField("label.useSequencePool", newConfig.isUseSequencePool(), oldConfig.isUseSequencePool());
        checkField("label.sequencePoolInitialSize", newConfig.getSequencePoolInitialSize(), oldConfig.getSequencePoolInitialSize());
        checkField("label.sequencePoolMaxActive", newConfig.getSequencePoolMaxActive(), oldConfig.getSequencePoolMaxActive());
        checkField("label.sequencePoolMaxIdle", newConfig.getSequencePoolMaxIdle(), oldConfig.getSequencePoolMaxIdle());
        checkField("label.sequencePoolMaxWait", newConfig.getSequencePoolMaxWait(), oldConfig.getSequencePoolMaxWait());
        return compareResults;
    }

    @Override
    public String getBundleString(String key) {
        // ResourceBundle.getString throws MissingResourceException when a key is absent, so every
        // label key used in compare needs an entry in this class's bundle.
        ResourceBundle bundle = ResourceBundle.getBundle(
                DatabaseConfigurationComparator.class.getName(), DPASettings.getCurrentSettings().getSystemLogLocale());
        return bundle.getString(key);
    }

}
