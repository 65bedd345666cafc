package com.evtenia.ga.core.partner;

/**
 * Tells the cache whether to add, replace or remove an entry, or change only one key value.
 */
public enum UpdateCacheAction
{
    /**
     * add a key value
     */
    ADD,
    /**
     * add or update an entire domain object
     */
    UPDATE, 
    /**
     * add/update only a single key value 
     */
    UPDATE_VALUE,
    /**
     * deletes key/value
     */
    DELETE
}
