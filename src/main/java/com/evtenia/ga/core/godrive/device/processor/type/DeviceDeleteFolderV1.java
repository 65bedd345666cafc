/*
 * Handles a device client's request to delete a folder. It parses a DeleteFolderRequestV1, loads
 * the device for the session's web user and requires it to be ACTIVATED, then fetches the folder
 * item and passes it to GoDriveAPI.trash. Each stage maps its expected exceptions to a specific
 * status code, maps anything else to 500, and returns early with success false. A completed trash
 * call is answered with status 200 and the localized folder-deleted text.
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
import com.evtenia.ga.core.godrive.device.jaxb.DeleteFolderRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemDeleteException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDeleteFolderV1 extends AbstractDeviceProcessor implements IDeviceProcessor {

	private static Logger LOGGER = LoggerFactory.getLogger(DeviceDeleteFolderV1.class);

	/**
	 * Error codes used here: 510 for bad XML, 606 for a non-ACTIVATED device, 512 for an unknown
	 * device, 562 for an unknown folder, 650 for a shared item, 621 for a lock, 550 for denied
	 * permission, and 500 otherwise.
	 */
	public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest externalRequest) throws Exception {

		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();

		DeleteFolderRequestV1 request = null;

		try {

			// The cast matches the class handed to inflate. Any parse or cast failure is answered
			// with 510.
			request = (DeleteFolderRequestV1) inflate(externalRequest.getRequestXML(), DeleteFolderRequestV1.class);

		}
		catch (Exception e) {

			LOGGER.error("Unable to parse request", e);
			LOGGER.error("bad xml: {}", externalRequest.getRequestXML());

			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				510, 
				DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")
			));

			return deviceResponse;
			
		}

		// The web user from the session map supplies the id and name used by every later step,
		// including the log messages.
		WebUserVO user = (WebUserVO) externalRequest.getSessionItems().get("webUserVO");

		GoDriveDeviceVO device = null;

		try {

			device = getDevice(request.getDeviceID(), user);
			
			// A device in any status other than ACTIVATED is refused with 606 before the folder is
			// looked up.
			if ( device.getStatus() != DeviceClientStatus.ACTIVATED ) {
				
				deviceResponse.setSuccess(false);
				deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					606, 
					DeviceClientMessages.getLocalizedString(locale, "error.device.invalid.status")
				));

				return deviceResponse;
				
			}
			
		}
		catch (NoDataFoundException e) {

			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				512, 
				DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")
			));

			return deviceResponse;
			
		}
		catch (Exception e) {
			
			// The English template gets the device id as argument 0 and the user name as argument
			// 1, for the log only.
			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				500, 
				DeviceClientMessages.getLocalizedString(locale, "error.internal")
			));

			return deviceResponse;

		}
		
		GoDriveItemVO folder = null;

		try {

			// The folder is looked up with the web-user session and no lock check; locks are
			// reported later by the trash call.
			folder = GoDriveAPI.getItemByUser(
				this.getWebUserSession(user, device.getId(), externalRequest, locale), 
				request.getFolderId(),
				user.getId(),
				false,
				false,
				GoDriveLockCheckType.NONE
			);
			
		}
		catch (NoDataFoundException e) {

			// An unknown folder id maps to 562 with the folder-not-found text.
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				562, 
				DeviceClientMessages.getLocalizedString(locale, "error.folder.not.found")
			));

			return deviceResponse;
			
		}
		catch (Exception e) {

			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				500, 
				DeviceClientMessages.getLocalizedString(locale, "error.internal")
			));
			
			return deviceResponse;

		}
		
		try {
			
			// Trashing uses the user-session helper rather than the web-user session that was used
			// for the lookup.
			GoDriveAPI.trash(
				this.getUserSession(user, device.getId(), externalRequest, locale), 
				folder, 
				user.getId()
			);

		}
		catch (SharedItemDeleteException e) {
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				650, 
				DeviceClientMessages.getLocalizedString(locale, "error.item.delete.shared")
			));

			return deviceResponse;
			
		}
		catch (GoDriveLockException e) {
			
			// A lock answers 621 and reuses the "error.delete.file.locked" message key.
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				621, 
				DeviceClientMessages.getLocalizedString(locale, "error.delete.file.locked")
			));

			return deviceResponse;
		}
		catch (PermissionDeniedException e) {
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				550, 
				DeviceClientMessages.getLocalizedString(locale, "error.permission.denied")
			));
			
			return deviceResponse;

		}
		catch (Exception e) {

			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				500, 
				DeviceClientMessages.getLocalizedString(locale, "error.internal")
			));
			
			return deviceResponse;

		}
		
		try {
			
			// Success is set before the XML is built. The JAXBException catch below resets it to
			// false if building fails.
			deviceResponse.setSuccess(true);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				200, 
				DeviceClientMessages.getLocalizedString(locale, "info.folder.deleted")
			));
			
		}
		catch (JAXBException e) {

			LOGGER.error("Unable to build response", e);
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				500, 
				DeviceClientMessages.getLocalizedString(locale, "error.internal")
			));

		}
		
		return deviceResponse;
		
	}

	/**
	 * Returns a fixed true, as the file-delete processor does.
	 */
	public boolean validateSyncAccess() {
		
		return true;
		
	}

}
