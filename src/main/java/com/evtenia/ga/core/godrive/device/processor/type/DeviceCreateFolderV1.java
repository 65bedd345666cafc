/*
 * Creates a folder for a device client in four guarded steps, each returning a localized XML error
 * with success false when it fails. It parses the CreateFolderRequestV1, loads the device for the
 * session's web user and requires it to be ACTIVATED, fetches the parent item and rejects it if
 * trashed, then calls GoDriveAPI.createFolder. The parent must be read before creation because its
 * role id is passed to the create call. On success the new folder's item id is returned inside a
 * Response with status 200.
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
import com.evtenia.ga.core.godrive.device.jaxb.CreateFolderRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.CreateFolderResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCreateFolderV1 extends AbstractDeviceProcessor implements IDeviceProcessor {

	/**
	 * One ObjectFactory per processor instance, reused for every response this processor builds.
	 */
	private ObjectFactory objectFactory = new ObjectFactory();

	private static Logger LOGGER = LoggerFactory.getLogger(DeviceCreateFolderV1.class);

	/**
	 * Error codes used here: 510 for unparseable XML, 606 for a device that is not ACTIVATED, 512
	 * for an unknown device, 562 for a missing or trashed parent, 550 for denied permission, 608
	 * for a duplicate name, and 500 for anything else.
	 */
	public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest externalRequest) throws Exception {

		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();

		CreateFolderRequestV1 request = null;

		try {

			request = (CreateFolderRequestV1) inflate(externalRequest.getRequestXML(), CreateFolderRequestV1.class);

		}
		catch (Exception e) {

			LOGGER.error("Unable to parse request", e);
			LOGGER.error("bad xml: {}", externalRequest.getRequestXML());
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					510, 
					DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")
				)
			);

			return deviceResponse;

		}

		WebUserVO user = (WebUserVO) externalRequest.getSessionItems().get("webUserVO");
		GoDriveDeviceVO device = null;

		try {

			// The lookup is keyed by the device id from the request together with the session
			// user.
			device = getDevice(request.getDeviceID(), user);
			
			// Any status other than ACTIVATED stops the request here, before any drive item is
			// touched.
			if ( device.getStatus() != DeviceClientStatus.ACTIVATED ) {
								
				deviceResponse.setSuccess(false);
				deviceResponse.setResponseXML(
					JAXBDeviceUtility.buildXMLResponse(
						606, 
						DeviceClientMessages.getLocalizedString(locale, "error.device.invalid.status")
					)
				);

				return deviceResponse;
				
			}
			
		}
		catch (NoDataFoundException e) {

			// NoDataFoundException must be caught before the general Exception clause, or this
			// specific 512 answer would never be reached.
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					512, 
					DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")
				)
			);

			return deviceResponse;

		}
		catch (Exception e) {
			
			// The English system template is formatted with the device id as argument 0 and the
			// user name as argument 1. It goes only to the log; the client sees the generic
			// localized message.
			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);

			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					500, 
					DeviceClientMessages.getLocalizedString(locale, "error.internal")
				)
			);
			
			return deviceResponse;
			
		}

		GoDriveItemVO parentFolder = null;

		try {

			// The parent lookup uses the web-user session helper, while the create call below uses
			// the user-session helper. It runs with lock checking set to NONE.
			parentFolder = GoDriveAPI.getItemByUser(
				getWebUserSession(user, device.getId(), externalRequest, locale), 
				request.getParentId(),
				user.getId(),
				false,
				false,
				GoDriveLockCheckType.NONE
			);
									
			// A trashed parent gets the same 562 answer as a parent that does not exist, so the
			// client cannot tell the two apart.
			if ( parentFolder.isTrashed() ) {
				
				deviceResponse.setSuccess(false);
				deviceResponse.setResponseXML(
					JAXBDeviceUtility.buildXMLResponse(
						562,
						DeviceClientMessages.getLocalizedString(locale, "error.folder.parent.missing")
					)
				);
				
				return deviceResponse;
				
			}
			
		}
		catch (NoDataFoundException e) {

			// An unknown parent id maps to 562, the same code as the trashed case above.
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					562, 
					DeviceClientMessages.getLocalizedString(locale, "error.folder.parent.missing")
				)
			);

			return deviceResponse;
			
		}
		catch (Exception e) {
			
			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
					JAXBDeviceUtility.buildXMLResponse(
						500, 
						DeviceClientMessages.getLocalizedString(locale, "error.internal")
					)
				);
			
			return deviceResponse;
			
		}
		
		GoDriveItemVO folder = null;
		
		try {

			// The new folder inherits the parent's role id. The parent id and name are taken
			// unchanged from the request.
			folder = GoDriveAPI.createFolder(
				getUserSession(user, device.getId(), externalRequest, locale), 
				request.getName(),
				request.getParentId(),
				parentFolder.getRoleId(),
				user.getId()
			);

		}
		catch (PermissionDeniedException e) {
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					550,
					DeviceClientMessages.getLocalizedString(locale, "error.permission.denied")
				)
			);
			
			return deviceResponse;
			
		}
		catch (NameAlreadyExistsException e) {
			
			// The requested folder name is passed as format argument 0 into the localized
			// duplicate-name text, so the client sees which name clashed.
			String message = MessageFormat.format(
				DeviceClientMessages.getLocalizedString(locale, "error.folder.name.exists"),
				request.getName()
			);
				
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					608,
					message
				)
			);

			return deviceResponse;
			
		}
		catch (Exception e) {
			
			// Unexpected creation failures are logged with device and user for tracing and
			// answered with 500.
			String message = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), request.getDeviceID(), user.getName());
			
			LOGGER.error(message, e);
						
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")
				)
			);
			
			return deviceResponse;
			
		}
	
		try {
		
			Response response = objectFactory.createResponse();
			response.setStatus(200);
			CreateFolderResponseV1 responseData = objectFactory.createCreateFolderResponseV1();
			response.setResponseData(responseData);
			// The only payload is the new folder's item id, which the client needs to refer to the
			// folder later.
			responseData.setFolderId(folder.getItemId());
	
			deviceResponse.setResponseXML(JAXBDeviceUtility.convertToString(response));
			// Success is marked only after the response has been converted to XML. A JAXBException
			// therefore leaves success false.
			deviceResponse.setSuccess(true);
			
		}
		catch (JAXBException e) {

			LOGGER.error("Unable to build device status response", e);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")
				)
			);

		}
		
		return deviceResponse;
		
	}

	/**
	 * Returns a fixed true, unlike DeactivateDeviceV1, which returns false.
	 */
	public boolean validateSyncAccess() {
		
		return true;
		
	}


	
}
