/*
 * Part of the stand-in replacing ftpserver-core 1.1.4's USER and PASS commands (see USER.java):
 * what both do to log a user in or to record a failed attempt. Written from the library's public
 * API.
 */
package org.apache.ftpserver.command.impl;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.ftplet.DataConnection;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.LoginFtpReply;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.LocalizedFtpReply;
import org.apache.ftpserver.impl.ServerDataConnectionFactory;
import org.apache.ftpserver.impl.ServerFtpStatistics;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.usermanager.impl.UserMetadata;

final class Logins {

	private Logins() {
	}

	/**
	 * What the user manager learns about the connection: addresses, whether it is secured and the
	 * client's certificates.
	 */
	static UserMetadata metadata(FtpIoSession session) {
		UserMetadata metadata = new UserMetadata();
		if (session.getRemoteAddress() instanceof InetSocketAddress) {
			InetSocketAddress remote = (InetSocketAddress) session.getRemoteAddress();
			metadata.setRemoteSocketAddress(remote);
		}
		if (session.getLocalAddress() instanceof InetSocketAddress) {
			metadata.setLocalSocketAddress((InetSocketAddress) session.getLocalAddress());
		}
		metadata.setSecureSession(session.isSecure());
		metadata.setCertificateChain(session.getClientCertificates());
		return metadata;
	}

	/**
	 * The reply to a login attempt, with its localized text.
	 */
	static LoginFtpReply reply(FtpIoSession session, FtpRequest request, FtpServerContext context, int code,
			String subId, String userName, Throwable failure) {
		String text = LocalizedFtpReply.translate(session, request, context, code, subId, userName).getMessage();
		return new LoginFtpReply(code, text, userName, failure);
	}

	/**
	 * Logs in the user that the user manager accepted.
	 */
	static void login(FtpIoSession session, FtpServerContext context, User user) throws FtpException {
		session.setUser(user);
		session.setUserArgument(null);
		if (user.getMaxIdleTime() > 0) {
			session.setMaxIdleTime(user.getMaxIdleTime());
		}
		FileSystemView view = context.getFileSystemManager().createFileSystemView(user);
		session.setLogin(view);
		((ServerFtpStatistics) context.getFtpStatistics()).setLogin(session);
		guardDataConnections(session);
	}

	/**
	 * Records a failed attempt and waits the configured delay.
	 * 
	 * @return true when the session has now failed as often as it may and is to be closed
	 */
	static boolean failed(FtpIoSession session, FtpServerContext context) {
		((ServerFtpStatistics) context.getFtpStatistics()).setLoginFail(session);
		session.increaseFailedLogins();
		ConnectionConfig config = context.getConnectionConfig();
		if (config.getLoginFailureDelay() > 0) {
			try {
				Thread.sleep(config.getLoginFailureDelay());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return config.getMaxLoginFailures() > 0 && session.getFailedLogins() >= config.getMaxLoginFailures();
	}

	/**
	 * On a listener whose data connections must be protected, the session's data connections are
	 * opened only after PROT P.
	 */
	private static void guardDataConnections(FtpIoSession session) {
		Listener listener = session.getListener();
		if (listener == null || listener.getDataConnectionConfiguration() == null
				|| !listener.getDataConnectionConfiguration().isForceSSL()) {
			return;
		}
		ServerDataConnectionFactory factory = session.getDataConnection();
		if (factory instanceof ProtectedOnly) {
			return;
		}
		for (Object key : session.getAttributeKeys()) {
			if (session.getAttribute(key) == factory) {
				session.setAttribute(key, new ProtectedOnly(factory));
				return;
			}
		}
	}

	private static final class ProtectedOnly implements ServerDataConnectionFactory {

		private final ServerDataConnectionFactory factory;

		ProtectedOnly(ServerDataConnectionFactory factory) {
			this.factory = factory;
		}

		@Override
		public DataConnection openConnection() throws Exception {
			if (!factory.isSecure()) {
				throw new IOException("Data connections must be protected (PROT P) on this server");
			}
			return factory.openConnection();
		}

		@Override
		public boolean isSecure() {
			return factory.isSecure();
		}

		@Override
		public void closeDataConnection() {
			factory.closeDataConnection();
		}

		@Override
		public void initActiveDataConnection(InetSocketAddress address) {
			factory.initActiveDataConnection(address);
		}

		@Override
		public InetSocketAddress initPassiveDataConnection() throws org.apache.ftpserver.DataConnectionException {
			return factory.initPassiveDataConnection();
		}

		@Override
		public void setSecure(boolean secure) {
			factory.setSecure(secure);
		}

		@Override
		public void setServerControlAddress(java.net.InetAddress address) {
			factory.setServerControlAddress(address);
		}

		@Override
		public void setZipMode(boolean zip) {
			factory.setZipMode(zip);
		}

		@Override
		public boolean isTimeout(long currTime) {
			return factory.isTimeout(currTime);
		}

		@Override
		public void dispose() {
			factory.dispose();
		}

		@Override
		public boolean isZipMode() {
			return factory.isZipMode();
		}

		@Override
		public java.net.InetAddress getInetAddress() {
			return factory.getInetAddress();
		}

		@Override
		public int getPort() {
			return factory.getPort();
		}
	}
}
