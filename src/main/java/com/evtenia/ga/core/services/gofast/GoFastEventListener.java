/*
 * Translates GoFast server callbacks for connections, logins, logouts, file and folder operations
 * and checksums into the platform's own event objects, and fires each through the GoFastService
 * singleton. Every callback first maps the GoFast UserSession to a WebUserSession through
 * WebUserSessionUtilities, and maps any path arguments to ServiceFile objects through
 * getServiceFile. It then builds the matching event and passes it to the corresponding fire
 * method. Success callbacks pass a null message, and failure callbacks pass the GoFastException's
 * message. A failed login can also fire a second event when the account has just been disabled.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.dpa.ghttps.servlets.SecurityMessages;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.WebUserSession;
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
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.server.EventListener;
import com.evtenia.gofast.server.UserSession;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; each callback rebuilds its sessions and files from its arguments, so
 * the same listener can serve any number of sessions.
 */
public class GoFastEventListener implements EventListener
{	
	/**
	 * Used only by getServiceFile, to record an IOException raised while looking up a path.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(GoFastEventListener.class);
	
	@Override
	public void connect(UserSession session,long eventTime)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ConnectEvent event = new ConnectEvent(GoFastService.getInstance(),webUserSession,eventTime);
		GoFastService.getInstance().fireConnectEvent(event);
	}
	
	@Override
	public void disconnect(UserSession session,long eventTime)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		// -1 marks a session that carries no user; otherwise the event gets the id of the user's
		// domain.
		int domainId = -1;
		if (webUserSession.getUser()!=null)
			domainId = webUserSession.getUser().getDomain().getId();
		DisconnectEvent event = new DisconnectEvent(GoFastService.getInstance(),webUserSession,domainId,eventTime);
		GoFastService.getInstance().fireDisconnectEvent(event);
	}
	
	@Override
	public void afterLogin(UserSession session,long eventTime,String loginName)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		// Stores the current wall-clock time as the last login date, not the eventTime the server
		// passed in.
		WebUserLoginUtilities.saveLastLoginDate(webUserSession, new Timestamp(System.currentTimeMillis()));
		// A successful login clears the count of failed attempts, so earlier failures do not add
		// up toward disabling the account.
		WebUserLoginUtilities.resetLoginAttempts(webUserSession);
		// The alias message stays null when the typed name matches the account name ignoring case.
		// For example, account "user1" logging in as "USER1" gives null, while logging in as
		// "u1-alias" gives a formatted message naming both.
		String aliasMessage = null;
		if (!loginName.equalsIgnoreCase(webUserSession.getUserName()))
			aliasMessage = MessageFormat.format(SecurityMessages.getSystemString("log.successfulLoginWithAlias"),webUserSession.getUserName(),loginName);		
		LoginSuccessfulEvent event = new LoginSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,aliasMessage);
		GoFastService.getInstance().fireLoginSuccessfulEvent(event);
	}
			
	@Override
	public void afterLogin(UserSession session,long eventTime,String loginName,GoFastException e)
	{		
		// Resolves the session with the login name that was typed, because a failed login may
		// leave no user on the session; the null check below covers that case.
		WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(session,loginName,true);
		int domainId = -1;
		if (webUserSession.getUser()!=null)
			domainId = webUserSession.getUser().getDomain().getId();
			
		// When the cause is a LoginException, the event carries the cause's own message and
		// exception rather than the GoFast wrapper's.
		if (e!=null && e.getCause()!=null && e.getCause() instanceof LoginException)			
		{			
			LoginFailedEvent event = new LoginFailedEvent(GoFastService.getInstance(),webUserSession,
					domainId,eventTime,e.getCause().getMessage(),(LoginException)e.getCause());
			GoFastService.getInstance().fireLoginFailedEvent(event);
			
			// This check sits inside the LoginException branch, so it fires only for that subtype.
			// The disabled-account event follows the login-failed event, which keeps that order
			// for listeners.
			if (e.getCause() instanceof AccountJustDisabledException)
				fireAccountDisabledEvent(GoFastService.getInstance(),webUserSession,eventTime);
		}
		else
		{
			// Any other failure is wrapped in a GenericLoginException. A null exception gives a
			// null message and a GenericLoginException built with no arguments.
			LoginFailedEvent event = null;
			if (e!=null)
				event = new LoginFailedEvent(GoFastService.getInstance(),webUserSession,
					domainId,eventTime,e.getMessage(),new GenericLoginException(e.getMessage(),e));
			else
				event = new LoginFailedEvent(GoFastService.getInstance(),webUserSession,
					domainId,eventTime,null,new GenericLoginException());
			GoFastService.getInstance().fireLoginFailedEvent(event);
		}
	}

	@Override
	public void afterLogout(UserSession session,long eventTime,String userName)
	{
		// Unlike the login paths, this reads the user's domain without a null check, so it needs a
		// session that still has a user.
		WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(session,userName,false);
		LogoutEvent event = new LogoutEvent(GoFastService.getInstance(),webUserSession,
				webUserSession.getUser().getDomain().getId(),eventTime,null);
		GoFastService.getInstance().fireLogoutEvent(event);
	}

	/**
	 * The before-callbacks get no event time from the server, so their events are built without
	 * one.
	 */
	@Override
	public void beforeFileDelete(UserSession session,String path)
	{
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeDeleteFileEvent event = new BeforeDeleteFileEvent(GoFastService.getInstance(),webUserSession,
				serviceFile);
		GoFastService.getInstance().fireBeforeDeleteFileEvent(event);
	}
	
