/*
 * Sets security response headers on each request the filter sees, then passes the request down the
 * chain. Two fixed headers are always set. A Content-Security-Policy comes from the current HTTPS
 * settings, either the built-in default or a custom value. On the login, dashboard and two-factor
 * pages of a session holding a device id, its frame-src is pointed at that device's OAuth redirect
 * address. Strict-Transport-Security is built from the same settings, and only for secure
 * requests.
 */
package com.evtenia.ga.ui.wc.application;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.core.ContentSecurityPolicyType;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientSecurityHeaderFilter implements Filter {

    private final static Logger LOGGER = LoggerFactory.getLogger(WebClientSecurityHeaderFilter.class);

    private static String XXS_PROTECTION_HEADER = "X-XSS-Protection";
    private static String CONTENT_TYPE_OPTIONS_HEADER = "X-Content-Type-Options";
    private static String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";
    private static String HSTS_HEADER = "Strict-Transport-Security";
    private static String XSS_PROTECTION_DEFAULT_VALUE = "1; mode=block";
    private static String CONTENT_TYPE_OPTIONS_DEFAULT_VALUE = "nosniff";
    public static String CONTENT_SECURITY_POLICY_DEFAULT_VALUE = "default-src 'self' *.vendor.example; script-src 'self' 'unsafe-inline' 'unsafe-eval'; style-src 'self' 'unsafe-inline'; img-src * data: blob:;";
    public static Pattern PATTERN_FRAME_SRC = Pattern.compile("(frame-src )([^;]*)");

    public void init(FilterConfig filterConfig) throws ServletException {
        // do nothing
    }

    /**
     * The request and response are cast to their HTTP forms, so the filter expects HTTP servlet
     * traffic.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        final HttpServletResponse httpResponse = (HttpServletResponse)response;
        httpResponse.setHeader(XXS_PROTECTION_HEADER, XSS_PROTECTION_DEFAULT_VALUE);
        httpResponse.setHeader(CONTENT_TYPE_OPTIONS_HEADER, CONTENT_TYPE_OPTIONS_DEFAULT_VALUE);

        ContentSecurityPolicyType contentSecurityPolicyType = GHTTPSSettings.getCurrentSettings().getContentSecurityPolicyType();
        String contentSecurityPolicy = null;
        // Any policy type other than DEFAULT or CUSTOM leaves the value null, and then no
        // Content-Security-Policy header is sent at all.
        if (contentSecurityPolicyType == ContentSecurityPolicyType.DEFAULT) {
            contentSecurityPolicy = CONTENT_SECURITY_POLICY_DEFAULT_VALUE;
        } else if (contentSecurityPolicyType == ContentSecurityPolicyType.CUSTOM) {
            contentSecurityPolicy = GHTTPSSettings.getCurrentSettings().getContentSecurityPolicyValue();
        }
        if (contentSecurityPolicy != null) {
            // getSession(false) returns null rather than creating a session, so requests without a
            // session get the policy unchanged.
            final HttpSession httpSession = ((HttpServletRequest)request).getSession(false);
            if (httpSession != null) {
                final String deviceId = (String)httpSession.getAttribute(SessionAttributes.DEVICE_ID.getAttributeKey());
                String uri = ((HttpServletRequest)request).getRequestURI();

                if (deviceId != null && (uri.equals("/webclient/Login.xhtml") || uri.equals("/webclient/Dashboard.xhtml") || uri.equals("/webclient/TwoFactorLogin.xhtml"))) {
                    try {
                        String oauthRedirectURI = AuthenticationAPI.getOAuthRedirectURI(deviceId);
                        if (oauthRedirectURI.contains("?")) {
                            oauthRedirectURI = oauthRedirectURI.substring(0, oauthRedirectURI.indexOf("?"));
                        }

                        Matcher matcher = PATTERN_FRAME_SRC.matcher(contentSecurityPolicy);
                        if (matcher.find()) {
                            contentSecurityPolicy = matcher.replaceFirst(matcher.group(1) + oauthRedirectURI);
                        } else {
                            contentSecurityPolicy = "frame-src " + oauthRedirectURI + ";" + contentSecurityPolicy;
                        }
                    } catch (DAOException ex) {
                        // On a lookup failure the error is logged, and the policy is still sent
                        // without the frame-src change.
                        LOGGER.error("Error in WebClientSecurityHeaderFilter while looking up the oauth redirect uri: " + ex.getMessage(), ex);
                    }
                }
            }
            httpResponse.setHeader(CONTENT_SECURITY_POLICY_HEADER, contentSecurityPolicy);
        }

        if (request.isSecure() && GHTTPSSettings.getCurrentSettings().isHstsIncludeHeader()) {
            StringBuilder stringBuilder = new StringBuilder();
            // Example: a max age of 31536000 with subdomains on and preload off gives
            // 'max-age=31536000; includeSubDomains'.
            stringBuilder.append("max-age=" + GHTTPSSettings.getCurrentSettings().getHstsMaxAge());
            if (GHTTPSSettings.getCurrentSettings().isHstsIncludeSubdomains()) stringBuilder.append("; includeSubDomains");
            if (GHTTPSSettings.getCurrentSettings().isHstsIncludePreload()) stringBuilder.append("; preload");
            httpResponse.setHeader(HSTS_HEADER, stringBuilder.toString());
        }
        // All headers are set before the chain runs, because headers set after the response is
        // committed are ignored.
        chain.doFilter(request,response);
    }

    public void destroy() {
        // do nothing
    }
}
