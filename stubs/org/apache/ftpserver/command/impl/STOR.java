/*
 * Stand-in replacing ftpserver-core 1.1.4's STOR command: the upload is written through the
 * replacement FtpFile.createOutputStream(offset, WebUserSession) (see Uploads), which the first
 * commit's file class implements in place of the library's one-argument form. A REST offset given
 * before restarts the upload there. Every final reply is a data transfer reply (the first commit's
 * ftplet reads the file from it). Written from the library's public API; it shadows the jar's class.
 */
package org.apache.ftpserver.command.impl;

import java.io.IOException;

import org.apache.ftpserver.command.AbstractCommand;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;

public class STOR extends AbstractCommand {

	@Override
	public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
			throws IOException, FtpException {
		try {
			long offset = session.getFileOffset();
			session.resetState();
			String fileName = request.getArgument();
			if (fileName == null) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_501_SYNTAX_ERROR_IN_PARAMETERS_OR_ARGUMENTS, "STOR", null, null, 0));
				return;
			}
			FtpFile file = null;
			try {
				file = session.getFileSystemView().getFile(fileName);
			} catch (Exception e) {
				// an invalid path: answered below
			}
			if (file == null) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "STOR.invalid", fileName, null, 0));
				return;
			}
			fileName = file.getAbsolutePath();
			if (!file.isWritable()) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "STOR.permission", fileName, file, 0));
				return;
			}
			Uploads.transfer(session, context, request, file, offset, "STOR", fileName);
		} finally {
			session.getDataConnection().closeDataConnection();
		}
	}
}
