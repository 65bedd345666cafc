/*
 * Lists the image choices for a web client brand. Each choice has a one-letter stored code and a
 * message key that is resolved against the brand message bundle for a given locale.
 */
package com.evtenia.ga.data.db.wcbrand;

import java.util.Locale;
import java.util.ResourceBundle;

public enum ImageType 
{
	DEFAULT("label.default","D"),
	CUSTOM("label.custom","C"),
	NONE("label.none","N");

	private String code=null;
	private String label=null;

	ImageType(String aLabel,String aCode)
	{
		label=aLabel;
		code=aCode;
	}
	
	public boolean isCustom() {
		return this==CUSTOM;
	}

	public String getCode()
	{
		return code;
	}

	public String getLabel(Locale locale) {
		return getBundleString(label, locale);
	}
	
	/**
	 * Unknown codes fall back to DEFAULT.
	 */
	public static ImageType parse(String key)
	{
		for (ImageType value : values()) {
			// The key is upper-cased before matching, so "c" and "C" both give CUSTOM.
			if (value.getCode().equals(key.toUpperCase())) {
				return value;
			}
		}
		return DEFAULT;
	}
	
	private static String getBundleString(String aKey, Locale aLocale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.wcbrands.WebClientBrandMessages",aLocale).getString(aKey);
	}


}
