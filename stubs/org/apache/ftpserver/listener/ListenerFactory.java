/*
 * Stand-in replacing ftpserver-core 1.1.4's ListenerFactory (same public members), with the two
 * settings the first commit calls and no served version has: setForceSSL (the USER command then
 * refuses a login on a connection that is not secured) and setEncoding (the control connection's
 * character set, used by the replacement FtpServerProtocolCodecFactory). The listener it creates is
 * the library's NioListener carrying both. Written from the library's public API; it shadows the
 * jar's class on the class path.
 */
package org.apache.ftpserver.listener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.ipfilter.SessionFilter;
import org.apache.ftpserver.listener.nio.NioListener;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.mina.filter.firewall.Subnet;

public class ListenerFactory {

	private String serverAddress;
	private int port = 21;
	private SslConfiguration ssl;
	private boolean implicitSsl = false;
	private DataConnectionConfiguration dataConnectionConfig = new DataConnectionConfigurationFactory()
			.createDataConnectionConfiguration();
	private int idleTimeout = 300;
	private List<InetAddress> blockedAddresses;
	private List<Subnet> blockedSubnets;
	private SessionFilter sessionFilter = null;
	private boolean forceSSL = false;
	private String encoding = "UTF-8";

	public ListenerFactory() {
	}

	/**
	 * Starts from the settings of an existing listener.
	 */
	public ListenerFactory(Listener listener) {
		serverAddress = listener.getServerAddress();
		port = listener.getPort();
		ssl = listener.getSslConfiguration();
		implicitSsl = listener.isImplicitSsl();
		dataConnectionConfig = listener.getDataConnectionConfiguration();
		idleTimeout = listener.getIdleTimeout();
		blockedAddresses = listener.getBlockedAddresses();
		blockedSubnets = listener.getBlockedSubnets();
		sessionFilter = listener.getSessionFilter();
		forceSSL = listener.isForceSSL();
		encoding = listener.getEncoding();
	}

	/**
	 * @throws FtpServerConfigurationException for an unknown server address or encoding
	 * @throws IllegalStateException when a session filter is combined with blocked addresses or
	 *             subnets
	 */
	@SuppressWarnings("deprecation")
	public Listener createListener() {
		try {
			InetAddress.getByName(serverAddress);
		} catch (UnknownHostException e) {
			throw new FtpServerConfigurationException("Unknown host", e);
		}
		if (!Charset.isSupported(encoding)) {
			throw new FtpServerConfigurationException("Unsupported encoding " + encoding);
		}
		final boolean force = forceSSL;
		final String charset = encoding;
		if (sessionFilter != null) {
			if (blockedAddresses != null || blockedSubnets != null) {
				throw new IllegalStateException(
						"A session filter cannot be combined with blocked addresses or subnets");
			}
			return new NioListener(serverAddress, port, implicitSsl, ssl, dataConnectionConfig, idleTimeout,
					sessionFilter) {
				@Override
				public boolean isForceSSL() {
					return force;
				}

				@Override
				public String getEncoding() {
					return charset;
				}
			};
		}
		return new NioListener(serverAddress, port, implicitSsl, ssl, dataConnectionConfig, idleTimeout,
				blockedAddresses, blockedSubnets) {
			@Override
			public boolean isForceSSL() {
				return force;
			}

			@Override
			public String getEncoding() {
				return charset;
			}
		};
	}

	public boolean isImplicitSsl() {
		return implicitSsl;
	}

	public void setImplicitSsl(boolean implicitSsl) {
		this.implicitSsl = implicitSsl;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public SslConfiguration getSslConfiguration() {
		return ssl;
	}

	public void setSslConfiguration(SslConfiguration ssl) {
		this.ssl = ssl;
	}

	public DataConnectionConfiguration getDataConnectionConfiguration() {
		return dataConnectionConfig;
	}

	public void setDataConnectionConfiguration(DataConnectionConfiguration dataConnectionConfig) {
		this.dataConnectionConfig = dataConnectionConfig;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public List<InetAddress> getBlockedAddresses() {
		return blockedAddresses;
	}

	public void setBlockedAddresses(List<InetAddress> blockedAddresses) {
		this.blockedAddresses = blockedAddresses;
	}

	public List<Subnet> getBlockedSubnets() {
		return blockedSubnets;
	}

	public void setBlockedSubnets(List<Subnet> blockedSubnets) {
		this.blockedSubnets = blockedSubnets;
	}

	public SessionFilter getSessionFilter() {
		return sessionFilter;
	}

	public void setSessionFilter(SessionFilter sessionFilter) {
		this.sessionFilter = sessionFilter;
	}

	/**
	 * @param forceSSL true to refuse logins on a control connection that is not secured
	 */
	public void setForceSSL(boolean forceSSL) {
		this.forceSSL = forceSSL;
	}

	/**
	 * @param encoding the character set of the control connection, "UTF-8" by default
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
