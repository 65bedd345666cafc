package com.evtenia.security.context;

import com.evtenia.security.data.GlobalSecuritySettingsVO;

import java.util.Locale;

/**
 * What the application hands the security library: the locale of the system log and the global
 * security settings.
 */
public interface SecurityContextConfiguration {
	Locale getSystemLogLocale();

	/**
	 * May return null; SecurityContext then uses default settings.
	 */
	GlobalSecuritySettingsVO getGlobalSecuritySettings();
}
