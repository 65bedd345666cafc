/*
 * Answers a device's remote-snapshot request with one XML reply describing the user's drive state
 * as seen by that device. The request XML is parsed and the device resolved for the session user.
 * If the device is ACTIVATED, the root workspace and pending shares are loaded. The device is then
 * registered for notifications and, for ACTIVATED, PINREQUIRED or APPROVALREQUIRED status, its
 * password is fetched. The session is refreshed and a RemoteSnapshotResponseV2 is assembled from
 * all of this plus roles, quota and offline policy. Each stage returns its own error reply (510
 * parse, 512 unknown device, 500 otherwise) and skips every later stage, so registration and the
 * session update happen only after the earlier stages succeed.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveDeviceSettings;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.FolderTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.OfflineAccessV1;
import com.evtenia.ga.core.godrive.device.jaxb.RemoteSnapshotRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.RemoteSnapshotResponseV2;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * V2 of DeviceRemoteSnapshotV1
 * 
 *
 */
public class DeviceRemoteSnapshotV2 extends DeviceRemoteSnapshotV1 {

	/**
	 * Per-instance JAXB factory used to create the Response envelope, the snapshot body and the
	 * offline-access element.
	 */
	private ObjectFactory objectFactory = new ObjectFactory();
	private static Logger LOGGER = LoggerFactory.getLogger( DeviceRemoteSnapshotV2.class );	

	/**
	 * @see com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor#process(java.util.Locale, com.evtenia.ga.core.godrive.device.ExternalDeviceRequest)
	 */
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception {
		
		ExternalDeviceResponse response = new ExternalDeviceResponse();
		RemoteSnapshotRequestV1 requestMsg = null;
		
		try{
			// A parse failure answers 510 before the user or device is touched.
			requestMsg = (RemoteSnapshotRequestV1)inflate( request.getRequestXML(),RemoteSnapshotRequestV1.class);
		} catch( Exception e ){
			LOGGER.error( "Unable to parse request", e );
			LOGGER.error( "bad xml:", request.getRequestXML() );
			response.setSuccess( false );
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse( 510, DeviceClientMessages.getLocalizedString( locale, "error.invalid.request" ) ) );
			return( response );
		}

		// The session user stored under key webUserVO decides whose device, workspace, shares and
		// quota are read.
		WebUserVO webUser = (WebUserVO)request.getSessionItems().get( "webUserVO" );
		GoDriveDeviceVO device = null;
		
