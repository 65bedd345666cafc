/*
 * Static facade in which every method passes its arguments unchanged to the same-named
 * ProjectDAOImpl method and returns its result, if any. It holds no state and adds no checks, so
 * the connection, SQL and error mapping are handled entirely by ProjectDAOImpl, and any
 * DAOException reaches the caller as thrown there.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.category.CategoryVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class ProjectDAO
{
    /**
     * Public although every member is static; instances carry nothing.
     */
    public ProjectDAO()
    {
    }

    /**
     * Passes category, search text, sort column and sort order through as given; no defaults are
     * applied here for null or empty values.
     */
    public static List<ProjectVO> getProjects(Connection conn, CategoryVO category, String searchText, String sortColumn, String sortOrder)
        throws DAOException
    {
        return ProjectDAOImpl.getProjects(conn, category, searchText, sortColumn, sortOrder);
    }

    /**
     * Overload keyed only by domain id.
     */
    public static List<ProjectVO> getProjects(Connection conn, int domainId) throws DAOException
    {
        return ProjectDAOImpl.getProjects(conn, domainId);
    }

    public static int insert(Connection conn, ProjectVO project) throws DAOException
    {
        return ProjectDAOImpl.insert(conn, project);
    }

    /**
     * Delete by value object returns an int, while the overload below takes project and domain ids
     * and returns nothing.
     */
    public static int delete(Connection conn, ProjectVO vo) throws DAOException
    {
        return ProjectDAOImpl.delete(conn, vo);
    }

    public static void delete(Connection conn, int projectId, int domainId) throws DAOException
    {
        ProjectDAOImpl.delete(conn, projectId, domainId);
    }

    public static void update(Connection conn, ProjectVO vo) throws DAOException
    {
        ProjectDAOImpl.update(conn, vo);
    }

    /**
     * The status string and timestamp are forwarded as given, null included.
     */
    public static void updateLastRunInfo(Connection conn, int id, String lastRunStatus, Timestamp lastRunDate) throws DAOException
    {
        ProjectDAOImpl.updateLastRunInfo(conn, id, lastRunStatus, lastRunDate);
    }

    public static ProjectVO getDetails(Connection conn, int projectId) throws DAOException
    {
        return ProjectDAOImpl.getDetails(conn, projectId);
    }

    /**
     * Second lookup form, keyed by project name together with domain id rather than by project id
     * alone.
     */
    public static ProjectVO getDetails(Connection conn, String projectName, int domainId) throws DAOException
    {
        return ProjectDAOImpl.getDetails(conn, projectName, domainId);
    }

    public static boolean doesProjectExist(Connection conn, String projectName, int domainId) throws DAOException
    {
        return ProjectDAOImpl.doesProjectExist(conn, projectName, domainId);
    }

    public static int getProjectStatisticCount(Connection conn) throws DAOException
    {
        return ProjectDAOImpl.getProjectStatisticCount(conn);
    }

    public static int getProjectCount(Connection conn, List<CategoryVO> categories) throws DAOException
    {
        return ProjectDAOImpl.getProjectCount(conn, categories);
    }

    public static void updateProjectXML(Connection conn, String projectXML, int projectId) throws DAOException
    {
        ProjectDAOImpl.updateProjectXML(conn, projectXML, projectId);
    }

    public static String getProjectXML(Connection connection, int projectId) throws DAOException
    {
        return ProjectDAOImpl.getProjectXML(connection, projectId);
    }

    /**
     * Both the old and the new domain id are passed along with the project id.
     */
    public static void switchDomain(Connection connection, int projectId, int oldDomainId, int newDomainId) throws DAOException
    {
        ProjectDAOImpl.switchDomain(connection, projectId, oldDomainId, newDomainId);
    }
}
