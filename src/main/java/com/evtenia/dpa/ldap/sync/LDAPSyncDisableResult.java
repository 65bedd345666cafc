package com.evtenia.dpa.ldap.sync;

/**
 * Keeps disable user results when trying to sync an LDAP server.
 */
public class LDAPSyncDisableResult {

	/**
	 * Both counters start at zero and only ever go up, one per user.
	 */
	private int disabledUserCount = 0;
	private int bypassedUserCount = 0;
	
    /**
     * Constructor
     */
    public LDAPSyncDisableResult() { }
    
    /**
     * Gets the disabled user count.
     * 
     * @return <code>int</code>
     */
	public int getDisabledUserCount() { return disabledUserCount; }
	
    /**
     * Gets the bypassed user count.
     * 
     * @return <code>int</code>
     */
	public int getBypassedUserCount() { return bypassedUserCount; }

	/**
	 * Increments the disabled user count by one.
	 */
	public void incrementDisabledUserCount() { disabledUserCount++; }
	
	/**
	 * Increments the bypassed count by one.
	 */
	public void incrementBypassedUserCount() { bypassedUserCount++; }

}
