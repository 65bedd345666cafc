/*
 * Runs project persistence work through static methods, each of which takes its own connection
 * from RDBMSDataSource and closes it in a finally block. Insert, delete and update make the DAO
 * change and write the admin-log entry on one connection, then commit, rolling back on the
 * exceptions they catch. Only after a successful commit do they build an UpdateProjectCacheMessage
 * and pass it to SystemWorkerDispatcher, so the cache update is sent only for stored changes. The
 * read methods delegate to the DAOs or to ProjectWorker. The private helpers write admin-log
 * entries, check project files and build a project's folder path.
 */
package com.evtenia.ga.core.project;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateProjectCacheMessage;
import com.evtenia.ga.core.adminlog.AdminLogProjectWorker;
import com.evtenia.ga.core.category.CategoryWorker;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;
import com.evtenia.ga.data.db.secureform.SecureFormDAO;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.compiler.DefaultCompilerMessages;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectController 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectController.class);

	/**
	 * Gets the projects in the given category and all associated
	 * details.
	 */
	protected static List<ProjectVO> getProjects(CategoryVO category) throws DAOException
	{
		// default sort by name, ascending
		final String sortColumn = "proj_name_lc";
		final String sortDirection = "asc";

		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			return ProjectDAO.getProjects(connection, category,
				null, sortColumn, sortDirection);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Gets the projects in the given category and all associated
	 * details.
	 * @throws DAOException
	 */
	protected static List<ProjectVO> getProjects(CategoryVO category,
		String filter, String sortColumn, String sortDirection) throws DAOException
	{
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			return ProjectDAO.getProjects(connection, category,
				filter, sortColumn, sortDirection);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}


	/**
	 * Inserts project to database.
	 *
	 *
	 * @throws DAOException
	 */
	protected static int insert(UserSession session, ProjectVO proj, Project project, boolean saveProjectFile)
		throws DAOException, BasicValidationException
	{
		int projectId = 0;
		UpdateProjectCacheMessage message = null;
		Connection connection = null;

		try
		{
			// don't allow if in limited mode.
			if ( ProductLicenseAPI.isLimitedMode() )
			{
				String message1 = ProjectMessages.getString("error.limitedMode");
				throw new BasicValidationException(message1);
			}

			// domain id must exist
			String error = DomainWorker.validateDomainExists(((ProjectV1)project).getDomain());
			// validateDomainExists returns an error text or null. The cast to ProjectV1 just
			// before this requires project to be that implementation; any other Project throws
			// ClassCastException.
			if ( error != null )
				throw new BasicValidationException(error);

			// store the project XML on the value object
			if (saveProjectFile)
			{
				String xml = ProjectUtilities.getProjectXML(project,
					session.getLocale());

				proj.setProjectXML(xml);
			}

			// Opened only after the license check, the domain check and XML generation. Every
			// write method here passes false and then commits or rolls back explicitly.
			connection = RDBMSDataSource.getConnection(false);

			// With a limited license, we only allow 10 projects
			if ( ProductLicenseAPI.isLimitedLicense() )
			{
				// Get current project count
				int count = ProjectDAO.getProjectStatisticCount(connection);
				// With 9 existing projects the insert goes ahead; with 10 or more it is rejected,
				// and the message is formatted with the same limit of 10.
				if ( count >= 10 )
				{
					String message1 = ProjectMessages.getString("error.projectCountExceeded");

					message1 = MessageFormat.format(message1, Integer.valueOf(10));

					throw new BasicValidationException(message1);
				}
			}

			// insert it
			projectId = ProjectDAO.insert(connection, proj);
			// The generated id is set on proj before the admin-log entry and the cache message use
			// it.
			proj.setId(projectId);

			insertAdminLogProjectEntry(connection, AdminActionType.ADD, proj, project, session);

			RDBMSDataSource.commit(connection);

			// Built only after commit, so the finally block sends a cache update only for a stored
			// project; a failed insert leaves message null.
			message = new UpdateProjectCacheMessage(proj, true, false);

			return projectId;
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			// The connection is closed first, then the cache update is dispatched.
			RDBMSDataSource.close(connection);

			if ( message != null )
				SystemWorkerDispatcher.updateProjectCache(message);
		}
	}

	/**
	 * Deletes the given project.
	 */
	protected static int delete(UserSession session, ProjectVO proj, File projectFile, boolean ignoreProjectReferences)
		throws DAOException, BasicValidationException, IOException
	{
		int count = 0;
		UpdateProjectCacheMessage message = null;
		Connection connection = null;
		String xml = "";

		try
		{
			connection = RDBMSDataSource.getConnection(false);

			//if project is remote serving by Agent it will have an agent id, or agent group id > 0
			boolean remote = (proj.getAgentId() > 0 || proj.getAgentGroupId() > 0) ? true: false;

			// Make sure that no one references this project.
			if ( !ignoreProjectReferences )
			{
				// build project path
				String path = getAbsolutePath(connection, proj);

				// Check scheduled jobs
				int jobcount = ScheduledJobDAO.getCountByProjectLocation(connection,
					proj.getDomain().getId(), path, proj.getAgentId(), proj.getAgentGroupId());

				// check monitor
				int monitorcount = MonitorDAO.getCountByProjectLocation(connection,
						proj.getDomain().getId(), path, proj.getAgentId(), proj.getAgentGroupId());

				// Trigger and secure-form counts stay 0 for remote projects, so those projects are
				// checked only against scheduled jobs and monitors.
				int triggercount = 0;
				int secureformCount = 0;
				
				if(!remote)
				{
					// Check triggers
					triggercount = RDBMSDAOFactory.getInstance().getTriggerDAO()
								.getCountByProjectLocation(connection, proj.getDomain().getId(), path);
	
					secureformCount = SecureFormDAO.getCountByProjectLocation(connection, proj.getDomain().getId(), path);
				}

				// Any non-zero count blocks the delete. For example, 1 job and 2 monitors give a
				// validation error built from all four counts, and the catch below rolls back the
				// open transaction.
				if ( jobcount > 0 || monitorcount > 0 || triggercount > 0 || secureformCount > 0)
				{
					// found references

					String message2 = ProjectWorker.buildProjectReferenceError(proj.getName(), jobcount, monitorcount, triggercount, secureformCount);

					throw new BasicValidationException(message2);
				}
			}

			//determine XML content for log entry
			if ( remote )
			{
				//remote project, get XML from database
				xml = ProjectDAO.getProjectXML(connection, proj.getId());
			}
			else
			{
				// read the file before it is deleted
				if(projectFile.exists())
					xml = FileUtilities.readAll(projectFile);
			}

			// delete the project
			count = ProjectDAO.delete(connection, proj);
			// The log entry gets the XML captured above, because a local project's file is deleted
			// right after this.
			insertAdminLogProjectEntry(connection, AdminActionType.DELETE,
					session.getUserName(), session.getUserId(), proj, xml, session);

			// The file is deleted before commit, so if deletion fails the IOException leads to a
			// rollback and the database row stays. A file that is already missing is not an error.
			if(!remote && projectFile.exists() && !projectFile.delete())
			{
				String message1 = MessageFormat.format(ProjectMessages.getString("error.deleteProjectFile"), proj.getName());
				throw new IOException(message1);
			}

			RDBMSDataSource.commit(connection);

			message = new UpdateProjectCacheMessage(proj, false, true);
		}
		catch (DAOException | BasicValidationException | IOException e)
		{
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}

		// Reached with a message only when commit succeeded. The returned count is the value
		// ProjectDAO.delete gave.
		if ( message != null )
			SystemWorkerDispatcher.updateProjectCache(message);

		return count;
	}

	/**
	 * Updates the details for the given project.
	 */
	protected static void update(UserSession session, ProjectVO proj, Project project, boolean updateXml)
		throws DAOException
	{
		UpdateProjectCacheMessage message = null;
		Connection connection = null;
		String xml = null;

		try
		{
			connection = RDBMSDataSource.getConnection(false);

			// update the details.
			ProjectDAO.update(connection, proj);

			// When updateXml is false the stored XML is left unchanged, and project is used only
			// for the admin-log entry.
			if (updateXml)
			{
				xml = ProjectUtilities.getProjectXML(project, session.getLocale());
				ProjectDAO.updateProjectXML(connection, xml, proj.getId());
			}

			insertAdminLogProjectEntry(connection, AdminActionType.UPDATE, proj, project, session);

			RDBMSDataSource.commit(connection);

			message = new UpdateProjectCacheMessage(proj, true, true);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(connection);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}

		if ( message != null )
			SystemWorkerDispatcher.updateProjectCache(message);
	}

	protected static void updateLastRunInfo(UserSession session, int projectId, String name, Timestamp date) throws DAOException
	{
		Connection connection = null;

		try
		{
			// Uses getConnection() without the false argument and makes no explicit commit, unlike
			// insert, delete and update.
			connection = RDBMSDataSource.getConnection();
			ProjectDAO.updateLastRunInfo(connection, projectId, name, date);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}

		// The cache message carries a ProjectVO holding only the id. It is sent only if the DAO
		// call did not throw.
		ProjectVO vo = new ProjectVO();
		vo.setId(projectId);

		UpdateProjectCacheMessage message = new UpdateProjectCacheMessage(vo, false, true);
		SystemWorkerDispatcher.updateProjectCache(message);
	}
	/**
	 * Get the details of the project.
	 */
	protected static ProjectVO getDetails(ProjectVO project) throws DAOException
	{
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			return ProjectWorker.getProject(connection, project.getId());
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Get the details of the project.
	 */
	protected static ProjectVO getDetails(String name, int categoryId) throws DAOException
	{
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			return ProjectWorker.getProject(connection, name, categoryId);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Get the details of the project.
	 */
	protected static ProjectVO getDetails(UserSession session, String projectName, int categoryId, boolean useCache) throws DAOException
	{
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			return ProjectWorker.getDetails(connection, projectName, categoryId, useCache);

		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Checks if project with the given name exists within the specified category.
	 */
	protected static boolean doesProjectExist(UserSession session, String projectName, int categoryId) throws DAOException
	{
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			return ProjectDAO.doesProjectExist(connection, projectName, categoryId);

		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Gets the count of the number of projects within the category.
	 * @throws DAOException
	 */
	protected static int getProjectCount(UserSession session, CategoryVO category, boolean includeSubFolders) throws DAOException
	{
		int count = 0;
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			// The given category is always counted. With includeSubFolders, the children from
			// CategoryWorker.getChildren, fetched with the session user's id, are added to the
			// list.
			List<CategoryVO> categories = new ArrayList<CategoryVO>(10);
			categories.add(category);

			// get the sub categories as well, if necessary
			if ( includeSubFolders )
				categories.addAll(CategoryWorker.getChildren(connection,
					session.getUserId(), category, includeSubFolders));

			if ( categories.size() > 0 )
			{
				count = ProjectDAO.getProjectCount(
					connection, categories);
			}
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}

		return count;
	}


	/**
	 * Gets the summary information for a project execution history.
	 */
	protected static ProjectExecutionHistoryResults search(UserSession session, ProjectExecutionHistoryRequest request) throws DAOException
	{
		ProjectExecutionHistoryResults results = new ProjectExecutionHistoryResults();

		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			// get total records, then calculate the proper offset for LazyTableList
			int totalRecords = JobDAO.countByProjectId(connection,
				request.getProjectId(), request.getFilters());

			// The recomputed offset replaces the request's own, so callers that read
			// request.getOffset() afterwards see the adjusted value.
			results.setTotalRecords(totalRecords);

			request.setOffset(LazyDataUtilities.determineProperOffset(
				totalRecords, request.getItemsPerPage(), request.getOffset()));

			// With no matching jobs the page query is skipped, and the results carry only the
			// total of 0.
			if ( totalRecords > 0 )
			{
				results.setJobs(JobDAO.searchByProjectId(
					connection, request.getProjectId(),request.getFilters(),
					request.getSortColumn(), request.getSortOrder(), request.getOffset(),
					request.getItemsPerPage()));
			}
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}

		return results;
	}

	/**
	 * Overload used by delete: the caller supplies the user name, user id and the XML captured
	 * before the project was removed.
	 */
	private static void insertAdminLogProjectEntry(Connection connection,
			AdminActionType  action, String userName, int userId, ProjectVO proj, String xml, UserSession userSession) throws DAOException, IOException
	{
		AdminLogProjectWorker worker = new AdminLogProjectWorker(action,userName, userId, proj, xml, userSession);
		worker.logEvent(connection, userSession.getLocale());
	}


	/**
	 * Overload used by insert and update; the worker gets the Project object itself rather than
	 * XML text.
	 */
	private static void insertAdminLogProjectEntry(Connection connection, AdminActionType action,
			ProjectVO proj, Project project, UserSession session) throws DAOException
	{
		AdminLogProjectWorker worker=new AdminLogProjectWorker(action, proj, project, session);
		worker.logEvent(connection,session.getLocale());
	}

	protected static void saveProjectXML(UserSession session, int projectId, Project project) throws DAOException
	{
		Connection connection = null;

		try
		{
			connection = RDBMSDataSource.getConnection();

			// The XML is rendered in the session locale and then written by project id.
			String xml = ProjectUtilities.getProjectXML(project, session.getLocale());

			ProjectDAO.updateProjectXML(connection,xml, projectId);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Returns the project XML, or an empty string after logging when any step throws. When
	 * isRemote is true, the XML is read from projectFile as UTF-8 after checkProjectFile;
	 * otherwise it comes from the database by id and projectFile is not used.
	 */
	protected static String getProjectXML(int projectId, File projectFile, boolean isRemote)
	{
		Connection connection = null;
		String xml = "";

		try
		{
			if ( isRemote )
			{
				checkProjectFile(projectFile);
				xml = FileUtilities.readAll(projectFile, "UTF-8");
			}
			else
			{
				connection = RDBMSDataSource.getConnection();

				xml = ProjectDAO.getProjectXML(connection, projectId);
			}
		}
		catch (Exception e)
		{
			xml = "";
			LOGGER.error(e.getMessage(), e);
		}
		finally
		{
			// Runs on both branches; on the file branch the connection is still null when it gets
			// here.
			RDBMSDataSource.close(connection);
		}

		return xml;
	}

	/**
	 * Checks existence, then that the path is a regular file, then read permission. It stops at
	 * the first failure with a DAOException whose message is formatted with "project" and the
	 * file.
	 */
	private static void checkProjectFile(File file) throws DAOException
	{
		if (!file.exists())
		{
			String message1 = DefaultCompilerMessages.getString("error.projectFileNotFound");

			message1 = MessageFormat.format(message1, "project", file);
			throw new DAOException(message1);
		}

		if (!file.isFile())
		{
			String message1 = DefaultCompilerMessages.getString("error.projectFileNotDataFile");

			message1 = MessageFormat.format(message1,
				"project", file);
			throw new DAOException(message1);
		}

		// check that we have permission to read from the project file
		if (!file.canRead())
		{
			String message1 = DefaultCompilerMessages.getString("error.projectFileNotReadable");

			message1 = MessageFormat.format(message1,
				"project", file);
			throw new DAOException(message1);
		}
	}

	/**
	 * Synchronized on the ProjectController class. The project is reloaded by id, so its stored
	 * category and name are used rather than those on proj. For example, category path "/Finance"
	 * with project "Payroll" gives "/Finance/Payroll", and "/" gives "/Payroll".
	 */
	private synchronized static String getAbsolutePath(Connection connection, ProjectVO proj) throws DAOException
	{
		ProjectVO project = ProjectWorker.getProject(connection, proj.getId());

		int categoryId  = project.getCategoryId();
		CategoryVO category = new CategoryVO();
		category.setId(categoryId);

		String path = CategoryWorker.getAbsolutePath(connection, category);

		// append trailing slash if it isn't present
		if ( !path.endsWith("/") )
			path += "/";

		path += project.getName();

		return path;
	}
}
