/*
 * Handles a device's answer to a file share. It unmarshals a ShareFileAcknowledgementRequestV1,
 * checks that the device exists for the session user and is ACTIVATED, loads the item and rejects
 * folders, and then accepts or denies the share according to the request's accept flag. The stages
 * run in order, and the first one that fails returns success FALSE with a numeric code and a
 * localized message. The accept flag picks both the GoDriveAPI call and the success message.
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
import com.evtenia.ga.core.godrive.device.jaxb.ShareFileAcknowledgementRequestV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceShareFileAcknowledgmentV1 extends AbstractDeviceProcessor implements
IDeviceProcessor {
	private static Logger LOGGER = LoggerFactory
.getLogger(DeviceShareFileAcknowledgmentV1.class);

	/**
	 * Codes returned: 510 for unreadable XML, 512 for an unknown device, 606 for an inactive
	 * device, 563 for an item that is missing or is not a file, 628 when the share call exceeds
	 * the disk quota, 500 for other failures and 200 for success.
	 */
	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception {
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
		// Declared outside the try so the later stages can read it; a parse failure returns before
		// they run.
		ShareFileAcknowledgementRequestV1 acknowledgmentRequestV1 = null;

		/*
		 * Flusso di processo:
		 * - 01. Validazione richiesta
		 *  - 02. Controlli sullo stato del device
		 *  - 03. Verifica stato di sharing del file
		 *  - 04. Rispondi alla richiesta di sharing
		 */
		try {
			acknowledgmentRequestV1 = (ShareFileAcknowledgementRequestV1) inflate(
					request.getRequestXML(), ShareFileAcknowledgementRequestV1.class);

		} catch (Exception ex) {
			LOGGER.error("Unable to parse request", ex);
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					510,
					DeviceClientMessages.getLocalizedString(locale,
							"error.invalid.request")));

			return deviceResponse;
		}

		// The session user comes from the session map under the key webUserVO. Its id scopes every
		// lookup and share call, and its name appears in the error logs.
		WebUserVO webUserVO = (WebUserVO) request.getSessionItems().get(
				"webUserVO");
		GoDriveDeviceVO deviceVO = null;

		/*
		 * 02. Controlli sullo stato del device
		 */
		try {
			// NoDataFoundException is caught before the generic handler, so an unknown device
			// yields 512 and not 500.
			deviceVO = getDevice(acknowledgmentRequestV1.getDeviceID(), webUserVO);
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
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					acknowledgmentRequestV1.getDeviceID(),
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
		 * 03. Verifica stato di sharing del file
		 */
		GoDriveItemVO gdFile = null;
		try {
			// The item is loaded with a web session bound to the stored device's id; a
			// NoDataFoundException here gives 563 error.file.not.found.
			gdFile = GoDriveAPI.getItemByUser(getWebUserSession(webUserVO,
					deviceVO.getId(), request, locale),
					acknowledgmentRequestV1.getFileId(), webUserVO.getId(),
					false, false, GoDriveLockCheckType.NONE);

			// A folder id sent here gets the same code 563 as a missing file, told apart only by
			// the message error.file.invalid.
			if (gdFile.isWorkspace()) {
				// L'elemento non è un file
				deviceResponse.setSuccess(Boolean.FALSE);
				deviceResponse.setResponseXML(JAXBDeviceUtility
						.buildXMLResponse(
								563,
								DeviceClientMessages
										.getLocalizedString(
												locale,
												"error.file.invalid")));
				return deviceResponse;
			}

		} catch (NoDataFoundException noEx) {
			// File non trovato
			deviceResponse.setSuccess(Boolean.FALSE);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							563,
							DeviceClientMessages
									.getLocalizedString(
											locale,
											"error.file.not.found")));
			return deviceResponse;

		} catch (Exception ex) {
			LOGGER.error(MessageFormat.format(DeviceSystemMessages
					.getEnglishString(
							"sys.error.unknown"),
					acknowledgmentRequestV1.getDeviceID(),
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
		boolean accepted = acknowledgmentRequestV1.isAccept();
		try {
			// The API runs only while the share is pending. Otherwise neither accept nor deny
			// runs, and control goes straight to the 200 answer, whose message still follows the
			// flag. For example, accept=false on a pending item calls denySharedItem and replies
			// with info.file.share.denied.
			if (gdFile.isSharePending()) {
				if (accepted)
					GoDriveAPI.acceptSharedItem(
							gdFile,
							webUserVO.getId(),
							getWebUserSession(webUserVO,
									acknowledgmentRequestV1.getDeviceID(),
									request, locale));

				else {
					// Both share calls build their session from the device id carried in the
					// request, while the lookup above used the stored device's id.
					GoDriveAPI.denySharedItem(
							gdFile,
							webUserVO.getId(),
							getWebUserSession(webUserVO,
									acknowledgmentRequestV1.getDeviceID(),
									request, locale));
				}
			}

		} catch (UserDiskQuotaException udqe) {
			// Quota failures get their own code, 628, and are not logged, unlike the generic
			// branch below.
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
					acknowledgmentRequestV1.getDeviceID(),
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
			// The message is chosen only after the share call, if any, has returned without an
			// exception.
			String msg = null;
			if (accepted)
				msg = DeviceClientMessages.getLocalizedString(locale,
						"info.file.share.accepted");

			else
				msg = DeviceClientMessages.getLocalizedString(locale,
						"info.file.share.denied");

			deviceResponse.setSuccess(Boolean.TRUE);
			deviceResponse.setResponseXML(JAXBDeviceUtility.buildXMLResponse(
					200,
					msg));
			return deviceResponse;

		} catch (JAXBException jaxEx) {
			// This fallback covers only the building of the success XML and answers 500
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
	 * Answers true for file share acknowledgements.
	 */
	@Override
	public boolean validateSyncAccess() {
		return true;
	}

}
