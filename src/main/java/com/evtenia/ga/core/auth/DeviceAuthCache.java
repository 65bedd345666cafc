package com.evtenia.ga.core.auth;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.data.db.auth.DeviceAuthDAO;
import com.evtenia.ga.data.db.auth.DeviceAuthStatus;
import com.evtenia.ga.data.db.auth.DeviceAuthVO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Threadsafe, singleton cache for device auths and their devices, looked up
 * by device ID or by access token.
 */
public class DeviceAuthCache
{
	/**
	 * Two indexes share the same CacheData objects, so a change made through one is seen through
	 * the other.
	 */
	private Map<String, CacheData> deviceIdCache = null;
	private Map<String, CacheData> accessTokenCache = null;
	
	private DeviceAuthCache()
	{
		// Each map is synchronized on its own, but check-then-act sequences across calls are not
		// atomic; two threads may both load the same device and the last put wins.
		this.deviceIdCache = Collections.synchronizedMap(new TreeMap<String, CacheData>());
		this.accessTokenCache = Collections.synchronizedMap(new TreeMap<String, CacheData>());
	}
	
	private static class DeviceAuthCacheHolder
	{
		/**
		 * The holder idiom creates the instance lazily and thread-safely on first getInstance.
		 */
		public static final DeviceAuthCache INSTANCE = new DeviceAuthCache();
	}

	/**
	 * Gets the DeviceAuthCache instance
	 * @return
	 */
	public static DeviceAuthCache getInstance()
	{
		return DeviceAuthCacheHolder.INSTANCE;
	}
	
	/**
	 * Looks up the device auth by its deviceId
	 * @param deviceId The device ID (IMEI)
	 * @return The cached object
	 * @throws DAOException The RDBMS failed
	 */
	public CacheData lookupByDeviceId(String deviceId) throws DAOException
	{
		// Entries never expire or get evicted here; once loaded, a device stays cached for the
		// life of the JVM.
		if(this.deviceIdCache.containsKey(deviceId))
		{
			return this.deviceIdCache.get(deviceId);
		} else
		{
			Connection c = null;
			try
			{
				c = RDBMSDataSource.getConnection();
				DeviceAuthVO vo = DeviceAuthDAO.getDeviceAuth(c, deviceId);
				GoDriveDeviceVO dVO = GoDriveDeviceDAO.getDevice(c, deviceId);
				// Auth and device rows are read on one connection and cached together.
				return this.addToCache(vo, dVO);
			} finally
			{
				RDBMSDataSource.closeConnection(c);
			}
		}
	}
	
	/**
	 * Looks up the device auth by its accessToken
	 * @param accessToken The access token
	 * @return The cached object
	 * @throws DAOException The RDBMS failed
	 */
	public CacheData lookupByAccessToken(String accessToken) throws DAOException
	{
		// A miss falls through to the database, so a token that is not cached still resolves if it
		// is stored.
		if(this.accessTokenCache.containsKey(accessToken))
		{
			return this.accessTokenCache.get(accessToken);
		} else
		{
			Connection c = null;
			try
			{
				c = RDBMSDataSource.getConnection();
				DeviceAuthVO vo = DeviceAuthDAO.lookupByAccessToken(c, accessToken);
				// The device row is keyed by the device ID found on the auth record.
				GoDriveDeviceVO dVO = GoDriveDeviceDAO.getDevice(c, vo.getDeviceId());
				return this.addToCache(vo, dVO);
			} finally
			{
				RDBMSDataSource.closeConnection(c);
			}
		}
	}
	
	/**
	 * Device status, client type and user ID are copied out of the device row at load time; later
	 * changes reach them only through the update methods.
	 */
	private CacheData addToCache(DeviceAuthVO vo, GoDriveDeviceVO dVO)
	{
		CacheData cd = this.new CacheData(vo, dVO.getStatus(), dVO.getClientType(), dVO.getUserId());
		
		this.deviceIdCache.put(vo.getDeviceId(), cd);
		// A device without an access token is indexed only by device ID.
		if(vo.getAccessToken() != null) this.accessTokenCache.put(vo.getAccessToken(), cd);
		return cd;
	}
	
	/**
	 * Updates the authentication status in the cache
	 * @param deviceId
	 * @param status
	 * @throws DAOException 
	 */
	public void updateAuthStatus(String deviceId, DeviceAuthStatus status) throws DAOException
	{
		// Loads from the database on a miss, so updating a device that is not cached still works.
		CacheData cd = this.lookupByDeviceId(deviceId);
		cd.getAuth().setStatus(status);
		this.syncAccessTokenCache(cd);
	}
	
	/**
	 * Updates the device status in the cache
	 * @param deviceId
	 * @param status
	 * @throws DAOException 
	 */
	public void updateDeviceStatus(String deviceId, DeviceClientStatus status) throws DAOException
	{
		CacheData cd = this.lookupByDeviceId(deviceId);
		cd.setDeviceStatus(status);
		this.syncAccessTokenCache(cd);
	}
	
