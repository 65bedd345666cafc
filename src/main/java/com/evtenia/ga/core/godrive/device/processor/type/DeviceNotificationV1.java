/*
 * Answers a device's poll for pending notifications together with the user's disk quota. process
 * parses the request, loads the device and rejects only a DEACTIVATED one, then fetches the
 * device's notifications from the DeviceNotificationHub singleton. It converts each notification
 * into a JAXB element through mapNotification, which uses mapFile, mapFolder or the share mappers
 * depending on the notification type. The result is marshalled inside a Response envelope with
 * status 200. All JAXB elements come from the shared objectFactory field, and early failures
 * return status-coded replies built by JAXBDeviceUtility.buildXMLResponse.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.DiskUsage;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.AbstractNotification;
import com.evtenia.ga.core.godrive.device.jaxb.AddShareFileInviteV1;
import com.evtenia.ga.core.godrive.device.jaxb.AddShareFolderInviteV1;
import com.evtenia.ga.core.godrive.device.jaxb.CreateFolderV1;
import com.evtenia.ga.core.godrive.device.jaxb.DeleteFileV1;
import com.evtenia.ga.core.godrive.device.jaxb.DeleteFolderV1;
import com.evtenia.ga.core.godrive.device.jaxb.DeviceStatusChangedV1;
import com.evtenia.ga.core.godrive.device.jaxb.DiskQuotaV1;
import com.evtenia.ga.core.godrive.device.jaxb.DownloadFileV1;
import com.evtenia.ga.core.godrive.device.jaxb.FileTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.FolderTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.LockFileV1;
import com.evtenia.ga.core.godrive.device.jaxb.MoveFileV1;
import com.evtenia.ga.core.godrive.device.jaxb.MoveFolderV1;
import com.evtenia.ga.core.godrive.device.jaxb.NotificationRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.NotificationResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.RemoveShareFileInviteV1;
import com.evtenia.ga.core.godrive.device.jaxb.RemoveShareFolderInviteV1;
import com.evtenia.ga.core.godrive.device.jaxb.RenameFileV1;
import com.evtenia.ga.core.godrive.device.jaxb.RenameFolderV1;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.jaxb.ShareFileRequestTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.ShareFolderRequestTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.UnlockFileV1;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotification;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceNotificationV1 extends AbstractDeviceProcessor implements IDeviceProcessor
{
	/**
	 * Class used to create all the element of the response xml
	 */
	private ObjectFactory objectFactory = new ObjectFactory();

	/**
	 * Logger
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceNotificationV1.class);

	/**
	 * Public constructor
	 */
	public DeviceNotificationV1()
	{
	}

	/**
	 * Parse, device and notification lookups each return early with their own status code on
	 * failure. Building the body catches only JAXBException, so a DAOException or
	 * DatatypeConfigurationException raised while mapping notifications or disk quota propagates
	 * out of process.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ExternalDeviceResponse process( Locale locale, ExternalDeviceRequest deviceRequest ) throws Exception
	{
		ExternalDeviceResponse response = new ExternalDeviceResponse();
		NotificationRequestV1 request = null;

		// transform request from XML to object
		try
		{
			request = (NotificationRequestV1) inflate( deviceRequest.getRequestXML(), NotificationRequestV1.class );
		}
		catch ( Exception e )
		{
			LOGGER.error( "Unable to parse request", e );
			LOGGER.error( "bad xml: {}", deviceRequest.getRequestXML() );

			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 510, DeviceClientMessages.getLocalizedString( locale, "error.invalid.request" ) ) );
			return response;
		}

		WebUserVO user = (WebUserVO) deviceRequest.getSessionItems().get( "webUserVO" );
		GoDriveDeviceVO device = null;

		// retrieve device information
		try
		{
			device = this.getDevice( request.getDeviceID(), user );

			// Unlike the move processor, this check rejects only DEACTIVATED with 606. A device in
			// any other status, activated or not, still receives its notifications.
			if( device.getStatus() == DeviceClientStatus.DEACTIVATED )
			{
				response.setSuccess( false );
				response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 606, DeviceClientMessages.getLocalizedString( locale, "error.device.invalid.status" ) ) );
				return response;
			}
		}
		catch ( NoDataFoundException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 512, DeviceClientMessages.getLocalizedString( locale, "error.device.not.found" ) ) );
			return response;
		}
		catch ( Exception e )
		{
			String msg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown" ), request.getDeviceID(), user.getName() );
			LOGGER.error( msg, e );

			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return response;
		}

		List<DeviceNotification> notifications = null;

		// retrieve notifications list
		try
		{
			// The hub is keyed by the loaded device record's id, not by the device id string from
			// the request.
			notifications = DeviceNotificationHub.getInstance().getDeviceNotifications( device.getId() );
		}
		catch ( Exception e )
		{
			String msg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown" ), request.getDeviceID(), user.getName() );
			LOGGER.error( msg, e );

			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return response;
		}

		// if we reach this point, all is good so building final response
		try
		{
			// The envelope is built by hand, not through buildXMLResponse, because its response
			// data is a NotificationResponseV1 rather than a plain message. The status is set to
			// 200 before any mapping runs.
			Response respbody = this.objectFactory.createResponse();
			respbody.setStatus( 200 );

			NotificationResponseV1 notifResponse = this.objectFactory.createNotificationResponseV1();
			respbody.setResponseData( notifResponse );

			// JAXB-generated list getters return the live list, so addAll fills the element in
			// place; the list has no setter.
			notifResponse.getNotification().addAll( mapNotifications( notifications ) );
			// A fresh web user session is opened here just to read disk usage. Exceptions from
			// that session or from the quota lookup are not JAXBException, so they escape the
			// catch below.
			notifResponse.setDiskQuota( mapDiskQuota( getWebUserSession( user, device.getId(), deviceRequest, locale ) ) );

			response.setResponseXML( JAXBDeviceUtility.convertToString( respbody ) );
			response.setSuccess( true );
		}
		catch ( JAXBException e )
		{
			LOGGER.error( "Unable to build device notification response", e );

			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return response;
		}

		return response;
	}

	/**
	 * Reads the user's disk usage through GoDriveAPI and reports it only when the user's GoDrive
	 * space is limited. For example, a limited user with limit 1000 and 250 bytes used yields
	 * limited=true, limit=1000, used=250. An unlimited user yields limited=false, and limit and
	 * used are left unset.
	 */
	protected DiskQuotaV1 mapDiskQuota( WebUserSession session ) throws DAOException, DatatypeConfigurationException
	{
		DiskQuotaV1 diskQuota = this.objectFactory.createDiskQuotaV1();

		DiskUsage diskUsage = GoDriveAPI.getUserDiskUsage( session );

		if ( session.getUser().isGoDriveDiskSpaceLimited() )
		{
			diskQuota.setLimited( true );
			diskQuota.setLimit( diskUsage.getLimit() );
			diskQuota.setUsed( diskUsage.getBytesUsed() );
		}
		else
		{
			diskQuota.setLimited( false );
		}

		return diskQuota;
	}

	/**
	 * Maps the notifications one for one, in the hub's order, so an empty input gives an empty
	 * list. The initial capacity of 2 is only a sizing hint; the list grows as needed.
	 */
	protected List<AbstractNotification> mapNotifications( List<DeviceNotification> notifications ) throws DatatypeConfigurationException
	{
		List<AbstractNotification> ret = new ArrayList<AbstractNotification>( 2 );

		for( DeviceNotification notification : notifications )
		{
			ret.add( mapNotification( notification ) );
		}

		return ret;
	}

	/**
	 * Picks the JAXB element from the notification type. File events wrap mapFile, folder events
	 * wrap mapFolder, add-share invites wrap the share mappers, and remove-share invites carry
	 * only the item id. DEVICESTATUSCHANGED carries only the status code.
	 */
	protected AbstractNotification mapNotification( DeviceNotification notification ) throws DatatypeConfigurationException
	{
		AbstractNotification ret = null;

		switch( notification.getNotificationType() )
		{
			case DEVICESTATUSCHANGED:
			{
				DeviceStatusChangedV1 statusChanged = this.objectFactory.createDeviceStatusChangedV1();
				// The device status is sent as its code, not as the enum name.
				statusChanged.setDeviceStatus( notification.getDeviceStatus().getCode() );
				ret = statusChanged;
			}
			break;

			case DOWNLOADFILE:
			{
				DownloadFileV1 downloadFile = this.objectFactory.createDownloadFileV1();
				downloadFile.setGoDriveFile( mapFile( notification ) );
				ret = downloadFile;
			}
			break;

			case RENAMEFILE:
			{
				RenameFileV1 renameFile = this.objectFactory.createRenameFileV1();
				renameFile.setGoDriveFile( mapFile( notification ) );
				ret = renameFile;
			}
			break;

			case MOVEFILE:
			{
				MoveFileV1 moveFile = this.objectFactory.createMoveFileV1();
				moveFile.setGoDriveFile( mapFile( notification ) );
				ret = moveFile;
			}
			break;

			case DELETEFILE:
			{
				DeleteFileV1 deleteFile = this.objectFactory.createDeleteFileV1();
				deleteFile.setGoDriveFile( mapFile( notification ) );
				ret = deleteFile;
			}
			break;

			case LOCKFILE:
			{
				LockFileV1 lockFile = this.objectFactory.createLockFileV1();
				lockFile.setGoDriveFile( mapFile( notification ) );
				ret = lockFile;
			}
			break;

			case UNLOCKFILE:
			{
				UnlockFileV1 unlockFile = this.objectFactory.createUnlockFileV1();
				unlockFile.setGoDriveFile( mapFile( notification ) );
				ret = unlockFile;
			}
			break;

			case ADDSHAREFILEINVITE:
			{
				AddShareFileInviteV1 addShareFileInvite = this.objectFactory.createAddShareFileInviteV1();
				addShareFileInvite.setSharedFile( mapShareFileRequest( notification ) );
				ret = addShareFileInvite;
			}
			break;

			case REMOVESHAREFILEINVITE:
			{
				RemoveShareFileInviteV1 removeShareFileInvite = this.objectFactory.createRemoveShareFileInviteV1();
				// A removed file invite needs only the file id, so no name, date or sharer is
				// mapped.
				removeShareFileInvite.setFileId( notification.getId() );
				ret = removeShareFileInvite;
			}
			break;

			case DELETEFOLDER:
			{
				DeleteFolderV1 deleteFolder = this.objectFactory.createDeleteFolderV1();
				deleteFolder.setGoDriveFolder( mapFolder( notification ) );
				ret = deleteFolder;
			}
			break;

			case CREATEFOLDER:
			{
				CreateFolderV1 createFolder = this.objectFactory.createCreateFolderV1();
				createFolder.setGoDriveFolder( mapFolder( notification ) );
				ret = createFolder;
			}
			break;

			case RENAMEFOLDER:
			{
				RenameFolderV1 renameFolder = this.objectFactory.createRenameFolderV1();
				renameFolder.setGoDriveFolder( mapFolder( notification ) );
				ret = renameFolder;
			}
			break;

			case MOVEFOLDER:
			{
				MoveFolderV1 moveFolder = this.objectFactory.createMoveFolderV1();
				moveFolder.setGoDriveFolder( mapFolder( notification ) );
				ret = moveFolder;
			}
			break;

			case ADDSHAREFOLDERINVITE:
			{
				AddShareFolderInviteV1 addShareFolderInvite = this.objectFactory.createAddShareFolderInviteV1();
				addShareFolderInvite.setSharedFolder( mapShareFolderRequest( notification ) );
				ret = addShareFolderInvite;
			}
			break;

			case REMOVESHAREFOLDERINVITE:
			{
				RemoveShareFolderInviteV1 removeShareFolderInvite = this.objectFactory.createRemoveShareFolderInviteV1();
				removeShareFolderInvite.setFolderId( notification.getId() );
				ret = removeShareFolderInvite;
			}
			break;

			default:
				break;
		}

		return ret;
	}

	/**
	 * The share date is converted from milliseconds by mapXMLGregorianCalendar, which is why
	 * DatatypeConfigurationException is declared. The notification's id and name become the folder
	 * id and name.
	 */
	protected ShareFolderRequestTypeV1 mapShareFolderRequest( DeviceNotification notification ) throws DatatypeConfigurationException
	{
		ShareFolderRequestTypeV1 shareFolderRequest = this.objectFactory.createShareFolderRequestTypeV1();

		shareFolderRequest.setSharedByName( notification.getSharedByName() );
		shareFolderRequest.setSharedOn( mapXMLGregorianCalendar( notification.getSharedOnInMillis() ) );
		shareFolderRequest.setFolderId( notification.getId() );
		shareFolderRequest.setFolderName( notification.getName() );

		return shareFolderRequest;
	}

	/**
	 * Same mapping as mapShareFolderRequest, with the id and name written to the file fields.
	 */
	protected ShareFileRequestTypeV1 mapShareFileRequest( DeviceNotification notification ) throws DatatypeConfigurationException
	{
		ShareFileRequestTypeV1 shareFileRequest = this.objectFactory.createShareFileRequestTypeV1();

		shareFileRequest.setSharedByName( notification.getSharedByName() );
		shareFileRequest.setSharedOn( mapXMLGregorianCalendar( notification.getSharedOnInMillis() ) );
		shareFileRequest.setFileId( notification.getId() );
		shareFileRequest.setFileName( notification.getName() );

		return shareFileRequest;
	}

	/**
	 * Copies the file's identity, parent, role, sharing, size, revision and last-modified time
	 * from the notification. The lock state is then reported from the point of view of the
	 * notified user.
	 */
	protected FileTypeV1 mapFile( DeviceNotification notification ) throws DatatypeConfigurationException
	{
		FileTypeV1 file = this.objectFactory.createFileTypeV1();

		file.setId( notification.getId() );
		file.setName( notification.getName() );
		file.setParentid( notification.getParentId() );
		file.setRoleid( notification.getRoleId() );
		file.setShared( notification.isShared() );
		file.setSharedItemId( notification.getSharedItemId() );
		file.setSize( notification.getFileSize() );
		file.setRevisionid( notification.getRevisionId() );
		file.setLastmodified( mapXMLGregorianCalendar( notification.getLastModifiedInMillies() ) );

		// The lock is shown only when someone other than the notified user holds it. For example,
		// with lockedBy 42 and userId 42, locked and readLock are both false. With lockedBy 42 and
		// userId 7, locked is true and readLock follows the notification. An unlocked file always
		// reports both flags as false.
		if ( notification.isLocked() )
		{
			// a lock held by the notified user is not reported as locked
			if ( notification.getLockedBy().intValue() == notification.getUserId() )
			{
				file.setLocked( false );
				file.setReadLock( false );
			}
			else
			{
				file.setLocked( notification.isLocked() );
				file.setReadLock( notification.isReadLock() );
			}
		}
		else
		{
			file.setLocked( false );
			file.setReadLock( false );
		}

		return file;
	}

	/**
	 * Same fields as mapFile except size, revision and lock state, which folders do not carry.
	 */
	protected FolderTypeV1 mapFolder( DeviceNotification notification ) throws DatatypeConfigurationException
	{
		FolderTypeV1 folder = this.objectFactory.createFolderTypeV1();

		folder.setId( notification.getId() );
		folder.setName( notification.getName() );
		folder.setParentid( notification.getParentId() );
		folder.setRoleid( notification.getRoleId() );
		folder.setShared( notification.isShared() );
		folder.setSharedItemId( notification.getSharedItemId() );
		folder.setLastmodified( mapXMLGregorianCalendar( notification.getLastModifiedInMillies() ) );

		return folder;
	}

	/**
	 * Returns true for every request; this processor adds no sync-access condition of its own.
	 */
	@Override
	public boolean validateSyncAccess()
	{
		return true;
	}
}
