/*
 * Builds a redirect URL from a configured host, port and protocol, or returns null when the
 * request already uses them. Empty host or port settings mean "keep the request's host" and "omit
 * the port".
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;

import javax.servlet.http.HttpServletRequest;

public class RedirectInfo {
    private String host = null;
    private String port = null;
    private String protocol = null;

    public RedirectInfo(String host, String port, String protocol) {
        this.host = host;
        this.port = port;
        // An empty protocol defaults to "https". Others are lowercased so that the "https" and
        // "http" checks and the URL prefix are consistent.
        this.protocol = StringUtilities.isEmpty(protocol) ? "https" : protocol.toLowerCase();
    }

    public String getRedirectURL(HttpServletRequest request) {
        boolean remapPort = !StringUtilities.isEmpty(port);
        boolean remapHost = !StringUtilities.isEmpty(host);

        String serverName = request.getServerName();
        String scheme = request.getScheme();
        String serverPort = String.valueOf(request.getServerPort());

        //No redirect needed when the request already uses the configured host, scheme and port
        if((remapHost && (host.equalsIgnoreCase(serverName) || host.equalsIgnoreCase(request.getLocalAddr())) || !remapHost && request.getServerName().equalsIgnoreCase(request.getLocalAddr()))
                && scheme.equalsIgnoreCase(protocol))
        {
            // With no configured port, the default port counts as matching. Example: host matches
            // over https on port 8443 with no port set, so 8443 is not "443" and a redirect is
            // built. A protocol other than http or https never returns null.
            if("https".equalsIgnoreCase(protocol)) {
                if((remapPort && port.equalsIgnoreCase(serverPort)) || (!remapPort && serverPort.equalsIgnoreCase("443")))
                    return null;
            }
            else if(("http".equalsIgnoreCase(protocol)) && ((remapPort && port.equalsIgnoreCase(serverPort)) || !remapPort && serverPort.equalsIgnoreCase("80"))) {
                return null;
            }
        }

        StringBuilder sb = new StringBuilder();

        sb.append(protocol + "://");
        String redirectHost = remapHost ? host : serverName;

        sb.append(redirectHost);

        // When no port is configured, the URL has none, so the client uses the scheme's default
        // port.
        if(remapPort) {
            sb.append(":" + port);
        }

        String requestURI = request.getRequestURI();
        if(!StringUtilities.isEmpty(requestURI))
            sb.append(requestURI);

        String queryString = request.getQueryString();
        if(!StringUtilities.isEmpty(queryString))
            sb.append("?" + queryString);

        return sb.toString();
    }
}
