/*
 * Renames one file on behalf of a device. The request XML is parsed and the device resolved, and
 * only an ACTIVATED device may continue. The file is loaded for the session user with lock
 * checking set to NONE, then renamed through GoDriveAPI, and a 200 message is returned. Every
 * stage returns at its first failure with a code of its own: 510 parse, 512 unknown device, 606
 * wrong status, 621 locked, 563 file missing or trashed, 609 name taken, 611 invalid name, 550
 * permission denied, 500 anything else.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.RenameFileRequestV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRenameFileV1 extends AbstractDeviceProcessor implements IDeviceProcessor {
	
	private static Logger LOGGER = LoggerFactory.getLogger( DeviceRenameFileV1.class );	

	/**
	 * @see com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor#process(java.util.Locale, com.evtenia.ga.core.godrive.device.ExternalDeviceRequest)
	 */
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception {
		
		ExternalDeviceResponse response = new ExternalDeviceResponse();
		RenameFileRequestV1 renameFileRequestV1 = null;
		
		try{
			// Unparseable XML answers 510 before any device or file lookup.
			renameFileRequestV1 = (RenameFileRequestV1)inflate( request.getRequestXML(),RenameFileRequestV1.class);
		} catch( Exception e ){
			LOGGER.error( "Unable to parse request", e );
			LOGGER.error( "bad xml:", request.getRequestXML() );
			response.setSuccess( false );
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse( 510, DeviceClientMessages.getLocalizedString( locale, "error.invalid.request" ) ) );
			return( response );
		}
		
		// Session user stored under key webUserVO; its id scopes the file lookup and the rename.
		WebUserVO webUser = (WebUserVO)request.getSessionItems().get( "webUserVO" );
		GoDriveDeviceVO device = null;
		
		try{
			device = getDevice( renameFileRequestV1.getDeviceID(), webUser );
			
			// The status check sits inside the try so the lookup and the check share one exit
			// path; any status other than ACTIVATED gives 606 and the rename is not attempted.
			if( device.getStatus() != DeviceClientStatus.ACTIVATED ){
				response.setSuccess( false );
				response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 606, DeviceClientMessages.getLocalizedString( locale, "error.device.invalid.status" ) ) );
				return( response );
			}
			
		} catch( NoDataFoundException nd ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 512, DeviceClientMessages.getLocalizedString( locale, "error.device.not.found" ) ) );
			return( response );
		} catch( Exception e ){
			// Unexpected failures are logged with the device id and user name; the client only
			// sees the generic 500 message.
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), renameFileRequestV1.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		GoDriveItemVO file = null;
		
		try{
			// The lookup passes GoDriveLockCheckType.NONE, yet a GoDriveLockException is still
			// mapped to 621 in case it is thrown here. A missing file gives 563.
			file = GoDriveAPI.getItemByUser( getWebUserSession( webUser, device.getId(), request, locale ), renameFileRequestV1.getFileId(), webUser.getId(), false, false, GoDriveLockCheckType.NONE );
		} catch( GoDriveLockException gl ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 621, DeviceClientMessages.getLocalizedString( locale, "error.rename.file.locked" ) ) );
			return( response );	
		} catch( NoDataFoundException nd ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 563, DeviceClientMessages.getLocalizedString( locale, "error.file.not.found" ) ) );
			return( response );			
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), renameFileRequestV1.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		try{
			// The rename uses the user session, while the lookup above used the web-user session;
			// the new name comes straight from the request.
			GoDriveAPI.renameFile( getUserSession( webUser, device.getId(), request, locale ), file, renameFileRequestV1.getFileName(), webUser.getId());
		} catch( NameAlreadyExistsException ns ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 609, DeviceClientMessages.getLocalizedString( locale, "error.rename.file.exists" ) ) );
			return( response );
		} catch( InvalidItemNameException ii ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 611, DeviceClientMessages.getLocalizedString( locale, "error.rename.file.invalid" ) ) );
			return( response );			
		} catch( PermissionDeniedException pd ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 550, DeviceClientMessages.getLocalizedString( locale, "error.permission.denied" ) ) );
			return( response );
		} catch( ItemTrashedException is){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 563, DeviceClientMessages.getLocalizedString( locale, "error.rename.file.trashed" ) ) );
			return( response );
		} catch( GoDriveLockException gl ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 621, DeviceClientMessages.getLocalizedString( locale, "error.rename.file.locked" ) ) );
			return( response );			
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), renameFileRequestV1.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		try{
			// Success is set before the XML is built; if building throws JAXBException, the catch
			// resets it to false.
			response.setSuccess( true );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 200, DeviceClientMessages.getLocalizedString( locale, "info.file.renamed" ) ) );
			return( response );								
		} catch( JAXBException je ){
			LOGGER.error( "Unable to build response", je );
			response.setSuccess( false );
			// The fallback reply is built by the same utility that just failed, so a second
			// JAXBException would leave process through its throws clause.
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );								
		}
	}
	
	/**
	 * @see com.evtenia.ga.core.godrive.device.processor.type.AbstractDeviceProcessor#validateSyncAccess()
	 */
	public boolean validateSyncAccess(){
		// Always true, so sync access never blocks a rename here.
		return( true );
	}
}
