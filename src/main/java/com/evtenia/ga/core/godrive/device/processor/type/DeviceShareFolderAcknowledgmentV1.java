/*
 * Handles a device's answer to a folder share. It unmarshals a
 * ShareFolderAcknowledgementRequestV1, checks that the device exists for the session user and is
 * ACTIVATED, loads the item and rejects files, and then accepts or denies the share according to
 * the request's accept flag. Each stage returns at its first failure with success FALSE, a numeric
 * code and a localized message. The flow matches the file acknowledgement except for the item-type
 * test and the 562 codes and folder message keys.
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
import com.evtenia.ga.core.godrive.device.jaxb.ShareFolderAcknowledgementRequestV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceShareFolderAcknowledgmentV1 extends AbstractDeviceProcessor implements
IDeviceProcessor {
	private static Logger LOGGER = LoggerFactory
.getLogger(DeviceShareFolderAcknowledgmentV1.class);

	/**
	 * Codes returned: 510 for unreadable XML, 512 for an unknown device, 606 for an inactive
	 * device, 562 for an item that is missing or is a file, 628 when the share call exceeds the
	 * disk quota, 500 for other failures and 200 for success.
	 */
	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception {
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
		// Declared outside the try so the device and item stages can read it; a parse failure
		// returns before they run.
		ShareFolderAcknowledgementRequestV1 acknowledmentRequestV1 = null;

		/*
		 * Flusso di processo:
		 * - 01. Validazione richiesta
		 *  - 02. Controlli sullo stato del device
		 *  - 03. Verifica stato di sharing del folder
		 *  - 04. Rispondi alla richiesta di sharing
		 */
		try {
			acknowledmentRequestV1 = (ShareFolderAcknowledgementRequestV1) inflate(
					request.getRequestXML(),
					ShareFolderAcknowledgementRequestV1.class);

		} catch (Exception ex) {
			LOGGER.error("Unable to parse request", ex);
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					510,
					DeviceClientMessages.getLocalizedString(locale,
							"error.invalid.request")));

			return deviceResponse;
		}

		// The session user is read from the session map under the key webUserVO and scopes the
		// device lookup, the item fetch and the share call.
		WebUserVO webUserVO = (WebUserVO) request.getSessionItems().get(
				"webUserVO");
		GoDriveDeviceVO deviceVO = null;

		/*
		 * 02. Controlli sullo stato del device
		 */
		try {
			// Unknown devices surface as NoDataFoundException, mapped to 512 before the generic
			// catch can turn them into 500.
			deviceVO = getDevice(acknowledmentRequestV1.getDeviceID(), webUserVO);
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
			// The unknown-error template gets the requested device id and the user name, and the
			// stack trace goes with the exception.
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					acknowledmentRequestV1.getDeviceID(),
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
		 * 03. Verifica stato di sharing del folder
		 */
		GoDriveItemVO gdFolder = null;
		try {
			// Loads the item through a web session bound to the stored device's id, with lock
			// checking set to NONE; a missing item gives 562 error.folder.not.found.
			gdFolder = GoDriveAPI.getItemByUser(getWebUserSession(webUserVO,
					deviceVO.getId(), request, locale),
					acknowledmentRequestV1.getFolderId(), webUserVO.getId(),
					false, false, GoDriveLockCheckType.NONE);

			// Only items for which isFile is true are rejected here, with 562
			// error.folder.invalid; every other item goes on to the share step.
			if (gdFolder.isFile()) {
				// L'elemento non è un folder
				deviceResponse.setSuccess(Boolean.FALSE);
				deviceResponse.setResponseXML(JAXBDeviceUtility
						.buildXMLResponse(
								562,
								DeviceClientMessages
										.getLocalizedString(
												locale,
												"error.folder.invalid")));
				return deviceResponse;
			}

		} catch (NoDataFoundException noEx) {
			// Folder non trovata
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
					acknowledmentRequestV1.getDeviceID(),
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
		 * 04. Rispondi alla richiesta di sharing
		 */
		boolean accepted = acknowledmentRequestV1.isAccept();
		try {
			// Nothing is changed unless the share is still pending; in that case the method still
			// answers 200 with the message that matches the flag. For example, accept=true on a
			// pending folder calls acceptSharedItem and replies with info.folder.share.accepted.
			if (gdFolder.isSharePending()) {
				if (accepted)
					GoDriveAPI.acceptSharedItem(
							gdFolder,
							webUserVO.getId(),
							getWebUserSession(webUserVO,
									acknowledmentRequestV1.getDeviceID(),
									request, locale));

				else {
					// The session for both share calls is built from the device id in the request,
					// not from the stored device's id used by the lookup.
					GoDriveAPI.denySharedItem(
							gdFolder,
							webUserVO.getId(),
							getWebUserSession(webUserVO,
									acknowledmentRequestV1.getDeviceID(),
									request, locale));
				}
			}

		} catch (UserDiskQuotaException udqe) {
			// A quota overrun maps to 628 without logging; every other failure falls to the logged
			// 500 branch.
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(

							628,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.user.disk.quota.exceeded")));
			return deviceResponse;

		} catch (Exception ex) {
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					acknowledmentRequestV1.getDeviceID(),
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
			// The message is picked only after the share step has finished without an exception.
			String msg = null;
			if (accepted)
				msg = DeviceClientMessages.getLocalizedString(locale,
						"info.folder.share.accepted");

			else
				msg = DeviceClientMessages.getLocalizedString(locale,
						"info.folder.share.denied");

			deviceResponse.setSuccess(Boolean.TRUE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					200,
					msg));
			return deviceResponse;

		} catch (JAXBException jaxEx) {
			// This covers only a failure to marshal the success XML and falls back to 500
			// error.internal.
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
	 * Answers true for folder share acknowledgements, like the rename and file acknowledgement
	 * processors.
	 */
	@Override
	public boolean validateSyncAccess() {
		return true;
	}

}