	/**
	 * Updates the auth code, authentication status and web user ID.
	 * @param deviceId
	 * @param authCode
	 * @param status
	 * @param webUserId
	 * @throws DAOException
	 */
	public void updateAuthCodeAndStatus(String deviceId, String authCode, 
			DeviceAuthStatus status, int webUserId) throws DAOException
	{
		CacheData cd = this.lookupByDeviceId(deviceId);
		cd.getAuth().setAuthCode(authCode);
		cd.getAuth().setStatus(status);
		cd.setWebUserId(webUserId);
		this.syncAccessTokenCache(cd);
	}
	
	/**
	 * Updates the accessTokenCache
	 * @param cd
	 */
	private void syncAccessTokenCache(CacheData cd)
	{
		// Puts the entry under its current token; removing a stale token key is the caller's job,
		// as updateAccessToken does.
		if(cd.getAuth().getAccessToken() != null)
		{
			if(this.accessTokenCache.containsKey(cd.getAuth().getAccessToken()))
			{
				CacheData cd2 = this.accessTokenCache.get(cd.getAuth().getAccessToken());
				// Identity comparison: the entry is replaced only when another object is cached
				// under the token.
				if(cd2 != cd) this.accessTokenCache.put(cd.getAuth().getAccessToken(), cd);
			} else
			{
				this.accessTokenCache.put(cd.getAuth().getAccessToken(), cd);
			}
		}
	}
	
	/**
	 * Initializes the device (not user) for reverification of credentials
	 * @param redirectURI The URI that follows successful authentication
	 * @param codeChallenge The SHA256 of the verifier
	 * @param deviceId - The IMEI number
	 */
	public void initReverify(String redirectURI, String codeChallenge, String deviceId) 
			throws DAOException
	{
		CacheData cd = this.lookupByDeviceId(deviceId);
		cd.getAuth().setRedirectUri(redirectURI);
		cd.getAuth().setCodeChallenge(codeChallenge);
		// Marks the device as waiting for re-verification; the redirect URI and challenge must be
		// set first so they are present when the status is read.
		cd.getAuth().setStatus(DeviceAuthStatus.INIT_REVERIFY);
		this.syncAccessTokenCache(cd);
	}
	
	/**
	 * Updates the access token for the specified device
	 * @param deviceId The IMEI number
	 * @param accessToken
	 * @param createdOn The creation time of the new token
	 */
	public void updateAccessToken(String deviceId, String accessToken, Timestamp createdOn) throws DAOException
	{
		CacheData cd = this.lookupByDeviceId(deviceId);
		// The old token key is dropped first; without this the old token would keep resolving to
		// this device.
		if(cd.getAuth().getAccessToken() != null) this.accessTokenCache.remove(cd.getAuth().getAccessToken());
		cd.getAuth().setAccessToken(accessToken);
		cd.getAuth().setAccessTokenCreatedOn(createdOn);
		this.syncAccessTokenCache(cd);
	}
	
	/**
	 * Updates the refresh token for the specified device
	 * @param deviceId The IMEI number
	 * @param refreshToken
	 * @param createdOn The creation time of the new token
	 */
	public void updateRefreshToken(String deviceId, String refreshToken, Timestamp createdOn) throws DAOException
	{
		CacheData cd = this.lookupByDeviceId(deviceId);
		cd.getAuth().setRefreshToken(refreshToken);
		cd.getAuth().setRefreshTokenCreatedOn(createdOn);
		this.syncAccessTokenCache(cd);
	}
	
	/**
	 * Data in the cache
	 */
	public class CacheData
	{
		private DeviceAuthVO auth = null;
		private DeviceClientStatus deviceStatus = null;
		private DeviceClientType clientType = null;
		/**
		 * 0 until a web user is bound to the device.
		 */
		private int webUserId = 0;
		
		public CacheData(DeviceAuthVO auth, DeviceClientStatus deviceStatus, DeviceClientType clientType, int webUserId)
		{
			super();
			this.auth = auth;
			this.deviceStatus = deviceStatus;
			this.clientType = clientType;
			this.webUserId = webUserId;
		}

		public DeviceAuthVO getAuth()
		{
			return auth;
		}

		public void setAuth(DeviceAuthVO auth)
		{
			this.auth = auth;
		}

		public DeviceClientStatus getDeviceStatus()
		{
			return deviceStatus;
		}

		public void setDeviceStatus(DeviceClientStatus deviceStatus)
		{
			this.deviceStatus = deviceStatus;
		}

		public int getWebUserId()
		{
			return webUserId;
		}

		public void setWebUserId(int webUserId)
		{
			this.webUserId = webUserId;
		}

		public DeviceClientType getClientType()
		{
			return clientType;
		}

		public void setClientType(DeviceClientType clientType)
		{
			this.clientType = clientType;
		}
	}
}
