package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.addon.CacheRefreshAction;

import java.io.Serializable;

/**
	This message will cause the receiving gateway to take the action on the addons with the id(s)
	provided.  If no addonIds are specified, the action will apply to ALL addons.
 */ 
public class RefreshAddonsMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 1482491811896755805L;
	/**
	 * Stays null until set; the receiver applies this action to the addons listed.
	 */
	private CacheRefreshAction action = null;
	/**
	 * Package-private, unlike the other fields; a null or empty array applies the action to all
	 * addons.
	 */
	int[] addonIds = null;
	
	/**
	 * @return the action
	 */
	public CacheRefreshAction getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(CacheRefreshAction action) {
		this.action = action;
	}
	/**
	 * @return the addonIds
	 */
	public int[] getAddonIds() {
		return addonIds;
	}
	/**
	 * @param addonIds the addonIds to set
	 */
	public void setAddonIds(int[] addonIds) {
		// The array is stored as given, so later changes by the caller show through.
		this.addonIds = addonIds;
	}
}
