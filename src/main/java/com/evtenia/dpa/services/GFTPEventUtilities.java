/*
 * Turns Apache FtpServer sessions, requests and replies into the service's own event objects and
 * fires them on an AbstractFtpService. Before-events take their file from the request argument,
 * and renames also take the session's rename-from file. After-events take their file or files from
 * the reply and pick a success or failure event from reply.isPositive(). Each fire method except
 * the account-disabled one builds a new WebUserSession from the FtpSession on every call. That
 * session uses the logged-in GFTPUser if one is set, or else a user name, so nothing is cached
 * between calls.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.gftp.GFTPUser;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.BeforeCreateFolderEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFileEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFolderEvent;
import com.evtenia.dpa.services.events.BeforeDownloadEvent;
import com.evtenia.dpa.services.events.BeforeRenameFileEvent;
import com.evtenia.dpa.services.events.BeforeRenameFolderEvent;
import com.evtenia.dpa.services.events.BeforeUploadEvent;
import com.evtenia.dpa.services.events.ChecksumFailedEvent;
import com.evtenia.dpa.services.events.ChecksumSuccessfulEvent;
import com.evtenia.dpa.services.events.ConnectEvent;
import com.evtenia.dpa.services.events.CreateFolderFailedEvent;
import com.evtenia.dpa.services.events.CreateFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFileFailedEvent;
import com.evtenia.dpa.services.events.DeleteFileSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFolderFailedEvent;
import com.evtenia.dpa.services.events.DeleteFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DisconnectEvent;
import com.evtenia.dpa.services.events.DownloadFailedEvent;
import com.evtenia.dpa.services.events.DownloadSuccessfulEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.dpa.services.events.LogoutEvent;
import com.evtenia.dpa.services.events.RenameFileFailedEvent;
import com.evtenia.dpa.services.events.RenameFileSuccessfulEvent;
import com.evtenia.dpa.services.events.RenameFolderFailedEvent;
import com.evtenia.dpa.services.events.RenameFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.UploadFailedEvent;
import com.evtenia.dpa.services.events.UploadSuccessfulEvent;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ftp.FTPFile;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.apache.ftpserver.ftplet.DataTransferFtpReply;
import org.apache.ftpserver.ftplet.FileActionFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.LoginFtpReply;
import org.apache.ftpserver.ftplet.RenameFtpReply;
import org.apache.ftpserver.impl.LocalizedFtpReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: every member is static, and each call depends only on its arguments.
 */
