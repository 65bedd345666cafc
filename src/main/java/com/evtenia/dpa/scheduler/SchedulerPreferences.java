package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whether the project scheduler and the monitor scheduler run on this system. Both are kept in
 * the settings table under the "scheduler." keys and are on unless a setting says "false".
 */
public class SchedulerPreferences implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerPreferences.class);

	public static final String PROJECT_SCHEDULER_ENABLED = "scheduler.projects.enabled";
	public static final String MONITOR_SCHEDULER_ENABLED = "scheduler.monitors.enabled";

	private static SchedulerPreferences instance = null;

	/**
	 * Both default to on, so a system with no stored setting runs both schedulers.
	 */
	private boolean projectSchedulerEnabled = true;
	private boolean monitorSchedulerEnabled = true;

	private SchedulerPreferences()
	{
	}

	/**
	 * The shared instance, loaded from the settings table on first use.
	 */
	public static synchronized SchedulerPreferences getCurrentPreferences()
	{
		// The first call loads from the database. Later calls return the same object without
		// reading again.
		if (instance == null)
		{
			instance = new SchedulerPreferences();
			instance.load();
		}
		return instance;
	}

	/**
	 * Reads the "scheduler." settings. On a database error the values held so far stay in effect.
	 */
	public void load()
	{
		SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		try
		{
			Map<?, ?> prefs = dao.getSettingsAsMap("scheduler.%");
			Object value = prefs.get(PROJECT_SCHEDULER_ENABLED);
			// A key that is missing keeps the value already held, so on a reload it does not fall
			// back to true.
			if (value != null)
				projectSchedulerEnabled = !"false".equalsIgnoreCase(value.toString());
			value = prefs.get(MONITOR_SCHEDULER_ENABLED);
			if (value != null)
				monitorSchedulerEnabled = !"false".equalsIgnoreCase(value.toString());
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Stores both flags and asks every system to reload them.
	 */
	public void save() throws DAOException
	{
		SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
		// Both flags are always written, as "true" or "false".
		List<SettingVO> settings = new ArrayList<SettingVO>(2);
		settings.add(new SettingVO(PROJECT_SCHEDULER_ENABLED, String.valueOf(projectSchedulerEnabled)));
		settings.add(new SettingVO(MONITOR_SCHEDULER_ENABLED, String.valueOf(monitorSchedulerEnabled)));
		dao.update(settings);

		// This runs only after the update succeeded, so other systems reload values that are
		// already stored. If the update throws, nothing is refreshed.
		SystemWorkerDispatcher.refreshCache(CacheType.SCHEDULER_PREFERENCES);
	}

	public boolean isProjectSchedulerEnabled()
	{
		return projectSchedulerEnabled;
	}

	public void setProjectSchedulerEnabled(boolean projectSchedulerEnabled)
	{
		this.projectSchedulerEnabled = projectSchedulerEnabled;
	}

	public boolean isMonitorSchedulerEnabled()
	{
		return monitorSchedulerEnabled;
	}

	public void setMonitorSchedulerEnabled(boolean monitorSchedulerEnabled)
	{
		this.monitorSchedulerEnabled = monitorSchedulerEnabled;
	}

	/**
	 * A copy that is not loaded from the database; saving it updates the stored settings.
	 */
	@Override
	public Object clone()
	{
		// The fields are copied into a new object, so setters on the copy do not touch the shared
		// instance.
		SchedulerPreferences copy = new SchedulerPreferences();
		copy.projectSchedulerEnabled = this.projectSchedulerEnabled;
		copy.monitorSchedulerEnabled = this.monitorSchedulerEnabled;
		return copy;
	}
}
