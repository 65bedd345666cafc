/*
 * Stand-in replacing ftpserver-core 1.1.4's PASS command, for what the first commit needs and the
 * served library lacks: the user manager gets the connection's addresses and security in the
 * UserMetadata, and every outcome is a LoginFtpReply carrying the user name and, after a failure,
 * the user manager's exception (the first commit's ftplet reads both from failed logins). Written
 * from the library's public API; it shadows the jar's class, so the library's command factory runs
 * it for PASS.
 */
package org.apache.ftpserver.command.impl;

import java.io.IOException;

import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.command.AbstractCommand;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.LocalizedFtpReply;
import org.apache.ftpserver.impl.ServerFtpStatistics;
import org.apache.ftpserver.usermanager.AnonymousAuthentication;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.UserMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PASS extends AbstractCommand {

	private static final Logger LOG = LoggerFactory.getLogger(PASS.class);

	@Override
	public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
			throws IOException, FtpException {
		session.resetState();
		String password = request.getArgument() == null ? "" : request.getArgument();
		String userName = session.getUserArgument();
		if (session.isLoggedIn()) {
			session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_202_COMMAND_NOT_IMPLEMENTED, "PASS", null));
			return;
		}
		if (userName == null) {
			session.write(Logins.reply(session, request, context, FtpReply.REPLY_503_BAD_SEQUENCE_OF_COMMANDS, "PASS", null, null));
			return;
		}
		ConnectionConfig config = context.getConnectionConfig();
		ServerFtpStatistics stats = (ServerFtpStatistics) context.getFtpStatistics();
		boolean anonymous = "anonymous".equals(userName);
		if (anonymous && config.getMaxAnonymousLogins() > 0 && stats.getCurrentAnonymousLoginNumber() >= config.getMaxAnonymousLogins()) {
			session.write(Logins.reply(session, request, context, FtpReply.REPLY_421_SERVICE_NOT_AVAILABLE_CLOSING_CONTROL_CONNECTION, "PASS.anonymous", userName, null));
			session.closeOnFlush();
			return;
		}
		if (config.getMaxLogins() > 0 && stats.getCurrentLoginNumber() >= config.getMaxLogins()) {
			session.write(Logins.reply(session, request, context, FtpReply.REPLY_421_SERVICE_NOT_AVAILABLE_CLOSING_CONTROL_CONNECTION, "PASS.login", userName, null));
			session.closeOnFlush();
			return;
		}

		UserMetadata metadata = Logins.metadata(session);
		Authentication authentication = anonymous ? new AnonymousAuthentication(metadata)
				: new UsernamePasswordAuthentication(userName, password, metadata);
		User user = null;
		Throwable failure = null;
		try {
			user = context.getUserManager().authenticate(authentication);
		} catch (AuthenticationFailedException e) {
			failure = e;
		} catch (Exception e) {
			LOG.warn("The user manager failed to authenticate " + userName, e);
			failure = e;
		}
		if (user != null) {
			Logins.login(session, context, user);
			session.write(Logins.reply(session, request, context, FtpReply.REPLY_230_USER_LOGGED_IN, "PASS", userName, null));
			return;
		}
		if (failure == null) {
			failure = new AuthenticationFailedException("Authentication failed");
		}
		boolean close = Logins.failed(session, context);
		session.write(Logins.reply(session, request, context, FtpReply.REPLY_530_NOT_LOGGED_IN, "PASS", userName, failure));
		if (close) {
			session.closeOnFlush();
		}
	}
}
