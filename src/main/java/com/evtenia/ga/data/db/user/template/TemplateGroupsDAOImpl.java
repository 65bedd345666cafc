/*
 * Keeps the links between templates and groups in one link table, one row per pair, with lookups
 * in both directions. TemplateDAO reads group ids to build full group objects and reads template
 * ids to list templates for a group. It replaces the links on update by deleting them all and
 * inserting the new list.
 */
package com.evtenia.ga.data.db.user.template;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.user.GroupVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateGroupsDAOImpl {

    /** The table to which this dao makes SQL queries */
    private static final String TABLE = "dpa_template_group";

    /**
     * Returns the group ids linked to one template. The list is empty when none exist, and
     * TemplateDAO then returns an empty group list.
     */
    protected static List<Integer> getGroupIds(Connection conn, int templateId) throws DAOException {
        PreparedStatement statement = null;
        List<Integer> groupIds = new ArrayList<Integer>(20);

        try {
            statement = conn.prepareStatement("select group_id from " + TABLE + " where template_id=?");
            statement.setInt(1, templateId);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) groupIds.add(rs.getInt(1));
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return groupIds;
    } // end getGroupIds()

    /**
     * This is the reverse lookup, returning the ids of all templates linked to the group.
     */
    protected static List<Integer> getTemplateIds(Connection conn, int groupId) throws DAOException {
        PreparedStatement statement = null;
        List<Integer> templateIds = new ArrayList<Integer>(20);

        try {
            statement = conn.prepareStatement("select template_id from " + TABLE + " where group_id=?");
            statement.setInt(1, groupId);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) templateIds.add(rs.getInt(1));
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return templateIds;
    } // end getTemplateIds()

    /**
     * Writes a link row for each group, reusing one prepared statement. A null list skips the work
     * entirely, and an empty list prepares the statement but runs nothing.
     */
    protected static void insert(Connection conn, int templateId, List<GroupVO> groups) throws DAOException {
        PreparedStatement statement = null;

        try {
            if (groups != null) {
                statement =
                        conn.prepareStatement("insert into " + TABLE + "(template_id, group_id) " + "values(?, ?)");

                for (GroupVO group : groups) {
                    statement.setInt(1, templateId);
                    statement.setInt(2, group.getId());

                    statement.executeUpdate();
                } // end loop groups
            } // end if List
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    } // end insert()

    /**
     * Drops all group links for the template. It must run before insert during an update, or the
     * old links would remain beside the new ones.
     */
    protected static void delete(Connection conn, int templateId) throws DAOException {
        PreparedStatement statement = null;

        try {
            statement = conn.prepareStatement("delete from " + TABLE + " where template_id=?");
            statement.setInt(1, templateId);

            statement.executeUpdate();
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    } // end delete()

} // end class TemplateGroupsDAOImpl
