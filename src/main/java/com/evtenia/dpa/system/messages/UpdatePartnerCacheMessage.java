/*
 * Carries a partner cache update as a system message: partner ids plus an UpdateCacheAction, and
 * for single-value changes a prefix, key and value. The single-id constructors wrap the id in a
 * one-element array, so the getter yields an array for them.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.partner.UpdateCacheAction;

import java.io.Serializable;

public class UpdatePartnerCacheMessage extends AbstractSystemMessage implements Serializable {


	private static final long serialVersionUID = -3689402846520224427L;
	private int[] partnerIds = null;
	private UpdateCacheAction action = null;
	private String value = null;
	private String prefix = null;
	private String key = null;
	/**
	 * Leaves partnerIds, action and the three strings null until setters fill them.
	 */
	public UpdatePartnerCacheMessage() {
		super();
	}
	public UpdatePartnerCacheMessage(int partnerId, UpdateCacheAction action) {
		this.partnerIds = new int [] { partnerId };
		this.action = action;
	}
	/**
	 * Keeps the caller's array itself rather than a copy.
	 */
	public UpdatePartnerCacheMessage(int [] partnerIds, UpdateCacheAction action) {
		this.partnerIds = partnerIds;
		this.action = action;
	}
	public UpdatePartnerCacheMessage(int partnerId,String prefix,String key,String value) {
		this.partnerIds = new int [] { partnerId };
		this.prefix = prefix;
		this.key = key;
		this.value = value;
		// This form fixes the action to UPDATE_VALUE; only setAction can change it afterwards.
		action = UpdateCacheAction.UPDATE_VALUE;
	}
	public UpdateCacheAction getAction() {
		return action;
	}
	public void setAction(UpdateCacheAction action) {
		this.action = action;
	}
	public int[] getPartnerIds() {
		return partnerIds;
	}
	public void setPartnerIds(int[] partnerIds) {
		this.partnerIds = partnerIds;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

}
