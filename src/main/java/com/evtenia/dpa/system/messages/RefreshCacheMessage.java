package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * The RefreshCacheMessage is used to clear the cache(s) of all application instances or just the gateway
 * specified as sender on an instance.
 */
public class RefreshCacheMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 4940931598223043871L;
	/**
	 * Stays null until set.
	 */
	private CacheType cacheType = null;
	/**
	 * Defaults to false, marking the refresh as local to the sender's gateway.
	 */
	private boolean remote = false;
	
	/**
	 * @return the cacheType
	 */
	public CacheType getCacheType() {
		return cacheType;
	}
	/**
	 * @param cacheType the cacheType to set
	 */
	public void setCacheType(CacheType cacheType) {
		this.cacheType = cacheType;
	}
	/**
	 * @return the remote
	 */
	public boolean isRemote() {
		return remote;
	}
	/**
	 * @param remote the remote to set
	 */
	public void setRemote(boolean remote) {
		this.remote = remote;
	}
}
