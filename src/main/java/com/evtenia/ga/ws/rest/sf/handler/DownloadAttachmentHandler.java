/*
 * Serves a GET request for one output file of a secure-form payload and streams its bytes back as
 * a download. `process` wraps `downloadAttachment`, which does the work in order: find the form,
 * authenticate the caller for non-public forms, reload and validate the form, load the payload and
 * check its owner, then find the file among the payload's output files and copy it to the
 * response. Success and failure events go to `GHTTPSEventUtilities`. `process` turns every
 * exception into an error response with a 401, 404 or 500 status.
 */
package com.evtenia.ga.ws.rest.sf.handler;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.gofast.common.StringUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The `:formId`, `:payloadId` and `:fileId` segments arrive in the map `p` under those names
 * without the colon.
 */
@RestPath("/v1/:formId/payload/:payloadId/file/:fileId")
@SupportedMethods(methods={HTTPMethod.GET})
public class DownloadAttachmentHandler extends SecureFormAbstractHandler
{
	private static final Logger LOGGER=LoggerFactory.getLogger(DownloadAttachmentHandler.class);
	
	
	// Both authentication exceptions become 401. A `RestException` keeps its own status. Any other
	// throwable is logged and answered with the generic unexpected-error message and 500.
	@Override
	public void process(HTTPMethod m,HttpServletRequest req,HttpServletResponse resp,Map<String,String> p,Map<String,Object> other) throws AuthorizationException,Throwable 
	{
		try
		{	
			downloadAttachment(req,resp,p,other);	
		}
		catch(BasicAuthenticationRequiredException e)
		{
			writeErrorResponse(resp,new RestException(401,e.getMessage(),RestErrorStatus.UNAUTHORIZED.name()));
		}
		catch(UnexpectedLoginException e)
		{
			writeErrorResponse(resp,new RestException(401,e.getMessage(),RestErrorStatus.UNAUTHORIZED.name()));
		}	
		catch(RestException e)
		{
			writeErrorResponse(resp, e);
		}
		catch(Throwable e)
		{
			LOGGER.error("Error downloading Secure Form output file using Rest ",e);
			resp.setStatus(500);

			String errorMessage = RESTMessages.getString("error.unexpected");
			
			writeErrorResponse(resp, new RestException(500,errorMessage,RestErrorStatus.INTERNAL_ERROR.name()));
		}	
	}
	
	public void downloadAttachment(HttpServletRequest req,HttpServletResponse resp,Map<String,String> p,Map<String,Object> other) throws Throwable
	{
		
		long startTime = System.currentTimeMillis();
		
		// A new empty `WebUserVO` and a session built from the request addresses are what public
		// forms use for events; for other forms both are replaced by the authenticated values.
		WebUserVO webUser = new WebUserVO();	
		
		String sessID = req.getSession().getId();
	
		WebUserSession wus = new WebUserSession(sessID,GHTTPSService.getInstance().getTrackingId(sessID),0,"",webUser,req.getLocalAddr(), req.getLocalPort(),req.getRemoteAddr(), req.getRemotePort(), null);
		
		
		// access the secure form from URI
		
		SecureFormVO secForm = null;
		
		secForm = getSecureForm(p.get("formId"));
		
		String payloadId = p.get("payloadId");
		
		String attachmentId = p.get("fileId");
		
		if (secForm == null)
		{
			String errorMessage = RESTMessages.getString("error.formNotFound");
			// No payload is loaded yet, so the domain id is derived from the user alone.
			GHTTPSEventUtilities.fireGhttpsDownloadFormFileFailed(GHTTPSService.getInstance(), wus,getDomainId(null,webUser),startTime,errorMessage,payloadId,null,0);
			throw new RestException(404,errorMessage,RestErrorStatus.NOT_FOUND.name());
		}
		
		if (!secForm.isPublicAccess())
		{
			//authenticate the user 
			Map<String,Object> userInfo = null;
			try
			{
				userInfo = authenticate(req,resp);
			}	
			catch(BasicAuthenticationRequiredException e)
			{
				// Sets the Basic challenge header and 401 status before rethrowing, so the client
				// is asked for credentials; `process` then writes the 401 error body.
				resp.addHeader("WWW-Authenticate", "Basic");
				resp.setStatus(401);
				throw e;
			}
			
			// `authenticate` returns a map, and the handler reads the user and session back out of
			// it under these keys.
			webUser = (WebUserVO) userInfo.get("webUser");
		
			wus = (WebUserSession) userInfo.get("webUserSession");
			
			// validate the form access
			
			boolean hasAccess = validateSecureFormAccess(startTime,webUser, wus,secForm);
			// A form the user may not access is answered with 404 rather than 403, the same status
			// as a form that does not exist.
			if (!hasAccess)
			{
				// log message cannot access secure form : fire event and return 404 error response
				
				String logMessage = MessageFormat.format(RESTMessages.getString("log.secureform.noaccess"), secForm.getName());
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(),wus,getDomainId(null,webUser),startTime,logMessage,null);
				throw new RestException(404,RESTMessages.getString("user.secureform.access"),RestErrorStatus.NOT_FOUND.name());
			}
		}
		
