/*
 * Static entry point for device operations. The request-handling methods create a fresh controller
 * for each call and return its response. The registration, lifecycle and lookup methods pass
 * straight through to static DeviceController methods. Nothing is stored here, so every call is
 * independent, and exceptions from the delegates propagate unchanged.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchResults;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.UnsupportedEncodingException;

public class DeviceAPI {

	/**
	 * Declares only DAOException, unlike most methods here, which declare Exception.
	 */
	public static GoDriveDeviceVO getDevice(String deviceGUID) throws DAOException{
		return DeviceController.getDevice(deviceGUID);
	}
	
	/**
	 * A new DeviceLoginController is built on every call, so no controller state carries over
	 * between requests; the other request methods below follow the same pattern.
	 */
	public static ExternalDeviceResponse loginDevice(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceLoginController().loginDevice(externalRequest);
    }

    public static ExternalDeviceResponse logoutDevice(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceLogoutController().logoutDevice(externalRequest);
    }

    public static ExternalDeviceResponse getVersions(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceVersionController().getVersions(externalRequest);
    }

    public static ExternalDeviceResponse getSettings(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceSettingsController().getSettings(externalRequest);
    }

    public static ExternalDeviceResponse manageDevice(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceManagerController().manageDevice(externalRequest);
    }

    /**
     * Routes through DeviceCommunicationController, which uses the client sync version as its
     * processor version category.
     */
    public static ExternalDeviceResponse deviceCommunication(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceCommunicationController().deviceCommunication(externalRequest);
    }
    public static ExternalDeviceResponse deviceNotification(ExternalDeviceRequest externalRequest) throws Exception{
    	return new DeviceNotificationController().deviceNotification(externalRequest);
    }

    /**
     * Returns the download-specific ExternalDeviceDownloadResponse rather than
     * ExternalDeviceResponse.
     */
    public static ExternalDeviceDownloadResponse deviceDownload(ExternalDeviceRequest externalRequest) throws Exception{
        return new DeviceDownloadController().deviceDownload(externalRequest);
    }

    /**
     * Takes an ExternalDeviceUploadRequest instead of the plain request type.
     */
    public static ExternalDeviceResponse deviceUpload(ExternalDeviceUploadRequest externalRequest) throws Exception{
        return new DeviceUploadController().deviceUpload(externalRequest);
    }
    
    
	public static DeviceSearchResults search(DeviceSearchRequest requestVO) throws Exception {
		return DeviceController.search(requestVO);
	}

	/**
	 * The approve, deny, PIN regeneration and lost or stolen calls take the acting UserSession and
	 * pass it on to DeviceController.
	 */
	public static void approveRegistration(String deviceGUID, UserSession userSession) throws Exception{
		DeviceController.approveRegistration(deviceGUID, userSession);
	}

	public static void denyRegistration(String deviceGUID, UserSession userSession) throws Exception{
		DeviceController.denyRegistration(deviceGUID, userSession);
	}

	public static GoDriveDeviceVO regenerateRegistrationPIN(String deviceGUID, UserSession userSession) throws Exception{
		return DeviceController.regenerateRegistrationPIN(deviceGUID, userSession);
	}
	
	/**
	 * The DeviceDeactivationSource argument is forwarded to DeviceController as it is.
	 */
	public static void reportLostStolen(String deviceGUID, UserSession userSession, DeviceDeactivationSource source) throws Exception{
		DeviceController.reportLostStolen(deviceGUID, userSession, source);
	}

	/**
	 * The argument order here is session first, then GUID, the reverse of the neighbouring
	 * registration methods.
	 */
	public static GoDriveDeviceVO deactivateDevice(UserSession userSession, String deviceGUID) throws Exception{
		return DeviceController.deactivateDevice(userSession, deviceGUID);
	}
	
	public static void pendingDeactivate(String deviceGUID, UserSession userSession, DeviceDeactivationSource source) throws Exception{
		DeviceController.pendingDeactivate(deviceGUID, userSession, source);
	}

	/**
	 * Deletes by user id, not by device GUID.
	 */
	public static void deleteDevices(UserSession userSession, int userId) throws Exception{
		DeviceController.deleteDevices(userSession, userId);
	}
	
	public static void registerDevice(GoDriveDeviceVO requestVO) throws Exception {
		DeviceController.registerDevice(requestVO); 
	}
	
	/**
	 * Declares specific checked exceptions rather than Exception, so callers must handle
	 * DAOException, CryptoException and UnsupportedEncodingException.
	 */
	public static void activateGoDrive(String deviceGUID, String folder) throws DAOException, CryptoException, UnsupportedEncodingException{
		DeviceController.activateGoDrive(deviceGUID, folder);
	}
		
	public static String getDevicePassword(GoDriveDeviceVO deviceVO) throws Exception{
		return DeviceController.getDevicePassword(deviceVO);
	}
	
	public static void save(GoDriveDeviceVO deviceVO) throws Exception{
		DeviceController.save(deviceVO);
	}
	
	public static void updateLastConnected(String deviceGUID) throws Exception{
		DeviceController.updateLastConnected(deviceGUID);
	}

	
	
	
}
