/*
 * Holds the system-wide trigger switch, loaded from the settings table and shared as one lazily
 * created instance. getCurrentPreferences builds that instance on the first call and loads the
 * stored value. save writes the value back and asks the worker dispatcher to refresh the trigger
 * preferences cache. refresh reloads from the database into the same object.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains trigger framework related settings such as whether triggers are
 * enabled for this system.
 */
public class TriggerPreferences implements Cloneable, Serializable
{
    private static Logger LOGGER = 
            LoggerFactory.getLogger(TriggerPreferences.class);

    private static final long serialVersionUID = 395241376076596559L;

    public static final String TRIGGERS_ENABLED = "triggers.enabled";

    
    /**
     * Stored as text; the constructor sets true, so triggers stay enabled when no setting exists
     * or loading fails.
     */
    private String enabled = null;
    
    private static TriggerPreferences instance = null;

    private TriggerPreferences()
    {
        enabled = "true";
    }

    /**
     * Synchronized, so concurrent first calls create and load only one instance.
     */
    public static synchronized TriggerPreferences getCurrentPreferences()
    {
        if(null == instance)
        {
            if (null == instance)
            {
                instance = new TriggerPreferences();
                instance.loadPreferences();
            }
        }
        
        return instance;
    }

    public String getEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(String enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean isTriggersEnabled()
    {
        // True in any letter case enables triggers; every other value disables them.
        return enabled.equalsIgnoreCase("true");
    }
    
    public void loadPreferences()
    {
        SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
        Map<?, ?> prefsAsMap = null;
        
        try
        {
            // Fetches every setting whose key matches the triggers% pattern; only the enabled key
            // is read from the result.
            prefsAsMap = dao.getSettingsAsMap("triggers%");
            
            String value = (String) prefsAsMap.get(TRIGGERS_ENABLED);
            
            // An absent key keeps the current value instead of clearing it.
            if(value != null)
            {
                enabled = value;
            }
        }
        catch(DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public void save() throws DAOException
    {
        SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
        List<SettingVO> settings = new ArrayList<SettingVO>(8);
        
        settings.add(new SettingVO(TRIGGERS_ENABLED, enabled));
        
        dao.update(settings);
        
        SystemWorkerDispatcher.refreshCache(CacheType.TRIGGER_PREFERENCES);
    }

    public void refresh()
    {
        loadPreferences();
    }

    @Override
    public Object clone()
    {
        // The copy is built directly, so it takes this object's value without a database load and
        // stays separate from the shared instance.
        TriggerPreferences retValue = new TriggerPreferences();

        retValue.enabled = this.enabled;

        return retValue;
    }
}
