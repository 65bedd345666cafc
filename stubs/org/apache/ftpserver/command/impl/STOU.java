/*
 * Stand-in replacing ftpserver-core 1.1.4's STOU command: the upload goes to a new file whose name
 * no file in the folder has (the argument, a folder or a name to start from, is optional), written
 * through the replacement FtpFile.createOutputStream(offset, WebUserSession) as for STOR. The name
 * chosen is sent before the transfer starts. Every final reply is a data transfer reply. Written
 * from the library's public API; it shadows the jar's class.
 */
package org.apache.ftpserver.command.impl;

import java.io.IOException;

import org.apache.ftpserver.command.AbstractCommand;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.LocalizedFtpReply;

public class STOU extends AbstractCommand {

	private static final String DEFAULT_NAME = "stou.dat";

	@Override
	public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request)
			throws IOException, FtpException {
		try {
			session.resetState();
			String pathName = request.getArgument();
			FtpFile file = null;
			try {
				FileSystemView view = session.getFileSystemView();
				String start = DEFAULT_NAME;
				if (pathName != null) {
					FtpFile given = view.getFile(pathName);
					start = given != null && given.isDirectory() ? pathName + "/" + DEFAULT_NAME : pathName;
				}
				file = view.getFile(start);
				for (int i = 1; file != null && file.doesExist(); i++) {
					file = view.getFile(start + "." + i);
				}
			} catch (Exception e) {
				file = null;
			}
			if (file == null) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "STOU", null, null, 0));
				return;
			}
			String fileName = file.getAbsolutePath();
			if (!file.isWritable()) {
				session.write(Uploads.reply(session, request, context, FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "STOU.permission", fileName, file, 0));
				return;
			}
			session.write(LocalizedFtpReply.translate(session, request, context, FtpReply.REPLY_250_REQUESTED_FILE_ACTION_OKAY, "STOU", fileName));
			Uploads.transfer(session, context, request, file, 0, "STOU", fileName);
		} finally {
			session.getDataConnection().closeDataConnection();
		}
	}
}
