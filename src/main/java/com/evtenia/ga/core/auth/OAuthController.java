package com.evtenia.ga.core.auth;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.DevicePolicy;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage.UpdateComponent;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.NoEmailAddressException;
import com.evtenia.ga.core.godrive.GoDriveSystemMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.DeviceController;
import com.evtenia.ga.core.godrive.device.DevicePinEmailStatus;
import com.evtenia.ga.core.godrive.device.EmailNotificationWorker;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auth.DeviceAuthDAO;
import com.evtenia.ga.data.db.auth.DeviceAuthStatus;
import com.evtenia.ga.data.db.auth.DeviceAuthVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthController {
	// loggers
	private static final Logger LOGGER = LoggerFactory.getLogger(OAuthController.class);

	/**
	 * Returns a flag indicating if the device is reverifying its credentials.
	 * 
	 * @param deviceId The device Id.
	 * 
	 * @return <code>true</code> if the device is reverifying its credentials.
	 */
	protected static boolean isDeviceReverifying(String deviceId) {
		try {
			// The status is read from the cache, not the database, so it reflects what the workers
			// have received. A DAOException is treated as not reverifying.
			DeviceAuthVO authVO = DeviceAuthCache.getInstance().lookupByDeviceId(deviceId).getAuth();
			return DeviceAuthStatus.INIT_REVERIFY == authVO.getStatus();
		} catch (DAOException e) {
			return false;
		}		
	}
	
	/**
	 * Marks the authorization of the given device id as requiring a full
	 * reverification of the credentials.
	 * @param deviceId The device Id.
	 * @throws DAOException If the operation cannot be completed.
	 */
	protected static void forceReverifyCredentials(String deviceId) throws DAOException {
		Connection connection = null;
		UpdateDeviceAuthCacheMessage updateMessage = null;

		try {
			// This connection uses the default getConnection(), unlike migrate, which calls
			// getConnection(false) and commits explicitly.
			connection = RDBMSDataSource.getConnection();
			DeviceAuthDAO.updateStatus(connection, deviceId, DeviceAuthStatus.FORCE_REVERIFY);
			
			// create the update message
			updateMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.AUTH_STATUS);
			updateMessage.setDeviceId(deviceId);
			updateMessage.setAuthStatus(DeviceAuthStatus.FORCE_REVERIFY);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
			
		// notify the workers
		SystemWorkerDispatcher.updateDeviceAuthCache(updateMessage);
	}

	/**
	 * Initiates the reverification challenge for the specified deviceId.
	 * @param redirectUri The Oauth redirectUri.
	 * @param codeChallenge The authorization code challenge.
	 * @param deviceId The device Id.
	 * @throws DAOException If the operation cannot be completed.
	 */
	protected static void initReverify(String redirectUri, String codeChallenge, String deviceId) throws DAOException {
		Connection connection = null;
		UpdateDeviceAuthCacheMessage updateMessage = null;

		try {
			connection = RDBMSDataSource.getConnection();
			DeviceAuthDAO.initReverify(connection,redirectUri, codeChallenge, deviceId);
			
			// create the update message
			updateMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.REVERIFY);
			updateMessage.setDeviceId(deviceId);
			updateMessage.setRedirectUri(redirectUri);
			updateMessage.setCodeChallenge(codeChallenge);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
			
		// notify the workers
		SystemWorkerDispatcher.updateDeviceAuthCache(updateMessage);
	}

	/**
	 * For registration migration purposes, this method validates that the target
	 * device id belongs to the specified web user, marks the device id registration 
	 * as complete, and returns the necessary authorization and refresh tokens.
	 * 
	 * @param userVO The web user VO.
	 * @param deviceId The target device Id.
	 * @param clientTypeCode The client code.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws InvalidOAuthChallengeException If the device Id does not belong to the
	 * specified user or is not a legacy client.
	 * 
	 * @return An <code>OAuthCompleteResponse</code> object containing the authorization 
	 * and refresh tokens.
	 */
	protected static OAuthCompleteResponse migrate(WebUserVO userVO, String deviceId, String clientTypeCode) throws DAOException, InvalidOAuthChallengeException {
		UpdateDeviceAuthCacheMessage updateMessage = null;
		OAuthCompleteResponse oAuthCompleteResponse = null;
		Lock uniqueAccessTokenLock = null;
		Lock uniqueRefreshTokenLock = null;
		Connection connection = null;
		String message = null;

		try {
			connection = RDBMSDataSource.getConnection(false);
			
			// verify that the device id belongs to the user
			GoDriveDeviceVO deviceVO = GoDriveDeviceDAO.getDevice(connection, deviceId);
			
			// The user ids are compared as primitives, so a device that has no user fails here as
			// a mismatch.
			if(deviceVO.getUserId() != userVO.getId()) {
				// the device does not belong to the user
				message = OAuthChallengeMessages.getString("error.migrate.invalidUser");
				LOGGER.error(MessageFormat.format(message, deviceVO.getId(), String.valueOf(userVO.getId())));

				throw new InvalidOAuthChallengeException();				
			}
			
			// verify that it is a legacy client (e.g. Windows or Macintosh client)
			if(!isLegacyGoDriveClient(deviceVO.getClientType())) {
				// the device is not a legacy client
				message = OAuthChallengeMessages.getString("error.migrate.invalidDevice");
				LOGGER.error(MessageFormat.format(message, deviceVO.getId(), deviceVO.getClientType().getCode()));

				throw new InvalidOAuthChallengeException();								
			}
						
			// update the client type
			deviceVO.setClientType(DeviceClientType.parse(clientTypeCode));
			GoDriveDeviceDAO.saveDevice(connection, deviceVO);
									
			// mark the registration as complete
			DeviceAuthVO authVO = new DeviceAuthVO();
			authVO.setDeviceId(deviceId);
			authVO.setStatus(DeviceAuthStatus.REGISTRATION_COMPLETE);
			
			// create the access token
			uniqueAccessTokenLock = UniqueAccessTokenWorker.getUniqueLock();
			// The access token lock is taken before the refresh token lock, here and in
			// completeValidChallenge. Keeping this order everywhere prevents two threads from each
			// holding one lock while waiting for the other.
			uniqueAccessTokenLock.lock();
			// The lock is held until the insert is committed, so no other thread can be handed the
			// same token before it is stored.
			String accessToken = UniqueAccessTokenWorker.getUniqueAccessToken(connection);
			
			// create the refresh token
			uniqueRefreshTokenLock = UniqueRefreshTokenWorker.getUniqueLock();
			uniqueRefreshTokenLock.lock();
			String refreshToken = UniqueRefreshTokenWorker.getUniqueRefreshToken(connection);

			Timestamp now = new Timestamp(System.currentTimeMillis());
			authVO.setAccessToken(accessToken);
			authVO.setAccessTokenCreatedOn(now);
			authVO.setRefreshToken(refreshToken);
			authVO.setRefreshTokenCreatedOn(now);

			// save the authorization
			DeviceAuthDAO.insert(connection, authVO);				
			connection.commit();
				
			// create the update message
			updateMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.REGISTRATION_COMPLETE);
			updateMessage.setDeviceId(deviceId);
			updateMessage.setAccessToken(accessToken);
			updateMessage.setRefreshToken(refreshToken);
			updateMessage.setTokenCreatedOn(now);
			updateMessage.setAuthStatus(DeviceAuthStatus.REGISTRATION_COMPLETE);
			updateMessage.setClientStatus(deviceVO.getStatus());

			oAuthCompleteResponse = new OAuthCompleteResponse(accessToken, refreshToken, deviceVO, userVO.getName(), null);
		} catch(DAOException e) {
			// If getConnection itself threw, connection is null here and the rollback raises a
			// NullPointerException instead of rethrowing e.
			try { connection.rollback(); } catch(SQLException se) {}
			throw e;
		} catch(SQLException e) {
			try { connection.rollback(); } catch(SQLException se) {}
			throw new DAOException(e.getMessage(), e);
		} finally {
			// The locks are released only after the commit or rollback, and after the connection
			// is closed, so a generated token is either stored or discarded before another caller
			// can generate one.
			RDBMSDataSource.closeConnection(connection);
			if(uniqueAccessTokenLock != null) {
				// release the lock for the access token
				uniqueAccessTokenLock.unlock();
			}
			if(uniqueRefreshTokenLock != null) {
				// release the lock for the refresh token
				uniqueRefreshTokenLock.unlock();
			}
		}

		// notify the workers
		SystemWorkerDispatcher.updateDeviceAuthCache(updateMessage);

		return oAuthCompleteResponse;
	}

	/**
	 * Returns a value of <code>true</code> if the client type represents
	 * a "legacy" client, such as Windows, Macintosh, iOS or Android. 
	 * @param clientType The client type.
	 * @return <code>true</code> if the client type is a legacy client.
	 */
	private static boolean isLegacyGoDriveClient(DeviceClientType clientType) {
		return clientType == DeviceClientType.WindowsGoDriveClient
				|| clientType == DeviceClientType.MacintoshGoDriveClient
				|| clientType == DeviceClientType.IOSGoDriveClient
				|| clientType == DeviceClientType.AndroidGoDriveClient;
	}

	/**
	 * Updates the access token code. There is one and only one valid
	 * access token and device id pair at any given time. This way tokens can
	 * be revoked and reissued by refreshing the token as long as they have
	 * the correct device Id.<p>
	 * 
	 * @param socketSession The client session.
	 * @param deviceId The device Id.
	 * @param refreshToken The refresh token.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws InvalidTokenException If the refresh token and deviceId pair
	 * is invalid.
	 * @throws ReverifyCredentialsException If the user needs to re-enter
	 * his credentials.
	 * 
	 * @return The new access token.
	 */
	protected static String refreshAccessToken(WebUserSession socketSession, String deviceId, String refreshToken) throws DAOException, InvalidTokenException, AccountDisabledException, ReverifyCredentialsException, InvalidDeviceStatusException  {
		Connection connection = null;
		DeviceAuthVO oldAuthVO = null;
		Lock uniqueAccessTokenLock = null;
		String message = null;
		String accessToken = null;
		UpdateDeviceAuthCacheMessage updateMessage = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
	
			try {
				// lookup the authorization of the device using the
				// refresh token and device Id
				oldAuthVO = DeviceAuthDAO.lookupByRefreshToken(connection, refreshToken);
				
				// A refresh token belongs to exactly one device. Presenting it with another device
				// id is treated as an invalid token, not as a reverify.
				if(!oldAuthVO.getDeviceId().equals(deviceId)) {
					message = OAuthChallengeMessages.getString("error.refreshToken.mismatchDevice");
					LOGGER.error(MessageFormat.format(message, deviceId, oldAuthVO.getDeviceId()));

					throw new InvalidTokenException();
				}

				// check if force reauthentication was requested
				if(oldAuthVO.getStatus() == DeviceAuthStatus.FORCE_REVERIFY) {
					if(LOGGER.isDebugEnabled()) {
						message = OAuthChallengeMessages.getString("debug.refreshToken.reverify");
						LOGGER.debug(MessageFormat.format(message, deviceId, oldAuthVO.getStatus().getCode()));
					}

					throw new ReverifyCredentialsException();
				}

				// if the device registration is not complete, fail
				if(oldAuthVO.getStatus() != DeviceAuthStatus.REGISTRATION_COMPLETE) {
					message = OAuthChallengeMessages.getString("error.refreshToken.invalidAuthStatus");
					LOGGER.error(MessageFormat.format(message, deviceId, oldAuthVO.getStatus().getCode()));

					throw new InvalidDeviceStatusException();
				}		
			} catch(NoDataFoundException e) {
				message = OAuthChallengeMessages.getString("error.refreshToken.noDataFound");
				LOGGER.error(MessageFormat.format(message, refreshToken));

				throw new InvalidTokenException();
			}
			
			// check if the authorization is valid by verifying the age of the 
			// refresh token against the reauthentication limit of the device policy
			if(isReauthenticationTimeLimitExceeded(oldAuthVO)) {
				if(LOGGER.isDebugEnabled()) {
					message = OAuthChallengeMessages.getString("debug.refreshToken.reverify");
					LOGGER.debug(MessageFormat.format(message, deviceId, oldAuthVO.getStatus().getCode()));
				}

				throw new ReverifyCredentialsException();
			}
			
			// The account is checked on every refresh, so disabling a user stops new access tokens
			// from being issued even while the refresh token is still valid.
			WebUserVO webUserVO = WebUserAPI.findByDeviceId(deviceId);
			if(!webUserVO.isEnabledForLogin()) {
				// user is disabled for login
				throw new AccountDisabledException("Account is disabled");									
			}
			
			// generate the access token
			uniqueAccessTokenLock = UniqueAccessTokenWorker.getUniqueLock();
			// The lock is held through updateAccessToken and released in the finally block, after
			// the new token is written.
			uniqueAccessTokenLock.lock();
			accessToken = UniqueAccessTokenWorker.getUniqueAccessToken(connection);

			Timestamp tokenCreatedOn = new Timestamp(System.currentTimeMillis());
			DeviceAuthDAO.updateAccessToken(connection, deviceId, accessToken, tokenCreatedOn);
			
			// create the update message
			updateMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.ACCESS_TOKEN);
			updateMessage.setDeviceId(deviceId);
			updateMessage.setAccessToken(accessToken);
			updateMessage.setTokenCreatedOn(tokenCreatedOn);
		} finally {
			RDBMSDataSource.closeConnection(connection);
			if(uniqueAccessTokenLock != null) {
				// release the lock for the access token
				uniqueAccessTokenLock.unlock();
			}
		}

		// notify the workers
		SystemWorkerDispatcher.updateDeviceAuthCache(updateMessage);

		return accessToken;
	}

	/**
	 * Authenticates a client using the given access token.
	 * 
	 * @param accessToken The access token.
	 * @param populateSession A flag indicating if the web user should
	 * be looked up and returned.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws ExpiredAccessTokenException If the token has expired.
	 * @throws InvalidTokenException If the token is invalid.
	 * @throws ReverifyCredentialsException If the user needs to re-enter
	 * his credentials.
	 * 
	 * @return A WebUserVO object representing the user as defined in the
	 * token, or <code>null</code> if populateSession is <code>false</code>.
	 */
	protected static WebUserVO authenticateAccessToken(String accessToken, boolean populateSession) throws DAOException, ExpiredAccessTokenException, InvalidTokenException, ReverifyCredentialsException, InvalidDeviceStatusException {
		// -1 is the sentinel that skips the web user id comparison.
		return authenticateAccessToken(accessToken, populateSession, -1);
	}

	/**
	 * Authenticates a client using the given access token for the specified webUserId.
	 * 
	 * @param accessToken The access token.
	 * @param populateSession A flag indicating if the web user should
	 * be looked up and returned.
	 * @param webUserId The web user Id, or -1 to skip the user check.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws ExpiredAccessTokenException If the token has expired.
	 * @throws InvalidTokenException If the token is invalid.
	 * @throws ReverifyCredentialsException If the user needs to re-enter
	 * his credentials.
	 * 
	 * @return A WebUserVO object representing the user as defined in the
	 * token, or <code>null</code> if populateSession is <code>false</code>.
	 */
	protected static WebUserVO authenticateAccessToken(String accessToken, boolean populateSession, int webUserId) throws DAOException, ExpiredAccessTokenException, InvalidTokenException, ReverifyCredentialsException, InvalidDeviceStatusException {
		DeviceAuthCache.CacheData authData = null;
		DeviceAuthVO authVO = null;
		String message = null;
		
		try {
			// The lookup goes through the cache only. A token is recognised only after the workers
			// have applied the update message sent when it was issued.
			authData = DeviceAuthCache.getInstance().lookupByAccessToken(accessToken);
			authVO = authData.getAuth();
		} catch(NoDataFoundException e) {
			message = OAuthChallengeMessages.getString("error.accessToken.noDataFound");
			LOGGER.error(MessageFormat.format(message, accessToken));

			throw new InvalidTokenException();
		}

		// check if force reauthentication was requested
		if(authVO.getStatus() == DeviceAuthStatus.FORCE_REVERIFY) {
			throw new ReverifyCredentialsException();
		}
		
		if(authVO.getStatus() != DeviceAuthStatus.REGISTRATION_COMPLETE) {
			message = OAuthChallengeMessages.getString("error.accessToken.invalidAuthStatus");
			LOGGER.error(MessageFormat.format(message, authVO.getDeviceId(), authVO.getStatus().getCode()));

			throw new InvalidDeviceStatusException();
		}

		// check if the authorization is valid by verifying the age of the 
		// refresh token against the reauthentication limit of the device policy
		if(isReauthenticationTimeLimitExceeded(authVO)) {
			throw new ReverifyCredentialsException();
		}
		
		Calendar expiresOn = Calendar.getInstance();
		expiresOn.setTimeInMillis(authVO.getAccessTokenCreatedOn().getTime());
			
		// check expiration time (access tokens are valid for one hour)
		expiresOn.add(Calendar.SECOND, 3600);

		if(expiresOn.before(Calendar.getInstance())) {
			// expired token
			throw new ExpiredAccessTokenException();
		}

		// if a web user Id was specified, confirm that the user ids are a match
		if(webUserId != -1 && authData.getWebUserId() != webUserId) {			
			message = OAuthChallengeMessages.getString("error.accessToken.mismatchWebUser");
			LOGGER.error(MessageFormat.format(message, authVO.getDeviceId(), authData.getWebUserId(), webUserId));

			throw new InvalidTokenException();
		}
		
		if(populateSession) {
			WebUserVO webUserVO = WebUserAPI.findByDeviceId(authVO.getDeviceId());
			
			DefaultWebUserPrincipal dp = new DefaultWebUserPrincipal();
			dp.setId(webUserVO.getId());
			dp.setName(webUserVO.getName());
			webUserVO.setDefaultWebUserPrincipal(dp);

			return webUserVO;
		}
		
		return null;		
	}
	
	/**
	 * Verifies if a user needs to re-enter his credentials based on the DevicePolicy.
	 * @param oldAuthVO The authorization VO.
	 * @return <code>true</code> if the user needs to re-verify his credentials.
	 */
	private static boolean isReauthenticationTimeLimitExceeded(DeviceAuthVO oldAuthVO) {
		DevicePolicy dp = WebUserSecuritySettings.getCurrentSettings().getDevicePolicy();
		
		// The limit applies only when the policy enables it. Otherwise the refresh token never
		// requires reverification by age.
		if (dp.isReauthenticateDevice()) {
			Calendar refreshExpiresOn = Calendar.getInstance();
			refreshExpiresOn.setTimeInMillis(oldAuthVO.getRefreshTokenCreatedOn().getTime());
			// Example: a refresh token created on the 10th with a 30-day limit expires on the 9th
			// or 10th of the next month, depending on month length. DAY_OF_MONTH rolls over into
			// later months.
			refreshExpiresOn.add(Calendar.DAY_OF_MONTH, dp.getReauthenticateDays());
				
			if(refreshExpiresOn.before(Calendar.getInstance())) {
				// need to re-verify credentials
				return true;								
			}
		}
		
		return false;
	}
	
	/**
	 * Completes the Kerberos authentication challenge and returns to the client the
	 * authorization token and refresh token.
	 * @param socketSession The user session.
	 * @param deviceId The device Id.
	 * @param codeVerifier The PKCE from the original request.
	 * 
	 * @throws InvalidOAuthChallengeException If the challenge is invalid.
	 * @throws DAOException If the operation cannot be completed.
	 */
	protected static OAuthCompleteResponse completeKerberosChallenge(WebUserSession socketSession, String deviceId, String codeVerifier) throws InvalidOAuthChallengeException, DAOException {
		long start = System.currentTimeMillis();
		OAuthCompleteResponse oAuthCompleteResponse = null;
		boolean reverify = false;
		String message = null;
		
		try {
			DeviceAuthCache.CacheData authData = DeviceAuthCache.getInstance().lookupByDeviceId(deviceId);
			DeviceAuthVO deviceAuthVO = authData.getAuth();

			// Completion is allowed only after a user was authorized to the device, whether during
			// registration or reverify. Any earlier or later status is rejected.
			if (deviceAuthVO.getStatus() != DeviceAuthStatus.AUTH_USER_TO_DEVICE 
					&& deviceAuthVO.getStatus() != DeviceAuthStatus.AUTH_REVERIFY) {
				message = OAuthChallengeMessages.getString("error.kerberos.invalidAuthStatus");
				LOGGER.error(MessageFormat.format(message, deviceId, deviceAuthVO.getStatus().getCode()));

				throw new InvalidOAuthChallengeException();				
			}
			
			// verify the PKCE code verifier
			if (!verifyCodeVerifier(codeVerifier, deviceAuthVO.getCodeChallenge())) {				
				message = OAuthChallengeMessages.getString("error.kerberos.pkce");
				LOGGER.error(MessageFormat.format(message, deviceId));
				
				throw new InvalidOAuthChallengeException();
			}

			// The reverify flag is captured before completion, because completeValidChallenge
			// moves the status to REGISTRATION_COMPLETE.
			reverify = deviceAuthVO.getStatus() == DeviceAuthStatus.AUTH_REVERIFY;
			oAuthCompleteResponse = completeValidChallenge(socketSession, deviceAuthVO);
		} catch (NoDataFoundException e) {
			message = OAuthChallengeMessages.getString("error.kerberos.noDataFound");
			LOGGER.error(MessageFormat.format(message, deviceId), e);

			throw new InvalidOAuthChallengeException();
		}

		// The registration email and event are sent only outside the transaction and only on first
		// registration. A reverify never triggers them.
		if(!reverify) {
			// fire the email
			nextStepEmail(socketSession, oAuthCompleteResponse.getDevice(), start);
		}
		
		return oAuthCompleteResponse;	
	}

	/**
	 * Completes the authentication challenge and returns to the client the
	 * authorization token and refresh token.
	 * @param socketSession The user session.
	 * @param deviceId The device Id.
	 * @param authCode The authorization code returned by the client. 
	 * @param codeVerifier The PKCE from the original request.
	 * 
	 * @throws InvalidOAuthChallengeException If the challenge is invalid.
	 * @throws DAOException If the operation cannot be completed.
	 * @throws InvalidTokenException Thrown if the authCode or the code verifier
	 * does not match.
	 */
	protected static OAuthCompleteResponse completeChallenge(WebUserSession socketSession, String deviceId, String authCode, String codeVerifier) throws InvalidOAuthChallengeException, DAOException, InvalidTokenException {
		long start = System.currentTimeMillis();
		OAuthCompleteResponse oAuthCompleteResponse = null;
		boolean reverify = false;
		String message = null;
		
		try {
			DeviceAuthCache.CacheData authData = DeviceAuthCache.getInstance().lookupByDeviceId(deviceId);
			DeviceAuthVO deviceAuthVO = authData.getAuth();

			if (deviceAuthVO.getStatus() != DeviceAuthStatus.AUTH_USER_TO_DEVICE
					&& deviceAuthVO.getStatus() != DeviceAuthStatus.AUTH_REVERIFY) {
				message = OAuthChallengeMessages.getString("error.authCode.invalidAuthStatus");
				LOGGER.error(MessageFormat.format(message, deviceId, deviceAuthVO.getStatus().getCode()));

				throw new InvalidOAuthChallengeException();				
			}
			
			// verify the authorization code
			if (!verifyAuthCode(deviceAuthVO, authCode, codeVerifier)) {				
				message = OAuthChallengeMessages.getString("error.authCode.pkce");
				LOGGER.error(MessageFormat.format(message, deviceId));

				throw new InvalidTokenException();
			}

			reverify = deviceAuthVO.getStatus() == DeviceAuthStatus.AUTH_REVERIFY;
			
			// complete the challenge
			oAuthCompleteResponse = completeValidChallenge(socketSession, deviceAuthVO);
		} catch (NoDataFoundException e) {
			LOGGER.error("Failed to complete oauth challenge because no device was found for device Id " + deviceId, e);
			throw new InvalidOAuthChallengeException();
		}

		if(!reverify) {
			// fire the email
			nextStepEmail(socketSession, oAuthCompleteResponse.getDevice(), start);
		}
		
		return oAuthCompleteResponse;	
	}

	/**
	 * Completes the oauth challenge for a valid authorization code. This
	 * single method will persist the completion of the challenge by:
	 * 
	 * 1) Updating the device status according to the device policy, unless
	 * this is a re-verification.
	 * 2) Generating the authorization token and refresh token. The authorization
	 * token is used by clients when issuing requests while the refresh token is used
	 * to refresh the authorization token once it expires.
	 * 3) Storing the tokens on the device auth table.
	 * 
	 * The method is executed in one single transaction, rolling back any appropriate
	 * changes if an error occurs at any point in the process. 
	 * 
	 * @param socketSession The user session.
	 * @param deviceAuthVO The device authorization for which the challenge is being completed.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * 
	 * @return The response containing the generated tokens and the device.
	 */
	private static OAuthCompleteResponse completeValidChallenge(WebUserSession socketSession, DeviceAuthVO deviceAuthVO) throws DAOException {
		Lock uniqueAccessTokenLock = null;
		Lock uniqueRefreshTokenLock = null;
		Connection connection = null;
		String message = null;
		boolean reverify = false;
		UpdateDeviceAuthCacheMessage updateAuthDeviceMessage = null;
		OAuthCompleteResponse oAuthCompleteResponse = null;
		
		try {
			connection = RDBMSDataSource.getConnection(false);
			
			GoDriveDeviceVO deviceVO = GoDriveDeviceDAO.getDevice(connection, deviceAuthVO.getDeviceId());
			reverify = deviceAuthVO.getStatus() == DeviceAuthStatus.AUTH_REVERIFY;

			// if this is not a re-verification event, update the device
			if(!reverify) {
				// A reverify leaves the device status untouched. Only the tokens are reissued.
				Locale locale = new Locale(deviceVO.getLocaleLangCode());
				
				// check policy to see if registration confirmation is required
				DevicePolicy dp = WebUserSecuritySettings.getCurrentSettings().getDevicePolicy();
	
				// The PIN requirement is checked before approval, so when both apply the device
				// waits for the PIN first.
				if(dp.isRequireRegistrationPIN(deviceVO.getClientType())) {
					// generate confirmation PIN
					deviceVO.setVerificationPin(DeviceController.generatePIN(dp.getRegistrationPINLength()));
					deviceVO.setStatus(DeviceClientStatus.PINREQUIRED);
					
					// The email status is recorded here and read by nextStepEmail after the commit
					// to choose between sending the PIN and firing a failure event.
					if(!StringUtilities.isEmpty(socketSession.getUser().getEmail())) {
						deviceVO.setPinEmailStatus(DevicePinEmailStatus.SENT);
						message = DeviceClientMessages.getLocalizedString(locale, "info.reg.pin.sent");
					} else {
						deviceVO.setPinEmailStatus(DevicePinEmailStatus.MISSING);
						message = DeviceClientMessages.getLocalizedString(locale, "info.reg.pin.notsent");
					}
				} else if(dp.isApprovalRequired(deviceVO.getClientType())) {
					deviceVO.setStatus(DeviceClientStatus.APPROVALREQUIRED);				
					message = DeviceClientMessages.getLocalizedString(locale, "info.reg.app.required");
				} else {
					// normal registration process
					deviceVO.setStatus(DeviceClientStatus.ACTIVATED);
					deviceVO.setActivatedOn(new Timestamp(System.currentTimeMillis()));
					message = DeviceClientMessages.getLocalizedString(locale, "info.reg.app.registered");
				}
	
				// save the device
				GoDriveDeviceDAO.saveDevice(connection, deviceVO);
			}
						
			// generate the access token
			uniqueAccessTokenLock = UniqueAccessTokenWorker.getUniqueLock();
			// The access token lock is always taken before the refresh token lock, the same order
			// as in migrate.
			uniqueAccessTokenLock.lock();
			String accessToken = UniqueAccessTokenWorker.getUniqueAccessToken(connection);
			
			// generate the refresh token
			uniqueRefreshTokenLock = UniqueRefreshTokenWorker.getUniqueLock();
			uniqueRefreshTokenLock.lock();
			String refreshToken = UniqueRefreshTokenWorker.getUniqueRefreshToken(connection);

			Timestamp currentDate = new Timestamp(System.currentTimeMillis());
			DeviceAuthDAO.completeRegistration(connection, deviceAuthVO.getDeviceId(), accessToken, refreshToken, currentDate);
			// The commit covers the device status change and the token write together. If either
			// fails, both are rolled back.
			connection.commit();
			
			// create the update message
			updateAuthDeviceMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.REGISTRATION_COMPLETE);			
			updateAuthDeviceMessage.setDeviceId(deviceAuthVO.getDeviceId());
			updateAuthDeviceMessage.setAccessToken(accessToken);
			updateAuthDeviceMessage.setRefreshToken(refreshToken);
			updateAuthDeviceMessage.setTokenCreatedOn(currentDate);
			updateAuthDeviceMessage.setAuthStatus(DeviceAuthStatus.REGISTRATION_COMPLETE);
			updateAuthDeviceMessage.setClientStatus(deviceVO.getStatus());
			
			oAuthCompleteResponse = new OAuthCompleteResponse(accessToken, refreshToken, deviceVO, socketSession.getUserName(), message);
		} catch(SQLException e) {
			try { connection.rollback(); } catch(SQLException se) {}
			throw new DAOException(e.getMessage(), e);
		} catch(DAOException e) {
			try { connection.rollback(); } catch(SQLException se) {}
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(connection);
			if(uniqueAccessTokenLock != null) {
				// release the lock for the access token
				uniqueAccessTokenLock.unlock();
			}
			if(uniqueRefreshTokenLock != null) {
				// release the lock for the refresh token
				uniqueRefreshTokenLock.unlock();
			}
		}

		// notify the workers
		SystemWorkerDispatcher.updateDeviceAuthCache(updateAuthDeviceMessage);

		return oAuthCompleteResponse;
	}

	/**
	 * Initiates the workflow that sends necessary information to the user after
	 * the registration process has completed.
	 * 
	 * @param socketSession The client session.
	 * @param deviceVO The device VO.
	 * @param start The start time of the entire process.
	 */
	private static void nextStepEmail(WebUserSession socketSession, GoDriveDeviceVO deviceVO, long start) {
		GoDriveEventIssuer issuer = new GoDriveEventIssuer(socketSession);
		WebUserVO webUserVO = socketSession.getUser();

		// fire a success event
		long end = System.currentTimeMillis();
		issuer.fireDeviceRegisteredSuccessfulEvent(start, end, deviceVO);

		// Approval and activation mails are mutually exclusive with the PIN branch below, since a
		// device holds exactly one status.
		if(deviceVO.getStatus() == DeviceClientStatus.APPROVALREQUIRED) {
			// notify the user
			EmailNotificationWorker.sendApprovalNotification(webUserVO, deviceVO);
		} else if(deviceVO.getStatus() == DeviceClientStatus.ACTIVATED) {
			EmailNotificationWorker.sendRegisteredNotification(webUserVO, deviceVO);
		}

		if(deviceVO.getStatus() == DeviceClientStatus.PINREQUIRED) {		
			// send PIN notification and issue PIN created success or failure events
			if(deviceVO.getPinEmailStatus() == DevicePinEmailStatus.SENT) {
				// A failure to send the PIN is turned into a failure event and not rethrown, so
				// the registration already committed still succeeds.
				try {
					// send the PIN
					EmailNotificationWorker.sendPinNotification(webUserVO, deviceVO);
					// notification sent successfully
					issuer.fireDevicePinNotificationSuccessfulEvent(start, System.currentTimeMillis(), deviceVO);					
				} catch(Exception e) {
					// PIN email send failed
					issuer.fireDevicePinNotificationFailedEvent(start, System.currentTimeMillis(), deviceVO, e);					
				}			
			} else {
				// user does not have an e-mail address
				String message = MessageFormat.format(GoDriveSystemMessages.getBundleString("error.user.no.email"), webUserVO.getName());
				issuer.fireDevicePinNotificationFailedEvent(start, System.currentTimeMillis(), deviceVO, new NoEmailAddressException(message));
			}
		}	
	}

	/**
	 * Returns a value of <code>true</code> if the authCode is valid. 
	 * 
	 * @param deviceAuthVO The device auth VO.
	 * @param authCode The authorization code returned by the client. 
	 * @param codeVerifier The PKCE from the original request.
	 * @return A flag indicating if the authorization code is valid.
	 */
	private static boolean verifyAuthCode(DeviceAuthVO deviceAuthVO, String authCode, String codeVerifier) {
		// Both the auth code and the PKCE verifier must match. A null authCode throws, and a null
		// stored auth code never matches.
		if (authCode.equals(deviceAuthVO.getAuthCode()) && verifyCodeVerifier(codeVerifier, deviceAuthVO.getCodeChallenge())) {				
			return true;
		}
		
		return false;
	}

	/**
	 * Returns a value of <code>true</code> if the code verifier passes the
	 * PKCE challenge. 
	 * 
	 * @param codeVerifier The PKCE from the original request.
	 * @param codeChallenge The PKCE challenge generated in the initial OAuth request.
	 * @return A flag indicating if the code verifier is valid.
	 */
	private static boolean verifyCodeVerifier(String codeVerifier, String codeChallenge) {
		// The challenge must be the unpadded URL-safe Base64 of the SHA-256 of the ASCII verifier
		// bytes. Any other encoding, such as padded or standard Base64, never matches. A null
		// verifier throws here instead of returning false.
		String s256 = Base64.encodeBase64URLSafeString(DigestUtils.sha256(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
		
		if (s256.equals(codeChallenge)) {				
			return true;
		}
		
		return false;
	}

	/**
	 * Performs the initial step of saving the challenge parameters. Once
	 * the challenge is initiated, this method returns the id of the device
	 * record created for the challenge.
	 * 
	 * It is up to the OAuth process to complete the challenge by verifying the
	 * user's authentication, which should be done using the OAuthController.
	 * 
	 * @param redirectUri The Oauth redirectUri.
	 * @param codeChallenge The authorization code challenge.
	 * @param clientSystemName The client system name.
	 * @param operatingSystem The client operating system.
	 * @param clientTypeCode The client code.
	 * @param locale The client locale.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @return The device Id.
	 */
	protected static String registerChallenge(String redirectUri, String codeChallenge, String clientSystemName, String operatingSystem, String clientTypeCode, Locale locale) throws DAOException {
		Connection connection = null;
		GoDriveDeviceVO deviceVO = new GoDriveDeviceVO();
		
		try {
			connection = RDBMSDataSource.getConnection();

			deviceVO.setOperatingSystem(operatingSystem);
			deviceVO.setClientSystemName(clientSystemName);
			deviceVO.setClientType(DeviceClientType.parse(clientTypeCode));
			deviceVO.setLocaleLangCode(locale.getLanguage());
			// A new device starts as PENDINGAUTHENTICATION with auth status INIT_REGISTRATION.
			// authorizeUserToDevice only accepts it from that state.
			deviceVO.setStatus(DeviceClientStatus.PENDINGAUTHENTICATION);
			
			// insert the device record for this challenge
			GoDriveDeviceDAO.saveDevice(connection, deviceVO);			
			
			DeviceAuthVO authVO = new DeviceAuthVO();
			// The device must be saved first, because its generated id becomes the key of the auth
			// record.
			authVO.setDeviceId(deviceVO.getId());
			authVO.setRedirectUri(redirectUri);
			authVO.setCodeChallenge(codeChallenge);
			authVO.setStatus(DeviceAuthStatus.INIT_REGISTRATION);
			
			DeviceAuthDAO.insert(connection, authVO);			
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		
		return deviceVO.getId();
	}
	
	/**
	 * Authorizes the webUserVO to the deviceId in the process of registering itself.
	 * This method fails if the device is already authorized to a different user. 
	 * 
	 * If the authorization is successful, the status of the deviceAuth record
	 * is moved to AUTH_USER_TO_DEVICE, which indicates that a user is authorized to the
	 * device and the registration process can continue.
	 * 
	 * @param connection The data connection.	
	 * @param deviceVO The device VO.
	 * @param webUserVO The webUserVO.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws InvalidOAuthChallengeException If the device is already authorized to a different user.
	 * 
	 * @return An UpdateDeviceAuthCacheMessage that needs to be sent the DeviceAuthCache workers.
	 */
	private static UpdateDeviceAuthCacheMessage authorizeForRegistration(Connection connection, GoDriveDeviceVO deviceVO, WebUserVO webUserVO) throws DAOException, InvalidOAuthChallengeException {
		String message = null;

		// check if the device is already authorized to a different user
		if(deviceVO.getUserId() != 0 
				&& deviceVO.getUserId() != webUserVO.getId()) {
			// user attempting to authorize an device that has already been authorized
			message = OAuthChallengeMessages.getString("error.deviceAlreadyAuthorized");
			LOGGER.error(MessageFormat.format(message, deviceVO.getId(), String.valueOf(webUserVO.getId()), String.valueOf(deviceVO.getUserId())));

			throw new InvalidOAuthChallengeException();
		}
		
		// update the device with the user information
		GoDriveDeviceDAO.updateUser(connection, deviceVO.getId(), webUserVO.getId(), webUserVO.getName(), 
				webUserVO.getDomain().getId());
		
		// generate the authCode
		String authCode = UUID.randomUUID().toString();
		// Each authorization issues a new random auth code, replacing any earlier one.
		DeviceAuthDAO.updateAuthCodeAndStatus(connection, deviceVO.getId(), authCode, DeviceAuthStatus.AUTH_USER_TO_DEVICE);

		// create the update message
		UpdateDeviceAuthCacheMessage updateMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.AUTH_CODE_AND_STATUS);
		updateMessage.setDeviceId(deviceVO.getId());		
		updateMessage.setAuthCode(authCode);		
		updateMessage.setAuthStatus(DeviceAuthStatus.AUTH_USER_TO_DEVICE);		
		updateMessage.setWebUserId(webUserVO.getId());		

		return updateMessage;
	}
	
	/**
	 * Authorizes the webUserVO to the deviceId in the process of re-authenticating 
	 * itself.
	 * @param connection The data connection.	
	 * @param deviceVO The device VO.
	 * @param webUserVO The webUserVO.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws InvalidOAuthChallengeException If device is authorized to a different user.
	 * 
	 * @return An UpdateDeviceAuthCacheMessage that needs to be sent the DeviceAuthCache workers.
	 */
	private static UpdateDeviceAuthCacheMessage authorizeForReverify(Connection connection, GoDriveDeviceVO deviceVO, WebUserVO webUserVO) throws InvalidOAuthChallengeException, DAOException {
		String message = null;

		// check if the device is already authorized to a different user
		if(deviceVO.getUserId() != webUserVO.getId()) {
			message = OAuthChallengeMessages.getString("error.deviceAuthorizedToDifferentUser");
			LOGGER.error(MessageFormat.format(message, deviceVO.getId(), webUserVO.getId(), deviceVO.getUserId()));

			throw new InvalidOAuthChallengeException();
		}
				
		// generate the authCode
		String authCode = UUID.randomUUID().toString();
		DeviceAuthDAO.updateAuthCodeAndStatus(connection, deviceVO.getId(), authCode, DeviceAuthStatus.AUTH_REVERIFY);

		// create the update message
		UpdateDeviceAuthCacheMessage updateDeviceAuthMessage = new UpdateDeviceAuthCacheMessage(UpdateComponent.AUTH_CODE_AND_STATUS);
		updateDeviceAuthMessage.setDeviceId(deviceVO.getId());		
		updateDeviceAuthMessage.setAuthCode(authCode);		
		updateDeviceAuthMessage.setWebUserId(webUserVO.getId());				
		updateDeviceAuthMessage.setAuthStatus(DeviceAuthStatus.AUTH_REVERIFY);		
		
		return updateDeviceAuthMessage;
	}
	
	/**
	 * Completes the association between a webUserVO and deviceId. This is a
	 * two way relationship in which the deviceVO is updated with associated
	 * data from the webUserVO.
	 * 
	 * @param deviceId The target deviceId.	
	 * @param webUserVO The webUserVO.
	 * 
	 * @throws DAOException If the operation cannot be completed.
	 * @throws InvalidOAuthChallengeException If the device is already authorized or the authorization
	 * did not have initiated the registration process.
	 */
	protected static void authorizeUserToDevice(String deviceId, WebUserVO webUserVO) throws DAOException, InvalidOAuthChallengeException {
		Connection connection = null;
		String message = null;
		UpdateDeviceAuthCacheMessage updateAuthDeviceMessage = null;
						
		try {
			connection = RDBMSDataSource.getConnection(false);
			
			DeviceAuthCache.CacheData authData = DeviceAuthCache.getInstance().lookupByDeviceId(deviceId);
			
			DeviceAuthVO deviceAuthVO = authData.getAuth();
			GoDriveDeviceVO deviceVO = GoDriveDeviceDAO.getDevice(connection, deviceId);
				
			// Both INIT and AUTH states are accepted, so the authorization step can be repeated
			// before the challenge is completed.
			if(deviceAuthVO.getStatus() == DeviceAuthStatus.INIT_REGISTRATION 
					|| deviceAuthVO.getStatus() == DeviceAuthStatus.AUTH_USER_TO_DEVICE) {
				// if the user is authorized to the device in the registration process, ensure that the
				// user id in the webUserVO matches the device user id
				updateAuthDeviceMessage = authorizeForRegistration(connection, deviceVO, webUserVO);
			} else if(deviceAuthVO.getStatus() == DeviceAuthStatus.INIT_REVERIFY
					|| deviceAuthVO.getStatus() == DeviceAuthStatus.AUTH_REVERIFY) {
				// trying to reverify the credentials of the user to device
				updateAuthDeviceMessage = authorizeForReverify(connection, deviceVO, webUserVO);
			} else {
				message = OAuthChallengeMessages.getString("error.authorize.invalidAuthStatus");
				LOGGER.error(MessageFormat.format(message, String.valueOf(webUserVO.getId()), deviceId, deviceAuthVO.getStatus().getCode()));

				throw new InvalidOAuthChallengeException();
			}

			// save all updates to the database
			connection.commit();
		} catch(SQLException e) {
			try { connection.rollback(); } catch(SQLException se) {}
			message = OAuthChallengeMessages.getString("error.authorize");
			LOGGER.error(MessageFormat.format(message, e.getMessage()), e);
			
			throw new DAOException(e.getMessage(), e);						
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
			
		// notify the workers
		SystemWorkerDispatcher.updateDeviceAuthCache(updateAuthDeviceMessage);
	}
	
	/**
	 * Returns the authorization code for the device Id.
	 * @param deviceId The device Id.
	 * @throws DAOException If the operation cannot be completed.
	 * @return The authorization code.
	 */
	protected static String getAuthorizationCode(String deviceId) throws DAOException {
		DeviceAuthVO deviceAuthVO = DeviceAuthCache.getInstance().lookupByDeviceId(deviceId).getAuth();

		// The auth record is taken from the cache, so a device whose registration has not reached
		// the workers yields null here.
		if(deviceAuthVO == null) {
			return null;
		}

		return deviceAuthVO.getAuthCode();
	}

	/**
	 * Returns the URI to which the device will be redirected to at the end
	 * of the challenge authorization process.
	 * 
	 * @param deviceId The target deviceId.	
	 * @throws DAOException If the operation cannot be completed.
	 * @return The redirect URI, including the authorization code if one exists.
	 */
	protected static String getRedirectURI(String deviceId) throws DAOException {
		DeviceAuthVO deviceAuthVO = DeviceAuthCache.getInstance().lookupByDeviceId(deviceId).getAuth();

		if(deviceAuthVO == null) {
			return null;
		}

		if (deviceAuthVO.getAuthCode() == null) {
			return deviceAuthVO.getRedirectUri();
		} else {
			String encodedAuthCode;
						
			try {
				encodedAuthCode = URLEncoder.encode(deviceAuthVO.getAuthCode(), StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException e) {
				encodedAuthCode = deviceAuthVO.getAuthCode();
			}
				
			// The auth code is URL-encoded as UTF-8 and appended with "?auth_code=", so the stored
			// redirect URI is expected to carry no query string of its own. Without an auth code
			// the bare redirect URI is returned.
			return deviceAuthVO.getRedirectUri() + "?auth_code=" + encodedAuthCode;
		}
	}	
}
