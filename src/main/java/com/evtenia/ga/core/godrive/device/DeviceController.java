package com.evtenia.ga.core.godrive.device;

import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.GoDriveEncryptionInfo;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.DAOFactory.FactoryType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage;
import com.evtenia.dpa.system.messages.UpdateDeviceAuthCacheMessage.UpdateComponent;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.NoEmailAddressException;
import com.evtenia.ga.core.adminlog.AdminLogActions;
import com.evtenia.ga.core.adminlog.AdminLogGoDriveDeviceWorker;
import com.evtenia.ga.core.godrive.GoDriveSystemMessages;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchResults;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralized API for all things device related. 
 *
 */
public class DeviceController {

	private static Logger LOGGER = LoggerFactory.getLogger(DeviceController.class);
	
	/**
	 * Retrieves a device (by device id) from the storage layer. 
	 * @param androidID device id to find
	 * @return a VO containing information about the device id
	 * @throws DAOException If the lookup fails
	 */
	protected static GoDriveDeviceVO getDevice(String androidID) throws DAOException {
		Connection conn = null; 
		try {
			conn = RDBMSDataSource.getConnection();
			return GoDriveDeviceDAO.getDevice(conn, androidID);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Searches for one or many devices
	 * 
	 * @param request search request parameters
	 * @return a list of matching devices
	 * @throws DAOException If it occurs
	 */
	protected static DeviceSearchResults search(DeviceSearchRequest request) throws DAOException {
		Connection conn = null;
		DeviceSearchResults results = new DeviceSearchResults();
		try {
			conn = RDBMSDataSource.getConnection(false);
			results = GoDriveDeviceDAO.findDevices(conn, request);
			RDBMSDataSource.commit(conn);
			return results;
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Admin Action, go from pending approval to activated. 
	 * @param deviceId the id of the device to activate
	 * @param session The caller's security context
	 * @throws Exception If the system fails to find the device
	 * @throws Exception If the device has an invalid status. 
	 */
	public static void approveRegistration(String deviceId, UserSession session) throws Exception {
		Connection conn = null; 
		// Commit after the read ends that first transaction; the save below runs in a second
		// transaction on the same connection, so the status check and the update are not atomic.
		long start = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		Object ntfyObj = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceVO device = GoDriveDeviceDAO.getDevice(conn, deviceId);
			WebUserVO user = WebUserAPI.getWebUser(device.getUserId(), device.getDomain().getId());
			RDBMSDataSource.commit(conn);
			
			// Only a device awaiting approval may be approved; any other status fires a failure
			// event and throws before anything is saved.
			if (device.getStatus() != DeviceClientStatus.APPROVALREQUIRED) {
				String err = DeviceSystemMessages.getLocalizedString(session.getLocale(), "error.device.status.not.pending.approval");
				InvalidDeviceStatusException irse = new InvalidDeviceStatusException(err);
				eventIssuer.fireDeviceRegistrationApprovedFailureEvent(start, 
						System.currentTimeMillis(), device, irse);
				throw new Exception(err);
			}
						
			//Pending approval, go to ACTIVATED
			device.setActivatedOn(new Timestamp(System.currentTimeMillis()));
			device.setApprovedOn(new Timestamp(System.currentTimeMillis()));
			device.setApprovedBy(session.getUserName());
			device.setStatus(DeviceClientStatus.ACTIVATED);
			
			GoDriveDeviceDAO.saveDevice(conn, device);			
			insertAdminLogGoDriveDevice(conn, AdminActionType.UPDATE, 
					device, AdminLogActions.APPROVE, session);
			RDBMSDataSource.commit(conn);
			
			// The cache message is only built after the commit, so the auth cache is never told
			// about a status that was rolled back.
			UpdateDeviceAuthCacheMessage msg = new UpdateDeviceAuthCacheMessage(UpdateComponent.CLIENT_STATUS); 
			msg.setClientStatus(device.getStatus());
			msg.setDeviceId(device.getId());
			ntfyObj = msg; 
			EmailNotificationWorker.sendRegisteredNotification(user, device);				
			eventIssuer.fireDeviceRegistrationApprovedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);				
			eventIssuer.fireDeviceStatusChangedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
			// ntfyObj is set only after the status commit, so the cache is updated even if a later
			// notification step throws.
			if (ntfyObj != null) {
				SystemWorkerDispatcher.updateDeviceAuthCache((UpdateDeviceAuthCacheMessage)ntfyObj);
			}
		}
	}
	
	/**
	 * Admin Action, go from pending approval to denied. 
	 * @param deviceId the id of the device to deny
	 * @param session The caller's security context
	 * @throws Exception If the system fails to find the device
	 * @throws Exception If the device has an invalid status. 
	 */
	public static void denyRegistration(String deviceId, UserSession session) throws Exception {
		Connection conn = null; 
		long start = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		Object ntfyObj = null; 
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceVO device = GoDriveDeviceDAO.getDevice(conn, deviceId);
			// This commit closes the read transaction before the status check; the update happens
			// in a later transaction.
			RDBMSDataSource.commit(conn);
			
			// Denial has the same precondition as approval: the device must still be waiting for
			// approval.
			if (device.getStatus() != DeviceClientStatus.APPROVALREQUIRED) {
				String err = DeviceSystemMessages.getLocalizedString(session.getLocale(), "error.device.status.not.pending.approval");
				InvalidDeviceStatusException e = new InvalidDeviceStatusException(err);
				eventIssuer.fireDeviceRegistrationDeniedFailureEvent(start, 
						System.currentTimeMillis(), device, e);
				throw e;
			}
			
			device.setStatus(DeviceClientStatus.APPROVALDENIED);
			GoDriveDeviceDAO.saveDevice(conn, device);
			insertAdminLogGoDriveDevice(conn, AdminActionType.UPDATE, 
					device, AdminLogActions.DENY, session);
			RDBMSDataSource.commit(conn);
			eventIssuer.fireDeviceRegistrationDeniedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);				
			eventIssuer.fireDeviceStatusChangedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);				
			
			UpdateDeviceAuthCacheMessage msg = new UpdateDeviceAuthCacheMessage(UpdateComponent.CLIENT_STATUS);
			msg.setClientStatus(device.getStatus());
			msg.setDeviceId(device.getId());
			ntfyObj = msg; 
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		// Reached only on success, so the message is never null here.
		SystemWorkerDispatcher.updateDeviceAuthCache((UpdateDeviceAuthCacheMessage)ntfyObj);
	}
	
