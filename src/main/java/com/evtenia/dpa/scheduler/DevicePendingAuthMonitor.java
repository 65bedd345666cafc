package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.sql.Connection;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the GoDrive devices that started to register more than a day ago and never finished signing in (still pending authentication).
 */
public class DevicePendingAuthMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DevicePendingAuthMonitor.class);
	private static DevicePendingAuthMonitor instance = null;

	private DevicePendingAuthMonitor()
	{
	}

	public static synchronized DevicePendingAuthMonitor getInstance()
	{
		if (instance == null)
			instance = new DevicePendingAuthMonitor();
		return instance;
	}

	public void run()
	{
		try
		{
			// Only the cluster master removes devices.
			if (!ClusterManager.getInstance().isMaster())
				return;
			// The cutoff is 24 hours (86,400,000 ms) before now.
			long cutoff = System.currentTimeMillis() - 24L * 60L * 60L * 1000L;
			Connection connection = null;
			int removed = 0;
			try
			{
				connection = RDBMSDataSource.getConnection();
				for (GoDriveDeviceVO device : GoDriveDeviceDAO.getDevicesByStatus(connection, DeviceClientStatus.PENDINGAUTHENTICATION))
				{
					// Devices without a creation date are kept.
					if (device.getCreatedOn() != null && device.getCreatedOn().getTime() < cutoff)
					{
						// A delete that throws ends the loop: the connection is still closed, the
						// error is logged and no count is logged.
						GoDriveDeviceDAO.deleteDevice(connection, device);
						removed++;
					}
				}
			}
			finally
			{
				RDBMSDataSource.closeConnection(connection);
			}
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.pendingDevicesRemoved"), String.valueOf(removed)));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
