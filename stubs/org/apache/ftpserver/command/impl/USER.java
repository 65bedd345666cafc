/*
 * Stand-in replacing ftpserver-core 1.1.4's USER command, for what the first commit needs and the
 * served library lacks: on a listener that forces SSL a login on a connection that is not secured
 * is refused; on a secured connection with a client certificate the user manager is first asked
 * for a certificate login (UsernameAuthentication): it logs the user in at once, asks for the
 * password (PasswordRequiredException) or refuses; the outcome of such an attempt is a
 * LoginFtpReply. Written from the library's public API; it shadows the jar's class, so the
 * library's command factory runs it for USER.
 */
package org.apache.ftpserver.command.impl;

import java.io.IOException;
import java.security.cert.Certificate;

import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.command.AbstractCommand;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.PasswordRequiredException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.LocalizedFtpReply;
import org.apache.ftpserver.impl.ServerFtpStatistics;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.usermanager.UsernameAuthentication;

public class USER extends AbstractCommand {

	@Override
	public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
			throws IOException, FtpException {
		session.resetState();
		String userName = request.getArgument();
		if (userName == null) {
			session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_501_SYNTAX_ERROR_IN_PARAMETERS_OR_ARGUMENTS, "USER", null));
			return;
		}
		Listener listener = session.getListener();
		if (listener != null && listener.isForceSSL() && !session.isSecure()) {
			session.write(new DefaultFtpReply(534, "Request denied for policy reasons: secure the connection (AUTH TLS) before logging in."));
			return;
		}
		if (session.isLoggedIn()) {
			User user = session.getUser();
			if (userName.equals(user.getName())) {
				session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_230_USER_LOGGED_IN, "USER", null));
			} else {
				session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_530_NOT_LOGGED_IN, "USER.invalid", null));
			}
			return;
		}
		ConnectionConfig config = context.getConnectionConfig();
		ServerFtpStatistics stats = (ServerFtpStatistics) context.getFtpStatistics();
		boolean anonymous = "anonymous".equals(userName);
		if (anonymous && !config.isAnonymousLoginEnabled()) {
			session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_530_NOT_LOGGED_IN, "USER.anonymous", null));
			return;
		}
		if (anonymous && config.getMaxAnonymousLogins() > 0 && stats.getCurrentAnonymousLoginNumber() >= config.getMaxAnonymousLogins()) {
			session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_421_SERVICE_NOT_AVAILABLE_CLOSING_CONTROL_CONNECTION, "USER.anonymous", null));
			session.closeOnFlush();
			return;
		}
		if (config.getMaxLogins() > 0 && stats.getCurrentLoginNumber() >= config.getMaxLogins()) {
			session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_421_SERVICE_NOT_AVAILABLE_CLOSING_CONTROL_CONNECTION, "USER.login", null));
			session.closeOnFlush();
			return;
		}
		session.setUserArgument(userName);

		Certificate[] certificates = session.getClientCertificates();
		// The library's USER goes straight to the 331 reply here. This stub first tries a
		// certificate login when a client certificate is present.
		if (!anonymous && session.isSecure() && certificates != null && certificates.length > 0) {
			try {
				// PasswordRequiredException extends AuthenticationFailedException, so it must be
				// caught first. Otherwise it would count as a failed login.
				User user = context.getUserManager().authenticate(new UsernameAuthentication(userName, Logins.metadata(session)));
				if (user != null) {
					Logins.login(session, context, user);
					session.write(Logins.reply(session, request, context, FtpReply.REPLY_230_USER_LOGGED_IN, "PASS", userName, null));
					return;
				}
			} catch (PasswordRequiredException e) {
				// no certificate login for this user: the password is asked for below
			} catch (AuthenticationFailedException e) {
				boolean close = Logins.failed(session, context);
				session.write(Logins.reply(session, request, context, FtpReply.REPLY_530_NOT_LOGGED_IN, "PASS", userName, e));
				if (close) {
					session.closeOnFlush();
				}
				return;
			}
		}
		session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_331_USER_NAME_OKAY_NEED_PASSWORD,
				anonymous ? "USER.anonymous" : "USER", userName));
	}
}
