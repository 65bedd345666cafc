/*
 * Handles a DELETE to /v1/package/:packageId/:fileId, which removes one attachment from a package
 * the caller owns. It deletes the package's database record of the file first and the stored file
 * second, then returns a localized confirmation naming the file. Once the package is resolved,
 * each failure fires an attachment-delete-failed event with the start time and ends the request;
 * the DAO and file-system failures also answer with a 500.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.SingleMessageResponseParameters;

import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/package/:packageId/:fileId")
@SupportedMethods(methods = { HTTPMethod.DELETE })
public class DeleteAttachmentHandler extends AbstractSecureMailHandler
{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(DeleteAttachmentHandler.class);

	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Map<String, String> pathParameters, Map<String, Object> servletAttributes)
					throws AuthorizationException, Throwable
	{
		if (!validateSecureMailEnabled(httpRequest, httpResponse))
			return;

		// The clock starts before the permission and owner checks, so the timing in later events
		// includes them.
		long operationStartTime = System.currentTimeMillis();

		WebUserVO webUserVO = (WebUserVO) servletAttributes.get("webUserVO");

		if (!validateSendMailPermission(httpResponse, webUserVO))
			return;

		// A null result ends the request. The helper is given the response so that it can answer
		// the client itself.
		PackageVO packageVO = validatePackageOwner(pathParameters.get("packageId"), httpResponse, httpRequest, webUserVO, true);

		if (packageVO == null)
		{
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, null, packageVO,
							WebClientMessages.getEnglishString("error.attach.unknownPackage"));
			return;
		}

		// Confirms that the path file id names a file on this package and returns its stored file.
		// A null result also ends the request.
		ServiceFile serviceFile = validateFileOnPackage(httpResponse, packageVO, pathParameters.get("fileId"));

		if (serviceFile == null)
		{
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, serviceFile, packageVO,
							RESTMessages.getString("error.fileDoesNotExist"));
			return;
		}

		PackageFileVO packageFileVO = null;

		// Finds the file record whose numeric id equals the path fileId. For example, ".../abc/42"
		// matches the entry whose getFileId() is 42.
		for (PackageFileVO fileVO : packageVO.getFiles())
		{
			if (fileVO.getFileId() == Integer.valueOf(pathParameters.get("fileId")).intValue())
			{
				packageFileVO = fileVO;
				break;
			}
		}

		// This event fires before the database delete, so it is raised even when that delete later
		// fails.
		GHTTPSEventUtilities.fireGhttpsBeforeDeleteFileEvent(GHTTPSService.getInstance(), httpRequest, serviceFile);

		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();

		try
		{
			// Exactly one affected row counts as success. A count of 0 or more than 1 is treated
			// as a failure, and the stored file is then left in place.
			if (packageDAO.deleteFile(packageVO, packageFileVO) != 1)
			{
				GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, serviceFile, packageVO,
								RESTMessages.getString("error.unknown"));
				writeErrorResponse(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
								new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
				return;
			}
		}
		catch (DAOException daoe)
		{
			LOGGER.warn(daoe.getMessage(), daoe);
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, serviceFile, packageVO, daoe.getMessage());
			writeErrorResponse(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
			return;
		}

		try
		{
			// The stored file is removed only after the database delete succeeded. If this step
			// fails, the method does not restore the database row.
			if (serviceFile.delete())
			{
				// The English text goes to the audit event and the request-localized text goes to
				// the client. MessageFormat fills both with the file name, so {0} becomes a name
				// such as "report.pdf".
				String logMessage = MessageFormat.format(SecureMailMessages.getEnglishString("info.fileDeleted"), packageFileVO.getFileName());
				GHTTPSEventUtilities.fireGhttpsAttachmentDeleteSuccessfulEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, serviceFile, packageVO, logMessage);
				String clientMessage = MessageFormat.format(SecureMailMessages.getLocalizedString("info.fileDeleted", httpRequest), packageFileVO.getFileName());
				SingleMessageResponseParameters responseParameters = new SingleMessageResponseParameters();
				responseParameters.setMessage(clientMessage);
				writeResponse(httpResponse, responseParameters);
				return;
			}

			// When delete returns false the client gets a generic 500, while a FileSystemException
			// below passes its own message to the client.
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, serviceFile, packageVO, "Failed to delete file");
			writeErrorResponse(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							new RestError(RestErrorStatus.INTERNAL_ERROR, RESTMessages.getString("error.unknown")));
		}
		catch (FileSystemException fse)
		{
			GHTTPSEventUtilities.fireGhttpsAttachmentDeleteFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, serviceFile, packageVO, fse.getMessage());
			writeErrorResponse(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.INTERNAL_ERROR, fse.getMessage()));
		}
	}

	@Override
	public boolean isGenericAuthentication()
	{
		return true;
	}

}