	@Override
	public void afterFileDelete(UserSession session,long eventTime, String path)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		// Size falls back to 0 when it cannot be read. The empty catch also covers a null
		// serviceFile, which getServiceFile returns for a blank path or a lookup failure.
		long size = 0;
		try {
			size = serviceFile.getSize();
		}catch(Exception e) {}
		DeleteFileSuccessfulEvent event = new DeleteFileSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,null,serviceFile,size);
		GoFastService.getInstance().fireDeleteFileSuccessfulEvent(event);
	}
	
	@Override
	public void afterFileDelete(UserSession session,long eventTime, String path, GoFastException e)
	{			
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		long size = 0;
		try {
			size = serviceFile.getSize();
		}catch(Exception e1) {}
		DeleteFileFailedEvent event = new DeleteFileFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,e.getMessage(),serviceFile,size);
		GoFastService.getInstance().fireDeleteFileFailedEvent(event);		
	}

	@Override
	public void beforeFolderDelete(UserSession session,String path)
	{
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeDeleteFolderEvent event = new BeforeDeleteFolderEvent(GoFastService.getInstance(),webUserSession,
				serviceFile);
		GoFastService.getInstance().fireBeforeDeleteFolderEvent(event);
	}
	
	@Override
	public void afterFolderDelete(UserSession session,long eventTime, String path)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		// Folder delete events always report a size of 0; no size is read for folders.
		DeleteFolderSuccessfulEvent event = new DeleteFolderSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,null,serviceFile,0);
		GoFastService.getInstance().fireDeleteFolderSuccessfulEvent(event);
	}
	
	@Override
	public void afterFolderDelete(UserSession session,long eventTime, String path, GoFastException e)
	{			
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		DeleteFolderFailedEvent event = new DeleteFolderFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,e.getMessage(),serviceFile,0);
		GoFastService.getInstance().fireDeleteFolderFailedEvent(event);		
	}

	@Override
	public void beforeUpload(UserSession session, String path)
	{
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeUploadEvent event = new BeforeUploadEvent(GoFastService.getInstance(),webUserSession,serviceFile);
		GoFastService.getInstance().fireBeforeUploadEvent(event);
	}

	@Override
	public void afterUpload(UserSession session, long eventTime, String path)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		// The upload and download events take the file before the message, while the delete,
		// folder and rename events take the message before the file.
		UploadSuccessfulEvent event = new UploadSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,serviceFile,null);
		GoFastService.getInstance().fireUploadSuccessfulEvent(event);
	}

	@Override
	public void afterUpload(UserSession session, long eventTime, String path, GoFastException e)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		UploadFailedEvent event = new UploadFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,serviceFile,e.getMessage());
		GoFastService.getInstance().fireUploadFailedEvent(event);
	}

	@Override
	public void beforeDownload(UserSession session,String path)
	{
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeDownloadEvent event = new BeforeDownloadEvent(GoFastService.getInstance(),webUserSession,serviceFile);
		GoFastService.getInstance().fireBeforeDownloadEvent(event);
	}

	@Override
	public void afterDownload(UserSession session,long eventTime, String path)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		DownloadSuccessfulEvent event = new DownloadSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,serviceFile,null);
		GoFastService.getInstance().fireDownloadSuccessfulEvent(event);
	}

	@Override
	public void afterDownload(UserSession session,long eventTime, String path, GoFastException e)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		// Unlike the other file events, this event also takes the domain id, read without a null
		// check, so it needs a session with a user.
		DownloadFailedEvent event = new DownloadFailedEvent(GoFastService.getInstance(),webUserSession,
				webUserSession.getUser().getDomain().getId(),eventTime,serviceFile,e.getMessage());
		GoFastService.getInstance().fireDownloadFailedEvent(event);
	}
	
	@Override
	public void beforeMkdir(UserSession session, String path)
	{		
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeCreateFolderEvent event = new BeforeCreateFolderEvent(GoFastService.getInstance(),webUserSession,serviceFile);
		GoFastService.getInstance().fireBeforeCreateFolderEvent(event);
	}
	
	@Override
	public void afterMkdir(UserSession session,long eventTime, String path)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		CreateFolderSuccessfulEvent event = new CreateFolderSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,null,serviceFile);
		GoFastService.getInstance().fireCreateFolderSuccessfulEvent(event);
	}	

	@Override
	public void afterMkdir(UserSession session,long eventTime, String path, GoFastException e)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,path);
		CreateFolderFailedEvent event = new CreateFolderFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,e.getMessage(),serviceFile);
		GoFastService.getInstance().fireCreateFolderFailedEvent(event);
	}
	
	@Override
	public void beforeFileRename(UserSession session,String oldPath, String newPath)
	{	
		// Both paths are resolved. The event takes the old file first and then the new one, even
		// though the new path is looked up first here.
		ServiceFile serviceFile = getServiceFile(session,newPath);
		ServiceFile oldServiceFile = getServiceFile(session,oldPath);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeRenameFileEvent event = new BeforeRenameFileEvent(GoFastService.getInstance(),webUserSession,
				oldServiceFile,serviceFile);
		GoFastService.getInstance().fireBeforeRenameFileEvent(event);
	}
	
	@Override
	public void afterFileRename(UserSession session,long eventTime, String oldPath, String newPath)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,newPath);
		// On success the old path may no longer exist; getServiceFile then gives whatever the file
		// system lookup returns, or null if it throws an IOException.
		ServiceFile oldServiceFile = getServiceFile(session,oldPath);
		RenameFileSuccessfulEvent event = new RenameFileSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,null,oldServiceFile,serviceFile);
		GoFastService.getInstance().fireRenameFileSuccessfulEvent(event);
	}

	@Override
	public void afterFileRename(UserSession session,long eventTime, String oldPath, String newPath, GoFastException e)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,newPath);
		ServiceFile oldServiceFile = getServiceFile(session,oldPath);
		RenameFileFailedEvent event = new RenameFileFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,e.getMessage(),oldServiceFile,serviceFile);
		GoFastService.getInstance().fireRenameFileFailedEvent(event);
	}
	
	@Override
	public void beforeFolderRename(UserSession session,String oldPath, String newPath)
	{	
		ServiceFile serviceFile = getServiceFile(session,newPath);
		ServiceFile oldServiceFile = getServiceFile(session,oldPath);
		WebUserSession webUserSession = getWebUserSession(session);
		BeforeRenameFolderEvent event = new BeforeRenameFolderEvent(GoFastService.getInstance(),webUserSession,
				oldServiceFile,serviceFile);
		GoFastService.getInstance().fireBeforeRenameFolderEvent(event);
	}
	
	@Override
	public void afterFolderRename(UserSession session,long eventTime, String oldPath, String newPath)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,newPath);
		ServiceFile oldServiceFile = getServiceFile(session,oldPath);	
		RenameFolderSuccessfulEvent event = new RenameFolderSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,null,oldServiceFile,serviceFile);
		GoFastService.getInstance().fireRenameFolderSuccessfulEvent(event);
	}	
	
	@Override
	public void afterFolderRename(UserSession session,long eventTime, String oldPath, String newPath, GoFastException e)
	{
		WebUserSession webUserSession = getWebUserSession(session);
		ServiceFile serviceFile = getServiceFile(session,newPath);
		ServiceFile oldServiceFile = getServiceFile(session,oldPath);	
		RenameFolderFailedEvent event = new RenameFolderFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,e.getMessage(),oldServiceFile,serviceFile);
		GoFastService.getInstance().fireRenameFolderFailedEvent(event);
	}
	
	@Override
	public void afterChecksum(UserSession session,long eventTime, String path)
	{
		// Checksum events carry only the file and a message; no size or domain is attached.
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		ChecksumSuccessfulEvent event = new ChecksumSuccessfulEvent(GoFastService.getInstance(),webUserSession,
				eventTime,null,serviceFile);
		GoFastService.getInstance().fireChecksumSuccessfulEvent(event);
	}

	@Override
	public void afterChecksum(UserSession session,long eventTime, String path, GoFastException e)
	{
		ServiceFile serviceFile = getServiceFile(session,path);
		WebUserSession webUserSession = getWebUserSession(session);
		ChecksumFailedEvent event = new ChecksumFailedEvent(GoFastService.getInstance(),webUserSession,
				eventTime,e.getMessage(),serviceFile);
		GoFastService.getInstance().fireChecksumFailedEvent(event);
	}
	
	/**
	 * Public and static so that other code can report a disabled account with the same message.
	 * The count comes from the current security settings, not from the session. For example, user
	 * "u1" with a maximum of 3 gives "Web User 'u1' has been disabled because of 3 login
	 * failure(s)", because MessageFormat turns '' into a single quote.
	 */
	public static void fireAccountDisabledEvent(GoFastService service,WebUserSession session,
			long eventTime)
	{
		String message = MessageFormat.format("Web User ''{0}'' has been disabled because of {1} login failure(s)",session.getUserName(),
				WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts());
		service.fireAccountDisabledEvent(new AccountDisabledEvent(service,session,eventTime,message));
	}

	/**
	 * Every non-login callback resolves its session with the flag set to true; afterLogout passes
	 * false through its own lookup.
	 */
	private WebUserSession getWebUserSession(UserSession session)
	{
		return WebUserSessionUtilities.getWebUserSession(session,true);		
	}
		
	/**
	 * Maps a GoFast path to the platform ServiceFile by looking it up in the session user's file
	 * system and unwrapping the result. Callers pass a null result straight into their events.
	 */
	public static final ServiceFile getServiceFile(UserSession session,String path)
	{
		try
		{
			// A null or blank path, such as "   " (whose trimmed length is 0), returns null
			// without touching the session.
			if (path==null || path.trim().length()<1)
				return null;
			return (ServiceFile)session.getUser().getFileSystem().getFile(path).getWrappedFile();
		}
		catch(IOException e)
		{
			// An IOException is logged and turned into a null return, so the callback still fires
			// its event with a null file instead of failing.
			LOGGER.error(e.getMessage(),e);
		}
		return null;		
	}
}