		// refresh the form 
		secForm = getFullSecureForm(secForm, webUser);
		
		// validate the refreshed form object 
		validateSecureForm(startTime,webUser,wus, secForm);
		
		PayloadVO pay = SecureFormAPI.getPayloadDetails(payloadId);
		
		// An empty payload id on the returned object means the lookup found nothing, and this is
		// reported as 500.
		if (StringUtilities.isEmpty(pay.getPayloadId()))
		{
			throw new RestException(500,RESTMessages.getString("error.payload"),RestErrorStatus.INTERNAL_ERROR.name());
		}
		
		// the payload must be one of this form's
		if (pay.getSecureFormId() != secForm.getId())
		{
			String ermsg = RESTMessages.getString("error.formNotFound");
			// From here on, the domain for events comes from the payload.
			GHTTPSEventUtilities.fireGhttpsDownloadFormFileFailed(GHTTPSService.getInstance(),wus,getDomainId(pay,webUser),startTime,ermsg,payloadId,null,0);
			throw new RestException(404,ermsg,RestErrorStatus.NOT_FOUND.name());
		}
		
		if (!secForm.isPublicAccess())
		{
			// On non-public forms only the payload's creator may download, matched to the user
			// name without regard to case.
			if (!(pay.getCreatedBy()).equalsIgnoreCase(webUser.getName()))
			{
				String ermsg = RESTMessages.getString("error.formNotFound");
				GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(), wus, getDomainId(pay,webUser), startTime, ermsg, payloadId);
				throw new RestException(404,ermsg,RestErrorStatus.NOT_FOUND.name());
			}
		}
		
		// access attachment in the output folder of payload Directory
		
		List<PayloadFileVO> pyld = SecureFormAPI.getOutputFiles(payloadId);
		
		ServiceFile attachmentFile = null;
		
		// When the payload has no output files, nothing is streamed and the plain "Successful"
		// response at the end is written instead.
		if (pyld != null && pyld.size()>0)
		{
			attachmentFile = getAttachment(pyld,pay,attachmentId);		
			
			InputStreamOptions inputOptions = new InputStreamOptions() ;
			
			OutputStream os = null;
			
			InputStream inputStream = null;
			
			try
			{
				
				// The payload's encryption info goes into the read options so the stored file is
				// read with it.
				inputOptions.setEncryptionInfo(pay.getEncryptionInfo() );
				
				resp.setContentType("application/octet-stream");
				
				resp.setHeader("Content-Disposition","attachment; filename=" + attachmentFile.getName());
				
	            inputStream = attachmentFile.getInputStream(inputOptions);
	            
	            os = resp.getOutputStream();
	            
	            // Headers and content type are set before the first byte is copied to the response
	            // stream.
	            FileUtilities.copy(inputStream, os);
	            
				String logMessage = MessageFormat.format(RESTMessages.getString("info.downloadFormFile"), attachmentFile.getName());		
				
				GHTTPSEventUtilities.fireGhttpsDownloadFormFileSuccessful(GHTTPSService.getInstance(), wus,pay.getDomainId(), startTime, logMessage,pay.getPayloadId(),attachmentFile,attachmentFile.getSize());
				// Returning here skips the "Successful" write, since the body is already the file
				// content.
				return;
	
			}
			catch(Exception e)
			{
				LOGGER.error(e.getMessage(),e);
				// The failure event records the file and its size, then the exception is rethrown
				// for `process` to map to a status.
				GHTTPSEventUtilities.fireGhttpsDownloadFormFileFailed(GHTTPSService.getInstance(),wus,pay.getDomainId(),startTime,e.getMessage(),pay.getPayloadId(),attachmentFile,attachmentFile.getSize());
				throw e;
			}
			finally
			{
				// Only the input stream is closed here; the output stream belongs to the response.
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
		
		}
		
		writeResponse(resp,"Successful");
		
	}
	
	// Matches `attachmentId` against each file id without regard to case, then resolves
	// `/output/<fileName>` inside the payload directory.
	private ServiceFile getAttachment(List<PayloadFileVO> vo, PayloadVO pay, String attachmentId)
	{
		String fileName = "";
		ServiceFile sf = null;
		
		for(PayloadFileVO v : vo)
		{
			// The loop does not stop at a match, so if two ids match, the later one in the list is
			// returned.
			if (v.getFileId().equalsIgnoreCase(attachmentId))
			{
				fileName = "/output/" + v.getFileName();
				
				try 
				{
					sf = SecureFormAPI.getPayloadDirectory(pay).resolve(fileName);
							
				} 
				catch (Exception e)
				{
					// A failed resolve is logged and leaves `sf` unchanged, which is null unless
					// an earlier match resolved.
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
		
		return sf;
	}
	
}
