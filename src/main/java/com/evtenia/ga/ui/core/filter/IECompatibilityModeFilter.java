/*
 * Servlet filter that, when the "systemProperty" init parameter names a system property with a
 * non-empty value, adds that value as the X-UA-Compatible header to every response before passing
 * the request down the chain; otherwise requests pass through untouched.
 */
package com.evtenia.ga.ui.core.filter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.system.SystemProperty;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class IECompatibilityModeFilter implements Filter {

  private String compatibility = null;

  public void destroy() {
  }

  public void init(FilterConfig config) throws ServletException {
    String prop = config.getInitParameter("systemProperty");
    if (!StringUtilities.isEmpty(prop)) {
      SystemProperty param = SystemProperty.parse(prop);
      compatibility = param.getValue();
      // An empty value is turned back into null, so doFilter only needs a null check to skip the
      // header.
      if (StringUtilities.isEmpty(compatibility)) {
        compatibility = null;
      }
    }
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletResponse hsRES = (HttpServletResponse) response;
    if (compatibility != null) {
      hsRES.setHeader("X-UA-Compatible", compatibility);
    }
    chain.doFilter(request, response);
  }

}
