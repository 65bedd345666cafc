/*
 * Static facade over DeviceAuthDAOImpl for device authorization rows; DeviceAuthDAOImpl's
 * protected methods are reachable here because both classes share a package. Every method takes
 * the caller's open Connection and passes it straight through, so the caller owns opening,
 * committing and closing it. Most methods forward one call, while completeRegistration combines
 * three writes for one device.
 */
package com.evtenia.ga.data.db.auth;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.Timestamp;

public class DeviceAuthDAO {

	public static void updateStatus(Connection connection, String deviceId, DeviceAuthStatus deviceAuthStatus) throws DAOException {
		DeviceAuthDAOImpl.updateStatus(connection, deviceId, deviceAuthStatus);
		
	}

	public static void initReverify(Connection connection, String redirectUri, String codeChallenge, String deviceId) throws DAOException{
		DeviceAuthDAOImpl.initReverify(connection, redirectUri, codeChallenge, deviceId);
	}

	public static DeviceAuthVO getDeviceAuth(Connection connection, String deviceId) throws DAOException {
		return DeviceAuthDAOImpl.getDeviceAuth(connection, deviceId);
	}

	public static void updateAuthCodeAndStatus(Connection connection, String deviceId, String authCode, DeviceAuthStatus deviceAuthStatus)
			throws DAOException {
		DeviceAuthDAOImpl.updateAuthCodeAndStatus(connection, deviceId, authCode, deviceAuthStatus);
	}

	/**
	 * Runs three separate UPDATE statements, access token, refresh token, then status, all stamped
	 * with the same currentTime. A DAOException stops the sequence, so earlier updates stay
	 * applied unless the caller's connection runs them in a transaction it rolls back.
	 */
	public static void completeRegistration(Connection connection, String deviceId, String accessToken, String refreshToken, Timestamp currentTime)
			throws DAOException {
		DeviceAuthDAOImpl.updateAccessToken(connection, deviceId, accessToken, currentTime);
		DeviceAuthDAOImpl.updateRefreshToken(connection, deviceId, refreshToken, currentTime);
		// Status is written last, so the row is marked REGISTRATION_COMPLETE only after both
		// tokens are stored.
		DeviceAuthDAOImpl.updateStatus(connection, deviceId, DeviceAuthStatus.REGISTRATION_COMPLETE);
	}

	public static void updateAccessToken(Connection connection, String deviceId, String accessToken, Timestamp currentTime)
			throws DAOException {
		DeviceAuthDAOImpl.updateAccessToken(connection, deviceId, accessToken, currentTime);
		
	}

	/**
	 * The lookups throw NoDataFoundException when no row matches rather than returning null.
	 */
	public static DeviceAuthVO lookupByRefreshToken(Connection connection, String refreshToken) throws DAOException {
		return DeviceAuthDAOImpl.lookupByRefreshToken(connection, refreshToken);
	}

	public static DeviceAuthVO lookupByAccessToken(Connection connection, String accessToken) throws DAOException {
		return DeviceAuthDAOImpl.lookupByAccessToken(connection, accessToken);
	}

	/**
	 * Returns true only when no row holds this refresh token.
	 */
	public static boolean isRefreshTokenUnique(Connection connection, String refreshToken) throws DAOException {
		return DeviceAuthDAOImpl.isRefreshTokenUnique(connection, refreshToken);
	}

	public static boolean isAccessTokenUnique(Connection connection, String accessToken) throws DAOException {
		return DeviceAuthDAOImpl.isAccessTokenUnique(connection, accessToken);
	}

	public static void insert(Connection connection, DeviceAuthVO deviceAuthVO) throws DAOException {
		DeviceAuthDAOImpl.insert(connection, deviceAuthVO);
	}
	
	/**
	 * Returns null when none of the user's devices has an access token timestamp.
	 */
	public static Timestamp getLatestDeviceActivityDate(Connection connection, int userId) throws DAOException {
		return DeviceAuthDAOImpl.getLatestDeviceActivityDate(connection, userId);
	}
	
}
