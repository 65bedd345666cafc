/*
 * Hooks the service's permission rules and event reporting into Apache FtpServer's command cycle.
 * For a logged-in session, beforeCommand sends transfer and file commands to a check that resolves
 * the argument through the session's file system view and reads the permissions of the physical
 * file behind it. An allowed command fires a before event and returns DEFAULT so the server runs
 * it. A refused one writes its own 550 reply, fires the matching after event with that reply, and
 * returns SKIP so the server does not run it. Commands that run reach afterCommand, which fires
 * the after event with the server's reply; connect, disconnect, login and logout are forwarded as
 * events too.
 */
package com.evtenia.dpa.gftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.AbstractFtpService;
import com.evtenia.dpa.services.GFTPEventUtilities;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ftp.FTPFile;

import java.io.IOException;

import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletContext;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.LoginFtpReply;
import org.apache.ftpserver.ftplet.RenameFtpReply;
import org.apache.ftpserver.impl.LocalizedDataTransferFtpReply;
import org.apache.ftpserver.impl.LocalizedFileActionFtpReply;
import org.apache.ftpserver.impl.LocalizedRenameFtpReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A listener for FtpServer's events.
 */
public class GFTPlet implements Ftplet {
	private static final Logger LOGGER = LoggerFactory.getLogger(GFTPlet.class);
	/**
	 * Source of every event fired here, and the service whose rules the inbound directory and file
	 * name checks apply.
	 */
	private AbstractFtpService service = null;

	public GFTPlet(AbstractFtpService service) {
		this.service = service;
	}

	/**
	 * Nothing to set up: the only state, the service, arrives through the constructor.
	 */
	@Override
	public void init(FtpletContext context) throws FtpException {

	}

	public void destroy() {
	}

	@Override
	public FtpletResult onConnect(FtpSession session) throws FtpException, IOException {
		GFTPEventUtilities.fireGftpConnectEvent(service, session);
		return FtpletResult.DEFAULT;
	}

	@Override
	public FtpletResult onDisconnect(FtpSession session) throws FtpException, IOException {
		GFTPEventUtilities.fireGftpDisconnectEvent(service, session);
		return FtpletResult.DEFAULT;
	}

	@Override
	public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
		// Before login the command is left to the server untouched, so no permission lookup runs
		// without a user; the upload, append and rename checks cast the session user to GFTPUser.
		if (!session.isLoggedIn()) {
			return FtpletResult.DEFAULT;
		}

		// Upper-cased so a client sending "retr" is routed like "RETR".
		String command = request.getCommand().toUpperCase();

		if ("RETR".equals(command)) {
			return beforeDownload(session, request);
		}
		else if ("STOR".equals(command) || "STOU".equals(command)) {
			// STOR and STOU share the upload check; a STOU without an argument resolves as
			// described on getFtpFileArgument.
			return beforeUpload(session, request);
		}
		else if ("APPE".equals(command)) {
			return beforeAppend(session, request);
		}
		else if ("MKD".equals(command)) {
			return beforeMkDir(session, request);
		}
		else if ("DELE".equals(command)) {
			return beforeDelete(session, request);
		}
		else if ("RMD".equals(command)) {
			return beforeRmDir(session, request);
		}
		else if ("RNTO".equals(command)) {
			return beforeRename(session, request);
		}
		else if ("MD5".equals(command) || "MMD5".equals(command)) {
			return beforeChecksum(session, request);
		} 

