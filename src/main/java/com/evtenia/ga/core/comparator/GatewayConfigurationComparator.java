package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.gateway.SystemGateway;

import java.util.List;
import java.util.ResourceBundle;

/**
 * Lists the differences between two gateway configurations.
 */
public class GatewayConfigurationComparator extends GenericComparator {
    private SystemGateway newConfig = null;

    private SystemGateway oldConfig = null;

    /**
     * Default constructor
     */
    public GatewayConfigurationComparator() {
        super();
    }

    /**
     * Constructor. Contains the intended target of the configuration to be compared,
     * and the original configuration.
     * @param newConfig
     * @param oldConfig
     */
    public GatewayConfigurationComparator(SystemGateway newConfig, SystemGateway oldConfig) {
        super();
        this.newConfig = newConfig;
        this.oldConfig = oldConfig;
    }

    @Override
    public List<DifferenceResult> compare() {
        // Enabled
        checkField("label.enabled", newConfig.isEnabled(), oldConfig.isEnabled());
        // AutoStart
        checkField("label.autoStart", newConfig.isAutoStart(), oldConfig.isAutoStart());
        // Controller Address
        checkField("label.controllerAddress", newConfig.getControllerAddress(), oldConfig.getControllerAddress());
        // Controller Port
        checkField("label.controllerPort", newConfig.getControllerPort(), oldConfig.getControllerPort());
        // minThreads
        checkField("label.minThreads", newConfig.getMinThreads(), oldConfig.getMinThreads());
        // maxThreads
        checkField("label.maxThreads", newConfig.getMaxThreads(), oldConfig.getMaxThreads());
        // keepAlive
        checkField("label.threadKeepAlive", newConfig.getThreadKeepAlive(), oldConfig.getThreadKeepAlive());
        // ssl on/off
        checkField("label.sslEnabled", newConfig.isSslEnabled(), oldConfig.isSslEnabled());
        // ssl context protocol
        checkField("label.sslContextProtocol", newConfig.getSslContextProtocol(), oldConfig.getSslContextProtocol());
        // secret
        checkField("label.secret", newConfig.getSharedSecret(), oldConfig.getSharedSecret(), "label.sharedSecretChanged");
        // service mappings
        compareServiceMap();

        return compareResults;
    }

    /**
     * Compares the service map settings.
     */
    private void compareServiceMap() {
        // Only one generic entry is recorded however many mappings differ, and the mappings
        // themselves are never listed.
        boolean changed = false;
        // Size different is just marked as "Service Mappings Changed"
        if (oldConfig.getServiceMappings().size() != newConfig.getServiceMappings().size())
            changed = true;
        // Still have to check every value if not already marked as changed
        if (!changed) {
            // Mappings are compared by position, so the same mappings in another order count as a
            // change.
            for (int i = 0; i < oldConfig.getServiceMappings().size(); i++) {
                if (!oldConfig.getServiceMappings().get(i).equals(newConfig.getServiceMappings().get(i))) {
                    changed = true;
                    break;
                }
            }
        }
        if (changed) {
            // Record the change (mark as changed).
            checkField("label.serviceMappings", this.getBundleString("label.serviceMappingsChanged"), "");
        }
    }

    @Override
    public String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(GatewayConfigurationComparator.class.getName(), DPASettings
                .getCurrentSettings().getSystemLogLocale());
        return bundle.getString(key);
    }
}
