/*
 * Servlet filter that, when the direct peer address matches the proxy regex from
 * ADMIN_X_FORWARDED_FOR_PROXY_PATTERN, wraps the request so getRemoteAddr returns a client IP that
 * XForwardedForUtilities derives from the x-forwarded-for headers. The pattern is compiled once in
 * init; if it is absent or invalid it stays null and every request passes through unchanged.
 */
package com.evtenia.ga.ui.core.filter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.util.XForwardedForUtilities;
import com.evtenia.ga.core.system.SystemProperty;

import java.io.IOException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XForwardedForFilter implements Filter {

  private static final Logger LOGGER = LoggerFactory.getLogger(XForwardedForFilter.class);

  private Pattern pattern = null;

  public XForwardedForFilter() {
    super();
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpReq = (HttpServletRequest) request;

    // matches() requires the whole peer address to fit the pattern, not just a substring.
    if (pattern != null && pattern.matcher(httpReq.getRemoteAddr()).matches()) {
      String ip = XForwardedForUtilities.getRemoteIP(pattern, httpReq.getHeaders("x-forwarded-for"));

      // A null or empty result leaves the original request in place.
      if (StringUtilities.isNotEmpty(ip)) {
        XForwardedRequestWrapper wrapper = new XForwardedRequestWrapper((HttpServletRequest) request, ip);
        httpReq = wrapper;
      }
    }
    chain.doFilter(httpReq, response);
  }

  @Override
  public void init(FilterConfig config) throws ServletException {
    String proxyPattern = SystemProperty.ADMIN_X_FORWARDED_FOR_PROXY_PATTERN.getValue();
    if (StringUtilities.isNotEmpty(proxyPattern)) {
      try {
        this.pattern = Pattern.compile(proxyPattern);
      } catch (PatternSyntaxException pse) {
        LOGGER.error("Regular Expression '" + proxyPattern + "' specified by '" + SystemProperty.ADMIN_X_FORWARDED_FOR_PROXY_PATTERN + "' is not valid.", pse);
        // An invalid pattern is logged and disables rewriting instead of failing filter
        // initialization.
        this.pattern = null;
      }
    }
  }

  @Override
  public void destroy() {
  }

  class XForwardedRequestWrapper extends HttpServletRequestWrapper {

    private String clientAddress = null;

    public XForwardedRequestWrapper(HttpServletRequest request, String clientAddress) {
      super(request);
      this.clientAddress = clientAddress;
    }

    /**
     * Only this accessor is overridden; other accessors such as getRemoteHost still delegate to
     * the wrapped request and report the proxy.
     */
    public String getRemoteAddr() {
      return this.clientAddress;
    }
  }
}
