/*
 * Holds two gadget settings, a row count and an encoded set of services, with defaults of 5 rows
 * and ten service bit values. loadSettings overwrites either field only when its key is present in
 * the string map. getSettingMap writes both back under the same keys as decimal strings, so the
 * two round-trip.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specific implementation class for the Active Sessions Gadget Settings
 *
 */
public class ActiveSessionsSettingsVO extends GadgetSettingsVO 
{
    /**
     * Shared by loadSettings and getSettingMap, so a key change must apply to both.
     */
    private static final String ROWS_PARAM_KEY = "rows";
    private static final String SERVICES_PARAM_KEY = "services";
    
    private int rows = 0;
    private int services = 0;
    
    /**
     * Constructor
     */
    public ActiveSessionsSettingsVO() 
    {
        // service bit values enabled by default
        List<String> services = new ArrayList<String>(10);
        // Each entry is the decimal string of a power of two from 1 to 512;
        // ServicePermission.encode turns the list into the single int kept in services.
        services.add(String.valueOf(1));
        services.add(String.valueOf(2));
        services.add(String.valueOf(4));

        services.add(String.valueOf(8));
        services.add(String.valueOf(16));
        services.add(String.valueOf(256));
        services.add(String.valueOf(32));
        services.add(String.valueOf(512));
        
        services.add(String.valueOf(64));
        services.add(String.valueOf(128));
        
        this.services = ServicePermission.encode(services);
        this.rows = 5;
    }
    
    /**
     * (non-Javadoc)
     * @see com.evtenia.ga.data.db.dashboard.GadgetSettingsVO#loadSettings(java.util.Map)
     */
    @Override
    public void loadSettings(Map<String, String> map) 
    {
        // parseInt throws NumberFormatException on a non-numeric value; if rows parses and
        // services then fails, rows keeps its new value.
        if (map.containsKey(ActiveSessionsSettingsVO.ROWS_PARAM_KEY)) {
            this.rows = Integer.parseInt(map.get(ActiveSessionsSettingsVO.ROWS_PARAM_KEY));
        }
        
        if (map.containsKey(ActiveSessionsSettingsVO.SERVICES_PARAM_KEY)) {
            this.services = Integer.parseInt(map.get(ActiveSessionsSettingsVO.SERVICES_PARAM_KEY));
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
        // With defaults this maps rows to "5"; after setRows(10) it would be "10".
        map.put(ROWS_PARAM_KEY, Integer.toString(this.rows));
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

    /**
     * Get Rows
     * @return rows
     */
    public int getRows() 
    {
        return rows;
    }

    /**
     * Set Rows
     * 
     * @param val
     */
    public void setRows(int val) 
    {
        this.rows = val;
    }
}
