/*
 * Serves task data and the designer palette. Each data method takes a connection from
 * RDBMSDataSource, calls one TaskDAO method and closes the connection in finally. Insert, delete
 * and update also commit, roll back on DAOException, and refresh the task cache after commit.
 * getComponents turns the mapper's entries for a category into UI Component objects, using
 * TaskCache for tasks and Components for named entries.
 */
package com.evtenia.ga.core.project;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TaskCategoryVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.data.db.project.TaskDAO;
import com.evtenia.ga.data.db.project.TaskType;
import com.evtenia.ga.data.db.project.TaskVO;
import com.evtenia.ga.ui.admin.projects.designer.Component;
import com.evtenia.ga.ui.admin.projects.designer.TaskTreeFormMessages;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskController {

	private final static Logger LOGGER = LoggerFactory.getLogger(TaskController.class);

	/**
	 * Read-only: the connection comes from the no-argument getConnection and is closed even when
	 * TaskDAO throws.
	 */
	public static List<TaskVO> getTasks(UserSession userInfo) throws DAOException {
		
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();

			return TaskDAO.getTasks(conn);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Commits before refreshing TASK_CACHE, so the refresh follows only a committed insert. On
	 * DAOException the connection is rolled back, the exception is rethrown and no refresh is
	 * made. delete and update follow the same steps.
	 */
	protected static void insert(UserSession userInfo, TaskVO entity) throws DAOException {

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);

			TaskDAO.insert(conn, entity);
			RDBMSDataSource.commit(conn);
			SystemWorkerDispatcher.refreshCache(CacheType.TASK_CACHE);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw (e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	public static void delete(UserSession userInfo, TaskVO entity) throws DAOException {

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);

			TaskDAO.delete(conn, entity);
			RDBMSDataSource.commit(conn);
			SystemWorkerDispatcher.refreshCache(CacheType.TASK_CACHE);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw (e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	public static void update(UserSession userInfo, TaskVO entity) throws DAOException {

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection(false);

			TaskDAO.update(conn, entity);
			RDBMSDataSource.commit(conn);
			SystemWorkerDispatcher.refreshCache(CacheType.TASK_CACHE);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(conn);
			throw (e);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Keeps the mapper's order and drops entries whose visible flag is false; a null list from the
	 * mapper gives an empty result.
	 */
	public static List<Component> getComponents(TaskCategoryVO category, TaskVisibility taskVisib, Locale locale) {
		
		List<CategoryComponent> compIDs = TaskCategoriesMapper.getInstance().getComponents(category.getTag(), taskVisib);
		List<Component> components = new ArrayList<Component>();
		TaskCache tc = TaskCache.getInstance();
		if (compIDs != null) {
			for (CategoryComponent compID : compIDs) {
				if (!compID.isVisible())
					continue;
				Component comp = null;
				if (compID.isTask()) {
					TaskVO task = tc.getTask(compID.getId());
					// An ID unknown to the task cache is logged and skipped, and the category
					// still shows its other entries.
					if (task == null) {
						LOGGER.error("Task ID '"+compID.getId()+"' is unknown.");
						continue;
					}
					// For example, tag name "copy" and version 2 give "copy 2".
					String tag = task.getTagName()+" "+task.getVersion();
					comp = new Component();
					String taskName = task.getTaskName();
					// With a localized label "Mail", a task named "Mail Send" is shown as "Send",
					// and the label becomes the search prefix. A name that does not start with the
					// label is kept whole.
					if (category.isUseCategoryAsPrefix()) {
						String categoryTag = TaskTreeFormMessages.getUIString("label."+category.getTag(),locale);
						comp.setSearchPrefix(categoryTag);
						if (taskName.startsWith(categoryTag))
							taskName = taskName.substring(categoryTag.length()).trim();
					}
					comp.setName(taskName);
					comp.setDescription(task.getDescription());
					comp.setTag(tag);
					// A category with a parent gives "tcc indentedComp" and marks the entry as a
					// child.
					String style = "tcc";
					if (category.getParent() != null) {
						comp.setChildComponent(true);
						style += " "+"indentedComp";
					}
					comp.setStyleClass(style);
					if (compID.hasSubElements()) {
						comp.setId(compID.getId());
					}
				}
				else {
					comp = Components.getInstance().getComponent(compID.getTag());
				}
				components.add(comp);
			}
		}
		return components;		
	}

	public static List<TaskVO> getCustomTasks(UserSession userInfo)  throws DAOException {
	
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();

			return TaskDAO.getCustomTasks(conn);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	protected static List<TaskVO> getTasks(TaskType type) throws DAOException {

		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();

			return TaskDAO.getTasks(conn,type);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}
}
