/*
 * Handles a device upload into an existing file revision. It checks the deviceId, fileId and
 * revisionId request parameters, confirms that the device is activated, and finds the item and its
 * matching revision. It then streams the uploaded content into the revision's output stream and
 * finalizes the file stub with the byte count. Each failed check returns early with an XML
 * response that carries a numeric status and a localized message; success returns 200. If the
 * streaming or finalizing step throws, the stub is finalized with the exception attached and
 * buildResponseXML picks the status code.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.BeforeGoDriveUploadException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.comm.request.FinalizeFileStubRequest;
import com.evtenia.ga.core.godrive.comm.response.FinalizeFileStubResponse;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.ExternalDeviceUploadRequest;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.fileupload.FileUploadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUploadV1 extends AbstractDeviceProcessor implements IDeviceProcessor
{
	private static Logger LOGGER;
	/**
	 * Keys looked up in the request's parameter map; the same names are passed into the localized
	 * error text so the client sees which parameter failed.
	 */
	private static final String PARAM_DEVICE_ID = "deviceId";
	private static final String PARAM_FILE_ITEM_ID = "fileId";
	private static final String PARAM_REVISION_ID = "revisionId";
	
	static
	{
		LOGGER = LoggerFactory.getLogger(DeviceUploadV1.class);
	}
	
	@Override
	public ExternalDeviceResponse process(Locale pLocale, ExternalDeviceRequest pRequest) throws Exception
	{
		ExternalDeviceUploadRequest request;
		ExternalDeviceResponse response;
		WebUserVO webUser;
		Map parameters;
		
		// The cast requires the caller to pass an ExternalDeviceUploadRequest; any other request
		// type throws ClassCastException out of process.
		request = (ExternalDeviceUploadRequest)pRequest;
		response = new ExternalDeviceResponse();
		// The session user is stored under "webUserVO" and is dereferenced later without a null
		// check, so it must be present.
		webUser = (WebUserVO)pRequest.getSessionItems().get("webUserVO");
		parameters = pRequest.getParameters();
		// Checks run in a fixed order (deviceId present, fileId present, fileId numeric,
		// revisionId present, revisionId numeric), so only the first problem is reported: 511 for
		// a missing key, 512 for a value that is not an integer.
		if(!parameters.containsKey(PARAM_DEVICE_ID))
		{
			String errorMsg = MessageFormat.format(
					DeviceClientMessages.getLocalizedString(pLocale, "error.parm.missing"),
					PARAM_DEVICE_ID);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(511,errorMsg));		
			return response;
		}
		
		String deviceId = (String)parameters.get(PARAM_DEVICE_ID);
		if(!parameters.containsKey(PARAM_FILE_ITEM_ID))
		{
			String errorMsg = MessageFormat.format(
					DeviceClientMessages.getLocalizedString(pLocale, "error.parm.missing"),
					PARAM_FILE_ITEM_ID);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(511,errorMsg));		
			return response;
		}
		
		int fileId = 0;
		String fileIdStr = (String)parameters.get(PARAM_FILE_ITEM_ID);
		try
		{
			// Integer.parseInt accepts a sign, so "-3" passes as -3; "12a", a value beyond int
			// range, or a key mapped to null all throw NumberFormatException and give 512.
			fileId = Integer.parseInt(fileIdStr);
		}
		catch(NumberFormatException e)
		{
			String errorMsg = MessageFormat.format(
					DeviceClientMessages.getLocalizedString(pLocale, "error.parm.invalid"),
					PARAM_FILE_ITEM_ID,fileIdStr);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512,errorMsg));
			return response;
		}
		if(!parameters.containsKey(PARAM_REVISION_ID))
		{
			String errorMsg = MessageFormat.format(
					DeviceClientMessages.getLocalizedString(pLocale, "error.parm.missing"),
					PARAM_REVISION_ID);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(511,errorMsg));		
			return response;
		}

		int revisionId = 0;
		String revisionIdStr = (String)parameters.get(PARAM_REVISION_ID);
		try
		{
			revisionId = Integer.parseInt(revisionIdStr);
		}
		catch(NumberFormatException e)
		{
			String errorMsg = MessageFormat.format(
					DeviceClientMessages.getLocalizedString(pLocale, "error.parm.invalid"),
					PARAM_REVISION_ID,revisionIdStr);
			response.setSuccess(false);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512,errorMsg));		
			return response;
		}

		WebUserSession webUserSession = null;
		GoDriveRevisionVO revision;
		GoDriveItemVO item;
		// Start time of the whole upload, passed to both finalize requests for timing.
		long st = System.currentTimeMillis();
		OutputStream out = null;
		GoDriveDeviceVO device;
		
		try
		{
			// A device that exists but is not ACTIVATED (for example one still waiting for a PIN
			// or for approval) is refused with 606; a lookup miss is logged and gives 512; any
			// other failure gives 500.
			device = this.getDevice(deviceId, webUser);
			if(device.getStatus() != DeviceClientStatus.ACTIVATED)
			{
				response.setSuccess(false);
				response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(606,DeviceClientMessages.getLocalizedString(pLocale,
						"error.device.invalid.status")));
				return response;
			}
		}
		catch(NoDataFoundException e)
		{
			String msg = MessageFormat.format(
						DeviceSystemMessages.getEnglishString("sys.error.device.not.found"),
						deviceId,Integer.valueOf(webUser.getId()));
			LOGGER.error(msg,e);
			response.setSuccess(false);		
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(512,DeviceClientMessages.getLocalizedString(pLocale,
						"error.device.not.found")));
			return response;
		}
		catch(Exception e)
		{
			String msg = MessageFormat.format(
					DeviceSystemMessages.getEnglishString("sys.error.unknown"),				
					deviceId,webUser.getName());
			LOGGER.error(msg,e);
			response.setSuccess(false);		
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,DeviceClientMessages.getLocalizedString(pLocale,
					"error.internal")));
			return response;
		}
		
		revision = null;
		// Built outside the try, so a failure while creating the session propagates out of process
		// instead of becoming an XML error.
		webUserSession = this.getWebUserSession(webUser, device.getId(), pRequest, pLocale);
		try
		{
			// The revision is found by a linear scan of the item's revisions for the first id
			// equal to revisionId; if none matches, the NoDataFoundException thrown below is
			// caught at once and reported as 563, like a missing file.
			item = GoDriveAPI.getItemByUser(webUserSession, fileId,webUser.getId(), true, false,GoDriveLockCheckType.NONE);
			/*-- Get Revision --*/
			for(GoDriveRevisionVO rev:item.getRevisions())
			{
				if(rev.getId() == revisionId)
				{
					revision = rev;
					break;
				}
			}
			if(revision == null)
				throw new NoDataFoundException("Revision not found");
		}
		catch(NoDataFoundException e)
		{
			response.setSuccess(false);		
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(563,
					DeviceClientMessages.getLocalizedString(pLocale,"error.file.not.found")));
			return response;
		}
		catch(Exception e)
		{
			String msg = MessageFormat.format(
					DeviceSystemMessages.getEnglishString("sys.error.unknown"),				
					deviceId,webUser.getName());
			LOGGER.error(msg,e);
			response.setSuccess(false);		
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,DeviceClientMessages.getLocalizedString(pLocale,
					"error.internal")));
			return response;
		}
						
		// Declared before the try so the catch block can pass them on; totalBytes is only assigned
		// after the copy returns, so a copy that fails midway reports 0 bytes to the failure
		// finalization.
		InputStream in = null;
		long totalBytes = 0;
		try
		{
			in = request.getFileItemStream().openStream(); 
			out = GoDriveAPI.getItemOutputStream(fileId, revisionId, webUser.getId(), webUserSession, pLocale); 
			try
			{			
				// The returned count is the size recorded in the finalize request.
				totalBytes = FileUtilities.copy(in, out, false);
			}
			finally
			{
				// The streams are closed before finalizing, so the written content is flushed
				// before finalizeFileStub runs; the outer finally closes them a second time.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietlyExceptICAP(out);
			}
							
			/*-- Finalize --*/
			FinalizeFileStubRequest finalizeRequest = new FinalizeFileStubRequest(
					this.getUserSession(webUser, device.getId(), pRequest, pLocale),
					webUser.getId(), st,fileId, 
					item.getParentItemId(),					
					item.getName(), 									
					revision.getVolumeId(), 
					revision.getRelativePath(), 
					totalBytes,  
					revisionId, 
					revision.getRevNum(), 
					webUser.getDomain().getId());												
			// The finalize response reports failure through its stored exception rather than by
			// throwing.
			FinalizeFileStubResponse finalizeResponse = GoDriveAPI.finalizeFileStub(finalizeRequest);
			if(!finalizeResponse.isSuccessful())
			{
				response.setSuccess(false);
				// Failure exceptions map to codes: VolumeDiskQuotaException gives 629,
				// UserDiskQuotaException gives 628, and BeforeGoDriveUploadException gives 500
				// with its denial reason as the message. Any other exception is logged and gives
				// 500 with the generic internal error.
				if(finalizeResponse.getException() instanceof VolumeDiskQuotaException)
				{
					response.setSuccess(false);		
					response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(629,
							DeviceClientMessages.getLocalizedString(pLocale,"error.volume.disk.quota.exceeded")));
					return response;					
				}
				else if(finalizeResponse.getException() instanceof UserDiskQuotaException)
				{
					response.setSuccess(false);		
					response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(628,
							DeviceClientMessages.getLocalizedString(pLocale,"error.user.disk.quota.exceeded")));
					return response;					
				}
				else if(finalizeResponse.getException() instanceof BeforeGoDriveUploadException)
				{
					BeforeGoDriveUploadException error = (BeforeGoDriveUploadException)finalizeResponse.getException();
					response.setSuccess(false);		
					response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,error.getDenialReason()));
					return response;					
					
				}
				
				String msg = MessageFormat.format(
						DeviceSystemMessages.getEnglishString("sys.error.unknown"),				
						deviceId,webUser.getName());						
				LOGGER.error(msg,finalizeResponse.getException());
				response.setSuccess(false);		
				response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(500,DeviceClientMessages.getLocalizedString(pLocale,
						"error.internal")));
				return response;
			}
			// Reached only when the copy completed and finalization succeeded.
			response.setSuccess(true);
			response.setResponseXML(JAXBDeviceUtility.buildXMLResponse(200,DeviceClientMessages.getLocalizedString(pLocale,
					"info.file.uploaded")));
		}
		catch(Exception e)
		{	
			// Catches anything thrown by opening the streams, copying, closing or finalizing. item
			// and revision are non-null here because the block above returns whenever either is
			// missing. If this second finalizeFileStub call throws, the exception leaves process.
			String msg = MessageFormat.format(
					DeviceSystemMessages.getEnglishString("sys.error.unknown"),				
					deviceId,webUser.getName());						
			LOGGER.error(msg,e);
			// This constructor form adds a null and the caught exception, so the stub is finalized
			// as a failed upload carrying that exception.
			FinalizeFileStubRequest finalizeRequest = new FinalizeFileStubRequest(
					this.getUserSession(webUser, device.getId(), pRequest, pLocale),
					webUser.getId(), st, fileId, 
					item.getParentItemId(),
					item.getName(), 
					revision.getVolumeId(), 
					revision.getRelativePath(), totalBytes,
					revisionId, revision.getRevNum(),
					webUser.getDomain().getId(),null,e);
			
			GoDriveAPI.finalizeFileStub(finalizeRequest);
			
			response.setSuccess(false);		
			// The status code comes from the exception type, for example 624 for an oversized
			// upload or 621 for a locked file.
			response.setResponseXML(this.buildResponseXML(pLocale, e));
		}
		finally
		{
			// Runs on every path after the streams were opened, including early returns inside the
			// try; the streams may already be closed by the inner finally.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		
		return response;		
	}
	
	/**
	 * Returns true for uploads; RegisterDeviceV1 returns false.
	 */
	@Override
	public boolean validateSyncAccess()
	{
		return true;
	}
	
	/**
	 * Maps a streaming or finalizing exception to a status and localized message. An IOException
	 * whose direct cause is FileSizeLimitExceededException gives 624; any other IOException gives
	 * 563; GoDriveLockException gives 621; everything else gives 500. Only one level of cause is
	 * checked, so a size-limit exception wrapped twice is reported as 563.
	 */
	private String buildResponseXML(Locale pLocale, Exception pError) throws JAXBException
	{
		int code = 0;
		String message = null;
				
		if(pError instanceof IOException)
		{
			IOException error = (IOException)pError;
			if(error.getCause() instanceof FileUploadBase.FileSizeLimitExceededException)
			{
				code = 624;
				message = DeviceClientMessages.getLocalizedString(pLocale, "error.file.too.large");
			}
			else
			{
				code = 563;
				message = DeviceClientMessages.getLocalizedString(pLocale, "error.file.upload");
			}
		}
		else if(pError instanceof GoDriveLockException)
		{
			code = 621;
			message = DeviceClientMessages.getLocalizedString(pLocale,"error.upload.file.locked");
		}
		else
		{
			code = 500;
			message = DeviceClientMessages.getLocalizedString(pLocale,"error.internal");
		}

		return JAXBDeviceUtility.buildXMLResponse(code,message);			
	}
}
