/*
 * Holds a web user's session: connection endpoints, locale and the associated user record. When
 * the remote endpoint is known to the gateway, the session stores the translated address and port
 * instead of the raw ones and marks itself as reached through the gateway. Sessions are built
 * either directly or through the nested fluent builder. The builder decides whether that gateway
 * lookup runs at all.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.gateway.GatewayAPI;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Optional;

public class WebUserSession extends UserSession {

    private static final long serialVersionUID = 2094138390414048646L;

    /**
     * The user record behind this session; the event classes read its domain id from here.
     */
    private WebUserVO webUserVO = null;

    /**
     * Copies the builder's throughGateway decision as-is, without any gateway lookup, so the
     * remote address stays exactly as the builder holds it.
     */
    private WebUserSession(WebUserSessionBuilder builder) {
        super(builder.id, builder.trackingId, builder.userId, builder.userName, builder.deviceId, builder.localAddress, builder.localPort, builder.remoteAddress, builder.remotePort, builder.locale, builder.throughGateway);
        this.webUserVO = builder.webUserVO;
    }

    public WebUserSession(String id, String trackingId, int userId, String userName, WebUserVO webUserVO, String localAddress,
            int localPort, String remoteAddress, int remotePort, Locale locale) {
        // This super call takes no device id; the builder sets it afterwards when it uses this
        // constructor.
        super(id, trackingId, userId, userName, localAddress, localPort, remoteAddress, remotePort, locale);

        // Constructing the InetSocketAddress from a host string may trigger a name lookup. When
        // the gateway knows the endpoint, the base class's remote address and port are overwritten
        // with the translated values.
        Optional<InetSocketAddress> optional = GatewayAPI.getTranslatedAddress(new InetSocketAddress(remoteAddress, remotePort));
        if (optional.isPresent()) {
            this.remoteAddress = optional.get().getAddress().getHostAddress();
            this.remotePort = optional.get().getPort();
            throughGateway = true;
        }

        this.webUserVO = webUserVO;
    }

    public WebUserSession(String id, String trackingId, String userName, WebUserVO webUserVO, String deviceId, String localAddress,
            int localPort, String remoteAddress, int remotePort, Locale locale) {
        // The user id is taken from webUserVO.getId(), so webUserVO must be non-null here, unlike
        // in the other constructor.
        super(id, trackingId, webUserVO.getId(), userName, deviceId, localAddress, localPort, remoteAddress, remotePort, locale);

        Optional<InetSocketAddress> optional = GatewayAPI.getTranslatedAddress(new InetSocketAddress(remoteAddress, remotePort));
        if (optional.isPresent()) {
            this.remoteAddress = optional.get().getAddress().getHostAddress();
            this.remotePort = optional.get().getPort();
            throughGateway = true;
        }
        this.webUserVO = webUserVO;
    }

    public WebUserVO getUser() {
        return webUserVO;
    }

    /**
     * Replaces the user record without rechecking the access window or the gateway translation.
     */
    public void setUser(WebUserVO webUserVO) {
        this.webUserVO = webUserVO;
    }

    public static WebUserSessionBuilder webUserSessionBuilder() {
        return new WebUserSessionBuilder();
    }

    /**
     * Concrete builder for the generic base builder; it adds only the user record, and the other
     * fields come from AbstractUserSessionBuilder.
     */
    public static final class WebUserSessionBuilder extends UserSession.AbstractUserSessionBuilder<WebUserSessionBuilder> {

        private WebUserVO webUserVO = null;

        private WebUserSessionBuilder() {
            super();
        }

        public WebUserSessionBuilder setWebUserVO(WebUserVO webUserVO) {
            this.webUserVO = webUserVO;
            return self();
        }

        @Override
        public WebUserSession build() {
            // A null throughGateway means the caller did not decide it, so the gateway lookup
            // constructor decides instead; the device id is set on the session afterwards.
            if (throughGateway != null) {
                return new WebUserSession(this);
            } else {
                // That constructor takes no device id parameter, which is why setDeviceId must
                // follow it.
                WebUserSession session = new WebUserSession(this.id, this.trackingId, this.userId, this.userName, this.webUserVO, this.localAddress, this.localPort, this.remoteAddress, this.remotePort, this.locale);
                session.setDeviceId(this.deviceId);
                return session;
            }
        }

        @Override
        public WebUserSessionBuilder self() {
            return this;
        }

    }

}
