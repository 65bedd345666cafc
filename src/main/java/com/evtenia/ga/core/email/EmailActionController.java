/*
 * Resolves a link followed from an email: it looks up the stored token named by the request's
 * "token" parameter and, based on the token's action type, accepts or denies either a drive item
 * share or a file share. The "accept" parameter drives that choice, with "1" meaning accept and
 * "0" meaning deny. Both handlers first check that the session user's id appears in the token's
 * comma-separated "userIds". A database connection is open only for the token lookup and is closed
 * in finally. Errors are logged and stored on the returned response rather than thrown.
 */
package com.evtenia.ga.core.email;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.data.db.email.EmailTokenDAO;
import com.evtenia.ga.data.db.email.EmailTokenVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.util.Arrays;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailActionController {
	
    private static final Logger LOGGER = LoggerFactory.getLogger(EmailActionController.class);

	/**
	 * Returns a response whose subclass matches the token's action type. Failures are attached
	 * with setException instead of propagating, so callers must check the response for an
	 * exception.
	 */
	protected static EmailActionResponse handleEmailAction(EmailActionRequest emailAction) {
		
		String token = emailAction.getParameters().get("token");
		
		Connection con = null;
		EmailActionResponse response = null;
		
		try {
			// The connection is used only by the token lookup; the handlers below call other APIs
			// that are not given it.
			con = RDBMSDataSource.getConnection();
			
			//
			// First, retrieve the token
			//
			EmailTokenVO tokenVO = EmailTokenDAO.getEmailTokenById(con, token);
			
			//
			// depending on action type, handle the action
			//
			switch (tokenVO.getActionType()) {
			// The typed response is created before the handler runs, so if the handler throws, the
			// general catch below still attaches the exception to this typed response.
			case GODRIVE_SHARE_ITEM:
				response = new ShareItemEmailResponse();
				handleGoDriveShare(tokenVO, emailAction, (ShareItemEmailResponse) response);
				break;
			case WEB_USER_SHARE:
				response = new ShareFileResponse();
				handleShareFile(tokenVO, emailAction, (ShareFileResponse) response);
				break;
			default:
				break;
			
			}
		} catch (NoDataFoundException e) {
			// A missing token replaces any response with a plain EmailActionResponse that carries
			// the exception.
			LOGGER.error(e.getMessage(), e);
			response = new EmailActionResponse();
			response.setException(e);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// This is non-null when the failure came from inside a handler, so the response keeps
			// its specific type.
			if (response == null) {
				response = new EmailActionResponse();
			}
			response.setException(e);
		} finally {
			// Runs on every path, including after exceptions.
			RDBMSDataSource.closeConnection(con);
		}
			
		return response;

	}


	/**
	 * The token's key values supply "itemId" and "userIds", and the caller supplies "accept". A
	 * missing or non-numeric itemId makes Integer.parseInt throw, and handleEmailAction catches
	 * that.
	 */
	private static void handleGoDriveShare(EmailTokenVO tokenVO, EmailActionRequest emailAction, ShareItemEmailResponse response) throws NoAccessException, DAOException, CloneNotSupportedException, SharedItemNotPendingException, UserDiskQuotaException {
		
		String accept = emailAction.getParameters().get("accept");
		String userIds = tokenVO.getKeyValues().get("userIds");
		int itemId =  Integer.parseInt( tokenVO.getKeyValues().get("itemId") );

		int userId = emailAction.getWebUserSession().getUserId();
		// Matching is exact on strings: user 42 passes with userIds "17,42", but the entry "0042"
		// would not match.
		if (!Arrays.asList(StringUtilities.csvToStringArray(userIds, true)).contains(String.valueOf(userId))) {
			throw new NoAccessException("User does not have access to this item");
		}
		
		GoDriveItemVO item = null;
		
		try {
			// The item is loaded under a system session. If the lookup fails, the exception is
			// stored and the method returns before accepting or denying, so accepted stays unset.
			item = GoDriveAPI.getItemByUser(new SystemSession(), itemId, userId, false, false, GoDriveLockCheckType.NONE);
		} catch (Exception e) {
			response.setException( e );
			return;
		}
		
		// Only exactly "0" or "1" acts. Any other value, such as "true" or " 1", puts an
		// InvalidParameterException on the response without throwing.
		if (accept == null) {
			response.setException( new InvalidParameterException("Parameter 'a' not included") );
		} else if (accept.equals("0")) {
			
			GoDriveAPI.denySharedItem(item, userId, emailAction.getWebUserSession() );
			response.setAccepted( false );
			
		} else if (accept.equals("1")) {
			
			GoDriveAPI.acceptSharedItem(item, userId, emailAction.getWebUserSession() );
			response.setAccepted( true );
			
		} else {
			response.setException( new InvalidParameterException("Invalid value for parameter 'a'") );
		}
		
		
	}


	/**
	 * Follows the same flow as handleGoDriveShare, but for shared files. "shareFileId" is parsed
	 * as the id, and "shareName" is passed only on acceptance. Nothing is fetched first;
	 * SharedFileAPI receives the id directly.
	 */
	private static void handleShareFile(EmailTokenVO tokenVO, EmailActionRequest emailAction, ShareFileResponse response) throws NoAccessException, DAOException, CloneNotSupportedException, SharedItemNotPendingException, UserDiskQuotaException, DecodingException, IOException, MessagingException, FileSystemException {

		String accept = emailAction.getParameters().get("accept");
		String userIds = tokenVO.getKeyValues().get("userIds");
		String shareFileId = tokenVO.getKeyValues().get("shareFileId");
		String shareName = tokenVO.getKeyValues().get("shareName");
		int itemId =  Integer.parseInt( shareFileId );

		int userId = emailAction.getWebUserSession().getUserId();
		if (!Arrays.asList(StringUtilities.csvToStringArray(userIds, true)).contains(String.valueOf(userId))) {
			throw new NoAccessException("User does not have access to this item");
		}
		
		if (accept == null) {
			response.setException( new InvalidParameterException("Parameter 'a' not included") );
		} else if (accept.equals("0")) {
			
			SharedFileAPI.denyShare(itemId, userId);
			response.setAccepted( false );
			
		} else if (accept.equals("1")) {
			
			SharedFileAPI.acceptShare(itemId, userId, shareName);
			response.setAccepted( true );
			
		} else {
			response.setException( new InvalidParameterException("Invalid value for parameter 'a'") );
		}
		
	}
}
