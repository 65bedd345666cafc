/*
 * Read-only wrapper for the document view page: it resolves the add-on name from the add-on cache
 * and formats the created and modified times with the shared DPAPreferences date-time format.
 */
package com.evtenia.ga.ui.admin.partner.document;

import com.evtenia.dpa.DPAPreferences;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.edi.document.EDIDocument;

public class ViewDocumentForm 
{
	private EDIDocument document = null;

	public ViewDocumentForm(EDIDocument document) 
	{
		this.document = document;
	}

	public EDIDocument getDocument() 
	{
		return document;
	}

	/**
	 * Empty string when the cache has no add-on for the document's UUID.
	 */
	public String getDocumentName()
	{
		String retVal = "";
		CachedAddon addon = AddonCache.getInstance().getAddon(document.getAddonUUID());
		if(addon != null)
			retVal = addon.getName();
		return retVal;
	}
	
	public String getModifiedOn()
	{
		return DPAPreferences.DATE_TIME_FORMAT.format(document.getModifiedOn());
	}
	
	public String getCreatedOn()
	{
		return DPAPreferences.DATE_TIME_FORMAT.format(document.getCreatedOn());
	}	
}
