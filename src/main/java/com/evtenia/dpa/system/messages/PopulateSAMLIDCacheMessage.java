package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to populate the SAML Assertion ID cache with a copy of the IDs from all other nodes.
 */
public class PopulateSAMLIDCacheMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 6073466551395824061L;
	/**
	 * Both flags default to false, but the only constructor sets them, so each message names the
	 * caches it fills.
	 */
	private boolean includeAdmin = false;
	private boolean includeWeb = false;

	/**
	 * There is no no-argument constructor, so callers must pick both the admin and the web cache
	 * choice.
	 */
	public PopulateSAMLIDCacheMessage(boolean includeAdmin, boolean includeWeb) {
		this.includeAdmin = includeAdmin;
		this.includeWeb = includeWeb;
	}

	/**
	 * @return the includeAdmin
	 */
	public boolean isIncludeAdmin() {
		return includeAdmin;
	}

	/**
	 * @param includeAdmin the includeAdmin to set
	 */
	public void setIncludeAdmin(boolean includeAdmin) {
		this.includeAdmin = includeAdmin;
	}

	/**
	 * @return the includeWeb
	 */
	public boolean isIncludeWeb() {
		return includeWeb;
	}

	/**
	 * @param includeWeb the includeWeb to set
	 */
	public void setIncludeWeb(boolean includeWeb) {
		this.includeWeb = includeWeb;
	}
}
