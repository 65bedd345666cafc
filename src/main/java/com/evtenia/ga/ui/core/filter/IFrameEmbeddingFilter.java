/*
 * Servlet filter that adds X-FRAME-OPTIONS: SAMEORIGIN to responses unless the URI is a static
 * resource path, embedding is allowed by the current settings, or the request already carries a
 * SECURE_FORM_REQUEST attribute. The "container" init parameter chooses which settings decide:
 * "admin" uses the admin security settings (HS1 mode also allows embedding), anything else uses
 * the GHTTPS settings. The settings are looked up on each request rather than cached at init.
 */
package com.evtenia.ga.ui.core.filter;

import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.settings.SettingsAPI;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.StringUtilities;

public class IFrameEmbeddingFilter implements Filter {
  private static final String CONFIG_SETTING = "container";
  private static final String CONFIG_SETTING_ADMIN = "admin";
  private static final String CONFIG_SETTING_GHTTPS = "ghttps";

  /**
   * Defaults to false, so a missing or unrecognized "container" value falls back to the GHTTPS
   * settings.
   */
  private boolean useDPASettings = false;

  public IFrameEmbeddingFilter() {
    super();
  }

  public void init(FilterConfig config) throws ServletException {
    String param = config.getInitParameter(CONFIG_SETTING);
    if (!StringUtilities.isEmpty(param)) {
      if (param.equalsIgnoreCase(CONFIG_SETTING_ADMIN)) {
        useDPASettings = true;
      }
      if (param.equalsIgnoreCase(CONFIG_SETTING_GHTTPS)) {
        useDPASettings = false;
      }
    }
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    HttpServletResponse httpResponse = (HttpServletResponse) response;

    String uri = httpRequest.getRequestURI();
    String contextPath = httpRequest.getContextPath();

    if (!this.isResource(uri, contextPath)) {
      boolean allowEmbedding = allowEmbedding(httpRequest);
      // The attribute is read before chain.doFilter, so it must already be set by something
      // earlier in the request's processing to exempt this response.
      boolean isSecureForm = httpRequest.getAttribute("SECURE_FORM_REQUEST") != null;
      if (!allowEmbedding && !isSecureForm) {
        httpResponse.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
      }
    }

    chain.doFilter(request, response);
  }

  private boolean allowEmbedding(HttpServletRequest httpRequest) {
    boolean result = false;

    if (this.useDPASettings) {
      result = SettingsAPI.getAdminSecuritySettings().isAllowInterfaceEmbeddedInIFrame() || HS1API.isHS1Mode();
    } else {
      result = GHTTPSSettings.getCurrentSettings().isAllowWebClientEmbeddedInIFrame();
    }
    return result;
  }

  private boolean isResource(String uri, String contextPath) {
    boolean isResource = false;

    // Matching is by prefix under the context path: with context "/app", "/app/images/logo.png"
    // skips the header, and so would "/app/imagesX", since no trailing slash is required.
    if (uri.startsWith(contextPath + "/javax.faces.resource")) {
      isResource = true; // exclude iframe on primefaces resources
    } else if (uri.startsWith(contextPath + "/images")) {
      isResource = true; // exclude iframe images
    } else if (uri.startsWith(contextPath + "/styles")) {
      isResource = true; // exclude iframe styles
    } else if (uri.startsWith(contextPath + "/scripts")) {
      isResource = true; // exclude iframe scripts
    }
    return isResource;
  }

  public void destroy() {
  }
}
