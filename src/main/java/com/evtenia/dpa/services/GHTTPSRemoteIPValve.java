package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.util.XForwardedForUtilities;
import com.evtenia.ga.core.gateway.GatewayAPI;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/** Custom Remote IP Address valve.
 * <br><br>
 * If the remote IP pattern configured is set we'll honour the x-forwarded-for header.
 * <br><br>
 * Otherwise we'll look at the Gateway translated address and use this for the remote IP address.
 */
public class GHTTPSRemoteIPValve extends ValveBase {
    /**
     * The proxies pattern to trust.
     */
    private Optional<Pattern> pattern = Optional.empty();

    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException
    {
        final String remoteIP;

        // The forwarded header is honoured only when the direct peer matches the trusted proxy
        // pattern; otherwise any client could spoof its address.
        if (pattern.isPresent() && pattern.get().matcher(request.getRemoteAddr()).matches())
        {
            remoteIP = XForwardedForUtilities.getRemoteIP(pattern.get(), request.getHeaders("x-forwarded-for"));
            // An empty result leaves the socket address unchanged.
            if(StringUtilities.isNotEmpty(remoteIP)) {
                // Normalises a hostname or literal into its numeric form before storing it on the
                // request.
                request.setRemoteAddr(InetAddress.getByName(remoteIP).getHostAddress());
            }
        }
        else if (request.getContext() != null)
        {
            // A request that reaches no web app (such as a TLS hello sent to a plain listener)
            // has no session to keep the address in; it keeps its socket address.
            final HttpSession session = request.getSession();
            // Locks the session so concurrent requests in the same session resolve the gateway
            // address only once.
            synchronized (session) {
                // The gateway lookup runs on the first request of a session; later requests reuse
                // the cached address and flag.
                if (session.getAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey()) == null && session.getAttribute(SessionAttributes.WC_RESOLVED_REMOTE_ADDRESS.getAttributeKey()) == null) {
                    String remoteAddr = request.getRemoteAddr();
                    boolean throughGateway = false;
                    // An empty result means the connection did not come through a gateway, so the
                    // socket address is kept.
                    Optional<InetSocketAddress> addr = GatewayAPI.getTranslatedAddress(new InetSocketAddress(remoteAddr, request.getRemotePort()));
                    if (addr.isPresent()) {
                        remoteAddr = addr.get().getHostString();
                        throughGateway = true;
                    }
                    session.setAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey(), throughGateway);
                    session.setAttribute(SessionAttributes.WC_RESOLVED_REMOTE_ADDRESS.getAttributeKey(), remoteAddr);
                }
                // Applied on every request because Tomcat request objects do not keep the remote
                // address from an earlier request.
                request.setRemoteAddr((String) session.getAttribute(SessionAttributes.WC_RESOLVED_REMOTE_ADDRESS.getAttributeKey()));
            }
        }

        getNext().invoke(request, response);
    }

    /**
     * Passing null clears the pattern, so the gateway lookup path is used for all requests.
     */
    public void setPattern(Pattern patternIn)
    {
        pattern = Optional.ofNullable(patternIn);
    }
}
