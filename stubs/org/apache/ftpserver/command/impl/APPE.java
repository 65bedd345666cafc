/*
 * Stand-in replacing ftpserver-core 1.1.4's APPE command: what the client sends is added to the end
 * of the file (created when missing), written through the replacement
 * FtpFile.createOutputStream(offset, WebUserSession) as for STOR. Every final reply is a data
 * transfer reply. Written from the library's public API; it shadows the jar's class.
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

public class APPE extends AbstractCommand {

	@Override
	public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
			throws IOException, FtpException {
		try {
			session.resetState();
			String fileName = request.getArgument();
			if (fileName == null) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_501_SYNTAX_ERROR_IN_PARAMETERS_OR_ARGUMENTS, "APPE", null, null, 0));
				return;
			}
			FtpFile file = null;
			try {
				file = session.getFileSystemView().getFile(fileName);
			} catch (Exception e) {
				// an invalid path: answered below
			}
			if (file == null || (file.doesExist() && !file.isFile())) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "APPE.invalid", fileName, file, 0));
				return;
			}
			fileName = file.getAbsolutePath();
			if (!file.isWritable()) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "APPE.permission", fileName, file, 0));
				return;
			}
			long offset = file.doesExist() ? file.getSize() : 0;
			Uploads.transfer(session, context, request, file, offset, "APPE", fileName);
		} finally {
			session.getDataConnection().closeDataConnection();
		}
	}
}
