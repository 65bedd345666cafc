/*
 * Handles a device request to rename a folder. It unmarshals the request XML into
 * RenameFolderRequestV1 with the inherited inflate helper, checks that the device exists for the
 * session user and is ACTIVATED, loads the folder item by id, and then calls
 * GoDriveAPI.renameWorkspace with the new name. Each stage has its own try block and stops at the
 * first failure. That failure returns success FALSE with an XML body built from a numeric status
 * code and a localized message key. Later stages read the device and folder objects that earlier
 * stages set, so the stages must keep this order.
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
import com.evtenia.ga.core.godrive.device.jaxb.RenameFolderRequestV1;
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

public class DeviceRenameFolderV1 extends AbstractDeviceProcessor implements
IDeviceProcessor {
	private static Logger LOGGER = LoggerFactory
.getLogger(DeviceRenameFolderV1.class);

	/**
	 * Each handled path returns a response instead of throwing. The codes are 510 for unreadable
	 * XML, 512 for an unknown device, 606 for a device that is not activated, 562 for a missing or
	 * trashed folder, 608 for a name already taken, 610 for a rejected name, 550 for no
	 * permission, 500 for any other failure and 200 for success.
	 */
	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception {
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
		// Declared outside the try so the later stages can read it; a parse failure returns before
		// they run.
		RenameFolderRequestV1 renameFolderRequestV1 = null;

		/*
		 * Flusso di processo:
		 * - 01. Validazione richiesta
		 *  - 02. Controlli sullo stato del device
		 *  - 03. Controlli sull'esistenza dello user/workspace (via device)
		 *  - 04. Controlli su esistenza del nuovo nome (via API)
		 */
		try {
			renameFolderRequestV1 = (RenameFolderRequestV1) inflate(
					request.getRequestXML(), RenameFolderRequestV1.class);


		} catch (Exception ex) {
			// Any exception from unmarshalling is treated as a malformed request and answered with
			// 510, not only JAXB errors.
			LOGGER.error("Unable to parse request", ex);
			LOGGER.error("bad xml:", request.getRequestXML());
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					510,
					DeviceClientMessages.getLocalizedString(locale,
							"error.invalid.request")));

			return deviceResponse;
		}

		// The session user is read from the request's session map under the key webUserVO. It
		// scopes the device lookup and the folder fetch, and its name goes into the error logs.
		WebUserVO webUserVO = (WebUserVO) request.getSessionItems().get(
				"webUserVO");
		GoDriveDeviceVO deviceVO = null;

		/*
		 * 02. Controlli sullo stato del device
		 */
		try {
			// getDevice resolves the device id for this user. Its NoDataFoundException is caught
			// before the generic handler, so an unknown device maps to 512 and not to 500.
			deviceVO = getDevice(renameFolderRequestV1.getDeviceID(),
					webUserVO);
			// Any status other than ACTIVATED is refused with 606 before any item is looked up.
			if (deviceVO.getStatus() != DeviceClientStatus.ACTIVATED) {
				// Device non attivato
				deviceResponse.setSuccess(Boolean.FALSE);
				deviceResponse.setResponseXML(JAXBDeviceUtility
						.buildXMLResponse(
								606,
								DeviceClientMessages
										.getLocalizedString(
												locale,
												"error.device.invalid.status")));
				return deviceResponse;
			}

		} catch (NoDataFoundException nex) {
			// Il device non esiste, lo segnalo
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(

							512,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.device.not.found")));
			return deviceResponse;

		} catch (Exception ex) {
			// The unknown-error template is filled with the requested device id and the user name,
			// and the exception is passed along for its stack trace.
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					renameFolderRequestV1.getDeviceID(),
					webUserVO.getName()), ex);

			deviceResponse
					.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale,
							"error.internal")));
			return deviceResponse;
		}

		/*
		 * 03. Recupero dell'oggetto WORKSPACE associato all'id del folder
		 */
		GoDriveItemVO workspace = null;
		try {
			// Looks the folder up by id for this user, using a web session tied to the stored
			// device's id, with lock checking set to NONE.
			workspace = GoDriveAPI.getItemByUser(getWebUserSession(webUserVO,
					deviceVO.getId(), request, locale),
					renameFolderRequestV1.getFolderId(), webUserVO.getId(),
					false, false, GoDriveLockCheckType.NONE);

		} catch (NoDataFoundException noEx) {
			// Workspace non trovato
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							562,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.folder.not.found")));
			return deviceResponse;

		} catch (Exception ex) {
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					renameFolderRequestV1.getDeviceID(),
					webUserVO.getName()), ex);

			deviceResponse
					.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale,
							"error.internal")));
			return deviceResponse;
		}

		/*
		 * 04. Rename folder
		 */
		try {
			// The rename uses getUserSession, not getWebUserSession, and receives the loaded
			// workspace object rather than just its id. The specific catches below must stay above
			// catch Exception, or Java rejects them as unreachable.
			GoDriveAPI.renameWorkspace(getUserSession(webUserVO,
					deviceVO.getId(), request, locale), workspace,
					renameFolderRequestV1.getFolderName(), webUserVO.getId());

		} catch (NameAlreadyExistsException nex) {
			// Elemento con lo stesso nome esiste già
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							608,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.rename.folder.exists")));
			return deviceResponse;

		} catch (InvalidItemNameException inex) {
			// Nome non valido
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(

							610,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.rename.folder.invalid")));
			return deviceResponse;

		} catch (PermissionDeniedException pex) {
			// Permesso negato
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							550,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.permission.denied")));
			return deviceResponse;

		} catch (ItemTrashedException nex) {
			// Workspace è stato eliminato
			deviceResponse.setSuccess(Boolean.FALSE);
			// A trashed folder reuses code 562, the same code as a missing folder, so clients can
			// tell the two cases apart only by the message key.
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							562,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.rename.folder.trashed")));
			return deviceResponse;

		} catch (Exception ex) {
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					renameFolderRequestV1.getDeviceID(),
					webUserVO.getName()), ex);

			deviceResponse
					.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale,
							"error.internal")));
			return deviceResponse;
		}

		try {
			// Success is set only here, after the rename has returned without an exception.
			deviceResponse.setSuccess(Boolean.TRUE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					200,
					DeviceClientMessages.getLocalizedString(locale,
							"info.folder.renamed")));
			return deviceResponse;

		} catch (JAXBException jaxEx) {
			// This fallback guards only the building of the success XML; a JAXBException turns the
			// answer into 500 error.internal.
			LOGGER.error("Unable to build response", jaxEx);
			deviceResponse
					.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale,
							"error.internal")));
			return deviceResponse;
		}

	}

	/**
	 * Answers true for rename requests, unlike the settings processor, which answers false.
	 */
	@Override
	public boolean validateSyncAccess() {
		return true;
	}

}
