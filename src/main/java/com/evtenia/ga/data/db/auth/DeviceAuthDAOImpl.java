/*
 * Reads and writes rows of dpa_device_auth, which holds per device a redirect URI, code challenge,
 * auth code, access and refresh tokens with their creation times, and an auth status code. Each
 * method joins constant SQL fragments with single spaces, binds parameters with a counter starting
 * at 1 and runs one statement on the caller's connection. It then closes the statement in finally
 * and leaves the connection open. SQLExceptions become DAOException, or DataIntegrityException in
 * lookupByRefreshToken and insert when RDBMSDataSource classifies them so. mapDeviceAuth turns a
 * row into a DeviceAuthVO.
 */
package com.evtenia.ga.data.db.auth;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class DeviceAuthDAOImpl {

	/**
	 * Fragments carry no outer spaces; every caller puts one space between them. For example,
	 * UPDATE_PREFX, TABLE_NAME, UPDATE_STATUS and WHERE_CLAUSE_BY_DEVICE_ID give "update
	 * dpa_device_auth set auth_status = ? where device_id = ?".
	 */
	private final static String SELECT_COUNT = "Select count(*) from";
	/**
	 * The nine columns here are read by position in mapDeviceAuth, so adding or reordering one
	 * requires changing that method too.
	 */
	private final static String SELECT_CLAUSE = "select device_id, redirect_uri, code_challenge, auth_code, access_token, access_token_created_on, refresh_token, refresh_token_created_on, auth_status from";	
	private final static String WHERE_CLAUSE_BY_ACCESS_TOKEN = "where access_token = ?";
	private final static String WHERE_CLAUSE_BY_REFRESH_TOKEN = "where refresh_token = ?";
	private final static String WHERE_CLAUSE_BY_DEVICE_ID = "where device_id = ?";
	private final static String INSERT_PREFIX = "insert into";
	private final static String UPDATE_PREFX = "update";
	/**
	 * Both token fragments bind the token first and the timestamp second, the order updateToken
	 * relies on.
	 */
	private final static String UPDATE_ACCESS_TOKEN = "set access_token = ?, access_token_created_on = ?";
	private final static String  UPDATE_REFRESH_TOKEN = "set refresh_token = ?, refresh_token_created_on = ?";
	private final static String UPDATE_AUTH_CODE = "set auth_code = ?, auth_status = ?";
	private final static String UPDATE_STATUS = "set auth_status = ?";	
	private final static String UPDATE_FOR_REVERIFY = "set redirect_uri = ?, code_challenge = ?, auth_status=?";		
	private final static String TABLE_NAME = "dpa_device_auth";
	/**
	 * Nine placeholders, in the same order as the bindings in insert.
	 */
	private final static String INSERT_CLAUSE = "(device_id, redirect_uri, code_challenge, auth_code, access_token, access_token_created_on, refresh_token, refresh_token_created_on, auth_status) values (?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Points an existing device row at a new redirect URI and code challenge and sets its status
	 * to INIT_REVERIFY. The update count is ignored, so an unknown device id changes nothing and
	 * raises no error; the other update methods behave the same way.
	 */
	protected static void initReverify(Connection connection, String redirectUri, String codeChallenge, String deviceId) throws DAOException {
		PreparedStatement statement = null;
		int pos = 0;

		final String query = UPDATE_PREFX + " " +  TABLE_NAME + " " + UPDATE_FOR_REVERIFY + " " + WHERE_CLAUSE_BY_DEVICE_ID;
		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, redirectUri);
			statement.setString(++pos, codeChallenge);
			statement.setString(++pos, DeviceAuthStatus.INIT_REVERIFY.getCode());
			statement.setString(++pos, deviceId);
			statement.executeUpdate();
		}
		catch(SQLException exception) {
			// This method passes the SQL message into the DAOException explicitly; the other
			// methods wrap the exception alone.
			throw new DAOException(exception.getMessage(), exception);
		}
		finally {
			RDBMSDataSource.closeStatement(statement);
		}
		
	}
	
	/**
	 * Stores the auth code and the given status in one statement, so neither is written without
	 * the other.
	 */
	protected static void updateAuthCodeAndStatus(Connection connection, String deviceId, String authCode, DeviceAuthStatus status)
			throws DAOException {
		PreparedStatement statement = null;
		int pos = 0;

		final String query = UPDATE_PREFX + " " +  TABLE_NAME + " " + UPDATE_AUTH_CODE + " " + WHERE_CLAUSE_BY_DEVICE_ID;
		
		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, authCode);
			statement.setString(++pos, status.getCode());
			statement.setString(++pos, deviceId);
			statement.executeUpdate();
		} catch (SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}
		
	}
	
	protected static void updateStatus(Connection connection, String deviceId, DeviceAuthStatus authStatus) throws DAOException {
		
		PreparedStatement statement = null;
		int pos = 0;

		final String query = UPDATE_PREFX + " " +  TABLE_NAME + " " + UPDATE_STATUS + " " + WHERE_CLAUSE_BY_DEVICE_ID;
		
		try {
			statement = connection.prepareStatement(query);			
			statement.setString(++pos, authStatus.getCode());
			statement.setString(++pos, deviceId);
			statement.executeUpdate();
		} catch (SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}
	}
	
	/**
	 * Access and refresh token writes share updateToken and differ only in the SET fragment passed
	 * to it.
	 */
	protected static void updateAccessToken(Connection connection, String deviceId, String accessToken, Timestamp currentTime)
			throws DAOException {
		
		updateToken(connection, deviceId, accessToken, currentTime, UPDATE_ACCESS_TOKEN);
	}
	
	protected static void updateRefreshToken(Connection connection, String deviceId, String refreshToken, Timestamp currentTime)
			throws DAOException {
		updateToken(connection, deviceId, refreshToken, currentTime, UPDATE_REFRESH_TOKEN);
	}

	/**
	 * The updateToken fragment must contain exactly two placeholders, token then timestamp,
	 * because the device id is always bound third.
	 */
	private static void updateToken(Connection connection, String deviceId, String token, Timestamp currentTime, String updateToken)
			throws DAOException {

		PreparedStatement statement = null;
		int pos = 0;

		final String query = UPDATE_PREFX + " " +  TABLE_NAME + " " + updateToken + " " + WHERE_CLAUSE_BY_DEVICE_ID;
		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, token);
			statement.setTimestamp(++pos, currentTime);
			statement.setString(++pos, deviceId);
			
			statement.executeUpdate();
		} catch (final SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

	}

	/**
	 * Returns the first row whose refresh_token matches; if several rows match, the rest are
	 * ignored, and no match throws NoDataFoundException.
	 */
	protected static DeviceAuthVO lookupByRefreshToken(Connection connection, String refreshToken) throws DAOException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int pos = 0;
		final String query = SELECT_CLAUSE + " " +  TABLE_NAME + " " + WHERE_CLAUSE_BY_REFRESH_TOKEN;

		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, refreshToken);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				return mapDeviceAuth(resultSet);
			} else {
				throw new NoDataFoundException();
			}
		} catch (final SQLException exception) {
			// Only this lookup and insert translate integrity-class SQL errors into
			// DataIntegrityException; the other methods always throw DAOException.
			if(RDBMSDataSource.isDataIntegrityException(exception)) {
				throw  new DataIntegrityException(exception);
			}
			else {
				throw new DAOException(exception);
			}
		} finally {
			// Under JDBC, closing the statement also closes its current result set, so resultSet
			// needs no separate close.
			RDBMSDataSource.closeStatement(statement);
		}	
	}
	
	/**
	 * Same columns and mapping as the token lookups, keyed by device id instead.
	 */
	protected static DeviceAuthVO getDeviceAuth(Connection connection, String deviceId) throws DAOException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int pos = 0;
		final String query = SELECT_CLAUSE + " " +  TABLE_NAME + " " + WHERE_CLAUSE_BY_DEVICE_ID;

		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, deviceId);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				return mapDeviceAuth(resultSet);
			} else {
				throw new NoDataFoundException();
			}
		} catch (final SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}	
	}

	protected static DeviceAuthVO lookupByAccessToken(Connection connection, String accessToken) throws DAOException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int pos = 0;
		final String query = SELECT_CLAUSE + " " +  TABLE_NAME + " " + WHERE_CLAUSE_BY_ACCESS_TOKEN;

		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, accessToken);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				return mapDeviceAuth(resultSet);
			} else {
				throw new NoDataFoundException();
			}
		} catch (final SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}	
	}

	/**
	 * Writes a full row from the VO with bindings in INSERT_CLAUSE order; getStatus must be
	 * non-null because its code is read.
	 */
	protected static void insert(Connection connection, DeviceAuthVO deviceAuthVO) throws DAOException {
		
		PreparedStatement statement = null;
		int pos = 0;

		final String query = INSERT_PREFIX + " " +  TABLE_NAME + " " + INSERT_CLAUSE;
		
		try {
			statement = connection.prepareStatement(query);			
			statement.setString(++pos, deviceAuthVO.getDeviceId());
			statement.setString(++pos, deviceAuthVO.getRedirectUri());			
			statement.setString(++pos, deviceAuthVO.getCodeChallenge());			
			statement.setString(++pos, deviceAuthVO.getAuthCode());			
			statement.setString(++pos, deviceAuthVO.getAccessToken());
			statement.setTimestamp(++pos, deviceAuthVO.getAccessTokenCreatedOn());
			statement.setString(++pos, deviceAuthVO.getRefreshToken());
			statement.setTimestamp(++pos, deviceAuthVO.getRefreshTokenCreatedOn());
			statement.setString(++pos, deviceAuthVO.getStatus().getCode());
			
			statement.executeUpdate();
		} catch (SQLException exception) {
			if(RDBMSDataSource.isDataIntegrityException(exception)) {
				throw  new DataIntegrityException(exception);
			}
			else {
				throw new DAOException(exception);
			}
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

	}
	
	/**
	 * COUNT(*) yields a row, and the token counts as unique only when that count is 0; a count of
	 * 1 returns false. If no row came back, the result would stay false.
	 */
	protected static boolean isAccessTokenUnique(Connection connection, String tokenGenerated) throws DAOException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int pos = 0;
		final String query = SELECT_COUNT + " " +  TABLE_NAME + " " + WHERE_CLAUSE_BY_ACCESS_TOKEN;
		int rowCount = 0;
		boolean isUnique = false;
		
		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, tokenGenerated);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				rowCount = resultSet.getInt(1);
				if(rowCount == 0) {
					isUnique = true;
				}
			}
		} catch (final SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

		return isUnique;
	}
	
	/**
	 * Same check as isAccessTokenUnique, against the refresh_token column.
	 */
	protected static boolean isRefreshTokenUnique(Connection connection, String tokenGenerated) throws DAOException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int pos = 0;
		final String query = SELECT_COUNT + " " +  TABLE_NAME + " " + WHERE_CLAUSE_BY_REFRESH_TOKEN;
		int rowCount = 0;
		boolean isUnique = false;
		
		try {
			statement = connection.prepareStatement(query);
			statement.setString(++pos, tokenGenerated);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				rowCount = resultSet.getInt(1);
				if(rowCount == 0) {
					isUnique = true;
				}
			}
		} catch (final SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}

		return isUnique;
	}
	
	/**
	 * Reads columns 1 to 9 in SELECT_CLAUSE order and turns the stored status code back into a
	 * DeviceAuthStatus through parse, the reverse of the getCode call used when writing.
	 */
	private static DeviceAuthVO mapDeviceAuth(ResultSet resultSet) throws SQLException {
		DeviceAuthVO deviceAuthVO = new DeviceAuthVO();
		int pos = 0;

		deviceAuthVO.setDeviceId(resultSet.getString(++pos));
		deviceAuthVO.setRedirectUri(resultSet.getString(++pos));
		deviceAuthVO.setCodeChallenge(resultSet.getString(++pos));
		deviceAuthVO.setAuthCode(resultSet.getString(++pos));
		deviceAuthVO.setAccessToken(resultSet.getString(++pos));
		deviceAuthVO.setAccessTokenCreatedOn(resultSet.getTimestamp(++pos));
		deviceAuthVO.setRefreshToken(resultSet.getString(++pos));
		deviceAuthVO.setRefreshTokenCreatedOn(resultSet.getTimestamp(++pos));
		deviceAuthVO.setStatus(DeviceAuthStatus.parse(resultSet.getString(++pos)));
		return deviceAuthVO;
	}

	/**
	 * Finds the newest access token creation time across all of a user's devices. It joins
	 * dpa_gd_device on device_id, drops null times and sorts descending, so the first row is the
	 * latest.
	 */
	protected static Timestamp getLatestDeviceActivityDate(Connection connection, int userId) throws DAOException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		final String query = "select a.access_token_created_on from dpa_device_auth a join dpa_gd_device d on d.device_id = a.device_id where d.user_id=? and a.access_token_created_on is not null order by a.access_token_created_on desc";

		try {
			statement = connection.prepareStatement(query);
			// The only parameter, bound directly at index 1 without the counter.
			statement.setInt(1, userId);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// Later rows hold older times and are never read.
				return resultSet.getTimestamp(1);
			} else {
				// No auth record for any of the user's devices
				return null;
			}
		} catch (final SQLException exception) {
			throw new DAOException(exception);
		} finally {
			RDBMSDataSource.closeStatement(statement);
		}	
	}
	
}
