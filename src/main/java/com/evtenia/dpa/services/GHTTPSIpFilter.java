/*
 * Tomcat valve that passes a request on to the next valve when the global IP filter accepts its
 * remote address. Otherwise it records the connection details in a web user session, fires a
 * connection-rejected event on the HTTPS service and answers with 403 without calling the rest of
 * the pipeline.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.services.events.ConnectionRejectedEvent;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class GHTTPSIpFilter extends ValveBase {
    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException {
        // Taken before the filter check, so the rejection event carries the time the request
        // arrived.
        long now = System.currentTimeMillis();

        String remoteAddress = request.getRemoteAddr();
        if(GlobalIPFilter.getInstance().accept(InetAddress.getByName(remoteAddress))) {
            getNext().invoke(request, response);
            return;
        }

        GHTTPSService service = GHTTPSService.getInstance();
        // getSession() can return null, and a session without the gateway attribute also gives
        // null, so the event's gateway flag may be unset.
        WebUserSession session = WebUserSession.webUserSessionBuilder()
                .setLocalAddress(request.getLocalAddr())
                .setLocalPort(request.getLocalPort())
                .setRemoteAddress(remoteAddress)
                .setRemotePort(request.getRemotePort())
                .setThroughGateway(request.getSession() == null ? null : (Boolean) request.getSession().getAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey()))
                .build();

        service.fireConnectionRejectedEvent(new ConnectionRejectedEvent(service, session, now, "Restricted IP address"));

        response.sendError(403);
        // The next valve is never invoked on this path, so closing the stream ends the response
        // after the error.
        response.getOutputStream().close();
    }
}
