package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * TriggerCache is a class for efficient retrieval of TriggerVO objects.
 * 
 * <p>
 * 
 * The approach to use this cache is to ask for triggers by passing
 * in the event type ID and a domain ID. A domain ID of -1 returns
 * the triggers of every domain.
 * 
 * <p>
 * 
 * The TriggerCache keeps the active triggers in memory.<br>
 * It also allows you to refresh its content without interrupting its
 * operation by calling the refresh method.
 * 
 */
public class TriggerCache {

    /**
     * LOGGER logs the error raised while loading triggers in memory.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TriggerCache.class);
    
    /**
     * The key for the map is the Integer object
     * representing an event type ID, and the value is
     * a List of TriggerVO objects.
     */
    private Map<Integer, List<TriggerVO>> map = null;
    
    /**
     * 
     * Prevents TriggerCache from being instantiated by
     * private constructor. To use it you must call getInstance().
     * 
     */
    private TriggerCache() {
        // TreeMap keeps event type IDs in ascending order; the wrapper makes single get and put
        // calls thread-safe.
        this.map = Collections.synchronizedMap(new TreeMap<Integer, List<TriggerVO>>());
        // Filled on construction, so the first getInstance call already reads from the database.
        this.refresh();
    }
    
    /**
     * 
     * This is a nested class that holds a final single instance of
     * TriggerCache.
     * 
     */
    private static class TriggerCacheHolder {
        /**
         * Created on first access to the holder class, which the JVM makes thread-safe.
         */
        public static final TriggerCache INSTANCE = new TriggerCache();
    }

    /**
     * 
     * Returns the only instance of TriggerCache.
     * 
     * @return	TriggerCache
     * 
     */
    public static synchronized TriggerCache getInstance() {
        // The holder already guarantees one instance, so this returns the same object on every
        // call.
        return (TriggerCacheHolder.INSTANCE);
    }
    
    /**
     * 
     * Returns the list of TriggerVO for an
     * event type and domain ID.
     * 
     * @param eventTypeID				An integer representing an event type ID.
     * @param domainID					An integer representing domain ID, or -1 for any domain.
     * @return	List<TriggerVO>, or null if there are none for the event type.
     * 
     */
    public List<TriggerVO> getTriggers(int eventTypeID, int domainID) {

        // First lookup by event type ID
        List<TriggerVO> list = this.map.get(Integer.valueOf(eventTypeID));
        
        // Check if domain ID is any
        if (domainID == -1 || list == null)
            return (list);

        // Lookup by domain ID
        List<TriggerVO> newList = new ArrayList<TriggerVO>(list.size());
        // Returns a new list even when nothing matches, so the result is empty rather than null
        // once the event type exists.
        for (TriggerVO vo : list)
            if (vo.getDomain().getId() == domainID)
                newList.add(vo);

        return (newList);

    }

    /**
     * 
     * Causes this TriggerCache object to update its content
     * from the database.
     * 
     */
    public void refresh() {

        // On a DAOException the old map stays in place, so readers keep seeing the last good
        // triggers.
        try {
            // Create the map
            Map<Integer, List<TriggerVO>> map = 
                Collections.synchronizedMap(new TreeMap<Integer, List<TriggerVO>>());
            
            // Grab all active triggers
            List<TriggerVO> resultList = TriggerDAOImpl.getInstance().getActiveTriggers();
            
            // Group consecutive triggers by event type ID
            int controlValue = 0;
            // Grouping relies on the DAO returning triggers ordered by event type ID; an unordered
            // list would replace earlier groups in the map.
            int eventTypeID;
            List<TriggerVO> valueList = null;
            
            for (TriggerVO vo : resultList) {
                
                eventTypeID = vo.getEventTypeID();
                // controlValue starts at 0, so this assumes no event type uses ID 0; otherwise its
                // first trigger would hit a null list.
                if (eventTypeID != controlValue) {
                    valueList = new ArrayList<TriggerVO>(5);
                    map.put(Integer.valueOf(eventTypeID), valueList);
                }
                
                valueList.add(vo);
                controlValue = eventTypeID;
            }
            
            // The new map is swapped in with one assignment, so getTriggers never sees a
            // half-built map.
            this.map = map;
            
        } catch (DAOException e) {
            String message = "Unable to refresh TriggerCache: " + e.getMessage();
            LOGGER.error(message, e);
        }
    }
}
