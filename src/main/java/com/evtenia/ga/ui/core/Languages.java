/*
 * Lists the supported user interface languages, each with its language code and a matching Locale.
 * Each language has two display names: its name translated into the request's language, and a
 * fixed label from this package's bundle. parse() maps a code to a constant.
 */
package com.evtenia.ga.ui.core;

import com.evtenia.ga.ui.admin.common.CommonAdminMessages;

import java.util.Locale;
import java.util.ResourceBundle;

public enum Languages
{
	EN("en"),
	DE("de"),
	FR("fr"),
	ES("es"),
	JA("ja"),
	PT("pt"),
	IN("in"),
	ZH("zh"),
	DA("da"),
	NL("nl"),
	IT("it");
	
	private String code = null;
	private Locale locale = null;
	
	Languages(String code)
	{
		this.code = code;
		// Language-only locale with empty country and variant.
		this.locale = new Locale(code, "", "");
	}
	
	public String getCode()
	{
		return this.code;
	}
	
	public Locale getLocale()
	{
		return this.locale;
	}
	
	public String getLocalTranslation()
	{
		// Translated for the current request's locale, so the same constant reads differently for
		// each user.
		return CommonAdminMessages.getUIString("lang." + this.code, UIUtilities.getRequest().getLocale());
	}
	
	public String getLabel()
	{
		// No locale is passed, so the bundle is resolved for the JVM default locale.
		ResourceBundle b = ResourceBundle.getBundle("com.evtenia.ga.ui.core.Languages");
		return b.getString("label." + this.code);
	}
	
	public static Languages parse(String lang, boolean throwIfInvalid)
	{
		for (Languages l : Languages.values()) {
			// Case-insensitive. An unmatched or null code throws only when asked; otherwise it
			// falls back to EN.
			if (l.code.equalsIgnoreCase(lang))
				return l;
		}
		
		if (throwIfInvalid)
			throw new IllegalArgumentException("Invalid Languages type: " + lang);
		else
			return EN;
	}
}
