/*
 * Handles a device's request to move one folder into another folder. process runs four steps in
 * order, and each can end the call early with a failed response: it parses the request XML into
 * MoveFolderRequestV1, loads the caller's device and requires it to be ACTIVATED, loads the source
 * folder for the user and rejects it if trashed, then calls GoDriveAPI.moveWorkspace. Every
 * failure becomes an XML reply from JAXBDeviceUtility.buildXMLResponse, carrying a numeric status
 * and a message localized for the request's locale. Only a completed move yields status 200.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.MoveFolderRequestV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.DestinationChildOfSourceException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.DestinationFolderTrashedException;
import com.evtenia.ga.core.godrive.exceptions.FolderContainsLockedChildrenException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.MoveNameConflictException;
import com.evtenia.ga.core.godrive.exceptions.MoveShareConflictException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.OriginFolderDoesNotExistException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceMoveFolderV1 extends AbstractDeviceProcessor implements IDeviceProcessor
{
	/**
	 * Logger
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceMoveFolderV1.class);

	/**
	 * Public constructor
	 */
	public DeviceMoveFolderV1()
	{
	}

	/**
	 * The user comes from the request's session items, and the device and folder ids come from the
	 * parsed request. When sessions are opened, later steps use the id of the loaded device record
	 * rather than the raw request value.
	 */
	@Override
	public ExternalDeviceResponse process( Locale locale, ExternalDeviceRequest deviceRequest ) throws Exception
	{
		ExternalDeviceResponse response = new ExternalDeviceResponse();
		MoveFolderRequestV1 request = null;

		// transform request from XML to object
		try
		{
			// Any parse failure is caught here, not only JAXB errors. The raw XML is logged, and
			// status 510 is returned before the request object is ever used.
			request = (MoveFolderRequestV1) inflate( deviceRequest.getRequestXML(), MoveFolderRequestV1.class );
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
			// NoDataFoundException from getDevice is answered with 512. Any other exception is
			// logged with the request's device id and the user's name, then answered with 500.
			device = this.getDevice( request.getDeviceID(), user );

			// Only the ACTIVATED status may move folders; every other status gets 606, not just a
			// deactivated one.
			if( device.getStatus() != DeviceClientStatus.ACTIVATED )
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

		GoDriveItemVO folder = null;

		// retrieve folder information
		try
		{
			// The source folder is fetched through the user's web session with the WRITE lock
			// check type. NoAccessException and NoDataFoundException both map to 562 with the same
			// not-found message, so the device cannot tell a folder it may not reach from one that
			// does not exist.
			folder = GoDriveAPI.getItemByUser( getWebUserSession( user, device.getId(), deviceRequest, locale ), request.getFolderId(),
					user.getId(), false, false, GoDriveLockCheckType.WRITE );

			// A trashed source also returns 562, but with the trashed message key, so the status
			// alone does not separate it from a missing folder.
			if ( folder.isTrashed() )
			{
				response.setSuccess( false );
				response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 562, DeviceClientMessages.getLocalizedString( locale, "error.move.folder.trashed" ) ) );
				return response;
			}
		}
		catch ( NoAccessException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 562, DeviceClientMessages.getLocalizedString( locale, "error.folder.not.found" ) ) );
			return response;
		}
		catch ( NoDataFoundException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 562, DeviceClientMessages.getLocalizedString( locale, "error.folder.not.found" ) ) );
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

		// move folder
		try
		{
			// The move uses the session from getUserSession rather than the web session used for
			// the lookup, and it passes the folder record rather than its id. Each move exception
			// maps to its own status. The specific catches must stay above the catch of Exception,
			// because Java rejects a subclass catch placed after its superclass.
			GoDriveAPI.moveWorkspace( getUserSession( user, device.getId(), deviceRequest, locale ), folder, request.getDestinationFolderId(), user.getId() );
		}
		catch ( PermissionDeniedException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 550, DeviceClientMessages.getLocalizedString( locale, "error.permission.denied" ) ) );
			return response;
		}
		catch ( DestinationFolderTrashedException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 631, DeviceClientMessages.getLocalizedString( locale, "error.move.destination.folder.invalid" ) ) );
			return response;
		}
		catch ( DestinationFolderDoesNotExistException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 631, DeviceClientMessages.getLocalizedString( locale, "error.move.destination.folder.invalid" ) ) );
			return response;
		}
		catch ( DestinationChildOfSourceException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 632, DeviceClientMessages.getLocalizedString( locale, "error.move.folder.destination.child.source" ) ) );
			return response;
		}
		catch ( FolderContainsLockedChildrenException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 635, DeviceClientMessages.getLocalizedString( locale, "error.move.folder.contains.locked.items" ) ) );
			return response;
		}
		catch ( MoveNameConflictException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 636, DeviceClientMessages.getLocalizedString( locale, "error.move.name.conflict" ) ) );
			return response;
		}
		catch ( MoveShareConflictException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 633, DeviceClientMessages.getLocalizedString( locale, "error.move.share.conflict" ) ) );
			return response;
		}
		catch ( ItemTrashedException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 562, DeviceClientMessages.getLocalizedString( locale, "error.move.folder.trashed" ) ) );
			return response;
		}
		catch ( OriginFolderDoesNotExistException e )
		{
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 630, DeviceClientMessages.getLocalizedString( locale, "error.move.origin.folder.invalid" ) ) );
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

		// if we reach this point, all is good so building final response
		try
		{
			// buildXMLResponse can throw JAXBException. The fallback reply in the catch calls it
			// again, so a second failure there propagates out of process.
			response.setSuccess( true );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 200, DeviceClientMessages.getLocalizedString( locale, "info.folder.moved" ) ) );
		}
		catch ( JAXBException e )
		{
			LOGGER.error( "Unable to build response", e );

			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
		}

		return response;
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
