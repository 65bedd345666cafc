/*
 * Streams one file of a received secure mail package to one of its recipients. process first
 * checks that secure mail is enabled and that the caller is a recipient, then finds the caller's
 * recipient entry. It refuses with 403 when the package is inactive or expired, when delivery to
 * this recipient failed or was never sent, or when the recipient deleted it from the inbox.
 * Otherwise it resolves the file and copies it to the response. Every refusal after recipient
 * validation, and each download outcome, fires an attachment event carrying the start time taken
 * at the top of process.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/package/:packageId/:fileId")
@SupportedMethods(methods={HTTPMethod.GET})
public class GetAttachmentHandler extends AbstractSecureMailHandler {
	private static final Logger LOGGER=LoggerFactory.getLogger(GetAttachmentHandler.class);
	// Both values are fixed, so every file is sent as a download attachment under one generic type
	// rather than its own type.
	private String DEFAULT_CONTENT_DISPOSITION="attachment";
	private String DEFAULT_CONTENT_TYPE="application/force-download";
	
	@Override
	public void process(HTTPMethod requestType,HttpServletRequest request,HttpServletResponse response,Map<String, String> pathParams,Map<String, Object> data) throws AuthorizationException,Throwable {
		if(!this.validateSecureMailEnabled(request, response)) {
			return;
		}
		
		// Events fired later receive this time, so the time spent in validation falls within the
		// period they cover.
		long start=System.currentTimeMillis();
		WebUserVO user=(WebUserVO)data.get("webUserVO");
		
		int domainId=user.getDomain().getId();
		WebUserSession session=GHTTPSEventUtilities.getGhttpsWebUserVOSession(request, user);
		
		PackageVO pack=this.validatePackageRecipient(pathParams.get("packageId"), request, response, user, start, domainId);
		if(pack==null) {
			return;
		}
		
		PackageRecipientVO recipient=null;
		// The caller's entry is the first recipient whose user id equals the caller's id.
		for(PackageRecipientVO r : pack.getRecipients()) {
			if(r.getUserId()==user.getId()) {
				recipient=r;
				break;
			}
		}
		
		// The audit remark is taken in English, while the client receives only a generic
		// permission-denied error.
		if(!pack.getStatus().equals(PackageStatus.ACTIVE) || pack.isExpired() || 
				recipient.getStatus().equals(PackageRecipientStatus.FAILED) || 
				recipient.getStatus().equals(PackageRecipientStatus.NOT_SENT)) {
			String msg=SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
					session, start, null, pack, recipient,msg);
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN,new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
		
		if(recipient.getInboxStatus().equals(PackageInboxStatus.DELETED)) {
			String msg=SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
					session, start, null, pack, recipient,msg);
			this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN,new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
			return;
		}
		
		// When no file is found, this method only fires the failed event; validateFileOnPackage
		// receives the response as well.
		ServiceFile file=validateFileOnPackage(response,pack,pathParams.get("fileId"));
		if(file==null) {
			String s=RESTMessages.getString("error.fileDoesNotExist");
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), session, 
					start, null, pack, recipient,s);
			return;
		}
		
		PackageFileVO pFile=null;
		for(PackageFileVO f : pack.getFiles()) {
			// The fileId path parameter is parsed again here to find the package file record,
			// whose name goes into the Content-Disposition header.
			if(f.getFileId()==Integer.valueOf(pathParams.get("fileId")).intValue()) {
				pFile=f;
				break;
			}
		}
		
		// Headers must be set before any body bytes are copied. The length comes from the service
		// file, and the file name is wrapped in double quotes.
		response.setHeader("Content-Length", String.valueOf(file.length()));
		response.setContentType(DEFAULT_CONTENT_TYPE);
		response.setHeader("Content-Disposition",DEFAULT_CONTENT_DISPOSITION+";filename=\""+pFile.getFileName()+"\"");

		// The before-download event is fired before the stream is opened, so it is fired even if
		// opening or copying later fails.
		GHTTPSEventUtilities.fireGhttpsBeforeDownloadEvent(GHTTPSService.getInstance(), request, file);
		
		InputStream input=null;
		try {
			// The stream is monitored and throttled, and it uses the package's encryption info, so
			// the bytes are read through these options rather than raw from storage.
			InputStreamOptions options=new InputStreamOptions();
			options.setMonitored(true);
			options.setThrottled(true);
			options.setEncryptionInfo(pack.getEncryptionInfo());
			ServiceTransferInfo sti=new ServiceTransferInfo(file,1,user.getId());

			// Transfer info is attached to the file before getInputStream is called.
			file.setTransferInfo(sti);
			input=file.getInputStream(options);
			FileUtilities.copy(input, response.getOutputStream());
			
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadSuccessfulEvent(GHTTPSService.getInstance(), 
					session, start, file, pack, recipient,WebClientMessages.getEnglishString("log.info.fileDownloaded"));
			
		} catch (IOException e) {
			// Any IOException while opening or copying is logged and recorded as a failed download
			// with its message, and then a 500 is written.
			LOGGER.error(e.getMessage(),e);
			
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
					session, start, file, pack, recipient,e.getMessage());
			
			this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
			return;
			
		} finally {
			// Closes the input on every path, including after a failure; the response output
			// stream is not closed here.
			IOUtils.closeQuietly(input);
		}
	}

	@Override
	public boolean isGenericAuthentication() {
		return true;
	}
}
