/*
 * Static entry points for device persistence. Each method takes a JDBC Connection from the caller
 * and passes it on to GoDriveDeviceDAOImpl. Two methods add logic of their own. saveDevice chooses
 * insert or update by whether the device has an id. findDevices runs a list query and a count
 * query and puts both results into one DeviceSearchResults.
 */
package com.evtenia.ga.data.db.godrive.device;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;

import java.sql.Connection;
import java.util.List;

public class GoDriveDeviceDAO {

	public static List<GoDriveDeviceVO> getDevicesByStatus(Connection conn, DeviceClientStatus status)
			throws DAOException {
		
		return GoDriveDeviceDAOImpl.getDevicesByStatus(conn, status);
	}
	
	public static void updateUser(Connection conn, String deviceId, int newUserId, String newUserName, int newDomainId)
			throws DAOException {
		
		GoDriveDeviceDAOImpl.updateUser(conn, deviceId, newUserId, newUserName, newDomainId);
	}
	
	public static GoDriveDeviceVO getDevice(Connection conn, String deviceId)
			throws DAOException {
		
		return GoDriveDeviceDAOImpl.getDevice(conn, deviceId);
	}
	
	public static GoDriveDeviceVO getDevice(Connection conn, String deviceId, int userId)
			throws DAOException {
		
		return GoDriveDeviceDAOImpl.getDevice(conn, deviceId, userId);
	}
	
	/**
	 * A null id marks a new device. The id returned by insert is written back onto the same
	 * object, so the caller sees it, and a second save of that object updates instead of inserting
	 * again.
	 */
	public static void saveDevice(Connection conn, GoDriveDeviceVO device)
			throws DAOException {
		
		if (device.getId() == null) {
			String id = GoDriveDeviceDAOImpl.insert(conn, device);
			device.setId(id);
		} else {
			GoDriveDeviceDAOImpl.update(conn, device);
		}
	}

	/**
	 * Only the device id is passed, so the timestamp written is chosen by
	 * GoDriveDeviceDAOImpl.updateLastConnect.
	 */
	public static void updateLastConnected(Connection conn, String deviceId)
			throws DAOException {
		
		GoDriveDeviceDAOImpl.updateLastConnect(conn, deviceId);
	}

	
	/**
	 * Only the device's id is used, so device must be non-null, and its other fields play no part
	 * in the delete.
	 */
	public static void deleteDevice(Connection conn, GoDriveDeviceVO device)
			throws DAOException {

		GoDriveDeviceDAOImpl.delete(conn, device.getId());
	}

	/**
	 * Acts on every device of userId in one call, unlike deleteDevice, which targets a single id.
	 */
	public static void deleteDevices(Connection conn, int userId)
			throws DAOException {

		GoDriveDeviceDAOImpl.deleteDevices(conn, userId);
	}

	public static void addDeviceEncryptionKey(Connection conn, String deviceId, String encryptionKey)
			throws DAOException {

		GoDriveDeviceDAOImpl.addDeviceEncryptionKey(conn, deviceId, encryptionKey);		
	}
	
	public static String getDeviceEncryptionKey(Connection conn, String deviceId)
			throws DAOException {

		return GoDriveDeviceDAOImpl.getDeviceEncryptionKey(conn, deviceId);
	}
	
	public static int getGoDriveDeviceCount(Connection conn)
			throws DAOException {

		return GoDriveDeviceDAOImpl.getGoDriveDeviceCount(conn);
	}
	
	/**
	 * Calls the list query and then the count query with the same request. totalRecords comes from
	 * the count call, not from devices.size().
	 */
	public static DeviceSearchResults findDevices(Connection conn, DeviceSearchRequest request)
			throws DAOException {
		
		DeviceSearchResults results = new DeviceSearchResults();
		
		List<GoDriveDeviceVO> devices = GoDriveDeviceDAOImpl.findDevices(conn, request);
		int totalRecords = GoDriveDeviceDAOImpl.findDevicesCount(conn, request);
		
		results.setDevices(devices);
		results.setTotalRecords(totalRecords);
		
		return results;
	}

	public static void switchUserDomains(Connection conn, int oldDomainId, int newDomainId) throws DAOException {
		GoDriveDeviceDAOImpl.switchUserDomains(conn, oldDomainId, newDomainId);
	}

}
