/*
 * Holds the single services setting of the summary gadget as an encoded int, defaulting to the
 * same ten service bit values as ActiveSessionsSettingsVO, and converts it to and from a string
 * map under the services key.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specific implementation class for the Active Sessions Summary Gadget Settings
 *
 */
public class ActiveSessionsSummarySettingsVO extends GadgetSettingsVO 
{   
    private static final String SERVICES_PARAM_KEY = "services";
    
    /**
     * Encoded set of services shown by the gadget
     */
    private int services = 0;
    
    /**
     * Constructor
     */
    public ActiveSessionsSummarySettingsVO() 
    {
        // Powers of two from 1 to 512 as decimal strings; the same ten values as
        // ActiveSessionsSettingsVO, listed in a different order.
        List<String> services = new ArrayList<String>(10);
        // service bit values enabled by default
        services.add(String.valueOf(1));
        services.add(String.valueOf(2));
        services.add(String.valueOf(4));

        services.add(String.valueOf(8));
        services.add(String.valueOf(16));
        services.add(String.valueOf(256));
        services.add(String.valueOf(32));
        
        services.add(String.valueOf(64));
        services.add(String.valueOf(128));
        services.add(String.valueOf(512));
        
        this.services = ServicePermission.encode(services);
    }
    
    /**
     * (non-Javadoc)
     * @see com.evtenia.ga.data.db.dashboard.GadgetSettingsVO#loadSettings(java.util.Map)
     */
    @Override
    public void loadSettings(Map<String, String> map) 
    {
        // An absent key keeps the constructor default; a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (map.containsKey(ActiveSessionsSummarySettingsVO.SERVICES_PARAM_KEY)) 
        {
            this.services = Integer.parseInt(map.get(ActiveSessionsSummarySettingsVO.SERVICES_PARAM_KEY));
        }
    }
    
    /**
     * (non-Javadoc)
     * @see com.evtenia.ga.data.db.dashboard.GadgetSettingsVO#getSettingMap()
     */
    @Override
    public Map<String, String> getSettingMap()
    {
        Map<String, String> map = new HashMap<String, String>(2);
        // Written with Integer.toString, which loadSettings parses back with parseInt.
        map.put(SERVICES_PARAM_KEY, Integer.toString(this.services));
        return map;
    }

    /**
     * Get Services
     * 
     * @return services
     */
    public int getServices() 
    {
        return services;
    }

    /**
     * Set Services
     * 
     * @param val
     */
    public void setServices(int val) 
    {
        this.services = val;
    }
}
