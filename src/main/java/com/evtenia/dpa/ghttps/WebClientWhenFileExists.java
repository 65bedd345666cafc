package com.evtenia.dpa.ghttps;

import com.evtenia.ga.ui.wc.common.WebClientSettings;

/**
 * What a web client upload does when the target file exists: overwrite it, upload under a new
 * name, skip the file or report an error. The constant name is the value forms and settings use.
 */
public enum WebClientWhenFileExists
{
	OVERWRITE,
	RENAME,
	SKIP,
	ERROR;

	/**
	 * @param value a constant name, case ignored
	 * @return the constant; the configured default for an empty or unknown value
	 */
	public static WebClientWhenFileExists parse(String value)
	{
		// The value is trimmed and case is ignored, so " rename " gives RENAME. A null, blank or
		// unknown value gives the default from WebClientSettings.
		if (value != null)
			for (WebClientWhenFileExists w : values())
				if (w.name().equalsIgnoreCase(value.trim()))
					return w;
		return WebClientSettings.getInstance().getDefaultWfeAction();
	}
}
