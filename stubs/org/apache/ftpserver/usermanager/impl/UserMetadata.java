/*
 * Stand-in replacing ftpserver-core 1.1.4's UserMetadata (the public members called here), with the
 * members the first commit's user manager calls and no served version has: whether the control
 * connection is secured, and its local and remote socket addresses. The replacement USER and PASS
 * commands fill them. Written from the library's public API; it shadows the jar's class on the
 * class path.
 */
package org.apache.ftpserver.usermanager.impl;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;

/**
 * Unlike ftpserver-core's UserMetadata, this stub has no getInetAddress or setInetAddress.
 */
public class UserMetadata {

	private Certificate[] certificateChain;
	private boolean secureSession;
	private InetSocketAddress localSocketAddress;
	private InetSocketAddress remoteSocketAddress;

	public Certificate[] getCertificateChain() {
		return certificateChain == null ? null : certificateChain.clone();
	}

	public void setCertificateChain(Certificate[] certificateChain) {
		this.certificateChain = certificateChain == null ? null : certificateChain.clone();
	}

	/** True when the control connection is secured by SSL/TLS. */
	public boolean isSecureSession() {
		return secureSession;
	}

	public void setSecureSession(boolean secureSession) {
		this.secureSession = secureSession;
	}

	/** The server's end of the control connection (the listener's address and port). */
	public InetSocketAddress getLocalSocketAddress() {
		return localSocketAddress;
	}

	public void setLocalSocketAddress(InetSocketAddress localSocketAddress) {
		this.localSocketAddress = localSocketAddress;
	}

	/** The client's end of the control connection. */
	public InetSocketAddress getRemoteSocketAddress() {
		return remoteSocketAddress;
	}

	public void setRemoteSocketAddress(InetSocketAddress remoteSocketAddress) {
		this.remoteSocketAddress = remoteSocketAddress;
	}
}
