/*
 * Adds browser security headers to each response before passing it down the chain. init builds the
 * default Content-Security-Policy once, picking a variant by restricted mode. doFilter always sets
 * the XSS and nosniff headers. It sets CSP from the admin settings unless a system property
 * disables it. It sends HSTS only on secure requests when enabled.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.ui.core.ContentSecurityPolicyType;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter applies X-XSS-Protection, X-Content-Type-Options, Content-Security-Policy and Strict-Transport-Security
 * headers
 */
public class SecurityHeaderFilter implements Filter {

	private static String XXS_PROTECTION_HEADER = "X-XSS-Protection";
	private static String CONTENT_TYPE_OPTIONS_HEADER = "X-Content-Type-Options";
	private static String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";
	private static String HSTS_HEADER = "Strict-Transport-Security";

	private static String XSS_PROTECTION_DEFAULT_VALUE = "1; mode=block";
	private static String CONTENT_TYPE_OPTIONS_DEFAULT_VALUE = "nosniff";
	/**
	 * This field is public and static, so it holds the policy built by the most recent init call
	 * and is shared by all instances.
	 */
	public static String CONTENT_SECURITY_POLICY_DEFAULT_VALUE;

	public void init(FilterConfig cfg) throws ServletException {
		// Decide the CSP policy to use based on context
		if (SystemInfo.isRestrictedMode()) {
			// The webdoc domain becomes a wildcard source, e.g. "docs.example.org" gives
			// "*.docs.example.org". This is the only difference between the two policies.
			String webdocDomain = "*." + SystemProperty.WEBDOC_DOMAIN.getValue();
			CONTENT_SECURITY_POLICY_DEFAULT_VALUE = "default-src 'self' " +
				"*.filetransfer-vendor.example " +
				"https://maps.google.com " +
				"https://csi.gstatic.com " +
				"https://maps.googleapis.com " +
				"https://maps.gstatic.com " +
				"https://fonts.googleapis.com " +
				"https://fonts.gstatic.com; " +
				"img-src * data: blob:; " +
				"script-src 'self' " + webdocDomain + " https://maps.google.com https://maps.googleapis.com 'unsafe-inline' 'unsafe-eval'; " +
				"style-src 'self' https://fonts.googleapis.com 'unsafe-inline';";
		} else {
			CONTENT_SECURITY_POLICY_DEFAULT_VALUE = "default-src 'self' " +
				"*.filetransfer-vendor.example " +
				"https://maps.google.com " +
				"https://csi.gstatic.com " +
				"https://maps.googleapis.com " +
				"https://maps.gstatic.com " +
				"https://fonts.googleapis.com " +
				"https://fonts.gstatic.com; " +
				"img-src * data: blob:; " +
				"script-src 'self' https://maps.google.com https://maps.googleapis.com 'unsafe-inline' 'unsafe-eval'; " +
				"style-src 'self' https://fonts.googleapis.com 'unsafe-inline';";
		}
	}
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletResponse wrapper = (HttpServletResponse) response;

		wrapper.setHeader(XXS_PROTECTION_HEADER, XSS_PROTECTION_DEFAULT_VALUE);
		wrapper.setHeader(CONTENT_TYPE_OPTIONS_HEADER, CONTENT_TYPE_OPTIONS_DEFAULT_VALUE);

		// CSP configuration
		if (!SystemProperty.DISABLE_CONTENT_SECURITY_POLICY.isTrue()) {
			// Only apply the CSP settings if the CSP isn't disabled with a system property
			ContentSecurityPolicyType cspType = AdminSecuritySettings.getInstance().getContentSecurityPolicyType();
			String cspValue = AdminSecuritySettings.getInstance().getContentSecurityPolicyValue();
			// DEFAULT uses the policy built in init. CUSTOM with an empty value, or any other
			// type, sends no CSP header at all.
			if (cspType == ContentSecurityPolicyType.DEFAULT) {
				wrapper.setHeader(CONTENT_SECURITY_POLICY_HEADER, CONTENT_SECURITY_POLICY_DEFAULT_VALUE);
			} else if (cspType == ContentSecurityPolicyType.CUSTOM && !StringUtilities.isEmpty(cspValue)) {
				wrapper.setHeader(CONTENT_SECURITY_POLICY_HEADER, cspValue);
			}
		}


		// Header value trace: with max age 31536000 and both options on, it reads
		// "max-age=31536000; includeSubDomains; preload". HSTS is skipped on plain HTTP requests.
		if (request.isSecure() && AdminSecuritySettings.getInstance().isHstsIncludeHeader()) {
			StringBuilder sb = new StringBuilder();

			sb.append("max-age=" + AdminSecuritySettings.getInstance().getHstsMaxAge());
			if (AdminSecuritySettings.getInstance().isHstsIncludeSubdomains()) {
				sb.append("; includeSubDomains");
			}
			if (AdminSecuritySettings.getInstance().isHstsIncludePreload()) {
				sb.append("; preload");
			}

			wrapper.setHeader(HSTS_HEADER, sb.toString());
		}

		// Headers are set before the chain runs, so they are in place before later code can commit
		// the response.
		chain.doFilter(request, response);

	}

	public void destroy() { }

}
