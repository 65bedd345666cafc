/*
 * Lists the three website embedding options, each with a stored code and a label message key.
 * parse() maps a code back to its constant, and getEmbeddingPermissions() builds select items for
 * a form.
 */
package com.evtenia.ga.ui.core;

import com.evtenia.ga.ui.admin.common.CommonAdminMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

public enum EmbeddingPermission
{
	NO_WEBSITE("0", "label.site.none"),
	SPECIFIC_WEBSITE("1", "label.site.specific"),
	ANY_WEBSITE("2", "label.site.any");
	
	private String code = null;
	private String label = null;
	
	private EmbeddingPermission(String code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	public String getCode()
	{
		return this.code;
	}
	
	public String getLabel(Locale locale)
	{
		// The key is resolved on each call in the given locale, so the same constant can be
		// labelled in different languages.
		return CommonAdminMessages.getUIString(this.label, locale);
	}
	
	public static EmbeddingPermission parse(String code)
	{
		for (EmbeddingPermission ep : values()) {
			// Codes "0", "1" and "2" must match exactly. Any other value, null included, ends in
			// IllegalArgumentException.
			if (ep.getCode().equals(code))
				return ep;
		}
		
		throw new IllegalArgumentException("Invalid EmbeddingPermission code specified");
	}
	
	public static List<SelectItem> getEmbeddingPermissions(Locale locale)
	{
		List<SelectItem> permissions = new ArrayList<SelectItem>();
		
		for (EmbeddingPermission ep : values())
			permissions.add(new SelectItem(ep, ep.getLabel(locale)));
		
		return permissions;
	}
}
