package com.evtenia.ga.data.db.dashboard;

import java.util.HashMap;
import java.util.Map;

/**
 * Specific implementation class for the Active Jobs Gadget Settings
 *
 */
public class ActiveJobsSettingsVO extends GadgetSettingsVO 
{
    /**
     * Constructor
     */
    public ActiveJobsSettingsVO() 
    {
        
    }
    
    /**
     * (non-Javadoc)
     * @see com.evtenia.ga.data.db.dashboard.GadgetSettingsVO#loadSettings(java.util.Map)
     */
    @Override
    public void loadSettings(Map<String, String> m) 
    {
        
    }
    
    /**
     * (non-Javadoc)
     * @see com.evtenia.ga.data.db.dashboard.GadgetSettingsVO#getSettingMap()
     */
    @Override
    public Map<String, String> getSettingMap() 
    {
        // This gadget has no settings, so an empty map is returned and loadSettings ignores its
        // input.
        return new HashMap<String, String>(1);
    }
}
