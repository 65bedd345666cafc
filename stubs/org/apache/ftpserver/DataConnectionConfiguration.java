/*
 * Stand-in replacing ftpserver-core 1.1.4's DataConnectionConfiguration interface (the members
 * called here and by the library), with the setting the first commit gives it through the
 * replacement DataConnectionConfigurationFactory.setForceSSL and no served version has: data
 * connections must be secured (PROT P) before they are opened. Written from the library's public
 * API; it shadows the jar's interface on the class path.
 */
package org.apache.ftpserver;

import org.apache.ftpserver.ssl.SslConfiguration;

public interface DataConnectionConfiguration {

	int getIdleTime();

	boolean isActiveEnabled();

	boolean isActiveIpCheck();

	String getActiveLocalAddress();

	int getActiveLocalPort();

	String getPassiveAddress();

	String getPassiveExernalAddress();

	boolean isPassiveIpCheck();

	int requestPassivePort();

	void releasePassivePort(int port);

	SslConfiguration getSslConfiguration();

	boolean isImplicitSsl();

	/**
	 * @return true when a data connection may only be opened once the client asked for it to be
	 *         protected (PROT P)
	 */
	default boolean isForceSSL() {
		return false;
	}
}