public class GFTPEventUtilities
{
	public static String EVENT_ID = "com.evtenia.goanywhere.eventId";
	/**
	 * Used only to log data access failures during the user lookup for a failed login.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(GFTPEventUtilities.class);
	
	//For BeforeEvents
	public static void fireGftpBeforeUploadEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile file = getFileArgument(session, request);
		// Each before-event handler follows the same pattern: resolve the file, build the user
		// session, create the event and hand it to the service.
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeUploadEvent event = new BeforeUploadEvent(service, webUserSession, file);
		
		// The service dispatches the event. The file here is null when the argument is blank,
		// cannot be resolved, or is not an FTPFile, so listeners must accept a null file.
		service.fireBeforeUploadEvent(event);
	}
	
	public static void fireGftpBeforeDownloadEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile file = getFileArgument(session, request);
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeDownloadEvent event = new BeforeDownloadEvent(service, webUserSession, file);
		
		service.fireBeforeDownloadEvent(event);
	}
	
	public static void fireGftpBeforeCreateFolderEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile file = getFileArgument(session, request);
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeCreateFolderEvent event = new BeforeCreateFolderEvent(service, webUserSession, file);
		
		service.fireBeforeCreateFolderEvent(event);
	}
	
	public static void fireGftpBeforeDeleteFileEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile file = getFileArgument(session, request);
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeDeleteFileEvent event = new BeforeDeleteFileEvent(service, webUserSession, file);
		
		service.fireBeforeDeleteFileEvent(event);
	}
	
	public static void fireGftpBeforeDeleteFolderEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile file = getFileArgument(session, request);
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeDeleteFolderEvent event = new BeforeDeleteFolderEvent(service, webUserSession, file);
		
		service.fireBeforeDeleteFolderEvent(event);
	}
	
	public static void fireGftpBeforeRenameFolderEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile newName = getFileArgument(session, request);
		// For a rename, the new name comes from this request's argument, but the old name is read
		// from the session's rename-from value, so a rename-from command must already have set it
		// on this session.
		ServiceFile oldName = getServiceFile(session.getRenameFrom());
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeRenameFolderEvent event = new BeforeRenameFolderEvent(service, webUserSession, oldName, newName);
		
		service.fireBeforeRenameFolderEvent(event);
	}
	
	public static void fireGftpBeforeRenameFileEvent(AbstractFtpService service, FtpSession session, FtpRequest request)
	{
		//Get Filename
		ServiceFile newName = getFileArgument(session, request);
		ServiceFile oldName = getServiceFile(session.getRenameFrom());
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		//Create GFTP Event
		BeforeRenameFileEvent event = new BeforeRenameFileEvent(service, webUserSession, oldName, newName);
		
		service.fireBeforeRenameFileEvent(event);
	}
	
	
	//For After Events
	public static void fireGftpAfterUploadEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		// The reply must be a DataTransferFtpReply; any other reply type makes this cast throw
		// ClassCastException before an event is fired.
		FtpFile ftpFile = ((DataTransferFtpReply) reply).getFile();
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile file = getServiceFile(ftpFile);
		
		// A positive reply fires the success event and any other reply fires the failed event.
		// Both carry the request's received time and the reply's text from toString().
		if(reply.isPositive())		
			service.fireUploadSuccessfulEvent(new UploadSuccessfulEvent(service, webUserSession, request.getReceivedTime(), file, reply.toString()));
		else
			service.fireUploadFailedEvent(new UploadFailedEvent(service, webUserSession, request.getReceivedTime(), file, reply.toString()));
	}
	
	public static void fireGftpAfterDownloadEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		FtpFile ftpFile = ((DataTransferFtpReply) reply).getFile();
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile file = getServiceFile(ftpFile);
		
		// The failed event also carries the user's domain id, read through getUser(), so this path
		// expects a session that has a web user.
		if(reply.isPositive())		
			service.fireDownloadSuccessfulEvent(new DownloadSuccessfulEvent(service, webUserSession, request.getReceivedTime(), file, reply.toString()));
		else
			service.fireDownloadFailedEvent(new DownloadFailedEvent(service, webUserSession, webUserSession.getUser().getDomain().getId(), request.getReceivedTime(), file, reply.toString()));
	}
	
	public static void fireGftpAfterCreateFolderEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		// Folder and file actions carry their target in a FileActionFtpReply, unlike transfers,
		// which use DataTransferFtpReply.
		FtpFile ftpFile = ((FileActionFtpReply) reply).getFile();
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile file = getServiceFile(ftpFile);
		
		if(reply.isPositive())		
			service.fireCreateFolderSuccessfulEvent(new CreateFolderSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), file));
		else
			service.fireCreateFolderFailedEvent(new CreateFolderFailedEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), file));
	}
	
	public static void fireGftpAfterDeleteFileEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		FtpFile ftpFile = ((FileActionFtpReply) reply).getFile();
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile file = getServiceFile(ftpFile);
		
		// Only the failure branch guards against a missing file and reports a size of 0 then; the
		// success branch reads the size directly, so it expects the reply to carry a file.
		if(reply.isPositive())		
			service.fireDeleteFileSuccessfulEvent(new DeleteFileSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), file, ftpFile.getSize()));
		else
			service.fireDeleteFileFailedEvent(new DeleteFileFailedEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), file, ftpFile != null ? ftpFile.getSize() : 0));
	}
	
	public static void fireGftpAfterDeleteFolderEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		FtpFile ftpFile = ((FileActionFtpReply) reply).getFile();
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile file = getServiceFile(ftpFile);
		
		if(reply.isPositive())		
			service.fireDeleteFolderSuccessfulEvent(new DeleteFolderSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), file, ftpFile.getSize()));
		else
			service.fireDeleteFolderFailedEvent(new DeleteFolderFailedEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), file, ftpFile != null ? ftpFile.getSize() : 0));
	}
	
	public static void fireGftpAfterRenameFolderEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		// A RenameFtpReply carries both the source and the target, so after-rename events need no
		// session state, unlike the before-rename handlers.
		RenameFtpReply ftpReply = (RenameFtpReply)reply;
		
		FtpFile to = ftpReply.getTo();
		FtpFile from = ftpReply.getFrom();
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile toFile = getServiceFile(to);
		ServiceFile fromFile = getServiceFile(from);
		
		if(reply.isPositive())		
			service.fireRenameFolderSuccessfulEvent(new RenameFolderSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), fromFile, toFile));
		else
			service.fireRenameFolderFailedEvent(new RenameFolderFailedEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), fromFile, toFile));
	}
	
	public static void fireGftpAfterRenameFileEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		RenameFtpReply ftpReply = (RenameFtpReply)reply;
		
		FtpFile to = ftpReply.getTo();
		FtpFile from = ftpReply.getFrom();
		WebUserSession webUserSession = getGftpWebUserSession(session);

		ServiceFile toFile = getServiceFile(to);
		ServiceFile fromFile = getServiceFile(from);
		
		if(reply.isPositive())		
			service.fireRenameFileSuccessfulEvent(new RenameFileSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), fromFile, toFile));
		else
			service.fireRenameFileFailedEvent(new RenameFileFailedEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), fromFile, toFile));
	}
	
	public static void fireGftpAfterChecksumEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		LocalizedFtpReply ftpReply = (LocalizedFtpReply) reply;
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		ServiceFile toFile = null;
		
		// Checksum events are fired with a null file because toFile is never assigned.
		if(reply.isPositive())		
			service.fireChecksumSuccessfulEvent(new ChecksumSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), toFile));
		else
			service.fireChecksumFailedEvent(new ChecksumFailedEvent(service, webUserSession, request.getReceivedTime(), reply.toString(), toFile));
	}
	
	public static void fireGftpAfterLoginEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		WebUserSession webUserSession;
		// On a positive login the session already holds the GFTPUser, so the session is built from
		// it.
		if(reply.isPositive())
		{
			webUserSession = getGftpWebUserSession(session);
			// A successful login stores the current time as the last login date and resets the
			// login attempts before the success event is fired.
			WebUserLoginUtilities.saveLastLoginDate(webUserSession, new Timestamp(System.currentTimeMillis()));
			WebUserLoginUtilities.resetLoginAttempts(webUserSession);
			service.fireLoginSuccessfulEvent(new LoginSuccessfulEvent(service, webUserSession, request.getReceivedTime(), reply.toString()));
		}
		else
		{
			// On failure no user is on the session, so the user is looked up by the name carried
			// in the LoginFtpReply.
			LoginFtpReply loginReply = (LoginFtpReply) reply;
			webUserSession = getGftpWebUserSession(session, loginReply.getUserName());
			
			Throwable ex = loginReply.getException();
			
			long receivedTime = request.getReceivedTime();
			
			// Stays -1 when the user name matched no web user, for example an unknown or blank
			// name.
			int domainId = -1;
			if(webUserSession.getUser() != null)
				domainId = webUserSession.getUser().getDomain().getId();
			
			// A LoginException raised during authentication reaches here as the cause of the
			// reported exception. Its message and the exception itself go into the failed event
			// unchanged.
			if(ex!=null && ex.getCause()!=null && ex.getCause() instanceof LoginException)
			{
				//Login Failed
				service.fireLoginFailedEvent(new LoginFailedEvent(service, webUserSession, domainId, receivedTime, ex.getCause().getMessage(),(LoginException)ex.getCause()));
				
				//Check if Account Disabled
				if(ex.getCause() instanceof AccountJustDisabledException)
					fireGftpAccountDisabledEvent(service, webUserSession, receivedTime);
			}
			else
			{
				// Any other failure, including a missing exception, is wrapped in a
				// GenericLoginException, so a failed-login event carries a LoginException in every
				// case. Its message is null when no exception was reported.
				LoginException loginEx = null;
				LoginFailedEvent event;
				
				if(ex != null)
				{
					loginEx = new GenericLoginException(ex.getMessage(), ex);
					event = new LoginFailedEvent(service, webUserSession, domainId, receivedTime, ex.getMessage(), loginEx);
				}
				else
				{
					loginEx = new GenericLoginException();
					event = new LoginFailedEvent(service, webUserSession, domainId, receivedTime, null, loginEx);
				}
					
				
				service.fireLoginFailedEvent(event);
			}
		}
	}
	
	public static void fireGftpAccountDisabledEvent(AbstractFtpService service, WebUserSession session, long disabledTime)
	{
		// In MessageFormat the doubled quotes print one literal quote. For user bob and a limit of
		// 3 the message is: Web User 'bob' has been disabled because of 3 login failure(s). The
		// limit is read from the security settings current at this call.
		String msg = MessageFormat.format("Web User ''{0}'' has been disabled because of {1} login failure(s)", session.getUserName(), WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts());
		service.fireAccountDisabledEvent(new AccountDisabledEvent(service, session, disabledTime, msg));
	}
	
	public static void fireGftpConnectEvent(AbstractFtpService service, FtpSession session)
	{
		WebUserSession webUserSession = getGftpWebUserSession(session);
		// The event time is when the connection opened, taken from the session's connection Date
		// in milliseconds.
		service.fireConnectEvent(new ConnectEvent(service, webUserSession, session.getConnectionTime().getTime()));
	}
	
	public static void fireGftpDisconnectEvent(AbstractFtpService service, FtpSession session)
	{
		WebUserSession webUserSession = getGftpWebUserSession(session);
		
		int domainId = -1;
		// A client can disconnect before logging in, in which case no web user exists and the
		// domain id stays -1.
		if(webUserSession.getUser() != null)
			domainId = webUserSession.getUser().getDomain().getId();
		
		// Uses the current time because no request accompanies a disconnect.
		service.fireDisconnectEvent(new DisconnectEvent(service, webUserSession, domainId, System.currentTimeMillis()));
	}
	
	public static void fireGftpLogoutEvent(AbstractFtpService service, FtpSession session, FtpRequest request, FtpReply reply)
	{
		WebUserSession webUserSession = getGftpWebUserSession(session);
		// Reads the domain through getUser() without a null check, so it expects a logged-in
		// session.
		service.fireLogoutEvent(new LogoutEvent(service, webUserSession, webUserSession.getUser().getDomain().getId(), request.getReceivedTime(), reply.toString()));
	}
	
	
	/**
	 * Builds the user session from whoever is logged in on the FTP session, or, before login, from
	 * the name the client sent.
	 */
	private static WebUserSession getGftpWebUserSession(FtpSession session)
	{
		// The cast expects any user on the session to be a GFTPUser.
		GFTPUser ftpUser = (GFTPUser) session.getUser();
		String userName = null;
		int id = 0;
		WebUserVO webUser = null;
		
		if(ftpUser != null)
		{
			userName = ftpUser.getName();
			webUser = ftpUser.getWebUserVO();
			// A logged-in GFTPUser is expected to carry a WebUserVO; its id becomes the session's
			// user id.
			id = webUser.getId();
		}
		else
		{
			// Before login there is no user object, so the name comes from the session's user
			// argument, the id stays 0 and the web user stays null.
			userName = session.getUserArgument();
		}
		
		// The FTP session id fills both of the first two constructor arguments, and the last
		// argument is passed as null.
		String sessionId = session.getSessionId().toString();
		
		// Server and client endpoints are stored as numeric host address strings plus ports, taken
		// from the session's socket addresses.
		WebUserSession webUserSession = new WebUserSession(sessionId,
														   sessionId,
														   id,
														   userName,
														   webUser,
														   session.getServerAddress().getAddress().getHostAddress(),
														   session.getServerAddress().getPort(),
														   session.getClientAddress().getAddress().getHostAddress(),
														   session.getClientAddress().getPort(),
														   null);
		return webUserSession;
	}

