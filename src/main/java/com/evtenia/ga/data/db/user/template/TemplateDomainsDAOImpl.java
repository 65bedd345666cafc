/*
 * Keeps the links between templates and domains in one link table, one row per pair, and can look
 * them up in either direction. TemplateDAO uses getDomainIds to fill a template's domain list and
 * getTemplateIds to find templates for a domain. It changes the links by calling delete and then
 * insert with the new list.
 */
package com.evtenia.ga.data.db.user.template;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateDomainsDAOImpl {

    private static final String TABLE = "dpa_template_domain";

    /**
     * Returns the domain ids linked to one template, in database order. The list is empty when
     * there are none.
     */
    protected static List<Integer> getDomainIds(Connection conn, int templateId) throws DAOException {
        PreparedStatement statement = null;
        List<Integer> domainIds = new ArrayList<Integer>(20);

        try {
            statement = conn.prepareStatement("select domain_id from " + TABLE + " where template_id=?");
            statement.setInt(1, templateId);
            ResultSet rs = statement.executeQuery();

            while (rs.next()) domainIds.add(rs.getInt(1));
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return domainIds;
    } // end getDomainIds()

    /**
     * This is the reverse lookup, returning every template id linked to the given domain.
     */
    protected static List<Integer> getTemplateIds(Connection conn, int domainId) throws DAOException {
        PreparedStatement statement = null;
        List<Integer> templateIds = new ArrayList<Integer>(20);

        try {
            statement = conn.prepareStatement("select template_id from " + TABLE + " where domain_id=?");
            statement.setInt(1, domainId);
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
     * Adds one link row for each domain in the list. A null list leaves the table unchanged and
     * prepares no statement. A duplicate domain in the list is inserted twice unless the table
     * rejects it.
     */
    protected static void insert(Connection conn, int templateId, List<DomainVO> domains) throws DAOException {
        PreparedStatement statement = null;

        try {
            if (domains != null) {
                statement =
                        conn.prepareStatement("insert into " + TABLE + "(template_id, domain_id) " + "values(?, ?)");

                for (DomainVO domain : domains) {
                    statement.setInt(1, templateId);
                    statement.setInt(2, domain.getId());

                    statement.executeUpdate();
                } // end loop domains
            } // end if List
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    } // end insert()

    /**
     * Removes every domain link for the template, so TemplateDAO.update can then insert the new
     * set.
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

} // end class TemplateDomainsDAOImpl
