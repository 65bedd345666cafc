/*
 * Reports differences between old and new auto-blacklist settings held as string maps. compare
 * checks the master switch first. Each feature's detail keys are checked only when that feature,
 * and the master switch, are enabled in the new settings, so details of switched-off features are
 * never compared. Sensitivity and ban-type values are shown as labels from this class's bundle,
 * read in the inherited locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.security.autoblacklist.BanType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class AutoBlackListSettingsComparator extends AbstractSettingsComparator {
    
    /**
     * compare reads the inherited newSettings and oldSettings maps, and getBundleString reads the
     * inherited locale.
     */
    public AutoBlackListSettingsComparator(Map<String,String> settings1, Map<String,String> settings2, Locale locale)
    {
        super(settings1,settings2,locale);
    }
    
    @Override
    public List<DifferenceResult> compare()
    {
        compare("abl.enabled");
        
        // Boolean.parseBoolean gives false for null or for anything but true in any case, so a
        // missing key counts as disabled and skips the nested checks.
        if (Boolean.parseBoolean(newSettings.get("abl.enabled"))) {
            
            compare("abl.bfm.enabled");
            
            if (Boolean.parseBoolean(newSettings.get("abl.bfm.enabled"))) {
                
                // When a feature is enabled in the new settings, both maps must hold its detail
                // keys, because the helpers call equalsIgnoreCase on the value directly.
                checkField("abl.bfm.sensitivity" , 
                        this.getSensitivityString(newSettings.get("abl.bfm.sensitivity")),
                        this.getSensitivityString(oldSettings.get("abl.bfm.sensitivity")));
                
                checkField("abl.bfm.banType" , 
                        this.getBanTypeString(newSettings.get("abl.bfm.banType")),
                        this.getBanTypeString(oldSettings.get("abl.bfm.banType")));
            }
            
            compare("abl.dosm.enabled");
            
            if (Boolean.parseBoolean(newSettings.get("abl.dosm.enabled"))) {
                
                checkField("abl.dosm.sensitivity" , 
                        this.getSensitivityString(newSettings.get("abl.dosm.sensitivity")),
                        this.getSensitivityString(oldSettings.get("abl.dosm.sensitivity")));
                
                checkField("abl.dosm.banType" , 
                        this.getBanTypeString(newSettings.get("abl.dosm.banType")),
                        this.getBanTypeString(oldSettings.get("abl.dosm.banType")));
            }
            
            compare("abl.mun.enabled");
            
            if (Boolean.parseBoolean(newSettings.get("abl.mun.enabled"))) {
                
                checkField("abl.mun.banType" , 
                        this.getBanTypeString(newSettings.get("abl.mun.banType")),
                        this.getBanTypeString(oldSettings.get("abl.mun.banType")));
                
                compare("abl.mun.userNames");
            }
        }
        
        return(compareResults);
    }
    
    /**
     * Only the PERMANENT constant's name, matched ignoring case, maps to the permanent label;
     * every other non-null value maps to temporary.
     */
    private String getBanTypeString(String banType)
    {
        String lb = "";
                
        if (banType.equalsIgnoreCase(BanType.PERMANENT.toString())) {
            
            lb = getBundleString("abl.banType.permanent");
        } else {
            
            lb = getBundleString("abl.banType.temporary");
        }
                
        return(lb);
    }
    
    /**
     * Four names are matched ignoring case, and any other value falls through to very high: medium
     * gives the medium label, while an unknown value such as EXTREME gives very high.
     */
    private String getSensitivityString(String sensitivity)
    {
        String lb = "";
                
        if (sensitivity.equalsIgnoreCase("VERY_LOW")) {
            
            lb = getBundleString("abl.sensitivity.veryLow");
        } else if (sensitivity.equalsIgnoreCase("LOW")) {
            
            lb = getBundleString("abl.sensitivity.low");
        } else if (sensitivity.equalsIgnoreCase("MEDIUM")) {
            
            lb = getBundleString("abl.sensitivity.medium");
        } else if (sensitivity.equalsIgnoreCase("HIGH")) {
            
            lb = getBundleString("abl.sensitivity.high");
        } else {
            
            lb = getBundleString("abl.sensitivity.veryHigh");
        }
        
        return(lb);
    }
    
    /**
     * Unlike the other comparators here, this bundle is read in the inherited locale field rather
     * than the system log locale; a missing key throws MissingResourceException.
     */
    @Override
    public String getBundleString(String key)
    {
        return(ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AutoBlackListSettingsComparator",locale).getString(key));
    }
    

}