	/**
	 * Used for failed logins, where the session has no user yet, so the web user is found by name
	 * instead.
	 */
	private static WebUserSession getGftpWebUserSession(FtpSession session, String userName)
	{
		WebUserVO webUser = null;
		int id = 0;
		
		// A null or empty name skips the lookup and yields a session with id 0 and no web user.
		if(!StringUtilities.isEmpty(userName))
		{
			try
			{
				// If the lookup throws, id stays 0 because it is only set after a user is
				// returned.
				webUser = WebUserAPI.findWebUserForLogin(userName, true);
				id = webUser.getId();
			}
			catch(NoDataFoundException nodata)
			{
				//Unknown user: the session is built without a web user
			}
			catch(DAOException e)
			{
				// A data access failure is logged and otherwise ignored, so the failed-login event
				// still fires, just without a web user.
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		String sessionId = session.getSessionId().toString();
		
		WebUserSession webUserSession = new WebUserSession(sessionId,
														   sessionId,
														   id,
														   userName,
														   webUser,
														   session.getServerAddress().getAddress().getHostAddress(),
														   session.getServerAddress().getPort(),
														   session.getClientAddress().getAddress().getHostAddress(),
														   session.getClientAddress().getPort(),
														   null);
		return webUserSession;
	}	
	
	/**
	 * Returns null for a null or blank argument (for example "  ", which trims to length 0), for a
	 * file the view cannot supply, after an FtpException, or when the view returns something other
	 * than an FTPFile.
	 */
	public static final ServiceFile getFileArgument(FtpSession session, FtpRequest request)
    {
    	String argument = request.getArgument();
    	if(argument == null || argument.trim().length() < 1)
			return null;
		
		FtpFile file;
		try
		{
			// The argument is resolved by the session's own file system view, so relative paths
			// follow that session's state.
			file = session.getFileSystemView().getFile(argument);
			if(file == null)
				return null;
		}
		catch (FtpException e)
		{
			// The exception is printed and swallowed, so a failed lookup never stops the
			// before-event; the event just gets a null file.
			e.printStackTrace();
			return null;
		}
		
		// Only FTPFile exposes the underlying ServiceFile, so files from any other view
		// implementation yield null.
		if (!(file instanceof FTPFile))
		{
			return null;
		}
		
		return ((FTPFile) file).getPhysicalFile();
    }
	
	/**
	 * Does the same conversion as getFileArgument but for files already carried by a reply,
	 * returning null for null or non-FTPFile input.
	 */
	private static ServiceFile getServiceFile(FtpFile ftpFile)
	{
		if(ftpFile == null)
			return null;
		
		if (!(ftpFile instanceof FTPFile)) 
			return null;
		
		return ((FTPFile) ftpFile).getPhysicalFile();
	}
	
}
