/*
 * Applies one kind of device-authorization change to the local DeviceAuthCache, chosen by the
 * message's update component. Each case copies the matching message fields into the cache, and
 * REGISTRATION_COMPLETE combines several updates. Missing data is ignored, DAO failures are
 * logged, and no reply is returned.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage;
import com.evtenia.ga.core.auth.DeviceAuthCache;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDeviceAuthCacheWorker extends AbstractSystemWorker {

	private static final Logger	LOGGER = LoggerFactory.getLogger(UpdateDeviceAuthCacheWorker.class);
	
	private UpdateDeviceAuthCacheWorker() {
		super("Update Device Auth Cache");
	}

	private static class UpdateDeviceAuthCacheWorkerHolder {
		public static final UpdateDeviceAuthCacheWorker INSTANCE =
				new UpdateDeviceAuthCacheWorker();
	}

	public static UpdateDeviceAuthCacheWorker getInstance(){
		return UpdateDeviceAuthCacheWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		UpdateDeviceAuthCacheMessage msg = (UpdateDeviceAuthCacheMessage) data;

		try{
			// A null component makes the enum switch throw NullPointerException, which neither
			// catch handles, so it leaves execute.
			switch(msg.getUpdateComponent()) {
			case AUTH_CODE_AND_STATUS:
				DeviceAuthCache.getInstance()
						.updateAuthCodeAndStatus(msg.getDeviceId(), msg.getAuthCode(), msg.getAuthStatus(), msg.getWebUserId());
				break;
			case AUTH_STATUS:
				DeviceAuthCache.getInstance().updateAuthStatus(msg.getDeviceId(), msg.getAuthStatus());
				break;
			case REVERIFY:
				DeviceAuthCache.getInstance().initReverify(msg.getRedirectUri(), msg.getCodeChallenge(), msg.getDeviceId());
				break;
			case ACCESS_TOKEN:
				DeviceAuthCache.getInstance().updateAccessToken(msg.getDeviceId(), msg.getAccessToken(), msg.getTokenCreatedOn());
				break;
			case REGISTRATION_COMPLETE:
				// Four writes in sequence: refresh token, access token, auth status, device
				// status; both tokens take the same getTokenCreatedOn time. If a later write
				// throws, the earlier ones stay applied.
				DeviceAuthCache.getInstance().updateRefreshToken(msg.getDeviceId(), msg.getRefreshToken(),
						msg.getTokenCreatedOn());
				DeviceAuthCache.getInstance().updateAccessToken(msg.getDeviceId(), msg.getAccessToken(),
						msg.getTokenCreatedOn());
				DeviceAuthCache.getInstance().updateAuthStatus(msg.getDeviceId(), msg.getAuthStatus());
				DeviceAuthCache.getInstance().updateDeviceStatus(msg.getDeviceId(), msg.getClientStatus());
				break;
			case CLIENT_STATUS:
				DeviceAuthCache.getInstance().updateDeviceStatus(msg.getDeviceId(), msg.getClientStatus());
				break;
			default:
				break;
			}
		} catch(NoDataFoundException e){
			// ignored
		} catch(DAOException e){
			// The caller gets null either way, so a failed update is only visible in this log
			// entry.
			LOGGER.error("Unable to update the device auth cache: " + e.getMessage(), e);
		}
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {

		return null;
	}

}
