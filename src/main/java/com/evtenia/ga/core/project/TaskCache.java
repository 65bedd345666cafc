package com.evtenia.ga.core.project;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TaskCategoryVO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.data.db.project.TaskVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide cache of task definitions, built once on first use. Built-in tasks are loaded at
 * construction, and again by refresh only if that load failed; refresh always reloads the custom tasks.
 */
public class TaskCache
{
	private final static Logger LOGGER = LoggerFactory
			.getLogger(TaskCache.class);

	private Map<Integer, TaskVO> taskMap = null;
	private List<TaskVO> deprecatedTasks = null;
	private List<TaskVO> customTasks = null;
	private List<TaskCategoryVO> categories = null;
	private volatile boolean tasksLoaded = false;

	private static class TaskCacheHolder
	{
		public static final TaskCache INSTANCE = new TaskCache();
	}

	private TaskCache()
	{
		// Nothing is loaded yet, so refresh runs init first; init also takes the category list
		// from TaskCategories.
		refresh();
	}

	public static TaskCache getInstance()
	{
		return TaskCacheHolder.INSTANCE;
	}

	private void init()
	{
		SystemSession sysSession = new SystemSession();
		this.categories = TaskCategories.getInstance().getCategories();
		this.taskMap = Collections.synchronizedMap(new TreeMap<Integer, TaskVO>());
		this.deprecatedTasks = new ArrayList<TaskVO>();
		TaskVO taskVO;
		try
		{
			List<TaskVO> lst = ProjectAPI.getTasks(sysSession);
			Iterator<TaskVO> ie = lst.iterator();
			while (ie.hasNext())
			{
				taskVO = ie.next();
				// Deprecated custom tasks are dropped entirely. Deprecated built-in tasks go only
				// to the outdated list and are never found through getTask.
				if (taskVO.isDeprecated())
				{
					if (!taskVO.isCustomTask())
						this.deprecatedTasks.add(taskVO);
					continue;
				}
				if (!taskVO.isCustomTask())
					this.taskMap.put(taskVO.getTaskId(), taskVO);
			}
			this.tasksLoaded = true;
		} catch (DAOException e)
		{
			// On a load failure the cache stays empty until the next refresh, which calls init
			// again.
			TaskCache.LOGGER.error(e.getMessage(), e);
		}
	}
	
	public void refresh(){
		if (!this.tasksLoaded)
			init();
		SystemSession sysSession = new SystemSession();
		try
		{
			// The list is replaced as a whole rather than changed in place, so a list returned
			// earlier is not altered by a refresh.
			this.customTasks = ProjectAPI.getCustomTasks(sysSession);
		} catch (DAOException e)
		{
			// Falls back to an empty list so callers never get null after a failed reload.
			this.customTasks = new ArrayList<TaskVO>(0);
			LOGGER.error(e.getMessage(), e);
		}
	}

	public List<TaskCategoryVO> getCategories()
	{
		return this.categories;
	}

	public TaskVO getTask(int taskId)
	{
		return this.taskMap.get(Integer.valueOf(taskId));
	}

	public List<TaskVO> getCustomTasks(){
		return this.customTasks;
	}
	
	public List<TaskVO> getOutdatedTasks(){
		return this.deprecatedTasks;
	}
}
