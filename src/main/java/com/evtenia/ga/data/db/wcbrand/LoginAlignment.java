/*
 * Lists the login box alignments for a web client brand. Each alignment maps to a one-letter
 * stored code and a localized label taken from the brand message bundle.
 */
package com.evtenia.ga.data.db.wcbrand;

import java.util.Locale;
import java.util.ResourceBundle;

public enum LoginAlignment {
	LEFT("label.left","L"),
	CENTER("label.center","C"),
	RIGHT("label.right","R");
	
	private String label=null;
	private String code=null;

	LoginAlignment(String aLabel, String aCode) {
		label=aLabel;
		code=aCode;
	}
	
	public String getLabel(Locale locale)  {
		return LoginAlignment.getBundleString(label,locale);
	}
	
	public String getCode() {
		return code;
	}
	
	public static LoginAlignment parse(String key){
		for (LoginAlignment value : values()){
			// Matching ignores the case of the key. A code that matches nothing, such as "X",
			// falls back to RIGHT instead of failing.
			if(value.getCode().equals(key.toUpperCase())){
				return value;
			}
		}
		return RIGHT;
	}
	
	private static String getBundleString(String aKey,Locale aLocale)	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.wcbrands.WebClientBrandMessages",aLocale).getString(aKey);
	}

}
