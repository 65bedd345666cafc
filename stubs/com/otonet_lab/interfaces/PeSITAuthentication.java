/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * What a caller presented at connect, handed to the application to authenticate.
 */
package com.otonet_lab.interfaces;

import io.netty.channel.Channel;

import java.security.cert.Certificate;

public interface PeSITAuthentication {

	Channel getChannel();

	String getServerId();

	void setServerId(String serverId);

	String getRequesterId();

	void setRequesterId(String requesterId);

	String getRequesterPassword();

	void setRequesterPassword(String requesterPassword);

	String getPreconnectId();

	String getPreconnectPassword();

	void setPreconnectPassword(String preconnectPassword);

	Certificate[] getCertificateChain();

	boolean isTlsEnabled();

	String getNegotiatedTlsVersion();
}
