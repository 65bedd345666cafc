/*
 * Chooses the locale for each request and passes a LocaleRequestWrapper carrying it down the
 * chain. The listener info matched to the request's address supplies a map of language code to
 * enabled flag. A language stored in the session overrides the wc_language parameter and is
 * cleared after one use. Otherwise the parameter decides, then the language cookie, then the
 * browser locale. An enabled language is used and stored in a cookie, while an unknown or disabled
 * one falls back to English.
 */
package com.evtenia.ga.ui.wc.application;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.ui.core.HTTPCookies;
import com.evtenia.ga.ui.core.LocaleRequestWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocaleFilter implements Filter
{
	public final static String QUERYPARAM = "wc_language";
	
	@Override
	public void destroy()
	{

	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void doFilter(ServletRequest req , ServletResponse resp , FilterChain chain) throws IOException , ServletException
	{
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)resp;
				
		LocaleRequestWrapper requestWrapper = new LocaleRequestWrapper(request);
		
		GHTTPSListenerInfo info = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);
		
		Map<String , Boolean> map = info.getLanguages();
		
		String lang = request.getParameter(LocaleFilter.QUERYPARAM);
		String cookieLang = null;
		Cookie [] cookies = request.getCookies();
		
		boolean secure = request.isSecure();
		
		// The cookie name depends on whether the request is secure, so HTTP and HTTPS use separate
		// language cookies.
		String langCookie = HTTPCookies.WC_LANGUAGE.getCookieName(secure);
		
		//Se è presente in sessione uso la lingua salvata in sessione
		if(request.getSession().getAttribute(SessionAttributes.WC_LANGUAGE.getAttributeKey()) != null)
		{
			// getSession() creates a session if none exists; the stored language is cleared right
			// away, so it applies to this one request.
			lang = request.getSession().getAttribute(SessionAttributes.WC_LANGUAGE.getAttributeKey()).toString();
			request.getSession().setAttribute(SessionAttributes.WC_LANGUAGE.getAttributeKey(), null);
		}
		
		//Recupero il valore dal cookie
		if(cookies != null)
		{
			// Names are compared ignoring case, and if several cookies match, the last one wins.
			for(Cookie cookie : cookies)
			{
				if(cookie.getName().equalsIgnoreCase(langCookie))
					cookieLang = cookie.getValue();
			}
		}

		//Setto la lingua se viene trovato un parametro e la stessa
		//è tra quelle abilitate
		if(map.get(lang) != null && map.get(lang).booleanValue())
		{
			Locale locale = new Locale(lang);
			
			List<Locale> locales = new ArrayList<Locale>();
			
			locales.add(locale);
			
			requestWrapper.setLocale(locale);
			
			requestWrapper.setLocales(locales);
			
			Cookie cookie = new Cookie(langCookie , locale.getLanguage());
			cookie.setHttpOnly(true);
			// A max age of -1 makes it a browser-session cookie; path "/" covers the whole site,
			// and the secure flag follows the request.
			cookie.setMaxAge(-1);
			cookie.setPath("/");
			cookie.setSecure(secure);
			
			response.addCookie(cookie);
		}
		else if(!StringUtilities.isEmpty(lang) && map.get(lang) == null)
		{
			Locale locale = new Locale("en");
			
			List<Locale> locales = new ArrayList<Locale>();
			
			locales.add(locale);
			
			requestWrapper.setLocale(locale);
			
			requestWrapper.setLocales(locales);
			
			Cookie cookie = new Cookie(langCookie , locale.getLanguage());
			cookie.setHttpOnly(true);
			cookie.setMaxAge(-1);
			cookie.setPath("/");
			cookie.setSecure(secure);
			
			response.addCookie(cookie);
		}
		else if(!StringUtilities.isEmpty(lang) && map.get(lang) != null && !map.get(lang).booleanValue())
		{
			Locale locale = new Locale("en");
			
			List<Locale> locales = new ArrayList<Locale>();
			
			locales.add(locale);
			
			requestWrapper.setLocale(locale);
			
			requestWrapper.setLocales(locales);
			
			Cookie cookie = new Cookie(langCookie , locale.getLanguage());
			cookie.setHttpOnly(true);
			cookie.setMaxAge(-1);
			cookie.setPath("/");
			cookie.setSecure(secure);
			
			response.addCookie(cookie);
		}
		else if(!StringUtilities.isEmpty(cookieLang) && map.get(cookieLang) != null && map.get(cookieLang).booleanValue())
		{
			Locale locale = new Locale(cookieLang);
			
			List<Locale> locales = new ArrayList<Locale>();
			
			locales.add(locale);
			
			requestWrapper.setLocale(locale);
			
			requestWrapper.setLocales(locales);
		}
		else if(!StringUtilities.isEmpty(cookieLang) && map.get(cookieLang) != null && !map.get(cookieLang).booleanValue())
		{
			Locale locale = new Locale("en");

			List<Locale> locales = new ArrayList<Locale>();

			locales.add(locale);

			requestWrapper.setLocale(locale);

			requestWrapper.setLocales(locales);

			Cookie cookie = new Cookie(langCookie , locale.getLanguage());
			cookie.setHttpOnly(true);
			cookie.setMaxAge(-1);
			cookie.setPath("/");
			cookie.setSecure(secure);
			
			response.addCookie(cookie);
		}
		else
		{
			// Nothing usable was given, so the container's request locale (from Accept-Language,
			// or the server default) is kept.
			Locale locale = request.getLocale();
			List<Locale> locales = new ArrayList<Locale>();
			
			locales.add(locale);
						
			requestWrapper.setLocale(locale);
			requestWrapper.setLocales(locales);
		}
		
		chain.doFilter(requestWrapper, response);
	}
	
	@Override
	public void init(FilterConfig config) throws ServletException
	{	
	}
}