		// Any other command passes through with no check and no before event.
		return FtpletResult.DEFAULT;
	}

	/**
	 * Only the download permission of the resolved file is checked. A refusal fires the
	 * after-download event here with the 550 reply, since the command will not run.
	 */
	private FtpletResult beforeDownload(FtpSession session, FtpRequest request) throws FtpException {
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request), 0);
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterDownloadEvent(service, session, request, reply);
			// SKIP tells the server the reply is already written and the command must not be
			// executed.
			return FtpletResult.SKIP;
		}

		if (ftpFileArgument.getPhysicalFile().getServiceFileInfo().isDownloadAllowed()) {
			GFTPEventUtilities.fireGftpBeforeDownloadEvent(service, session, request);
			return FtpletResult.DEFAULT;
		}
		else {
			LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "Permission denied", getFtpFileArgument(session, request), 0 );
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterDownloadEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}
	}

	/**
	 * Picks the permission by file state: a missing file needs write permission, and an existing
	 * file needs overwrite permission, or append permission when a restart offset is set. Only
	 * when one of these holds do the inbound directory and file name checks run, in that order.
	 * The first failure's message becomes the 550 text.
	 */
	private FtpletResult beforeUpload(FtpSession session, FtpRequest request) throws FtpException {
		GFTPUser user = (GFTPUser)session.getUser();
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request), 0);
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}

		// The session's file offset is above zero after a REST command, so the STOR continues an
		// existing file. Example: REST 1024 then STOR on an existing file needs isAppendAllowed,
		// while the same STOR at offset 0 needs isOverwriteAllowed.
		boolean isAppending = (session.getFileOffset() > 0L);		
		ServiceFile sfInfo = ftpFileArgument.getPhysicalFile();
		
		try {
			// If none of the three cases matches, control leaves the try and reaches the
			// Permission denied reply at the end.
			if ((!sfInfo.exists() && sfInfo.getServiceFileInfo().isWriteAllowed()) || 
				(!isAppending && sfInfo.exists() && sfInfo.getServiceFileInfo().isOverwriteAllowed()) ||
				(isAppending && sfInfo.exists() && sfInfo.getServiceFileInfo().isAppendAllowed())) {
				//Check inbound restriction
				try {
					// A ServiceException here carries the refusal text that is sent to the client.
					ServiceUtilities.validateInboundDirectoryRestriction(user.getWebUserVO(), service, ftpFileArgument.getAbsolutePath());
				}
				catch(ServiceException e) {
					LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, e.getMessage(), getFtpFileArgument(session, request), 0);
					session.write(reply);
					GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
					return FtpletResult.SKIP;
				}
				
				//Check filename validator
				try {
					ServiceUtilities.validateFileName(service, ftpFileArgument.getName());
				}
				catch(ServiceException e) {
					LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, e.getMessage(), getFtpFileArgument(session, request), 0);
					session.write(reply);
					GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
					return FtpletResult.SKIP;
				}
				
				// Both checks passed, so the before event fires and the server performs the
				// transfer.
				GFTPEventUtilities.fireGftpBeforeUploadEvent(service, session, request);
				return FtpletResult.DEFAULT;
			}
		}
		catch(FileSystemException e) {
			// A file system failure while testing existence or the inbound restriction is logged
			// and answered as No access rather than Permission denied.
			LOGGER.error(e.getMessage(), e);
			LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request), 0);
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
			return FtpletResult.SKIP;			
		}
		
		LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "Permission denied", getFtpFileArgument(session, request), 0);
		session.write(reply);
		GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
		return FtpletResult.SKIP;
	}

	/**
	 * APPE checks only the append permission, whether or not the file exists, and then runs the
	 * same inbound directory and file name checks as an upload. A FileSystemException from the
	 * inbound check is answered with its own message. Refusals fire the after-upload event, as
	 * afterCommand also treats APPE as an upload.
	 */
	private FtpletResult beforeAppend(FtpSession session, FtpRequest request) throws FtpException {
		GFTPUser user = (GFTPUser)session.getUser();
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request), 0);
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}

		if (ftpFileArgument.getPhysicalFile().getServiceFileInfo().isAppendAllowed()) {
			//Check inbound restriction
			try {
				ServiceUtilities.validateInboundDirectoryRestriction(user.getWebUserVO(), service, ftpFileArgument.getAbsolutePath());
			}
			catch(ServiceException e) {
				LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, e.getMessage(), getFtpFileArgument(session, request), 0);
				session.write(reply);
				GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
				return FtpletResult.SKIP;			
			}
			catch(FileSystemException e) {
				LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, e.getMessage(), getFtpFileArgument(session, request), 0);
				session.write(reply);
				GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
				return FtpletResult.SKIP;			
			}
			
			//Check filename validator
			try {
				ServiceUtilities.validateFileName(service, ftpFileArgument.getName());
			}
			catch(ServiceException e) {
				LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, e.getMessage(), getFtpFileArgument(session, request), 0);
				session.write(reply);
				GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
				return FtpletResult.SKIP;
			}
			
			GFTPEventUtilities.fireGftpBeforeUploadEvent(service, session, request);
			return FtpletResult.DEFAULT;
		}
		else {
			LocalizedDataTransferFtpReply reply = new LocalizedDataTransferFtpReply(550, "Permission denied", getFtpFileArgument(session, request), 0);
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}
	}

	/**
	 * Gated on the mkdir permission of the path being created, as resolved by the view. A refusal
	 * fires the after-create-folder event with a file action reply, which carries no transfer
	 * size.
	 */
	private FtpletResult beforeMkDir(FtpSession session, FtpRequest request) throws FtpException {
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterCreateFolderEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}

		if (ftpFileArgument.getPhysicalFile().getServiceFileInfo().isMkDirAllowed()) {
			GFTPEventUtilities.fireGftpBeforeCreateFolderEvent(service, session, request);
			return FtpletResult.DEFAULT;
		}
		else {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "Permission denied", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterCreateFolderEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}
	}

	/**
	 * Same shape as beforeMkDir, gated on the delete-file permission and reported as a delete-file
	 * event.
	 */
	private FtpletResult beforeDelete(FtpSession session, FtpRequest request) throws FtpException {
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterDeleteFileEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}

		if (ftpFileArgument.getPhysicalFile().getServiceFileInfo().isDeleteFileAllowed()) {
			GFTPEventUtilities.fireGftpBeforeDeleteFileEvent(service, session, request);
			return FtpletResult.DEFAULT;
		}
		else {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "Permission denied", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterDeleteFileEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}
	}

	/**
	 * Same shape as beforeMkDir, gated on the delete-directory permission and reported as a
	 * delete-folder event.
	 */
	private FtpletResult beforeRmDir(FtpSession session, FtpRequest request) throws FtpException {
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterDeleteFolderEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}

		if (ftpFileArgument.getPhysicalFile().getServiceFileInfo().isDeleteDirectoryAllowed()) {
			GFTPEventUtilities.fireGftpBeforeDeleteFolderEvent(service, session, request);
			return FtpletResult.DEFAULT;
		}
		else {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "Permission denied", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterDeleteFolderEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}
	}

	/**
	 * RNTO is checked against the source saved by the preceding RNFR and read back from the
	 * session. The before event fires ahead of the permission check, so a refused rename yields
	 * both a before and an after event. An entry that is neither a directory nor a file fires no
	 * before event and passes the permission test.
	 */
	private FtpletResult beforeRename(FtpSession session, FtpRequest request) throws FtpException {
		FTPFile ftpFileFrom = (FTPFile)session.getRenameFrom();

		if (ftpFileFrom != null) {
			if (ftpFileFrom.isDirectory()) {
				GFTPEventUtilities.fireGftpBeforeRenameFolderEvent(service, session, request);
			}
			else if (ftpFileFrom.isFile()) {
				GFTPEventUtilities.fireGftpBeforeRenameFileEvent(service, session, request);
			}
			
			ServiceFile sfInfo = ftpFileFrom.getPhysicalFile();

			if ((ftpFileFrom.isDirectory() && !sfInfo.getServiceFileInfo().isRenameDirAllowed()) ||
				(ftpFileFrom.isFile() && !sfInfo.getServiceFileInfo().isRenameFileAllowed())) {
				LocalizedRenameFtpReply reply = new LocalizedRenameFtpReply(550, "Permission denied", ftpFileFrom, getFtpFileArgument(session, request));
				session.write(reply);
				// The after event is chosen by source type, and any source that is not a directory
				// is reported as a file rename.
				if (ftpFileFrom.isDirectory()) {
					GFTPEventUtilities.fireGftpAfterRenameFolderEvent(service, session, request, reply);
				}
				else {
					GFTPEventUtilities.fireGftpAfterRenameFileEvent(service, session, request, reply);
				}
				return FtpletResult.SKIP;
			}
			else {
				// A renamed file must meet the same inbound directory and file name rules as an upload.
				FTPFile ftpFileTo = getFtpFileArgument(session, request);
				// Directory renames, and a destination the view cannot resolve, skip these checks
				// and go ahead.
				if (ftpFileFrom.isFile() && ftpFileTo != null) {
					try {
						ServiceUtilities.validateInboundDirectoryRestriction(((GFTPUser)session.getUser()).getWebUserVO(), service, ftpFileTo.getAbsolutePath());
						ServiceUtilities.validateFileName(service, ftpFileTo.getName());
					}
					catch(ServiceException | FileSystemException e) {
						LocalizedRenameFtpReply reply = new LocalizedRenameFtpReply(550, e.getMessage(), ftpFileFrom, ftpFileTo);
						session.write(reply);
						GFTPEventUtilities.fireGftpAfterRenameFileEvent(service, session, request, reply);
						return FtpletResult.SKIP;
					}
				}
				return FtpletResult.DEFAULT;
			}
		}
		else {
			// With no RNFR source in the session, the command is skipped.
			return FtpletResult.SKIP;
		}
	}

	/**
	 * MD5 and MMD5 fire no before event. A checksum event comes only from a refusal here or from
	 * the server's reply through afterCommand.
	 */
	private FtpletResult beforeChecksum(FtpSession session, FtpRequest request) throws FtpException {
		FTPFile ftpFileArgument = getFtpFileArgument(session, request);

		if (ftpFileArgument == null) {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "No access to file or directory", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterChecksumEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}

		if (ftpFileArgument.getPhysicalFile().getServiceFileInfo().isChecksumAllowed()) {
			return FtpletResult.DEFAULT;
		}
		else {
			LocalizedFileActionFtpReply reply = new LocalizedFileActionFtpReply(550, "Permission denied", getFtpFileArgument(session, request));
			session.write(reply);
			GFTPEventUtilities.fireGftpAfterChecksumEvent(service, session, request, reply);
			return FtpletResult.SKIP;
		}
	}

	/**
	 * Receives the reply the server produced, so each after event fired from here carries the real
	 * outcome of the command.
	 */
	public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply)
			throws FtpException, IOException {
		String command = request.getCommand();
		// A USER reply counts as a login when the session is already logged in or the reply is a
		// LoginFtpReply. This test stands apart from the chain below, and USER matches nothing in
		// that chain.
		if (command.equals("USER") && (session.isLoggedIn() || reply instanceof LoginFtpReply)) {
			afterLogin(session, request, reply);
		}
		// PASS fires the after-login event without checking the outcome, so listeners must read
		// success or failure from the reply.
		if (command.equals("PASS")) {
			afterLogin(session, request, reply);
		}
		else if (command.equals("QUIT") || command.equals("REIN")) {
			afterLogout(session, request, reply);
		}
		else if (command.equals("RETR")) {
			afterDownload(session, request, reply);
		}
		else if (command.equals("STOR") || command.equals("STOU") || command.equals("APPE")) {
			afterUpload(session, request, reply);
		}
		else if (command.equals("MKD")) {
			afterMkDir(session, request, reply);
		}
		else if (command.equals("DELE")) {
			afterDelete(session, request, reply);
		}
		else if (command.equals("RMD")) {
			afterRmDir(session, request, reply);
		}
		else if (command.equals("RNTO")) {
			afterRename(session, request, reply);
		}
		else if (command.equals("MD5") || command.equals("MMD5")) {
			afterChecksum(session, request, reply);
		} 

		// DEFAULT is returned for every command, so event handling never changes what the server
		// does next.
		return FtpletResult.DEFAULT;
	}

	public void afterLogin(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpAfterLoginEvent(service, session, request, reply);
	}

	public void afterLogout(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpLogoutEvent(service, session, request, reply);
	}

	public void afterDownload(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpAfterDownloadEvent(service, session, request, reply);
	}

	public void afterUpload(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpAfterUploadEvent(service, session, request, reply);
	}

	/**
	 * Any failure while firing the event is printed and not thrown, so it cannot propagate out of
	 * afterCommand for MKD.
	 */
	public void afterMkDir(FtpSession session, FtpRequest request,
			FtpReply reply) {
		try {
			GFTPEventUtilities.fireGftpAfterCreateFolderEvent(service, session, request, reply);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	public void afterDelete(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpAfterDeleteFileEvent(service, session, request, reply);
	}

	public void afterRmDir(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpAfterDeleteFolderEvent(service, session, request, reply);
	}

	/**
	 * The reply's destination chooses between folder and file events, and a null destination is
	 * reported as a file rename. The cast requires every RNTO reply to be a RenameFtpReply.
	 */
	public void afterRename(FtpSession session, FtpRequest request,
			FtpReply reply) {
		FtpFile ftpFile = ((RenameFtpReply)reply).getTo();
		if (ftpFile != null && ftpFile.isDirectory()) {
			GFTPEventUtilities.fireGftpAfterRenameFolderEvent(service, session, request, reply);
		}
		else {
			GFTPEventUtilities.fireGftpAfterRenameFileEvent(service, session, request, reply);
		}
	}

	public void afterChecksum(FtpSession session, FtpRequest request,
			FtpReply reply) {
		GFTPEventUtilities.fireGftpAfterChecksumEvent(service, session, request, reply);
	}

	/**
	 * Resolves the command argument through the session's file system view. A STOU without an
	 * argument resolves stou.dat, the name in the current directory from which the server makes
	 * its unique name. Returns null for another missing or blank argument, or when the lookup
	 * fails, and callers treat null as "No access". The result is cast to FTPFile, so the view
	 * must produce that type.
	 */
	private final FTPFile getFtpFileArgument(FtpSession session, FtpRequest request) {
		String argument = (request.getArgument() == null && "STOU".equalsIgnoreCase(request.getCommand())) ? "stou.dat" : request.getArgument();

		if (argument == null || argument.trim().length() < 1) {
			return null;
		}

		try {
			return (FTPFile)session.getFileSystemView().getFile(argument);
		} catch (FtpException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
}
