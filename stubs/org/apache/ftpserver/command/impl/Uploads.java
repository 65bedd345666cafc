/*
 * Part of the stand-in replacing ftpserver-core 1.1.4's STOR, STOU and APPE commands (see
 * STOR.java): the transfer of an upload into the replacement FtpFile's output stream, opened for
 * the session's web user session. Written from the library's public API.
 */
package org.apache.ftpserver.command.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.ftpserver.ftplet.DataConnection;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.LocalizedDataTransferFtpReply;
import org.apache.ftpserver.impl.LocalizedFtpReply;
import org.apache.ftpserver.impl.ServerFtpStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.evtenia.dpa.util.WebUserSessionUtilities;

final class Uploads {

	private static final Logger LOG = LoggerFactory.getLogger(Uploads.class);

	private Uploads() {
	}

	/**
	 * A final reply of an upload command: always a data transfer reply, naming the file.
	 */
	static FtpReply reply(FtpIoSession session, FtpRequest request, FtpServerContext context, int code, String subId,
			String argument, FtpFile file, long bytes) {
		return LocalizedDataTransferFtpReply.translate(session, request, context, code, subId, argument, file, bytes);
	}

	/**
	 * Sends the 150 reply, opens the data connection and writes what the client sends into the
	 * file from the offset; sends the final reply.
	 */
	static void transfer(FtpIoSession session, FtpServerContext context, FtpRequest request, FtpFile file,
			long offset, String subId, String argument) {
		session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_150_FILE_STATUS_OKAY, subId,
				argument)).awaitUninterruptibly(10000);
		DataConnection dataConnection;
		try {
			dataConnection = session.getDataConnection().openConnection();
		} catch (Exception e) {
			LOG.debug("Unable to open the data connection", e);
			session.write(reply(session, request, context, FtpReply.REPLY_425_CANT_OPEN_DATA_CONNECTION, subId,
					argument, file, 0));
			return;
		}
		long bytes = 0;
		try {
			OutputStream out = file.createOutputStream(offset,
					WebUserSessionUtilities.getWebUserSession(session.getFtpletSession()));
			try {
				bytes = dataConnection.transferFromClient(session.getFtpletSession(), out);
			} finally {
				out.close();
			}
			((ServerFtpStatistics) context.getFtpStatistics()).setUpload(session, file, bytes);
		} catch (SocketException e) {
			LOG.debug("Data connection failed during the upload", e);
			session.write(reply(session, request, context, FtpReply.REPLY_426_CONNECTION_CLOSED_TRANSFER_ABORTED,
					subId, argument, file, bytes));
			return;
		} catch (IOException e) {
			LOG.debug("Unable to write the upload", e);
			session.write(reply(session, request, context,
					FtpReply.REPLY_551_REQUESTED_ACTION_ABORTED_PAGE_TYPE_UNKNOWN, subId, argument, file, bytes));
			return;
		}
		session.write(reply(session, request, context, FtpReply.REPLY_226_CLOSING_DATA_CONNECTION, subId, argument,
				file, bytes));
	}
}
