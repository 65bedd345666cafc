/*
 * Chooses one locale for each admin request and wraps the request so downstream code sees it. The
 * order of precedence is a supported "language" query parameter, then the language cookie, then
 * the configured default. An unsupported parameter or cookie value falls back to the default.
 * setRequestLocale applies the choice to the wrapper and to ExpressionConfig, and writes the
 * cookie again in every branch except when a valid cookie was reused. The chain then continues
 * with the wrapper, not the raw request.
 */
package com.evtenia.ga.ui.admin;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expressions.ExpressionConfig;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.ui.core.HTTPCookies;
import com.evtenia.ga.ui.core.Languages;
import com.evtenia.ga.ui.core.LocaleRequestWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
	public static final String QUERYPARAM = "language";

	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

	public void destroy()
	{
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		LocaleRequestWrapper request_wrapper = new LocaleRequestWrapper(req);
		List<Languages> languages = AdminClientSettings.getInstance().getSupportedLanguages();
		String language = req.getParameter(QUERYPARAM);
		String cookie_lang = null;
		Cookie[] cookies = req.getCookies();
		boolean is_secure = req.isSecure();
		// The cookie name depends on whether the request is secure, so HTTP and HTTPS requests
		// read and write separate cookies; if several cookies match, the last one in the array
		// wins.
		String ck = HTTPCookies.ADMIN_LANGUAGE.getCookieName(is_secure);
		if(cookies != null)
		{
			for(Cookie cookie : cookies)
			{
				if(cookie.getName().equalsIgnoreCase(ck))
				{
					cookie_lang = cookie.getValue();
				}
			}
		}
		//requested language is valid
		if(isValidLanguage(languages, language))
		{
			// Example: ?language=FR matches a supported code "fr" case-insensitively, new Locale
			// lowercases it, and the cookie written back holds "fr".
			setRequestLocale(new Locale(language), request_wrapper, resp, true);
		}
		else if(StringUtilities.isNotEmpty(language))
		{
			//language requested not supported, set to default
			setRequestLocale(new Locale(AdminClientSettings.getInstance().getDefaultLanguage().getCode()), request_wrapper, resp, true);
		}
		else if(!StringUtilities.isEmpty(cookie_lang))
		{
			if(isValidLanguage(languages, cookie_lang))
			{
				setRequestLocale(new Locale(cookie_lang), request_wrapper, resp, false);
			}
			else
			{
				//cookie has invalid language
				setRequestLocale(new Locale(AdminClientSettings.getInstance().getDefaultLanguage().getCode()), request_wrapper, resp, true);
			}
		}
		else
		{
			setRequestLocale(AdminClientSettings.getInstance().getDefaultLanguage().getLocale(), request_wrapper, resp, true);
		}
		chain.doFilter(request_wrapper, response);
	}

	private boolean isValidLanguage(List<Languages> languages, String language)
	{
		// A null language never matches because equalsIgnoreCase(null) is false, which is how a
		// missing parameter falls through to the cookie check.
		return languages.stream().anyMatch(supported -> supported.getCode().equalsIgnoreCase(language));
	}

	private void setRequestLocale(Locale locale, LocaleRequestWrapper wrapper, HttpServletResponse resp, boolean new_cookie)
	{
		List<Locale> locales = new ArrayList<>();
		locales.add(locale);
		wrapper.setLocale(locale);
		wrapper.setLocales(locales);
		if(new_cookie)
		{
			boolean is_secure = wrapper.isSecure();
			Cookie ck = new Cookie(HTTPCookies.ADMIN_LANGUAGE.getCookieName(is_secure), locale.getLanguage());
			ck.setHttpOnly(true);
			// A negative max age makes this a session cookie that the browser drops when it
			// closes.
			ck.setMaxAge(-1);
			ck.setPath("/");
			ck.setSecure(is_secure);
			resp.addCookie(ck);
		}
		ExpressionConfig.getInstance().setLocale(locale);
	}
}
