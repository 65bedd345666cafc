/*
 * Handles a POST that creates a new draft package from a template package the caller owns. After
 * the usual enabled, permission and ownership checks, the package must have TEMPLATE status.
 * Template files configured as ignored are then dropped from the template's file list.
 * PackageUtilities.createPackageForForwarding builds the draft and reports problems through an
 * error list; when that list is empty, the template files are copied into the draft and the draft
 * is returned as JSON.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/template/:packageId/use")
@SupportedMethods(methods = { HTTPMethod.POST })
public class CreateDraftFromTemplateHandler extends AbstractSecureMailHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger( CreateDraftFromTemplateHandler.class );

	@Override
	public boolean isGenericAuthentication()
	{
		return true;
	}

	@Override
	public void process( HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String > pathParameter, Map<String, Object > requestAttributes ) 
		throws AuthorizationException, Throwable
	{
		if ( !validateSecureMailEnabled( request, response ) )
		{
			return;
		}
		
		long startTime = System.currentTimeMillis();
				 
		WebUserVO userVO = (WebUserVO)requestAttributes.get("webUserVO" );
		WebUserSession userSession = GHTTPSEventUtilities.getGhttpsWebUserVOSession( request, userVO );

		if ( !validateSendMailPermission( response, userVO ) )
		{
			return;
		}

		// A null result returns at once, and unlike the attach handler no failed event is fired.
		PackageVO templateVO = validatePackageOwner( pathParameter.get( "packageId" ), response, request, userVO, true );
		if ( templateVO == null )
		{
			return;
		}
		// Only TEMPLATE packages can be used; any other status is refused with 403.
		if (!templateVO.getStatus().equals( PackageStatus.TEMPLATE))
		{
			RestError err = new RestError( RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("error.notTemplate"));
			writeErrorResponse( response, HttpServletResponse.SC_FORBIDDEN, err );
			return;		
		}
		
		ServiceFile templateFolder;
		
		try
		{
			templateFolder = templateVO.getPackageFolder();
			
			// drop template files that are configured to be ignored
			List<PackageFileVO> ignored = new ArrayList<>( templateVO.getFileCount() );
			for ( PackageFileVO file : templateVO.getFiles() )
			{
				ServiceFile sFile = templateFolder.resolve( file.getFileName() );
				
				if ( SecureMailAPI.isPackageFileIgnored( sFile, templateVO ) )
				{
					ignored.add( file );
				}
			}
			
			templateVO.getFiles().removeAll( ignored );
		}
		catch ( FileSystemException | DAOException fsE )
		{
			LOGGER.error( fsE.getMessage(), fsE );
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent( GHTTPSService.getInstance(), request, startTime, templateVO, fsE.getMessage() );
			RestError err = new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, SecureMailMessages.getLocalizedString( "error.unknownError", request ) );
			writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			return;	
		}

		// createPackageForForwarding fills this list; any entry means the draft was not usable and
		// the request fails.
		List<Message> errList = new ArrayList<Message>();
		
		PackageVO draftVO = PackageUtilities.createPackageForForwarding( request, userVO, templateVO, errList, false, false );
		
		if ( errList.size() > 0 )
		{
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent( GHTTPSService.getInstance(), request, startTime, draftVO, errList.toString() );
			// With several errors the response carries a list of summaries, and with exactly one
			// it carries a single summary string.
			if ( errList.size() > 1 )
			{
				List<String> messages = new ArrayList<>();
				for ( Message msg : errList )
				{
					messages.add( msg.getSummary() );
				}
				RestError err = new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, messages );
				writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			}
			else
			{
				RestError err = new RestError( RestErrorStatus.INVALID_INPUT_PARAMETER, errList.get( 0 ).getSummary() );
				writeErrorResponse( response, HttpServletResponse.SC_BAD_REQUEST, err );
			}
			return;
		}
		
		// Files are copied from the template folder only after the draft exists, and an empty new
		// list is passed as the last argument.
		PackageUtilities.copyPackageFilesForForwarding( userSession, templateVO, draftVO, templateFolder, new ArrayList<>() );
		writeResponse( response, buildDraftPackageResponse( draftVO ) );
	}

}
