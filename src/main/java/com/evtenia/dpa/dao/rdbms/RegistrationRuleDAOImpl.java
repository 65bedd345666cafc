/*
 * Reads and replaces the ordered list of registration rules in dpa_registration_rule. getEntries
 * returns the rules sorted by rule_order, and update deletes every row and reinserts the given
 * list with rule_order numbered from 1 in list order, so list position is the only ordering kept.
 * containsTemplate reports whether any rule refers to a template id. Each method opens and closes
 * its own connection, and a template id of 0 is written as NULL and read back as 0.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationRuleDAO;
import com.evtenia.dpa.dao.RegistrationRuleVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegistrationRuleDAOImpl implements RegistrationRuleDAO
{
    private RegistrationRuleDAOImpl()
    {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily and exactly once by class initialization.
     */
    private static class RegistrationRuleDAOImplHolder
    {
        public final static RegistrationRuleDAOImpl INSTANCE = new RegistrationRuleDAOImpl();
    }
    
    /**
     * Singleton implementation
     */
    public final static RegistrationRuleDAOImpl getInstance()
    {
        return RegistrationRuleDAOImplHolder.INSTANCE;
    }

    /**
     * @see RegistrationRuleDAO#getEntries()
     */
    @Override
    public List<RegistrationRuleVO> getEntries() throws DAOException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs;
        RegistrationRuleVO vo;
        List<RegistrationRuleVO> ret;
        int i;

        try
        {
            conn = RDBMSDataSource.getConnection();
            stmt = conn.createStatement();

            rs = stmt.executeQuery("select rule_domain, allowed, template_id, requires_approval," +
                                   " notify_managers, sys_rule, email_as_user_name" +
                                   " from dpa_registration_rule order by rule_order asc");

            ret = new ArrayList<RegistrationRuleVO>();

            while (rs.next())
            {
                i = 0;
                vo = new RegistrationRuleVO();
                vo.setRuleDomain(rs.getString(++i));
                vo.setStatus(rs.getString(++i));
                // getInt returns 0 for a NULL template_id, which mirrors update storing 0 as NULL.
                vo.setTemplateId(rs.getInt(++i));
                vo.setRequiresApproval(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
                vo.setNotifyWebUserManagers(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
                vo.setSystemRule(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
                vo.setEmailAsUserName(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
                ret.add(vo);
            }

            return ret;
        }
        catch( Throwable e)
        {
            throw new DAOException( e );
        }
        finally
        {
            RDBMSDataSource.close(conn, stmt);
        }
    }

    /**
     * @see RegistrationRuleDAO#update(java.util.List)
     */
    @Override
    public synchronized int update(List<RegistrationRuleVO> list) throws DAOException
    {
        // The method is synchronized on the singleton so two replacements in this JVM cannot
        // interleave their delete and inserts; count is the next rule_order and also the value
        // returned.
        int count, i;
        String sql;
        RegistrationRuleVO vo;
        Iterator it;
        Connection conn = null;
        PreparedStatement pstmt = null;

        // The delete and the inserts run in one transaction, so if an insert fails the old rules
        // are kept.

        sql = "insert into dpa_registration_rule(rule_order, rule_domain, allowed, template_id, requires_approval," +
              " notify_managers, sys_rule, email_as_user_name) values(?, ?, ?, ?, ?, ?, ?, ?)";

        try
        {
            count = 0;
            i = 0;

            // The flag false keeps the delete and inserts uncommitted until the commit below,
            // which the single-transaction behavior depends on.
            conn = RDBMSDataSource.getConnection(false);
            pstmt = conn.prepareStatement("delete from dpa_registration_rule");
            pstmt.executeUpdate();
            // The delete statement is closed here because pstmt is reassigned next and the finally
            // block closes only the last one.
            pstmt.close();
            pstmt = conn.prepareStatement(sql);

            it = list.iterator();             

            while (it.hasNext())
            {
                i = 0;
                vo = (RegistrationRuleVO) it.next();
                // ++count numbers the rules 1, 2, 3 and so on in list order; an empty list leaves
                // the table empty and returns 0.
                pstmt.setInt(++i, ++count);
                pstmt.setString(++i, vo.getRuleDomain());
                pstmt.setString(++i, vo.getStatus());

                // A template id of 0 means no template and is stored as NULL.
                if(vo.getTemplateId() == 0)
                {
                    pstmt.setNull(++i, Types.INTEGER );
                }
                else
                {
                    pstmt.setInt(++i, vo.getTemplateId() );
                }

                pstmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isRequiresApproval()));
                pstmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isNotifyWebUserManagers()));
                pstmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isSystemRule()));
                pstmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isEmailAsUserName()));
                pstmt.executeUpdate();
            }

            RDBMSDataSource.commit(conn);
            return count;
        }
        catch (SQLException e)
        {
            // Integrity violations are rethrown as DataIntegrityException so callers can tell them
            // apart from other database errors.
            if (RDBMSDataSource.isDataIntegrityException(e))
            {
                throw new DataIntegrityException(e);
            }
            else
            {
                throw new DAOException(e);
            }
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            // After a failure nothing of the delete or the inserts stays; after the commit this
            // does nothing.
            RDBMSDataSource.rollback(conn);
            RDBMSDataSource.close( conn, pstmt );
        }
    }

    /**
     * @see RegistrationRuleDAO#containsTemplate(int)
     */
    @Override
    public boolean containsTemplate(int templateId ) throws DAOException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs;

        try
        {   
            conn = RDBMSDataSource.getConnection();
            pstmt = conn.prepareStatement("select distinct template_id from dpa_registration_rule where template_id=?");
            pstmt.setInt(1, templateId);
            rs = pstmt.executeQuery();

            // Any matching row is enough, so only rs.next() is checked; an id of 0 never matches
            // because update stores it as NULL and NULL never equals a value.
            return rs.next();
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.close( conn, pstmt );
        }
    }
}
