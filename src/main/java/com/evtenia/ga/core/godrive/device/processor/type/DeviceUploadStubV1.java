/*
 * Creates a file stub for a device upload. After unmarshalling an UploadStubRequestV1, it checks
 * in order that the device exists and is ACTIVATED, that the parent folder exists for the user and
 * is not trashed, and that the declared size is within the configured limit.
 * GoDriveAPI.createFileStub then makes the item and revision, which mapFile turns into the
 * FileTypeV1 returned in a 200 Response. Each failure returns early with success false and its own
 * status code, with 500 covering anything unexpected. Only the size check fires an upload-failed
 * event through GoDriveEventIssuer.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.comm.request.CreateFileStubRequest;
import com.evtenia.ga.core.godrive.comm.response.CreateFileStubResponse;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.FileTypeV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.jaxb.UploadStubRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.UploadStubResponseV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameReservedPrefixException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.fileupload.FileUploadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUploadStubV1 extends AbstractDeviceProcessor implements
		IDeviceProcessor
{
	/**
	 * One factory per processor instance, shared by process and mapFile to build the JAXB response
	 * objects.
	 */
	private ObjectFactory objectFactory = new ObjectFactory();

	private static Logger LOGGER = LoggerFactory
			.getLogger(DeviceUploadStubV1.class);

	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest deviceRequest) throws Exception
	{
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
		// Start time of the request. It is passed with the current time to the upload-failed
		// event, so that event spans from receipt to rejection.
		long _s = System.currentTimeMillis();
		UploadStubRequestV1 request = null;
		try
		{
			request = (UploadStubRequestV1) inflate(deviceRequest
					.getRequestXML(), UploadStubRequestV1.class);
		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to parse request",ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							510,
							DeviceClientMessages.getLocalizedString(locale,
									"error.invalid.request")));
			return deviceResponse;
		}

		GoDriveDeviceVO device;
		WebUserVO webUserVO = (WebUserVO) deviceRequest.getSessionItems().get(
				"webUserVO");
		// Built from the device id in the request before the device is verified; its only use
		// below is the size-limit failure event.
		GoDriveEventIssuer gdei = new GoDriveEventIssuer(getUserSession(
				webUserVO, request.getDeviceID(), deviceRequest, locale));
		String _trace = null;

		// Verification Device
		try
		{
			device = getDevice(request.getDeviceID(), webUserVO);
			// A device that exists but is in any state other than ACTIVATED, such as
			// APPROVALREQUIRED or PINREQUIRED, is refused with 606 before any folder or storage
			// work.
			if (device.getStatus() != DeviceClientStatus.ACTIVATED)
			{
				deviceResponse.setSuccess(false);
				deviceResponse
						.setResponseXML(JAXBDeviceUtility
								.buildXMLResponse(
										606,
										DeviceClientMessages
												.getLocalizedString(locale,
														"error.device.invalid.status")));
				return deviceResponse;
			}
		}
		catch (NoDataFoundException ex)
		{
			// Unlike the other processors, a missing device is logged here, and with the user's id
			// rather than the name used by the unknown-error message.
			_trace = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("sys.error.device.not.found"), request
					.getDeviceID(), webUserVO.getId());
			LOGGER.error(_trace,ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							512,
							DeviceClientMessages.getLocalizedString(locale,
									"error.device.not.found")));
			return deviceResponse;
		}
		catch (Exception ex)
		{
			_trace = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("sys.error.unknown"), request
					.getDeviceID(), webUserVO.getName());
			LOGGER.error(_trace,ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							500,
							DeviceClientMessages.getLocalizedString(locale,
									"error.internal")));
			return deviceResponse;
		}

		// Verifica il parent folder

		try
		{
			// The parent is resolved with a web-user session built from the verified device's id
			// rather than the id in the request.
			GoDriveItemVO parentItem = GoDriveAPI.getItemByUser(
					getWebUserSession(webUserVO, device.getId(), deviceRequest,
							locale), request.getParentFolderId(), webUserVO
							.getId(), false, false, GoDriveLockCheckType.NONE);
			// A trashed parent gets the same 562 and message as a parent that does not exist, so
			// the client cannot tell the two apart.
			if (parentItem.isTrashed())
			{
				deviceResponse.setSuccess(false);
				deviceResponse
						.setResponseXML(JAXBDeviceUtility
								.buildXMLResponse(
										562,
										DeviceClientMessages
												.getLocalizedString(locale,
														"error.folder.parent.missing")));
				return deviceResponse;
			}
		}
		catch (NoDataFoundException ex)
		{
			deviceResponse.setSuccess(false);
			deviceResponse
					.setResponseXML(JAXBDeviceUtility
							.buildXMLResponse(
									562,
									DeviceClientMessages.getLocalizedString(
											locale, "error.folder.parent.missing")));
			return deviceResponse;
		}
		catch (Exception ex)
		{
			_trace = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("sys.error.unknown"), request
					.getDeviceID(), webUserVO.getName());
			LOGGER.error(_trace,ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							500,
							DeviceClientMessages.getLocalizedString(locale,
									"error.internal")));
			return deviceResponse;
		}

		// Verifica la dimensione del file da caricare..
		if (request.getFileSize() > GHTTPSSettings.getCurrentSettings()
				.getMaxUploadFileSizeInBytes())
		{
			// Reached only when the declared size is strictly greater than the configured maximum:
			// with a limit of 1000 bytes, a request for 1000 passes and one for 1001 lands here.
			// The size is the client's declared value, checked before any stub is created.
			String message = DeviceClientMessages.getLocalizedString(locale,
					"error.file.too.large");

			// The event carries the start and end times, file name, declared size, parent folder
			// id, a FileSizeLimitExceededException holding the declared and allowed sizes, and the
			// user's domain id. The same localized message is then sent to the client with 624.
			gdei.fireFileUploadFailedEvent(_s, System.currentTimeMillis(),
					request.getFileName(), null, request.getFileSize(), request
							.getParentFolderId(), null, null,
					new FileUploadBase.FileSizeLimitExceededException(message, request
							.getFileSize(), GHTTPSSettings.getCurrentSettings()
							.getMaxUploadFileSizeInBytes()), webUserVO
							.getDomain().getId(), null);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							624,
							message));
			return deviceResponse;
		}

		FileTypeV1 file = null;
		try
		{
			// The stub request uses a user session built from the verified device id, and carries
			// the base revision id from the request along with the declared size.
			CreateFileStubRequest cRequest = new CreateFileStubRequest(
					getUserSession(webUserVO, device.getId(), deviceRequest,
							locale), request.getParentFolderId(), webUserVO
							.getId(), request.getFileName(), request
							.getBaseRevisionId());
			cRequest.setFileSize(request.getFileSize());
			CreateFileStubResponse response = GoDriveAPI.createFileStub(cRequest);
			// An unsuccessful response is rethrown as its own exception, so the typed catches
			// below can map it to a client status code.
			if (!response.isSuccessful())
				throw response.getException();

			file = mapFile(webUserVO, response.getItemVO(), response
					.getRevisionVO());
		}
		catch (VolumeDiskQuotaException ex)
		{
			// Disk quota volume finita
			deviceResponse.setSuccess(false);
			deviceResponse
					.setResponseXML(JAXBDeviceUtility
							.buildXMLResponse(
									629,
									DeviceClientMessages.getLocalizedString(
											locale,
											"error.volume.disk.quota.exceeded")));
			return deviceResponse;
		}
		catch (UserDiskQuotaException ex)
		{
			// Disk quota user finita
			deviceResponse.setSuccess(false);
			deviceResponse
					.setResponseXML(JAXBDeviceUtility
							.buildXMLResponse(
									628,
									DeviceClientMessages.getLocalizedString(
											locale,
											"error.user.disk.quota.exceeded")));
			return deviceResponse;
		}
		catch (PermissionDeniedException ex)
		{
			// Permessi insufficienti
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							550,
							DeviceClientMessages.getLocalizedString(locale,
									"error.permission.denied")));
			return deviceResponse;
		}
		catch (FileNameReservedPrefixException ex)
		{
			// Nome file utilizzato come sotto folder di sistema
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							625,
							DeviceClientMessages.getLocalizedString(locale,
									"error.file.prefix")));
			return deviceResponse;
		}
		catch (InvalidItemNameException ex)
		{
			// nome file invalido
			deviceResponse.setSuccess(false);
			deviceResponse
					.setResponseXML(JAXBDeviceUtility
							.buildXMLResponse(
									611,
									DeviceClientMessages.getLocalizedString(
											locale, "error.upload.file.name.invalid")));
			return deviceResponse;
		}
		catch (FileExtensionException ex)
		{
			// estensione non supportata
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							626,
							DeviceClientMessages.getLocalizedString(locale,
									"error.file.extension")));
			return deviceResponse;
		}
		catch (Exception ex)
		{
			// Anything not matched above, including other exception types carried by an
			// unsuccessful stub response, is logged and answered with 500.
			_trace = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("sys.error.unknown"), request
					.getDeviceID(), webUserVO.getName());
			LOGGER.error(_trace,ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							500,
							DeviceClientMessages.getLocalizedString(locale,
									"error.internal")));
			return deviceResponse;
		}

		try
		{
			Response _response = objectFactory.createResponse();
			_response
					.setStatus(200);
			UploadStubResponseV1 resp = objectFactory
					.createUploadStubResponseV1();
			_response.setResponseData(resp);
			// The mapped file is the only response data; no message is set on this 200 response,
			// unlike the status and update processors.
			resp.setGoDriveFile(file);

			deviceResponse.setResponseXML(JAXBDeviceUtility
					.convertToString(_response));
			deviceResponse.setSuccess(true);
			return deviceResponse;
		}
		catch (JAXBException ex)
		{
			LOGGER.error("Unable to build response",ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							500,
							DeviceClientMessages.getLocalizedString(locale,
									"error.internal")));
			return deviceResponse;
		}
	}

	/**
	 * Copies the item's id, parent, name, role and sharing fields and the revision id into a new
	 * FileTypeV1. The modification time is converted through mapXMLGregorianCalendar from the
	 * epoch milliseconds of getModifiedOn.
	 */
	private FileTypeV1 mapFile(WebUserVO userVO, GoDriveItemVO vo,
			GoDriveRevisionVO revisionVO) throws DAOException,
			DatatypeConfigurationException
	{
		FileTypeV1 file = objectFactory.createFileTypeV1();
		file.setId(vo.getItemId());
		file.setParentid(vo.getParentItemId());
		file.setLastmodified(mapXMLGregorianCalendar(vo.getModifiedOn()
				.getTime()));
		file.setName(vo.getName());
		file.setRevisionid(revisionVO.getId());
		file.setSize(revisionVO.getFileSize());
		file.setRoleid(vo.getRoleId());
		file.setShared(vo.isShared());
		file.setSharedItemId(vo.getShareItemId());
		file.setSize(0L);
		// Lock flags are reported only when another user holds the lock. The requesting user's own
		// lock, or no lock, is reported as unlocked with no read lock.
		if (vo.isLocked())
		{
			if (vo.getLockedBy() == userVO.getId())
			{
				file.setLocked(false);
				file.setReadLock(false);
			}
			else
			{
				file.setLocked(vo.isLocked());
				file.setReadLock(vo.isLockRead());
			}
		}
		else
		{
			file.setLocked(false);
			file.setReadLock(false);
		}
		return file;
	}

	@Override
	public boolean validateSyncAccess()
	{
		// Returns true, matching the update processor.
		return true;
	}
}
