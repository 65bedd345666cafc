/*
 * In restricted mode, hands browsers CloudFront signed cookies for a one-day window, signed with a
 * key from a local keystore. A request that lacks a WebDocExpires cookie dated in the future gets
 * fresh signature, policy, key-pair-id and expiry cookies. setCookieValues builds these into
 * shared instance fields, and applyCookieValues copies them onto the response, both under the
 * filter's lock. Outside restricted mode every request passes straight through, and a signing
 * failure is printed while the request still proceeds.
 */
package com.evtenia.ga.ui.admin;

import com.amazonaws.services.cloudfront.util.SignerUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.security.ssl.util.GlobalKeyStoreUtilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDocFilter implements Filter
{
	private static final String POLICY_COOKIE = "CloudFront-Policy";
	private static final String SIGNATURE_COOKIE = "CloudFront-Signature";
	private static final String KEYPAIR_ID_COOKIE = "CloudFront-Key-Pair-Id";
	private static final String EXPIRES_COOKIE = "WebDocExpires";
	/**
	 * These are read once when the class initializes and never read again, so every cookie carries
	 * the values seen at that moment.
	 */
	private static final String KEY_ID = SystemProperty.WEBDOC_KEY_ID.getValue();
	private static final String DOMAIN = SystemProperty.WEBDOC_DOMAIN.getValue();
	private static final String KEYSTORE_NAME = "webDocKeys.bcfks";

	private Cookie signCookie = null;
	private Cookie policyCookie = null;
	private Cookie keyIdCookie = null;
	private Cookie expiresCookie = null;
	/**
	 * Instance state shared by every request through this filter; it is only touched while
	 * holding this filter's lock, so concurrent requests cannot overwrite each other's cookies.
	 */
	private boolean secure = false;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{

	}

	@Override
	public void destroy()
	{

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
		if(!SystemInfo.isRestrictedMode())
		{
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		if(needsCookies(req))
		{
			// Building and applying stay in one locked block so a second request cannot replace
			// the shared cookie fields between the two steps.
			synchronized(this)
			{
				secure = req.isSecure();
				try
				{
					setCookieValues();
					applyCookieValues(resp);
				}
				catch(WebDocException e)
				{
					// On failure the fields keep whatever the last successful run left (null
					// before the first), and applyCookieValues is skipped.
					e.printStackTrace();
				}
			}
		}
		else
		{
			chain.doFilter(request, response);
			return;
		}
		chain.doFilter(request, resp);
	}

	private void setCookieValues() throws WebDocException
	{
		PrivateKey prv_key = obtainKeyFromKeystore();
		Calendar date_container = Calendar.getInstance();
		date_container.add(Calendar.DAY_OF_YEAR, 1);
		Date expDate = date_container.getTime();
		// The policy needs seconds: an expiry of 86,400,999 ms becomes "86400" after integer
		// division.
		String sec_since_epoch = String.valueOf(expDate.getTime() / 1000);
		String policy = "{\"Statement\":[{\"Condition\":{\"DateLessThan\":{\"AWS:EpochTime\":" + sec_since_epoch + "}}}]}";

		byte[] signature = null;
		try
		{
			// Signs the exact UTF-8 bytes of the policy JSON; that same JSON goes into the policy
			// cookie, so the two must stay identical.
			signature = SignerUtils.signWithSha1RSA(policy.getBytes("UTF8"), prv_key);
		}
		catch(InvalidKeyException | UnsupportedEncodingException e)
		{
			throw new WebDocException(e);
		}
		String signature_str = SignerUtils.makeBytesUrlSafe(signature);
		String policy_str = SignerUtils.makeStringUrlSafe(policy);
		signCookie = new Cookie(SIGNATURE_COOKIE, signature_str);
		signCookie.setDomain(DOMAIN);
		signCookie.setHttpOnly(true);
		signCookie.setPath("/");
		signCookie.setSecure(secure);
		
		policyCookie = new Cookie(POLICY_COOKIE, policy_str);
		policyCookie.setDomain(DOMAIN);
		policyCookie.setHttpOnly(true);
		policyCookie.setPath("/");
		policyCookie.setSecure(secure);
		
		keyIdCookie = new Cookie(KEYPAIR_ID_COOKIE, KEY_ID);
		keyIdCookie.setDomain(DOMAIN);
		keyIdCookie.setHttpOnly(true);
		keyIdCookie.setPath("/");
		keyIdCookie.setSecure(secure);
		
		// Unlike the policy, this holds milliseconds and has no domain, so it returns only to this
		// server, where hasNotExpired reads it to decide whether to sign again.
		expiresCookie = new Cookie(EXPIRES_COOKIE, String.valueOf(expDate.getTime()));
		expiresCookie.setHttpOnly(true);
		expiresCookie.setPath("/");
		expiresCookie.setSecure(secure);
	}

	private static PrivateKey obtainKeyFromKeystore() throws WebDocException
	{
		PrivateKey key = null;
		try
		{

			// The keystore is read from disk on every refresh, from the application home directory
			// and as BCFKS, and the key comes from the "privatecf" alias; KeyStore.getKey returns
			// null for an absent alias rather than throwing.
			KeyStore keystore = GlobalKeyStoreUtilities.loadKeyStore(SystemInfo.GOANYWHERE_HOME + File.separatorChar + KEYSTORE_NAME, "KEYSTORE_PASSWORD_PLACEHOLDER", "BCFKS");
			key = (PrivateKey) keystore.getKey("privatecf", "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray());

		}
		catch(KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException e)
		{
			throw new WebDocException(e);
		}
		return key;
	}

	private void applyCookieValues(HttpServletResponse resp)
	{
		resp.addCookie(signCookie);
		resp.addCookie(policyCookie);
		resp.addCookie(keyIdCookie);
		resp.addCookie(expiresCookie);
	}

	private boolean needsCookies(HttpServletRequest req)
	{
		Cookie[] cookies = req.getCookies();
		boolean validCookies = true;

		if(cookies != null)
			validCookies = !Arrays.stream(cookies).anyMatch(cookie -> hasNotExpired(cookie));
		return validCookies;
	}

	private boolean hasNotExpired(Cookie cookie)
	{
		// The name test short-circuits, so only the expiry cookie's value is parsed; a non-numeric
		// value there makes parseLong throw NumberFormatException out of doFilter.
		if(cookie.getName().equalsIgnoreCase(EXPIRES_COOKIE) && Instant.ofEpochMilli(Long.parseLong(cookie.getValue())).isAfter(Instant.now()))
			return true;
		return false;
	}
}
