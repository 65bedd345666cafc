/*
 * Stand-in replacing ftpserver-core 1.1.4's ListenerFactory (the public members called here), with
 * the two settings the first commit calls and no served version has: setForceSSL (the USER command
 * then refuses a login on a connection that is not secured) and setEncoding (the control
 * connection's character set, used by the replacement FtpServerProtocolCodecFactory). The listener
 * it creates is the library's NioListener carrying both. Written from the library's public API; it
 * shadows the jar's class on the class path.
 */
package org.apache.ftpserver.listener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerConfigurationException;
import org.apache.ftpserver.ipfilter.SessionFilter;
import org.apache.ftpserver.listener.nio.NioListener;
import org.apache.ftpserver.ssl.SslConfiguration;

public class ListenerFactory {

	private String serverAddress;
	private int port = 21;
	private SslConfiguration ssl;
	private boolean implicitSsl = false;
	private DataConnectionConfiguration dataConnectionConfig = new DataConnectionConfigurationFactory()
			.createDataConnectionConfiguration();
	private int idleTimeout = 300;
	private SessionFilter sessionFilter = null;
	private boolean forceSSL = false;
	private String encoding = "UTF-8";

	public ListenerFactory() {
	}

	/**
	 * @throws FtpServerConfigurationException for an unknown server address or encoding
	 */
	public Listener createListener() {
		try {
			InetAddress.getByName(serverAddress);
		} catch (UnknownHostException e) {
			throw new FtpServerConfigurationException("Unknown host", e);
		}
		// Unlike the library, the encoding is checked here. Charset.isSupported throws, rather
		// than returning false, for a null or illegal name.
		if (!Charset.isSupported(encoding)) {
			throw new FtpServerConfigurationException("Unsupported encoding " + encoding);
		}
		final boolean force = forceSSL;
		final String charset = encoding;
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

	public void setImplicitSsl(boolean implicitSsl) {
		this.implicitSsl = implicitSsl;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setSslConfiguration(SslConfiguration ssl) {
		this.ssl = ssl;
	}

	public void setDataConnectionConfiguration(DataConnectionConfiguration dataConnectionConfig) {
		this.dataConnectionConfig = dataConnectionConfig;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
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
