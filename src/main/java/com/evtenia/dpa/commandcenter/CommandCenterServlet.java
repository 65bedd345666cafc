/*
 * Handles a multipart POST carrying credentials, a command name and version, and one XML file
 * describing an action. It logs the user in, decodes the XML into the class registered for the
 * command, validates and executes it, and writes a status response. Work runs in fixed stages:
 * stream the parts, check required values, look up the command, decode, validate, execute. Each
 * stage ends the request with its own status on failure. Outcomes from decoding onward go to the
 * admin log. The finally block fires a logout event for a still-active session and closes the
 * request's session.
 */
package com.evtenia.dpa.commandcenter;

import com.evtenia.commandcenter.CommandCenterConstants;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.net.NameValuePair;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.services.ServletMessages;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.AdminEventUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.adminlog.AdminLogCommandWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandCenterServlet extends HttpServlet {
	private static final long serialVersionUID = -739207878891146189L;

	private static Logger LOGGER = LoggerFactory.getLogger( CommandCenterServlet.class );

	@Override
	protected void doPost( HttpServletRequest req, HttpServletResponse resp )
	throws ServletException, IOException {
		UserVO user = null;
		DefaultUserPrincipal p = null;
		UserSession session = null;
		FileItemIterator iter = null;
		FileItemStream fis = null;
		String command = null;
		String commandVersion = null;
		String userName = null;
		String password = null;
		// Set by the passwordIsEncrypted field, and it only takes effect if that field arrives
		// before the file part.
		boolean passIsEncrypted = false;
		String content = null;

		// The outer try exists for its finally, which runs on every return below, including the
		// early ones inside the part loop.
		try {
			try {
				 // Parts are streamed in arrival order rather than buffered, so a field's value is
				 // known only after its part has passed. This is why the file part checks
				 // credentials at the moment it is reached.
				 ServletFileUpload upload = new ServletFileUpload();
				 iter = upload.getItemIterator( req );
			     while ( iter.hasNext() ) {
                     fis = iter.next();

                     // Each part is decoded with its own declared charset, defaulting to UTF-8.
                     String enc = findCharset( fis.getContentType() );
                     String fName = fis.getFieldName();
                     if ( fis.isFormField() ) {
                           // Field names match case-insensitively, and unknown form fields are
                           // ignored.
                           if ( fName.equalsIgnoreCase( CommandCenterConstants.PARAM_COMMAND ) )
                                 command = Streams.asString( fis.openStream(), enc);
                           else if ( fName.equalsIgnoreCase( CommandCenterConstants.PARAM_COMMAND_VERSION ) )
                               commandVersion = Streams.asString( fis.openStream(), enc);   
                           else if ( fName.equalsIgnoreCase( CommandCenterConstants.PARAM_USER ) )
                        	   userName = Streams.asString( fis.openStream(), enc);
                           else if ( fName.equalsIgnoreCase( CommandCenterConstants.PARAM_PASSWORD ) ) {
                        	   password = Streams.asString( fis.openStream(), enc);
                           } else if ( fName.equalsIgnoreCase( "passwordIsEncrypted" ) ) {
                        	   String str = Streams.asString( fis.openStream(), enc);
                        	   passIsEncrypted = Boolean.parseBoolean( str );
                           }
                     } else {
                    	 // Only one file part is accepted; a second one ends the request with
                    	 // status "1".
                    	 if ( content != null ) {
                             ServletUtilities.sendResponse( resp, "1", getBundleString( "error.multipleFiles" ) );
                             return;                    		 
                    	 }

                    	 // Login happens when the file part is reached, so the user and password
                    	 // fields must come before it. A client that sends them after the file
                    	 // gets this error.
                    	 if ( StringUtilities.isEmpty( userName ) || StringUtilities.isEmpty( password ) ) {
                     		ServletUtilities.sendResponse( resp, "1", getBundleString( "error.userPassBeforeXML" ) );
                     		return;
                    	 }
							
                    	 // A decryption failure is caught below and answered with 512.
                    	 if ( passIsEncrypted ) {
                    		 AESEncryptor encryptor = AESEncryptor.getInstance();
                    		 password = encryptor.decrypt( password );
                    	 }
                    	 
                     	 // A null user ends the request without writing anything further here; the
                     	 // login call is given the response object.
                     	 user = ServletUtilities.login( req, resp, userName, password );
                     	 if ( user == null )                     		 
                     		 return;

                     	 p = LoginUtilities.toPrincipal( user );
                    	 HttpSession httpSession = req.getSession();
 	   	                 // The session records local and remote address and port plus the admin
 	   	                 // interface locale. Its tracking id is looked up from the HTTP session
 	   	                 // id.
 	   	                 session = new UserSession( httpSession.getId(), AdminService.getInstance().getTrackingId( httpSession.getId() ), 
	   	                 	user.getId(), user.getName(), req.getLocalAddr(), req.getLocalPort(), req.getRemoteAddr(),
	   	                 	req.getRemotePort(), SystemInfo.getAdminInterfaceLocale() );	                 
	   	                 
 	   	                 AdminService.getInstance().updateSession( httpSession, req.getRemoteAddr(), req.getRemotePort(), 
 	   	                	req.getLocalAddr(), req.getLocalPort(), user.getName(), AdminService.getInstance().getTrackingId( httpSession.getId() ) );
 	   	                 // Tags the session with SubmittedFromType.GACMD_CLI, so the admin log
 	   	                 // entries written for it carry that source.
 	   	                 AdminService.getInstance().setSessionSubmittedFrom( session.getId(), SubmittedFromType.GACMD_CLI );
                    	 // The XML body is read only after login succeeds.
                    	 content = Streams.asString(fis.openStream(), enc);
                     }
			     }
			} catch ( Throwable t ) {
				 // Any failure while reading parts, decrypting or logging in is answered with 512
				 // and the exception message.
				 LOGGER.error( t.getMessage(), t );
				 ServletUtilities.sendResponse( resp, String.valueOf( 512 ), t.getMessage() );
				 return;
			}

			// These checks run after the loop, so a request with no file part still gets a
			// named-parameter error. Content is checked last, so an empty file after a successful
			// login reports "xml".
			if (StringUtilities.isEmpty(command)) {
				ServletUtilities.sendResponse( resp, "1", ServletMessages.getParameterRequiredError( CommandCenterConstants.PARAM_COMMAND )  );
				return;
			}

			if ( StringUtilities.isEmpty( userName ) ) {
				ServletUtilities.sendResponse( resp, "1", ServletMessages.getParameterRequiredError( CommandCenterConstants.PARAM_USER ) );
				return;
			}
			
			if ( StringUtilities.isEmpty( password ) ) {
				ServletUtilities.sendResponse( resp, "1", ServletMessages.getParameterRequiredError( CommandCenterConstants.PARAM_PASSWORD ) );
				return;
			}
			
			if ( StringUtilities.isEmpty(content) ) {
				ServletUtilities.sendResponse( resp, "1", ServletMessages.getParameterRequiredError( "xml" ) );
	       		return;
			}
			
			// Requests whose User-Agent carries an internal prefix use the internal lookup, and
			// every "add" in their command name becomes "import"; for example, "addUser" is looked
			// up as "importUser".
			boolean isExternallyCalled = isExternalRequest( req );
			if ( !isExternallyCalled ) {
				//this is internal request, replace "add" in command with "import"
				command = command.replace( "add", "import" );
			}
			// find our command
	       SupportedCommand supCommand = null;
	       List<NameValuePair> params = null;
	       try {
	       	   // The version is checked only when the client sent one; lookup or version failures
	       	   // are answered with 512.
	       	   supCommand = SupportedCommand.lookup( command, isExternallyCalled );
	       	   if ( !StringUtilities.isEmpty( commandVersion ) )
	       		   supCommand.validateVersion( commandVersion );
	       } catch ( Throwable t ) {
	       		LOGGER.error( t.getMessage(), t );
	       		ServletUtilities.sendResponse( resp, String.valueOf( 512 ), t.getMessage() );
	       		return;
	       }	       	
	       
	       BaseActionInterface action = null;
	       BaseActionInterface newAction = null;
	       String commandName = supCommand.getCommand();
	       // Decoding uses the default bean configuration and the class name the command
	       // registers. It also collects the parameters that are later passed to the admin log.
	       CommandXMLBeanDecoder decoder = new CommandXMLBeanDecoder( supCommand );
			    
	       decoder.setConfig( BeanConfig.getDefaultConfig() );
	       decoder.setExplicitBeanClass( supCommand.getClassName() );

	       try {
	    	   // A decoding error is answered with 514 and logged as a failure with no parameters,
	    	   // since none were collected.
	    	   newAction = (BaseActionInterface)decoder.decode( content );
	       } catch ( DecodingException de ) { 
	    	   LOGGER.error( de.getMessage(), de );
		       ServletUtilities.sendResponse( resp, String.valueOf( 514 ), de.getMessage() );
		       logCommandFailure( commandName, null, session, resp );
		       return; 
	       }
	       action = newAction;
	       params = decoder.getParameters();
	       try {
	    	   // Validation failures are answered with 514, and authorization failures with "1"
	    	   // and a message naming the user and command. Both are recorded as command failures
	    	   // with the decoded parameters.
	    	   action.validate( p, session );
	       } catch ( CommandValidationException cve ) {
	       		LOGGER.error( cve.getMessage(), cve );
			    ServletUtilities.sendResponse( resp, String.valueOf( 514 ), cve.getMessage() );
			    logCommandFailure( commandName, params, session, resp );
			    return;
	       } catch ( CommandAuthorizationException cae ) {
		    	   String logMsg = MessageFormat.format( SecurityMessages.getSystemString( "log.notAuthorizedToCommand" ), user.getName(), supCommand.getCommand() );
		    	   LOGGER.error( logMsg, cae );
		    	   ServletUtilities.sendResponse( resp, "1", MessageFormat.format( SecurityMessages.getSystemString( "error.notAuthorizedToCommand" ), user.getName(), supCommand.getCommand() ) );
		    	   logCommandFailure( commandName, params, session, resp );
		    	   return;
	       }  			    

		   String cMsg = null;
		   try {
			   // On success, status "0" is sent with the action's message and response properties,
			   // then success is logged. Any throwable here is answered with 590 and logged as a
			   // failure.
			   cMsg = action.execute( p, session );
		       String msg = MessageFormat.format( getBundleString( "info.actionComplete" ), userName, supCommand.getCommand() );
		       LOGGER.info( msg );
			   ServletUtilities.sendResponse( resp, "0", cMsg, action.getResponseProperties() );
			   logCommandSuccess( commandName, params, session, resp );
		   } catch ( Throwable t ) {
			   LOGGER.error( t.getMessage(), t );
		       ServletUtilities.sendResponse( resp, String.valueOf( 590 ), t.getMessage() );
		       logCommandFailure( commandName, params, session, resp );
		       return;			    	   
		   }
		} finally {
			if ( session != null && AdminService.getInstance().getActiveSession( session.getId() ) != null ) {
				// If we have a session that is active, we need to remove it from memory so that it isn't returned by API calls.
				// If the session is not active in memory (i.e. we already removed it), then we do NOT want to attempt to remove
				// it again. Doing so would fire an extra event and record an extraneous log entry in the database.
				if ( StringUtilities.isNotEmpty( session.getUserName() ) ) {
					// The logout event is fired only when the session carries a user name.
					String logMsg = MessageFormat.format( SecurityMessages.getSystemString( "log.logout" ), session.getUserName() );
					AdminEventUtilities.fireAdminLogoutEvent( AdminService.getInstance(), session, logMsg );
				}
			}
			// Called on every path, including failed parsing or login where no UserSession was
			// built.
			GHTTPSServletUtilities.closeSession( req );
		}
		
	}
		
	/**
	 * Returns the text after "charset=" up to the next semicolon or the end; for example,
	 * "text/plain; charset=ISO-8859-1; x=y" yields "ISO-8859-1". A null type, or one without
	 * "charset=", gives UTF-8. The match is case-sensitive and keeps any quotes.
	 */
	private String findCharset(String contentType) {
		String encInfo = "charset=";
		String enc = "UTF-8";
		if ( contentType == null )
			return enc;
		int index = contentType.indexOf( encInfo );
		if ( index > -1 ) {
	         int i = contentType.indexOf( ";", index );
	         enc = contentType.substring( index + encInfo.length(), ((i>-1) ? i : contentType.length() ) );
	    }
	    return enc;
	}
	
	/**
	 * Only a User-Agent that starts with one of the three internal prefixes counts as internal; a
	 * missing header or any other value is external.
	 */
	private boolean isExternalRequest(HttpServletRequest req) {
		String ua = req.getHeader( "User-Agent" );
		if ( ua != null ) {
			if ( ua.startsWith( "Internal GoAnywhere Director/" ) )
				return false;
			if ( ua.startsWith( "Internal GoAnywhere Services/" ) )
				return false;
			if ( ua.startsWith( "Internal GoAnywhere MFT/" ) )
				return false;
			return true;
		}
		
		return true;
	}
	
	/**
	 * Records a failed command in the admin log using the session's locale; a DAO error is logged
	 * and answered with 590.
	 */
	private void logCommandFailure( String commandName, List<NameValuePair> params, UserSession session, HttpServletResponse resp )
	throws IOException {
		AdminLogCommandWorker worker = new AdminLogCommandWorker( AdminActionType.GACMD_FAIL, commandName, params, session );
		try {
			AdminLogAPI.logGACMDEvent( worker, session.getLocale() );
		} catch ( DAOException daoe ) {
			LOGGER.error( daoe.getMessage(), daoe );
			ServletUtilities.sendResponse( resp, String.valueOf( 590 ), daoe.getMessage() );
			return;
		}
	}
	
	private void logCommandSuccess( String commandName, List<NameValuePair> params, UserSession session, HttpServletResponse resp )
	throws IOException {
		// Help requests succeed without an admin log entry.
		if ( commandName.equals( "commandHelp" ) )
			return;
		
		AdminLogCommandWorker worker = new AdminLogCommandWorker( AdminActionType.GACMD_SUCCEED, commandName, params, session );
		try {
			AdminLogAPI.logGACMDEvent( worker, session.getLocale() );
		} catch ( DAOException daoe ) {
			LOGGER.error( daoe.getMessage(), daoe );
			ServletUtilities.sendResponse( resp, String.valueOf( 590 ), daoe.getMessage() );
			return;
		}
	}
	
	/**
	 * The bundle is looked up with the system log locale on every call, so a locale change applies
	 * to the next message.
	 */
	public static String getBundleString(String name) {
		ResourceBundle mb = ResourceBundle.getBundle( "com.evtenia.dpa.commandcenter.CommandCenterMessages", DPASettings.getCurrentSettings().getSystemLogLocale() );
		return mb.getString( name );
	}
}
