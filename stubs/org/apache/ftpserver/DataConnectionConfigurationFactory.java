/*
 * Stand-in replacing ftpserver-core 1.1.4's DataConnectionConfigurationFactory (the public members
 * called here and by the library), with setForceSSL, which the first commit calls and no served
 * version has: the configuration it creates reports isForceSSL(), and the replacement login
 * commands then refuse to open data connections of the session that are not protected. Written
 * from the library's public API; it shadows the jar's class on the class path.
 */
package org.apache.ftpserver;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.ftpserver.impl.DefaultDataConnectionConfiguration;
import org.apache.ftpserver.impl.PassivePorts;
import org.apache.ftpserver.ssl.SslConfiguration;

public class DataConnectionConfigurationFactory {

	private SslConfiguration ssl;
	private boolean activeEnabled = true;
	private String activeLocalAddress;
	private int activeLocalPort = 0;
	private boolean activeIpCheck = false;
	private String passiveAddress;
	private String passiveExternalAddress;
	private PassivePorts passivePorts = new PassivePorts("0", true);
	private boolean passiveIpCheck = false;
	private boolean implicitSsl;
	private int idleTime = 300;
	private boolean forceSSL = false;

	public DataConnectionConfiguration createDataConnectionConfiguration() {
		checkValidAddresses();
		final boolean force = forceSSL;
		return new DefaultDataConnectionConfiguration(idleTime, ssl, activeEnabled, activeIpCheck, activeLocalAddress,
				activeLocalPort, passiveAddress, passivePorts, passiveExternalAddress, passiveIpCheck, implicitSsl) {
			@Override
			public boolean isForceSSL() {
				return force;
			}
		};
	}

	private void checkValidAddresses() {
		for (String address : new String[] { passiveAddress, passiveExternalAddress, activeLocalAddress }) {
			if (address != null) {
				try {
					InetAddress.getByName(address);
				} catch (UnknownHostException e) {
					throw new FtpServerConfigurationException("Unknown host " + address, e);
				}
			}
		}
	}

	/** Seconds a data connection may stay idle. */
	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	public void setActiveEnabled(boolean activeEnabled) {
		this.activeEnabled = activeEnabled;
	}

	public void setActiveIpCheck(boolean activeIpCheck) {
		this.activeIpCheck = activeIpCheck;
	}

	public void setActiveLocalAddress(String activeLocalAddress) {
		this.activeLocalAddress = activeLocalAddress;
	}

	public void setActiveLocalPort(int activeLocalPort) {
		this.activeLocalPort = activeLocalPort;
	}

	public void setPassiveAddress(String passiveAddress) {
		this.passiveAddress = passiveAddress;
	}

	public void setPassiveExternalAddress(String passiveExternalAddress) {
		this.passiveExternalAddress = passiveExternalAddress;
	}

	public void setPassiveIpCheck(boolean passiveIpCheck) {
		this.passiveIpCheck = passiveIpCheck;
	}

	/**
	 * @param passivePorts ports and ranges such as "2300-2399, 2500"; 0 (the default) for any free
	 *            port
	 */
	public void setPassivePorts(String passivePorts) {
		this.passivePorts = new PassivePorts(passivePorts, true);
	}

	public void setSslConfiguration(SslConfiguration ssl) {
		this.ssl = ssl;
	}

	public void setImplicitSsl(boolean implicitSsl) {
		this.implicitSsl = implicitSsl;
	}

	/**
	 * @param forceSSL true to open only protected (PROT P) data connections
	 */
	public void setForceSSL(boolean forceSSL) {
		this.forceSSL = forceSSL;
	}
}
