/*
 * Handles a device client's request to delete a file. It parses a DeleteFileRequestV1, loads the
 * device for the session's web user and requires it to be ACTIVATED, then looks up the file item
 * and passes it to GoDriveAPI.trash. Each stage catches its own failures and returns early with a
 * localized XML error and success false. Only when trashing succeeds does it answer status 200
 * with the localized file-deleted text.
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
import com.evtenia.ga.core.godrive.device.jaxb.DeleteFileRequestV1;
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

/**
 * Moves a file to the trash.
 */
public class DeviceDeleteFileV1 extends AbstractDeviceProcessor implements IDeviceProcessor {

	private static Logger LOGGER = LoggerFactory.getLogger(DeviceDeleteFileV1.class);

	/**
	 * Error codes used here: 510 for bad XML, 606 for a non-ACTIVATED device, 512 for an unknown
	 * device, 563 for an unknown file, 650 for a shared item, 550 for denied permission, 621 for a
	 * lock, and 500 otherwise.
	 */
	public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest externalRequest) throws Exception {

		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();

		DeleteFileRequestV1 request = null;

		try {

			// Parsing failures of any kind are collapsed into the single 510 answer below.
			request = (DeleteFileRequestV1) inflate(externalRequest.getRequestXML(), DeleteFileRequestV1.class);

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

		// The session map must hold the web user under "webUserVO"; the device check and the later
		// calls all use its id or name.
		WebUserVO user = (WebUserVO) externalRequest.getSessionItems().get("webUserVO");

		GoDriveDeviceVO device = null;

		try {

			device = getDevice(request.getDeviceID(), user);
			
			// Only an ACTIVATED device may trash items; any other status ends the request with
			// 606.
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
			
			// The device id and user name fill arguments 0 and 1 of the English log template. The
			// client receives only the generic internal-error text.
			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				500, 
				DeviceClientMessages.getLocalizedString(locale, "error.internal")
			));

			return deviceResponse;

		}
		
		GoDriveItemVO item = null;

		try {

			// The lookup runs with lock checking set to NONE, so a lock on the file surfaces only
			// from the trash call below, as GoDriveLockException.
			item = GoDriveAPI.getItemByUser(
				this.getWebUserSession(user, device.getId(), externalRequest, locale), 
				request.getFileId(),
				user.getId(),
				false,
				false,
				GoDriveLockCheckType.NONE
			);
			
		}
		catch (NoDataFoundException e) {

			// An unknown file id maps to 563, which is distinct from the 562 folder codes used by
			// the folder processors.
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				563, 
				DeviceClientMessages.getLocalizedString(locale, "error.file.not.found")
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
			
			// The item fetched above is passed directly, so trash acts on the same object that the
			// lookup resolved for this user.
			GoDriveAPI.trash(
				this.getUserSession(user, device.getId(), externalRequest, locale), 
				item, 
				user.getId()
			);

		}
		catch (SharedItemDeleteException e) {
						
			// Each expected failure from trash has its own code, so the client can distinguish a
			// shared item (650), missing permission (550) and a lock (621).
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				650, 
				DeviceClientMessages.getLocalizedString(locale, "error.item.delete.shared")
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
		catch (GoDriveLockException e) {
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				621, 
				DeviceClientMessages.getLocalizedString(locale, "error.delete.file.locked")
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

			// Success is set before the XML is built. If building throws JAXBException, the catch
			// below must reset it to false.
			deviceResponse.setSuccess(true);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
				200, 
				DeviceClientMessages.getLocalizedString(locale, "info.file.deleted")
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
	 * Returns a fixed true, as DeviceCreateFolderV1 does.
	 */
	public boolean validateSyncAccess() {
		
		return true;
		
	}

}
