package com.evtenia.dpa.ldap.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps group sync results when trying to sync an LDAP server.
 */
public class LDAPSyncGroupResult {

	/**
	 * All lists start empty, never null, so callers may iterate them right after construction.
	 */
	private List<String> processedUserDNs = null, addedUserDNs = null,
		updatedUserDNs = null, bypassedUserDNs = null,
		conflictUserDNs = null;

    /**
     * Constructor
     */
    public LDAPSyncGroupResult() { 
    	// The capacity of 10 is only an initial size; the lists grow as needed.
    	processedUserDNs = new ArrayList<String>(10);
    	addedUserDNs = new ArrayList<String>(10);
    	updatedUserDNs = new ArrayList<String>(10);
    	bypassedUserDNs = new ArrayList<String>(10);
    	conflictUserDNs = new ArrayList<String>(10);    	
    }
    
    /**
     * Gets the user DNs that were processed.
     * 
     * @return <code>List<String></code>
     */
	public List<String> getProcessedUserDNs() { return processedUserDNs; }
	
	/**
	 * Adds a DN to the user DNs list that were processed.
	 * 
	 * @param userDN a user DN
	 */
	public void addProcessedUserDN(String userDN) { processedUserDNs.add(userDN); }

    /**
     * Gets the user DNs that were added during the sync.
     * 
     * @return <code>List<String></code>
     */
	public List<String> getAddedUserDNs() { return addedUserDNs; }
	
	/**
	 * Adds a DN to the user DNs list that were added during the sync.
	 * 
	 * @param userDN a user DN
	 */
	public void addAddedUserDN(String userDN) { addedUserDNs.add(userDN); }

    /**
     * Gets the user DNs that were updated during the sync.
     * 
     * @return <code>List<String></code>
     */
	public List<String> getUpdatedUserDNs() { return updatedUserDNs; }
	
	/**
	 * Adds a DN to the user DNs list that were updated during the sync.
	 * 
	 * @param userDN a user DN
	 */
	public void addUpdatedUserDN(String userDN) { updatedUserDNs.add(userDN); }

    /**
     * Gets the user DNs that were bypassed during the sync.
     * 
     * @return <code>List<String></code>
     */
	public List<String> getBypassedUserDNs() { return bypassedUserDNs; }
	
	/**
	 * Adds a DN to the user DNs list that were bypassed during the sync.
	 * 
	 * @param userDN a user DN
	 */
	public void addBypasedUserDN(String userDN) { bypassedUserDNs.add(userDN); }

    /**
     * Gets the user DNs that were in conflict during the sync.
     * 
     * @return <code>List<String></code>
     */
	public List<String> getConflictUserDNs() { return conflictUserDNs; }
	
	/**
	 * Adds a DN to the user DNs list that were in conflict during the sync.
	 * 
	 * @param userDN a user DN
	 */
	public void addConflictUserDN(String userDN) { conflictUserDNs.add(userDN); }

	
}
