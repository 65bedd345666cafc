package com.evtenia.dpa.ldap.sync;

/**
 * Interface that all concrete sync processor classes must implement.
 *
 */
public interface LDAPSyncProcessor {

	/**
	 * Syncs the data from an external server with the local server.
	 * 
	 * @return <code>LDAPSyncResult</code>
	 */
	LDAPSyncResult sync();

}
