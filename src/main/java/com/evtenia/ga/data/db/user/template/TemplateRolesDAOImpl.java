/*
 * Keeps the links between templates and roles in one link table, with lookups from either side.
 * TemplateDAO turns the role ids into full role objects and sorts them. It uses the template ids
 * to list the templates for a role. An update replaces the whole set by calling delete and then
 * insert.
 */
package com.evtenia.ga.data.db.user.template;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.user.RoleVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateRolesDAOImpl {

    private static final String TABLE = "dpa_template_role";

    /**
     * Returns the role ids linked to a template, in database order. TemplateDAO sorts the role
     * objects afterwards.
     */
    protected static List<Integer> getRoleIds(Connection conn, int templateId) throws DAOException {
        PreparedStatement statement = null;
        List<Integer> roleIds = new ArrayList<Integer>(20);

        try {
            statement = conn.prepareStatement("select role_id from " + TABLE + " where template_id=?");
            statement.setInt(1, templateId);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) roleIds.add(rs.getInt(1));
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return roleIds;
    } // end getRoleIds()

    /**
     * This is the reverse lookup, returning every template id linked to the given role.
     */
    protected static List<Integer> getTemplateIds(Connection conn, int roleId) throws DAOException {
        PreparedStatement statement = null;
        List<Integer> templateIds = new ArrayList<Integer>(20);

        try {
            statement = conn.prepareStatement("select template_id from " + TABLE + " where role_id=?");
            statement.setInt(1, roleId);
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
     * Inserts a link row for each role, using the same statement for each. A null list means
     * nothing is written.
     */
    protected static void insert(Connection conn, int templateId, List<RoleVO> roles) throws DAOException {
        PreparedStatement statement = null;

        try {
            if (roles != null) {
                statement = conn.prepareStatement("insert into " + TABLE + "(template_id, role_id) " + "values(?, ?)");

                for (RoleVO role : roles) {
                    statement.setInt(1, templateId);
                    statement.setInt(2, role.getId());

                    statement.executeUpdate();
                } // end loop roles
            } // end if List
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    } // end insert()

    /**
     * Deletes all role links for the template. Any number of rows, including none, may be removed.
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

} // end class TemplateRolesDAOImpl
