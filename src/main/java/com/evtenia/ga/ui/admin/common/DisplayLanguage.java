package com.evtenia.ga.ui.admin.common;

import com.evtenia.ga.ui.core.Languages;

import java.io.Serializable;

/**
 * A language as shown in a pick list: its display name and its code. Built from a code alone (as
 * read from a stored form) it has no display name until setLanguage is called.
 */
public class DisplayLanguage implements Serializable
{
	private static final long serialVersionUID = 6052417393418855046L;

	private String language = null;
	private String languageCode = null;

	public DisplayLanguage(Languages language)
	{
		// The display name is the language's own local translation.
		this(language.getLocalTranslation(), language.getCode());
	}

	public DisplayLanguage(String languageCode)
	{
		this.languageCode = languageCode;
	}

	public DisplayLanguage(String language, String languageCode)
	{
		this.language = language;
		this.languageCode = languageCode;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public String toString()
	{
		// A language built from a code alone shows its code until setLanguage gives it a name.
		return language == null ? languageCode : language;
	}
}
