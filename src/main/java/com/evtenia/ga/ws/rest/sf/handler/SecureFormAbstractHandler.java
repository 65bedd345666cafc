/*
 * Shared base for secure-form REST handlers. It authenticates the web user, loads an active form
 * by its URI, and then loads the form's full details. It checks that the form is REST-enabled,
 * that its project location exists and that the user may use the form. It validates uploaded files
 * against the form's file-upload components and writes JSON success or fault bodies. Failed checks
 * fire a GHTTPS failure event and then throw a RestException carrying the HTTP code and a status
 * name. Call validateAttachments before validateAttachmentRequired, because the count check is
 * what loads the payload variables onto the PayloadVO that the required check reads.
 */
package com.evtenia.ga.ws.rest.sf.handler;

import com.google.gson.Gson;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormContext;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.WebServiceWebUserSecurityHandler;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestHandler;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.sf.ValidateRestSecureFormPayload;
import com.evtenia.gofast.common.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SecureFormAbstractHandler implements RestHandler
{
	
	
	private static final Logger LOGGER=LoggerFactory.getLogger(SecureFormAbstractHandler.class);
	
	/**
	 * Buffers the whole stream in memory, decodes it as UTF-8 and lets Gson map it onto c. The
	 * finally block closes the caller's input stream whether parsing succeeds or throws.
	 */
	protected <T> T inflateJSON(InputStream is,Class<T> c) throws IOException
	{
		ByteArrayOutputStream os=null;
		try
		{
			Gson g=new Gson();
			os=new ByteArrayOutputStream();
			FileUtilities.copy(is,os);
			return g.fromJson(new String(os.toByteArray(),"UTF-8"), c);
		}
		finally
		{
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
	}
	
	
	/**
	 * The finally block scrubs the session ID from the response cookie on both success and a
	 * thrown login or basic-auth exception.
	 */
	public Map<String,Object> authenticate(HttpServletRequest req,HttpServletResponse resp)	throws LoginException,BasicAuthenticationRequiredException
	{
		try
		{
			return WebServiceWebUserSecurityHandler.authenticateWebUser(req);
		}
		finally
		{
			ServletUtilities.scrubSessionIDFromCookie(resp);
		}
	}
	
	@Override
	public boolean isGenericAuthentication()
	{
		return true;
	}

	
	/**
	 * A DAOException from the URI lookup is logged and swallowed, so a missing or inactive form
	 * and a failed lookup all return null. Only the detail load can throw.
	 */
	public SecureFormVO getSecureForm(String formAutomatedID)throws DAOException 
	{
		
		SecureFormVO sfv = null;
		
		try 
		{
			// get secure form using the formAutomatedID in URI

			sfv = SecureFormAPI.getFormByURI(formAutomatedID,SFStatus.ACTIVE);

		} 
		catch (DAOException e) 
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		// get complete details of secure form form URI (secureFormVO)
		
		if (sfv!=null)
			return SecureFormAPI.getDetails(new SecureFormContext(sfv.getId(), false, false, false, null, null,null,SystemInfo.getAdminInterfaceLocale()));
		
		return null;

	}
	
	/**
	 * The three true flags and the error list make getDetails collect problems instead of
	 * throwing. Each collected problem is logged under the form name and reported as one
	 * DAOException with a generic query-failed message.
	 */
	public SecureFormVO getFullSecureForm(SecureFormVO vo,WebUserVO webUser) throws DAOException
	{
		List<Exception> errorList = new ArrayList<Exception>();
		
		// get complete details of secure form using secureFormVO
		
		SecureFormVO sfForm = SecureFormAPI.getDetails(new SecureFormContext(vo.getId(), true, true, true, errorList,webUser,null,SystemInfo.getAdminInterfaceLocale()));
		
		if (errorList.size() > 0)
		{
			for (Exception e : errorList)
				LOGGER.error(sfForm.getName() + ":", e);

			String errorMsg = RESTMessages.getString("error.queryFailed");
			
			throw new DAOException(errorMsg);
		}
		
		return sfForm;
	}
	
	/**
	 * Runs three checks in order and stops at the first failure. A form without REST gives 404. An
	 * empty or missing project location gives 500 with the NOT_FOUND status name. Failure events
	 * use the web user's domain, or -1 when it has none.
	 */
	public void validateSecureForm(long startTime,WebUserVO webUser,WebUserSession wus,SecureFormVO form) throws Exception
	{
		if (!form.isRestEnabled()) 
		{
			String logMessage = MessageFormat.format(RESTMessages.getString("log.secureform.norest"), form.getName());
			GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(),wus,getDomainId(null,webUser), startTime, logMessage,null);
			throw new RestException(404,RESTMessages.getString("error.formNotFound"),RestErrorStatus.NOT_FOUND.name());
		}
		
		if (StringUtilities.isEmpty(form.getProjectLocation()))
		{
			String logMessage = MessageFormat.format(RESTMessages.getString("log.secureform.invalidProject"), form.getName());
			GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(),wus,getDomainId(null,webUser), startTime, logMessage,null);
			String errorMsg = RESTMessages.getString("error.projectRequired");
			throw new RestException(500,errorMsg,RestErrorStatus.NOT_FOUND.name());
		}
		
		// The location is resolved against the form's domain, so the check is whether that file
		// exists on disk.
		ProjectLocation pl = new ProjectLocation(form.getProjectLocation(),form.getDomain());
		if (!pl.getFile().exists())
		{
			String logMessage = MessageFormat.format(RESTMessages.getString("log.secureform.invalidProject"), form.getName());
			GHTTPSEventUtilities.fireGhttpsSubmitFormFailed(GHTTPSService.getInstance(),wus,getDomainId(null,webUser), startTime, logMessage,null);
			String errorMsg = RESTMessages.getString("error.projectRequired");
			throw new RestException(500,errorMsg,RestErrorStatus.NOT_FOUND.name());
		}
	
	}
	
	/**
	 * fileName is the incoming file's name. Each file-upload component checks the attachment count
	 * first and the file type second.
	 */
	public void validateAttachments(WebUserSession wus,SecureFormVO form,PayloadVO pay,String fileName) throws RestException,DAOException
	{
		List<SFInputComponent> inputComponents = SFComponentFactory.getInputComponents(form.getComponents());

		for (SFInputComponent comp : inputComponents) 
		{
			if (comp instanceof SFFileUpload) 
			{
				validateAllowedAttachmentCount(wus,pay,comp);
				validateAllowedAttachmentTypes(wus,fileName,pay,comp);

			}
		
		}
	}
		
	private void validateAllowedAttachmentTypes(WebUserSession wus,String fileName,PayloadVO pay, SFInputComponent comp) throws RestException 
	{
		String allowedTypes = ((SFFileUpload)comp).getAllowedFileTypes();	
		int dot = fileName.lastIndexOf('.');
		// Takes the text after the last dot, so "archive.tar.gz" gives "gz" and a name with no dot
		// gives "".
		String extension = dot < 0 ? "" : fileName.substring(dot + 1);	
		// Empty allowed types accept any file. Otherwise the list is split on runs of
		// non-alphanumerics, so "pdf, docx;txt" becomes [pdf, docx, txt], and the match is
		// case-sensitive. "report.PDF" is rejected against that list, and a name without an
		// extension is always rejected.
		if (!StringUtilities.isEmpty(allowedTypes) && (extension.isEmpty() || !Arrays.asList(allowedTypes.split("[^A-Za-z0-9]+")).contains(extension))) 
		{
			String logMessage = MessageFormat.format(RESTMessages.getString("invalid.file.upload.type"), comp.getVariableName() ,allowedTypes);
			GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(),wus,pay.getDomainId(),System.currentTimeMillis(),logMessage,pay.getPayloadId(),null,0);
			throw new RestException(400,logMessage,RestErrorStatus.INVALID_FILE_TYPE.name());
		}	
	}	

	private void validateAllowedAttachmentCount(WebUserSession wus,PayloadVO pay,SFInputComponent comp)	throws RestException,DAOException
	{
		// Starts at 1 so the file being uploaded counts. With 2 stored files the total is 3, which
		// passes when the maximum is 3 and gives 400 when it is 2.
		int attachCount = 1;
		
		List<PayloadVariableVO> pvar = SecureFormAPI.getPayloadVariables(pay.getPayloadId());

		// Stores the freshly loaded variables on the payload, where validateAttachmentRequired
		// later reads them.
		pay.setVariables(pvar);

		if (pvar != null && pvar.size() > 0)
		{				
			// only the first file upload variable holding files is counted
			for (PayloadVariableVO v : pvar)
			{
				// Variables whose file list is null are skipped and do not stop the search.
				if (v.getType().equals(SFComponentType.FILE_UPLOAD))	
					if ( v.getFiles() != null)
					{
						attachCount = attachCount + v.getFiles().size();
						break;
					}
			}
		}		
		if (attachCount > ((SFFileUpload) comp).getMaxFileCount())
		{	
			String logMessage = MessageFormat.format(RESTMessages.getString("invalid.file.upload.count"),String.valueOf(((SFFileUpload)comp).getMaxFileCount()));
			GHTTPSEventUtilities.fireGhttpsUploadFormFileFailedEvent(GHTTPSService.getInstance(),wus,pay.getDomainId(),System.currentTimeMillis(),logMessage,pay.getPayloadId(),null,0);			
			throw new RestException(400,logMessage,RestErrorStatus.INVALID_FILE_COUNT.name());		
		}
		
	}
	
	/**
	 * Reports the outcome as a result object instead of throwing. A null or empty variable list,
	 * or no empty required upload, gives success.
	 */
	public ValidateRestSecureFormPayload validateAttachmentRequired(PayloadVO pay, List<SFInputComponent> comps ) throws RestException 
	{

		List<PayloadVariableVO> payVariables = pay.getVariables();
		
		if ( payVariables != null && payVariables.size() > 0 ) 
		{
			for (PayloadVariableVO v : payVariables) 
			{	
				// An upload variable with no files fails only when its matching component by id is
				// marked required. The first such variable found decides the 400
				// PARAMETER_REQUIRED result.
				if (v.getType().equals(SFComponentType.FILE_UPLOAD) && v.getFiles().size() == 0) 
				{
					for (SFInputComponent comp : comps) 
					{	
						if( v.getComponentId().equals(comp.getId()) && comp.isRequired() )
						{
							String logMessage = MessageFormat.format(RESTMessages.getString("file.upload.required"),v.getVariableName());
							
							return new ValidateRestSecureFormPayload(false, 400 , logMessage,RestErrorStatus.PARAMETER_REQUIRED);
						}
					}			
				}
			}
		}
		return new ValidateRestSecureFormPayload ( true);
	}


	
	/**
	 * The payload's domain wins over the user's domain, and -1 means neither is known.
	 */
	public int getDomainId(PayloadVO vo,WebUserVO wu)
	{
		if (vo != null)
			return vo.getDomainId();
		
		if (wu != null && wu.getDomain() != null)
			return wu.getDomain().getId();
		return -1;
	}
	
	/**
	 * Access requires the user's secure-form permission and the form's id among the forms
	 * consolidated from the user's id and groups. Any exception is logged and treated as no
	 * access.
	 */
	public boolean validateSecureFormAccess(long startTime,WebUserVO webUser,WebUserSession wus,SecureFormVO form) 
	{
		boolean hasAccess = false;
		try 
		{
			if (webUser.isSecureFormAllowed()) 
			{
				List<SecureFormVO> userForms = SecureFormAPI.getConsolidatedSecureForms(webUser.getId(),webUser.getGroups(), true);
				
				for(SecureFormVO v : userForms)
				{
					if (v.getId() == form.getId())
					{
						hasAccess = true;
						break;
					}	
				}
			}
		} 
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
		} 
		catch (Exception e) 
		{
			LOGGER.error(e.getMessage(),e);
		}
		
		return hasAccess;
	}
	
	/**
	 * The HTTP status equals the exception's code. The body nests an error object with code,
	 * message and status under an error key.
	 */
	protected void writeErrorResponse(HttpServletResponse res, RestException e)
	{
		Gson g = new Gson();
		res.setContentType("application/json");
		res.setStatus(e.getCode());

		FaultResponse f = new FaultResponse();
		
		Error error = new Error();
		
		error.setCode(e.getCode());
		error.setMessage(e.getMessage());
		error.setStatus(e.getStatus());
		
		f.setError(error);

		RestHandlerServlet.writeOutput(res, g.toJson(f));
	}
	
	/**
	 * Always answers 200 with the object serialized by Gson.
	 */
	protected void writeResponse(HttpServletResponse res, Object object) 
	{
		Gson g = new Gson();
		res.setContentType("application/json");
		res.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(res, g.toJson(object));
	}
	
	/**
	 * Wrapper whose single field gives the fault JSON its top-level error key.
	 */
	class FaultResponse 
	{
		Error error = null;

		public Error getError() 
		{
			return error;
		}

		public void setError(Error error) 
		{
			this.error = error;
		}

	}
	
	/**
	 * Inside this class the name Error refers to this nested type, not java.lang.Error.
	 */
	class Error 
	{
		private int code = 0;
		private String message = null;
		private String status = null;
		
		public int getCode() 
		{
			return code;
		}
		
		public void setCode(int code) 
		{
			this.code = code;
		}

		public String getMessage() 
		{
			return message;
		}

		public void setMessage(String message) 
		{
			this.message = message;
		}

		public String getStatus() 
		{
			return status;
		}

		public void setStatus(String status) 
		{
			this.status = status;
		}

	}
	
	/**
	 * Reads the key from the command-center message bundle in the system log locale, not from
	 * RESTMessages. A missing key makes ResourceBundle throw MissingResourceException.
	 */
	public static String getBundleString(String key)
    {
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.CommandCenterMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }

	
}