	/**
	 * Regenerates a registration PIN and submits an email notification of the PIN to the WebUser. 
	 * @param deviceId the device to regenerate the PIN for. 
	 * @param session The caller's security context
	 * @return the updated device
	 * @throws Exception If and where it occurs
	 */
	public static GoDriveDeviceVO regenerateRegistrationPIN(String deviceId, UserSession session) throws Exception {
		GoDriveDeviceVO device = null; 
		Object ntfyObj = null;
		Connection conn = null; 
		long start = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);		
		try {
			conn = RDBMSDataSource.getConnection(false);
			device = GoDriveDeviceDAO.getDevice(conn, deviceId);
			// Ends the read transaction; every later save on this connection belongs to a new
			// transaction.
			RDBMSDataSource.commit(conn);
			//Is this an appropriate state? 
			if (device.getStatus() != DeviceClientStatus.PINREQUIRED) {
				// This message uses the admin interface locale, not the session locale used by the
				// other errors in this method.
				String err = DeviceSystemMessages.getLocalizedString(SystemInfo.getAdminInterfaceLocale(), "error.device.status.not.pending.pin");
				InvalidDeviceStatusException e = new InvalidDeviceStatusException(err);
				eventIssuer.fireDevicePinNotificationFailedEvent(start, 
						System.currentTimeMillis(), device, e);
				throw e;
			}
			
			// The PIN length comes from the current device policy each time, so a policy change
			// applies to the next regeneration.
			device.setVerificationPin(generatePIN(WebUserSecuritySettings.getCurrentSettings().getDevicePolicy().getRegistrationPINLength()));
						
			//Does the web user still exist? 
			WebUserDAO webUserDAO = DAOFactory.getInstance(FactoryType.RDBMS).getWebUserDAO();
			WebUserVO user; 
			try {
				 user = webUserDAO.findWebUser(device.getUsername());
			} catch (NoDataFoundException e) {
				//If it doesn't, attach a deactivation source of admin (all pins required are admin's) and put in deactivated status. 
				device.setDeactivationSource(DeviceDeactivationSource.ADMIN);
				// A missing web user makes the device deactivated and commits that change, then
				// throws; the new PIN set above is saved with it.
				device.setDeactivatedOn(new Timestamp(System.currentTimeMillis()));
				
				device.setStatus(DeviceClientStatus.DEACTIVATED);
				eventIssuer.fireDeviceStatusChangedSuccessfulEvent(start, 
						System.currentTimeMillis(), device);

				GoDriveDeviceDAO.saveDevice(conn, device);
				RDBMSDataSource.commit(conn);
				
				UpdateDeviceAuthCacheMessage msg = new UpdateDeviceAuthCacheMessage(UpdateComponent.CLIENT_STATUS);
				msg.setClientStatus(device.getStatus());
				msg.setDeviceId(device.getId());
				// Setting ntfyObj before the throw lets the finally block still push the
				// deactivated status to the auth cache.
				ntfyObj = msg; 
				String err = MessageFormat.format(DeviceSystemMessages.getLocalizedString(session.getLocale(), "error.pin.webuser.notfound"), device.getUsername());

				throw new Exception(err);
			}
			catch (DAOException daoE) {
				LOGGER.error(daoE.getMessage(), daoE);
				throw daoE;
			}

			//Attempt email notify and log
			if (!StringUtilities.isEmpty(user.getEmail())) {
				// SENT is recorded before the send attempt and is kept even if sending fails; that
				// failure only raises an event.
				device.setPinEmailStatus(DevicePinEmailStatus.SENT);
				try {
					EmailNotificationWorker.sendPinNotification(user, device);
					eventIssuer.fireDevicePinNotificationSuccessfulEvent(start, 
							System.currentTimeMillis(), device);
				} catch (Exception e) {
					eventIssuer.fireDevicePinNotificationFailedEvent(start, 
							System.currentTimeMillis(), device, e);
				}
			} else {
				// A user with no email does not stop the regeneration; the PIN is still saved and
				// MISSING records why no notice went out.
				device.setPinEmailStatus(DevicePinEmailStatus.MISSING);
				String err = MessageFormat.format(GoDriveSystemMessages.getBundleString("error.user.no.email"), user.getName());
				eventIssuer.fireDevicePinNotificationFailedEvent(start, 
						System.currentTimeMillis(), device, new NoEmailAddressException(err));
			}
			GoDriveDeviceDAO.saveDevice(conn, device);
			insertAdminLogGoDriveDevice(conn, AdminActionType.UPDATE, device, AdminLogActions.REGENERTATE_PIN, session);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
			
			// The cache update sits in finally because the missing-user path throws after
			// committing the DEACTIVATED status; the null check skips it when nothing changed.
			if (ntfyObj != null) {
				SystemWorkerDispatcher.updateDeviceAuthCache((UpdateDeviceAuthCacheMessage)ntfyObj);
			}
		}
		return device; 
	}
	
	
	/**
	 * Reports the specified device as lost or stolen and puts it in pending deactivation. 
	 * @param deviceId The id of the device
	 * @param source The source of the request. 
	 * @param session The caller's security context
	 * @throws Exception If and where it occurs
	 */
	public static void reportLostStolen(String deviceId, UserSession session, DeviceDeactivationSource source) throws Exception {	
		Connection conn = null;
		Object ntfyObj = null; 
		long start = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceVO device = GoDriveDeviceDAO.getDevice(conn, deviceId);
			// Read and write are in separate transactions; no status precondition is checked, so
			// any status can be reported lost or stolen.
			RDBMSDataSource.commit(conn);			

			//Mark the device as lost or stolen
			device.setLostStolenOn(new Timestamp(System.currentTimeMillis()));
			device.setLostStolen(true);
			
			//Go pending deactivation. 
			device.setStatus(DeviceClientStatus.PENDINGDEACTIVATION);

			// The source is stored now so that deactivateDevice keeps it when it later finishes
			// the deactivation.
			device.setDeactivationSource(source);
			
			GoDriveDeviceDAO.saveDevice(conn, device);
			insertAdminLogGoDriveDevice(conn, AdminActionType.UPDATE, device, AdminLogActions.REPORT_LOST_OR_STOLEN, session);
			RDBMSDataSource.commit(conn);
			eventIssuer.fireDeviceStatusChangedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);
			UpdateDeviceAuthCacheMessage msg = new UpdateDeviceAuthCacheMessage(UpdateComponent.CLIENT_STATUS);
			msg.setClientStatus(device.getStatus());
			msg.setDeviceId(device.getId());
			ntfyObj = msg; 
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		SystemWorkerDispatcher.updateDeviceAuthCache((UpdateDeviceAuthCacheMessage)ntfyObj);
	}
	

	/**
	 * Deactivates a device. 
	 * 
	 * This method assumes that our caller has already done all of the checks and controls necessary to ensure that this device can be deactivated. 
	 * @param androidID the device id to deactivate. 
	 * @param session The caller's security context
	 * @return the updated android device
	 * @throws NoDataFoundException If the device isn't in our system. 
	 * @throws Exception If and where it occurs
	 */
	protected static GoDriveDeviceVO deactivateDevice(UserSession session, String androidID) throws Exception {
		// Unlike the admin actions, this method reads and writes in a single transaction.
		long start = System.currentTimeMillis();
		Connection conn = null;
		GoDriveDeviceVO device = null;
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		try {
			conn = RDBMSDataSource.getConnection(false);
			device = GoDriveDeviceDAO.getDevice(conn, androidID);
			
			//This device is already deactivated. 
			if (device.getStatus() == DeviceClientStatus.DEACTIVATED)
				return device; 
			
			//Our source of deactivation for this device should already be set 
			//if the device is pending deactivation. 
			if (device.getStatus() != DeviceClientStatus.PENDINGDEACTIVATION)
				device.setDeactivationSource(DeviceDeactivationSource.CLIENT);
			
			device.setStatus(DeviceClientStatus.DEACTIVATED);
			device.setDeactivatedOn(new Timestamp(System.currentTimeMillis()));
			GoDriveDeviceDAO.saveDevice(conn, device);
			RDBMSDataSource.commit(conn);
			eventIssuer.fireDeviceStatusChangedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);			
		} catch (NoDataFoundException e) {
			RDBMSDataSource.rollback(conn);
			// device stays null when the lookup itself fails, so the failure event may get a null
			// device.
			eventIssuer.fireDeviceStatusChangedFailureEvent(start, 
					System.currentTimeMillis(), device, e);
			throw e;
		} catch (Exception e) {
			RDBMSDataSource.rollback(conn);
			eventIssuer.fireDeviceStatusChangedFailureEvent(start, System.currentTimeMillis(), device, e);

			// The log text is always English for server logs, whatever the caller's locale.
			String err = MessageFormat.format(DeviceSystemMessages.getEnglishString("sys.error.unknown"), androidID, session.getUserName()); 
			LOGGER.error(err, e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		// Reached only after a successful commit; the early return above never gets here.
		UpdateDeviceAuthCacheMessage msg = new UpdateDeviceAuthCacheMessage(UpdateComponent.CLIENT_STATUS);
		msg.setClientStatus(device.getStatus());
		msg.setDeviceId(device.getId());
		SystemWorkerDispatcher.updateDeviceAuthCache(msg);
		
		return device; 
	}
	
	/**
	 * Initiates a pending deactivation for the device. 
	 * @param deviceId Unique id of the device to deactivate
	 * @param session The caller's security context
	 * @param source The source of the deactivation request
	 * @throws Exception If and where it occurs
	 */
	public static void pendingDeactivate(String deviceId, UserSession session, DeviceDeactivationSource source) throws Exception {
		Connection conn = null; 
		long start = System.currentTimeMillis();
		GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(session);
		Object ntfyObj = null; 
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceVO device = GoDriveDeviceDAO.getDevice(conn, deviceId);
			RDBMSDataSource.commit(conn);			
			
			// Only ACTIVATED or PINREQUIRED devices may enter pending deactivation; every other
			// status is rejected.
			if (device.getStatus() != DeviceClientStatus.ACTIVATED && device.getStatus() != DeviceClientStatus.PINREQUIRED) {
				String err = DeviceSystemMessages.getLocalizedString(session.getLocale(), "error.device.status.not.active.deactivation");
				InvalidDeviceStatusException e = new InvalidDeviceStatusException(err);
				eventIssuer.fireDeviceStatusChangedFailureEvent(start, 
						System.currentTimeMillis(), device, e);
				throw e;
			}
			
			device.setDeactivationSource(source);
			device.setStatus(DeviceClientStatus.PENDINGDEACTIVATION);
			
			GoDriveDeviceDAO.saveDevice(conn, device);
			insertAdminLogGoDriveDevice(conn, AdminActionType.UPDATE, device, AdminLogActions.DEACTIVATE, session);
			RDBMSDataSource.commit(conn);
			eventIssuer.fireDeviceStatusChangedSuccessfulEvent(start, 
					System.currentTimeMillis(), device);
			UpdateDeviceAuthCacheMessage msg = new UpdateDeviceAuthCacheMessage(UpdateComponent.CLIENT_STATUS);
			msg.setClientStatus(device.getStatus());
			msg.setDeviceId(device.getId());
			ntfyObj = msg; 
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		SystemWorkerDispatcher.updateDeviceAuthCache((UpdateDeviceAuthCacheMessage)ntfyObj);
	}

	/**
	 * Delete all devices associated to a webuser
	 * 
	 * @param session user session
	 * @param userId the webuser id
	 */
	public static void deleteDevices(UserSession session, int userId) throws Exception {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceDAO.deleteDevices(conn, userId);
			RDBMSDataSource.commit(conn);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Generates a new PIN of pinLength. Random numerical digit up to length digits. 
	 * @param pinLength Length of PIN to generate
	 * @return the PIN
	 */
	public static String generatePIN(int pinLength) {
		// A new SecureRandom on each call; each digit is uniform over 0 to 9, so a length of 6
		// gives 1,000,000 possible PINs.
		SecureRandom random = new SecureRandom();
		StringBuffer pin = new StringBuffer();
		// A length of zero or less gives an empty PIN. Leading zeros are kept because the result
		// is a string.
		for (int i = 0; i < pinLength; i++) {
			pin.append(random.nextInt(10)); 
		}
		return pin.toString();
	}
	
	/**
	 * Save device and register it
	 * 
	 * @param device the device to register
	 * @throws Exception If it occurs
	 */
	protected static void registerDevice(GoDriveDeviceVO device) throws Exception {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			// Shares the private overload so the device row and its encryption key commit or roll
			// back together.
			registerDevice(conn, device);
			RDBMSDataSource.commit(conn);
		} catch (Exception e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Sets the device folder and re-runs registration, which saves the device and adds a new
	 * encryption key in one transaction.
	 */
	protected static void activateGoDrive(String deviceId, String folder) throws DAOException, CryptoException, UnsupportedEncodingException {
		
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			
			GoDriveDeviceVO device = GoDriveDeviceDAO.getDevice(conn, deviceId);
			device.setFolder(folder);
			registerDevice(conn, device);
			RDBMSDataSource.commit(conn);
		} catch (DAOException | CryptoException | UnsupportedEncodingException e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	private static void registerDevice(Connection conn,
			GoDriveDeviceVO device) throws DAOException, CryptoException, UnsupportedEncodingException {
		// The device is saved before the key is added, so the key insert is keyed by
		// device.getId().
		GoDriveDeviceDAO.saveDevice(conn, device);

		EncryptionInfo pswdEncInfo = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(device.getUserId());
		
		GoDriveEncryptionInfo encInfo = new GoDriveEncryptionInfo(pswdEncInfo, SystemInfo.getProviderName());
		
		// The encrypted UUID is UTF-8 encoded and then Base64 encoded; getDevicePassword reverses
		// exactly this order.
		String uuid = Base64.encode(encInfo.getEncryptedUuid().getBytes("UTF-8"));
		
		GoDriveDeviceDAO.addDeviceEncryptionKey(conn, device.getId(), uuid);
	}
	
	protected static String getDevicePassword(GoDriveDeviceVO device) throws Exception {
		Connection conn = null;
		
		String password = null;

		try {
			conn = RDBMSDataSource.getConnection();
			
			String encryptedUuid = GoDriveDeviceDAO.getDeviceEncryptionKey(conn, device.getId());
			// A device with no stored key yields null instead of an exception.
			if (encryptedUuid != null) {
				EncryptionInfo pswdEncInfo = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(device.getUserId());
				// Base64 decode, then UTF-8 decode, the reverse of registerDevice; the user's
				// encryption info must still match the info used when the key was made.
				encryptedUuid = new String(Base64.decode(encryptedUuid), "UTF-8");

				GoDriveEncryptionInfo encInfo = new GoDriveEncryptionInfo(pswdEncInfo, SystemInfo.getProviderName());
				encInfo.setEncryptedUuid(encryptedUuid);

				password = encInfo.getUuid();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		
		return password;
	}
	
	/**
	 * Save device
	 * 
	 * @param device the device to save
	 * @throws Exception If it occurs
	 */
	protected static void save(GoDriveDeviceVO device) throws Exception {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceDAO.saveDevice(conn, device);
			RDBMSDataSource.commit(conn);
		} catch (Exception e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static void updateLastConnected(String deviceId) throws Exception {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);
			GoDriveDeviceDAO.updateLastConnected(conn, deviceId);
			RDBMSDataSource.commit(conn);
		} catch (Exception e) {
			RDBMSDataSource.rollback(conn);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Writes a log corresponding to the ADMIN interaction with a device
	 * 
	 * @param conn			DB Connection
	 * @param adminActionType	The type of action taken (e.g. DELETE, CREATE, UPDATE)
	 * @param device The device that was updated. 
	 * @param session request user session
	 * @param action Additional action for a greater context
	 * @throws DAOException If it occurs
	 */
	private static void insertAdminLogGoDriveDevice(Connection conn, AdminActionType adminActionType, GoDriveDeviceVO device, AdminLogActions action, UserSession session) throws DAOException {
		// Runs on the caller's connection, so the log entry commits or rolls back with the device
		// change.
		new AdminLogGoDriveDeviceWorker(adminActionType, device, action, session).logEvent(conn, session.getLocale());
	}

	
}
