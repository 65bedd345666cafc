/*
 * Reads and writes rows of the dpa_project table through static JDBC helpers that all take a
 * caller-supplied Connection and close only the statements they open. Each select lists the same
 * thirteen columns in the same order and maps them positionally into a ProjectVO, turning
 * domain_id into a domain object through DomainWorker. Writes keep proj_name_lc as the lowercase
 * copy of proj_name, and store the project XML separately as UTF-8 bytes in project_data. SQL
 * failures are rethrown as DAOException; insert, update and getProjectCount first check for
 * integrity violations and raise DataIntegrityException instead.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.category.CategoryVO;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ProjectDAOImpl {
    private static final String TABLE_NAME = "dpa_project";

    /**
     * Lists the projects of one category, optionally narrowed by a case-insensitive substring
     * match on the name, ordered by the caller's column and direction. For example, search "Sales"
     * binds "%sales%" as the second parameter. The ordering cannot be a bind parameter, because
     * JDBC placeholders cannot stand for column names, so sortCol and sortDir are checked by
     * validateOrderBy against ProjectSortColumns first and then appended to the query text. Every
     * Throwable, including a null category, is wrapped in DAOException.
     */
    protected static List<ProjectVO> getProjects(Connection conn, CategoryVO category, String search, String sortCol, String sortDir) throws DAOException {
        PreparedStatement stmt = null;
        try {
            RDBMSUtilities.validateOrderBy(ProjectSortColumns.getInstance(), sortCol, sortDir);
            String query = "select proj_id, proj_name, proj_desc, cat_id, created_by, created_on, modified_by, modified_on, last_run_time, last_run_user, domain_id, agent_id, agent_group_id from dpa_project where cat_id=? ";
            if (!StringUtilities.isEmpty(search)) {
                query += "and lower(proj_name) like ? ";
            }
            query += "order by " + sortCol + " " + sortDir;
            stmt = conn.prepareStatement(query);
            stmt.setInt(1, category.getId());
            // Bind the search term only when the "like" clause was added above; the emptiness test
            // must match the earlier one, or the parameter count and the placeholders will differ.
            if (!StringUtilities.isEmpty(search)) {
                stmt.setString(2, "%" + search.toLowerCase() + "%");
            }
            ResultSet rs = stmt.executeQuery();
            List projects = new ArrayList(25);
            while (rs.next()) {
                ProjectVO p = new ProjectVO();
                // The column index advances in the order of the select list, so adding or
                // reordering selected columns requires the same change to this sequence of
                // setters.
                int i = 1;
                p.setId(rs.getInt(i++));
                p.setName(rs.getString(i++));
                p.setDescription(rs.getString(i++));
                p.setCategoryId(rs.getInt(i++));
                p.setCreatedBy(rs.getString(i++));
                p.setCreatedOn(rs.getTimestamp(i++));
                p.setModifiedBy(rs.getString(i++));
                p.setModifiedOn(rs.getTimestamp(i++));
                p.setLastRunTime(rs.getTimestamp(i++));
                p.setLastRunUser(rs.getString(i++));
                p.setDomain(DomainWorker.getDomain(rs.getInt(i++)));
                p.setAgentId(rs.getInt(i++));
                p.setAgentGroupId(rs.getInt(i++));
                projects.add(p);
            }
            return projects;
        } catch (Throwable th) {
            throw new DAOException(th.getMessage(), th);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns the projects of one domain that have agent_id and agent_group_id both 0, which
     * excludes rows tied to an agent or agent group. Returns an empty list when nothing matches.
     */
    protected static List<ProjectVO> getProjects(Connection conn, int domainId) throws DAOException {
        List projects = new ArrayList(25);
        PreparedStatement stmt = null;
        try {
            String query = "select proj_id, proj_name, proj_desc, cat_id, created_by, created_on, modified_by, modified_on, last_run_time, last_run_user, domain_id, agent_id, agent_group_id from dpa_project where domain_id=? and agent_id = 0 and agent_group_id = 0";
            stmt = conn.prepareStatement(query);
            stmt.setInt(1, domainId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                int i = 1;
                ProjectVO p = new ProjectVO();
                p.setId(rs.getInt(i++));
                p.setName(rs.getString(i++));
                p.setDescription(rs.getString(i++));
                p.setCategoryId(rs.getInt(i++));
                p.setCreatedBy(rs.getString(i++));
                p.setCreatedOn(rs.getTimestamp(i++));
                p.setModifiedBy(rs.getString(i++));
                p.setModifiedOn(rs.getTimestamp(i++));
                p.setLastRunTime(rs.getTimestamp(i++));
                p.setLastRunUser(rs.getString(i++));
                p.setDomain(DomainWorker.getDomain(rs.getInt(i++)));
                p.setAgentId(rs.getInt(i++));
                p.setAgentGroupId(rs.getInt(i++));
                projects.add(p);
            }
        } catch (Throwable th) {
            throw new DAOException(th.getMessage(), th);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return projects;
    }

    /**
     * Inserts a new project and returns its id, which is drawn from the "dpa_project" sequence
     * before the insert runs. The id is returned but not set on the passed ProjectVO. The name is
     * bound twice, raw for proj_name and through lower() for proj_name_lc. created_by and
     * modified_by are stored lowercased, and both timestamps come from the database clock.
     */
    protected static int insert(Connection conn, ProjectVO vo) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("insert into dpa_project(proj_id, proj_name, proj_name_lc, proj_desc, cat_id, created_by, created_on, modified_by, modified_on, domain_id, agent_id, agent_group_id, project_data) values(?, ?, lower(?), ?, ?, lower(?), current_timestamp, lower(?), current_timestamp, ?, ?, ?, ?)");
            int projectId = RDBMSDataSource.getNextIntForSequence("dpa_project");
            int i = 1;
            stmt.setInt(i++, projectId);
            stmt.setString(i++, vo.getName());
            stmt.setString(i++, vo.getName());
            stmt.setString(i++, vo.getDescription());
            stmt.setInt(i++, vo.getCategoryId());
            stmt.setString(i++, vo.getCreatedBy());
            stmt.setString(i++, vo.getModifiedBy());
            stmt.setInt(i++, vo.getDomain().getId());
            stmt.setInt(i++, vo.getAgentId());
            stmt.setInt(i++, vo.getAgentGroupId());
            // A missing project XML is stored as a null project_data. Otherwise it is encoded as
            // UTF-8, which getProjectXML decodes.
            byte[] b = null;
            if (vo.getProjectXML() != null) {
                b = vo.getProjectXML().getBytes("UTF-8");
            }
            stmt.setBytes(i++, b);
            stmt.executeUpdate();
            return projectId;
        } catch (SQLException e) {
            // Constraint violations, such as a duplicate key, surface as DataIntegrityException so
            // callers can tell them apart from other database errors.
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } catch (UnsupportedEncodingException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Deletes by the value object's id and returns the affected row count, 0 when no project has
     * that id.
     */
    protected static int delete(Connection conn, ProjectVO vo) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("delete from dpa_project where proj_id=?");
            stmt.setInt(1, vo.getId());
            return stmt.executeUpdate();
        } catch (Throwable th) {
            throw new DAOException(th.getMessage(), th);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every project owned by the given agent and agent group pair. Passing 0 and 0 matches
     * the unattached rows that getProjects(conn, domainId) returns.
     */
    protected static void delete(Connection conn, int agentId, int agentGroupId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("delete from dpa_project where agent_id=? and agent_group_id=?");
            int i = 1;
            stmt.setInt(i++, agentId);
            stmt.setInt(i++, agentGroupId);
            stmt.executeUpdate();
        } catch (Throwable th) {
            throw new DAOException(th.getMessage(), th);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Rewrites the name, its lowercase copy, the description, the category and the domain, and
     * stamps modified_by and modified_on. It leaves the creation fields, the agent ids, the
     * last-run fields and project_data unchanged. Updating an id that does not exist raises no
     * error.
     */
    protected static void update(Connection conn, ProjectVO vo) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("update dpa_project set proj_name=?, proj_name_lc=lower(?), proj_desc=?, cat_id=?, modified_by=lower(?), modified_on=current_timestamp, domain_id=? where proj_id=?");
            int projectId = vo.getId();
            int i = 1;
            stmt.setString(i++, vo.getName());
            stmt.setString(i++, vo.getName());
            stmt.setString(i++, vo.getDescription());
            stmt.setInt(i++, vo.getCategoryId());
            stmt.setString(i++, vo.getModifiedBy());
            stmt.setInt(i++, vo.getDomain().getId());
            stmt.setInt(i++, projectId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Records who ran the project and when, without touching modified_by or modified_on, so a run
     * does not count as an edit.
     */
    protected static void updateLastRunInfo(Connection conn, int projectId, String lastRunUser, Timestamp lastRunTime) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("update dpa_project set last_run_time=?, last_run_user=? where proj_id=?");
            stmt.setTimestamp(1, lastRunTime);
            stmt.setString(2, lastRunUser);
            stmt.setInt(3, projectId);
            stmt.executeUpdate();
        } catch (Throwable th) {
            throw new DAOException(th.getMessage(), th);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Loads one project by id. An empty result ends in NoDataFoundException rather than a null
     * return.
     */
    protected static ProjectVO getDetails(Connection conn, int projectId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select proj_id, proj_name, proj_desc, cat_id, created_by, created_on, modified_by, modified_on, last_run_time, last_run_user, domain_id, agent_id, agent_group_id from dpa_project where proj_id=?");
            stmt.setInt(1, projectId);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                ProjectVO p = new ProjectVO();
                int i = 1;
                p.setId(rs.getInt(i++));
                p.setName(rs.getString(i++));
                p.setDescription(rs.getString(i++));
                p.setCategoryId(rs.getInt(i++));
                p.setCreatedBy(rs.getString(i++));
                p.setCreatedOn(rs.getTimestamp(i++));
                p.setModifiedBy(rs.getString(i++));
                p.setModifiedOn(rs.getTimestamp(i++));
                p.setLastRunTime(rs.getTimestamp(i++));
                p.setLastRunUser(rs.getString(i++));
                p.setDomain(DomainWorker.getDomain(rs.getInt(i++)));
                p.setAgentId(rs.getInt(i++));
                p.setAgentGroupId(rs.getInt(i++));
                return p;
            }
            throw new NoDataFoundException("Project not found");
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Looks a project up by name within a category. The name is compared case-insensitively, by
     * lowercasing both the stored proj_name and the argument. If several rows match, only the
     * first returned is mapped.
     */
    protected static ProjectVO getDetails(Connection conn, String name, int categoryId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select proj_id, proj_name, proj_desc, cat_id, created_by, created_on, modified_by, modified_on, last_run_time, last_run_user, domain_id, agent_id, agent_group_id from dpa_project where lower(proj_name)=? and cat_id=?");
            int i = 1;
            stmt.setString(i++, name.toLowerCase());
            stmt.setInt(i++, categoryId);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                // Reset the index because it was already advanced while binding the two query
                // parameters.
                i = 1;
                ProjectVO p = new ProjectVO();
                p.setId(rs.getInt(i++));
                p.setName(rs.getString(i++));
                p.setDescription(rs.getString(i++));
                p.setCategoryId(rs.getInt(i++));
                p.setCreatedBy(rs.getString(i++));
                p.setCreatedOn(rs.getTimestamp(i++));
                p.setModifiedBy(rs.getString(i++));
                p.setModifiedOn(rs.getTimestamp(i++));
                p.setLastRunTime(rs.getTimestamp(i++));
                p.setLastRunUser(rs.getString(i++));
                p.setDomain(DomainWorker.getDomain(rs.getInt(i++)));
                p.setAgentId(rs.getInt(i++));
                p.setAgentGroupId(rs.getInt(i++));
                return p;
            }
            throw new NoDataFoundException("Project not found");
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Answers existence with the stored proj_name_lc column rather than lower(proj_name). The
     * result is therefore only as accurate as insert and update are in keeping that column
     * lowercase. A null name raises NullPointerException, which the Throwable catch wraps in
     * DAOException.
     */
    protected static boolean doesProjectExist(Connection conn, String name, int categoryId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select proj_name_lc, cat_id from dpa_project where proj_name_lc=? and cat_id=?");
            stmt.setString(1, name.toLowerCase());
            stmt.setInt(2, categoryId);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            throw new DAOException(th.getMessage(), th);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Counts every project in the table regardless of category or domain, falling back to 0 if no
     * row is returned.
     */
    protected static int getProjectStatisticCount(Connection conn) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select count(*) from dpa_project");
            int count = 0;
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            return count;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Counts the projects whose category is in the given list by generating one placeholder per
     * category. For example, three categories give "cat_id in (?,?,?)", and ids are then bound at
     * indexes 1 to 3, because the pre-increment starts from 0.
     */
    protected static int getProjectCount(Connection conn, List<CategoryVO> vos) throws DAOException {
        PreparedStatement stmt = null;
        int count = 0;
        String query = "Select count(*) from dpa_project where cat_id in (";
        for (int i = 0; i < vos.size(); i++) {
            if (i != 0) {
                query = query + ",";
            }
            query = query + "?";
        }
        query = query + ")";
        try {
            stmt = conn.prepareStatement(query);
            int i = 0;
            for (CategoryVO vo : vos) {
                stmt.setInt(++i, vo.getId());
            }
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return count;
    }

    /**
     * Replaces only the stored project XML, encoded as UTF-8, without updating modified_by or
     * modified_on.
     */
    protected static void updateProjectXML(Connection conn, String xml, int projectId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("update dpa_project set project_data=? where proj_id=?");
            int i = 0;
            stmt.setBytes(++i, xml.getBytes("UTF-8"));
            stmt.setInt(++i, projectId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns the stored project XML decoded from UTF-8. Returns null when the row exists but
     * project_data is null, and throws NoDataFoundException when no row has the id.
     */
    protected static String getProjectXML(Connection conn, int projectId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            String query = "select project_data from dpa_project where proj_id=?";
            stmt = conn.prepareStatement(query);
            stmt.setInt(1, projectId);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                byte[] b = rs.getBytes(1);
                if (b == null) {
                    return null;
                }
                return new String(b, "UTF-8");
            }
            throw new NoDataFoundException("Project Not Found");
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Moves every project of the agent and agent group pair to another domain in one statement,
     * leaving the modification fields unchanged.
     */
    protected static void switchDomain(Connection conn, int agentId, int groupId, int domainId) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("update dpa_project set domain_id=? where agent_id=? and agent_group_id=?");
            int i = 0;
            stmt.setInt(++i, domainId);
            stmt.setInt(++i, agentId);
            stmt.setInt(++i, groupId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
}
