/*
 * Chooses a web-client language by matching the browser's preferred locales, in order, against the
 * enabled language packs of the brand on the listener that received the request, falling back to
 * English. One variant returns the pack's Locale and the other its language code, using the same
 * loop. The browser-named methods only delegate to these.
 */
package com.evtenia.ga.ui.wc;

import com.evtenia.ga.core.services.ghttps.GHTTPSLanguagePack;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguageSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.ui.core.Languages;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class WebClientLocaleUtilities {
	
	
	public static Locale getBrowserLocale(HttpServletRequest request) {
		return getSupportedLocale(request);
	}
	
	
	public static String getBrowserLocaleCode(HttpServletRequest request) {
		return getSupportedLocaleCode(request);
	}
	
	
	public static Locale getSupportedLocale(HttpServletRequest request) {
		// Per the servlet API, getLocales lists the Accept-Language locales by decreasing
		// preference, or the server default locale when the header is absent.
		Enumeration locales = request.getLocales();
		
		if(locales != null) {
			GHTTPSLanguageSettings languageSettings = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request)
					.getBrand().getLanguages();
			while(locales.hasMoreElements()) {
				Locale locale = (Locale)locales.nextElement();
				for (GHTTPSLanguagePack pack: languageSettings.getLanguagePacks()){
					// Only the language part is compared: a browser "fr-CA" matches an enabled
					// pack whose locale language is "fr", and the pack's own locale is returned.
					// Because browser preference is the outer loop, the first preferred language
					// with an enabled pack wins, whatever the pack order.
					if (locale.getLanguage().equals(pack.getLocale().getLanguage()) && pack.isEnabled())
						return pack.getLocale();
				}				
			}
		}
		// Reached when no preferred language matches an enabled pack.
		return Languages.EN.getLocale();			
	}
	
	public static String getSupportedLocaleCode(HttpServletRequest request) {
		Enumeration locales = request.getLocales();
		
		if(locales != null) {
			GHTTPSLanguageSettings languageSettings = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request)
					.getBrand().getLanguages();
			while(locales.hasMoreElements()) {
				Locale locale = (Locale)locales.nextElement();
				for (GHTTPSLanguagePack pack: languageSettings.getLanguagePacks()){
					// Same match as getSupportedLocale, returning the pack's code instead of its
					// locale.
					if (locale.getLanguage().equals(pack.getLocale().getLanguage()) && pack.isEnabled())
						return pack.getLanguageCode();
				}				
			}
		}
		// English code when nothing matches.
		return Languages.EN.getCode();			
	}	
	
}
