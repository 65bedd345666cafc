/*
 * Holds the gateway's IP filtering flags, read from the settings database through the RDBMS
 * SettingDAO and shared as one lazily created instance. Building the instance runs loadSettings,
 * which first resets both flags to false and then overwrites each one whose stored value is
 * present and non-empty. getSettings turns the current flags back into key/value records under the
 * same keys, and refresh repeats the load. Read errors are logged, not thrown, so the fields keep
 * their defaults or any value parsed before the failure.
 */
package com.evtenia.ga.core.settings;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GatewaySettings 
 * 
 * Class implementation with some gateway settings
 * 
 */
public class GatewaySettings implements Cloneable {

	private static final Logger LOGGER = LoggerFactory.getLogger(GatewaySettings.class);
	
	public static final String COMPONENT_NAME = "Gateway Settings";

	/** 
	 * Keys relative to IP filtering feature 
	 */
	private static final String IP_FILTER_ENABLED = "gateway.ipfilter.enabled";
	
	private static final String IP_FILTER_LOG_REJECTIONS = "gateway.ipfilter.logRejections";
	
	private boolean ipFilterEnabled = false;
	
	private boolean ipFilterLogRejections = false;

    /**
     * Private constructor to prevent external instantiations
     */
    private GatewaySettings() {        
        // Any error is logged here so the holder can still build an instance, with the flags left
        // as loadSettings set them.
        try {
            loadSettings();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }        
    }
	
    /**
     * Lazy Holder Pattern (aka. the initialization-on-demand holder idiom)
     *
     */
    private static class GatewaySettingsHolder {
            /**
             * The class initializer runs once, on the first getInstance call, so only one instance
             * is constructed.
             */
            public static final GatewaySettings INSTANCE = new GatewaySettings();
    }
	
    /**
     * Return the singleton instance
     */
    protected static final GatewaySettings getInstance() {
        return GatewaySettingsHolder.INSTANCE;
    }
    
    public boolean isIpFilterEnabled() {
        return ipFilterEnabled;
    }

    public void setIpFilterEnabled(boolean ipFilterEnabled) {
        this.ipFilterEnabled = ipFilterEnabled;
    }

    public boolean isIpFilterLogRejections() {
        return ipFilterLogRejections;
    }

    public void setIpFilterLogRejections(boolean ipFilterLogRejections) {
        this.ipFilterLogRejections = ipFilterLogRejections;
    }

    /**
     * Resets to defaults, then reads the gateway settings from the database.
     */
    public synchronized void loadSettings() {
        // Set defaults:
        setDefaults();

        // Retrieve the gateway settings
        SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();

        String value;

        try {
            // The pattern fetches the gateway settings as a key-to-value map, and the keys below
            // are looked up in it by exact name.
            Map<String, String> ss = dao.getSettingsAsMap("gateway.%");

            value = ss.get(IP_FILTER_ENABLED);
            // A missing key gives null and is skipped like an empty string, so the default false
            // from setDefaults stays.
            if (!StringUtilities.isEmpty(value)) {                
                this.ipFilterEnabled = StringUtilities.parseBoolean(value);
            }

            value = ss.get(IP_FILTER_LOG_REJECTIONS);
            if (!StringUtilities.isEmpty(value)) {                
                this.ipFilterLogRejections = StringUtilities.parseBoolean(value);
            }            
        } 
        catch (Exception e) {
            LOGGER.error("Error occurred reading settings", e);
        }
    }

    /**
     * Utility method used to set default (default ones) settings
     */
    private void setDefaults() {
        this.ipFilterEnabled = false;
        this.ipFilterLogRejections = false;
    }    
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The constructor loads from the database first, and the two copies below then replace
        // those values so the clone matches this instance.
        GatewaySettings ss = new GatewaySettings();
        
        ss.ipFilterEnabled = this.ipFilterEnabled;
        ss.ipFilterLogRejections = this.ipFilterLogRejections;
        
        return ss;
    }
    
    protected List<SettingVO> getSettings() throws DAOException {
        List<SettingVO> ret = new ArrayList<SettingVO>();
        
        // These keys are the ones loadSettings reads, so the returned records use the same names
        // as the stored settings.
        ret.add(new SettingVO(IP_FILTER_ENABLED, String.valueOf(this.ipFilterEnabled)));
        ret.add(new SettingVO(IP_FILTER_LOG_REJECTIONS, String.valueOf(this.ipFilterLogRejections)));
                
        return ret;
    }   
    
    protected void refresh() {
        loadSettings();        
    }     
}