		try{
			// NoDataFoundException means no matching device and gives 512; any other lookup
			// failure is logged with the device id and user name and gives 500.
			device = getDevice( requestMsg.getDeviceID(), webUser );
		} catch( NoDataFoundException nd ){
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 512, DeviceClientMessages.getLocalizedString( locale, "error.device.not.found" ) ) );
			return( response );
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), requestMsg.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		// Stays null for non-activated devices, so the snapshot then carries no root element.
		FolderTypeV1 root = null;

		try{
			if(  device.getStatus() == DeviceClientStatus.ACTIVATED ){
				root = mapRoot( GoDriveAPI.getRootWorkspace( getUserSession( webUser, device.getId(), request, locale ), webUser.getId() ), webUser.getId() );
			}
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), requestMsg.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
			
		List<GoDriveItemVO> pendingSharedItems = null;
				
		try{
			// Registration runs for every device status, not only ACTIVATED, and it runs before
			// shared items are read.
			DeviceNotificationHub.getInstance().registerDevice( device.getId(), request.getSessionID() );    	
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), requestMsg.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		try{
			// Pending shares are loaded only for activated devices; otherwise the list stays null
			// and no share requests are emitted.
			if(  device.getStatus() == DeviceClientStatus.ACTIVATED ){
				pendingSharedItems = GoDriveAPI.getPendingSharedItems( webUser.getId() );
			}
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), requestMsg.getDeviceID(), webUser.getId() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		String devicePassword = null;
		
    	try{
   			// Password is fetched for three statuses; for any other status it stays null and is
   			// left out of the snapshot.
   			if(  device.getStatus() == DeviceClientStatus.ACTIVATED || device.getStatus() == DeviceClientStatus.PINREQUIRED || device.getStatus() == DeviceClientStatus.APPROVALREQUIRED ){
    			devicePassword = DeviceAPI.getDevicePassword(device);
    		}
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), requestMsg.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );
		}
		
		try{
			// The deviceID session item is added before the session update, so if the update
			// throws, the 500 reply returned still carries it.
			response.addSessionItem( "deviceID", device.getId() );
			UserSession session = getUserSession( webUser, device.getId(), request, locale );
			GHTTPSService.getInstance().updateSession( session );
		} catch( Exception e ){
			String errMsg = MessageFormat.format( DeviceSystemMessages.getEnglishString( "sys.error.unknown"), requestMsg.getDeviceID(), webUser.getName() );
			LOGGER.error( errMsg, e );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );	
		}
		
		try{				
			// The envelope status 200 wraps the snapshot body; the body's fields are filled after
			// it is attached.
			Response msg = this.objectFactory.createResponse();
			msg.setStatus( 200 );
			RemoteSnapshotResponseV2 snapshotResponseV2 = this.objectFactory.createRemoteSnapshotResponseV2();
			msg.setResponseData( snapshotResponseV2 );		
			if( root != null ){
				snapshotResponseV2.setRoot( root );
			}
			
			// Each pending item becomes either a file share request or a folder share request,
			// depending on isFile.
			if( pendingSharedItems != null && pendingSharedItems.size() > 0 ){
				for( GoDriveItemVO sharedItem : pendingSharedItems ){							
					if( sharedItem.isFile() ){
						snapshotResponseV2.getShareFileRequest().add( mapShareFileRequest( sharedItem, webUser.getId() ) );
					} else {
						snapshotResponseV2.getShareFolderRequest().add( mapShareFolderRequest( sharedItem, webUser.getId() ) );
					}
				}
			}

			// Every cached role definition is included, whatever the device status.
			for( GoDriveRoleVO bean : GoDriveRoleCache.getInstance().getRoles() ){				
				snapshotResponseV2.getRoleDefinition().add( mapRole( bean ) );
			}
			
			snapshotResponseV2.setDeviceStatus( device.getStatus().getCode() );
			snapshotResponseV2.setFullAccess( webUser.isGoDriveAccessFull() );
	    	
			// Quota is mapped from the web-user session, unlike the root workspace, which used the
			// user session.
			snapshotResponseV2.setDiskQuota( mapDiskQuota( getWebUserSession( webUser, device.getId(), request, locale ) ) );
			
			OfflineAccessV1 offlineAccessV1 = this.mapOfflineAccessV1();
			snapshotResponseV2.setOfflineAccess(offlineAccessV1);
			
	    	if( !StringUtilities.isEmpty( devicePassword ) ){
	    		snapshotResponseV2.setDevicePassword( devicePassword );
	    	}
	    	
			// Only JAXBException is caught here; any other exception while assembling escapes
			// process to its caller.
			String xml = JAXBDeviceUtility.convertToString( msg );
			
			response.setSuccess( true );
			response.setResponseXML( xml );
		} catch( JAXBException je ){
			LOGGER.error( "Unable to build device status response", je );
			response.setSuccess( false );
			response.setResponseXML( JAXBDeviceUtility.buildXMLResponse( 500, DeviceClientMessages.getLocalizedString( locale, "error.internal" ) ) );
			return( response );								
		}
		
		return( response );
	}
	
	/**
	 * Map Offline access
	 * 
	 * @return
	 */
	protected OfflineAccessV1 mapOfflineAccessV1() {
		
		// Copies the global device settings into the offline-access element. A dependent value is
		// zeroed when its governing flag is off; for example, if limiting is off, the time limit
		// is sent as 0 even if minutes are configured.
		OfflineAccessV1 accessV1 = objectFactory.createOfflineAccessV1();
		GoDriveDeviceSettings deviceSettings = GoDriveSettings.getInstance().getDeviceSettings();
		
		accessV1.setEnabled( deviceSettings.isOfflineAccessEnabled());
		accessV1.setOfflineLimited( deviceSettings.isOfflineAccessLimited());
		
		if (  deviceSettings.isOfflineAccessLimited() ) {
			// The configured limit is sent only when offline access is limited.
			accessV1.setOfflineTimeLimitInMinutes( deviceSettings.getOfflineAccessLimitInMinutes());
		}
		else {
			accessV1.setOfflineTimeLimitInMinutes( 0L );
		}
		
		accessV1.setPasswordRequired( deviceSettings.isOfflineAccessPasswordRequired());
		
		if(  deviceSettings.isOfflineAccessPasswordRequired()) {
			// Reverification values are sent only when a password is required; otherwise they are
			// false and 0.
			accessV1.setReverifyPassword( deviceSettings.isOfflineAccessPasswordReverification());
			accessV1.setReverifyPasswordIntervalInMinutes( deviceSettings.getOfflineAccessPasswordReverificationInMinutes());
		}
		else {
				accessV1.setReverifyPassword( false );
				accessV1.setReverifyPasswordIntervalInMinutes(0L);
		}

		return accessV1;
	}
	
	/**
	 * @see com.evtenia.ga.core.godrive.device.processor.type.AbstractDeviceProcessor#validateSyncAccess()
	 */
	public boolean validateSyncAccess(){
		// Always true, so this processor never refuses on sync-access grounds.
		return( true );
	}
}
