/*
 * Keeps a per-user list of recently used contact emails in dpa_wu_recent_contact, keyed in this
 * code by user id plus lower-cased email, and reads it back with each entry's matching personal
 * address book contact. Writes go through an exists check that picks between an insert and an
 * update, so callers do not need to know whether the row is there; the public update and
 * updateMobilePhone differ only in which columns the update branch refreshes. Methods that take a
 * Connection use the caller's connection and close only their own statements, while the others
 * open and close one from RDBMSDataSource. Failures are rethrown as DAOException.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RecentContactDAO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentContactDAOImpl implements RecentContactDAO
{
    private RecentContactDAOImpl()
    {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily and the JVM's class initialization makes that happen once.
     */
    private static class RecentContactDAOImplHolder
    {
        public final static RecentContactDAOImpl INSTANCE = new RecentContactDAOImpl();
    }
    
    /**
     * Singleton implementation
     */
    public final static RecentContactDAOImpl getInstance()
    {
        return RecentContactDAOImplHolder.INSTANCE;
    }

    /**
     * @see RecentContactDAO#update(Connection, RecentContactVO)
     */
    @Override
    public void update(Connection conn, RecentContactVO vo) throws DAOException
    {
        PreparedStatement pstmt = null;
        String sql;
        int i;

        try
        {
            // The lookup and the write are separate statements on the same connection; a missing
            // row is inserted with the VO's country name and phone, while an existing one only
            // gets its last_used refreshed.
            if (!exists(vo, conn))
            {
                insert(vo, conn);
            }
            else
            {
                sql = "update dpa_wu_recent_contact set last_used=current_timestamp where user_id=? and recent_email=lower(?)";

                i = 0;
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(++i, vo.getUserId());
                pstmt.setString(++i, vo.getEmail());
                pstmt.executeUpdate();
            }
        }
        catch (SQLException e)
        {
            throw new DAOException(e.getMessage(), e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    /**
     * Follows the same exists-then-insert flow as update(Connection, RecentContactVO), but an
     * existing row also gets its SMS country name and phone overwritten from the VO.
     */
    private void updateRecentContact(Connection conn, RecentContactVO vo) throws DAOException
    {
        PreparedStatement pstmt = null;
        String sql;
        int i;

        try
        {
            if (!exists(vo, conn))
            {
                insert(vo, conn);
            }
            else
            {
                sql = "update dpa_wu_recent_contact set last_used=current_timestamp, recent_sms_country_name=?, recent_sms_phone=? where user_id=? and recent_email=lower(?)";

                i = 0;
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(++i, vo.getCountryName());
                pstmt.setString(++i, vo.getMobilePhone());
                pstmt.setInt(++i, vo.getUserId());
                pstmt.setString(++i, vo.getEmail());
                pstmt.executeUpdate();
            }
        }
        catch (SQLException e)
        {
            throw new DAOException(e.getMessage(), e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    /**
     * @see RecentContactDAO#update(RecentContactVO)
     */
    @Override
    public void update(RecentContactVO vo) throws DAOException
    {
        Connection conn = null;

        try
        {
            conn = RDBMSDataSource.getConnection();
            // Delegates to the connection-taking variant; a DAOException from it is wrapped again
            // by the catch below.
            update(conn, vo);
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * count(*) always yields one row, so a single rs.next() is enough and any count above zero
     * means the user/email pair is present.
     */
    private boolean exists(RecentContactVO vo, Connection conn) throws DAOException
    {
        PreparedStatement pstmt = null;
        ResultSet rs;
        String sql;
        int i;

        try
        {
            sql = "select count(*) from dpa_wu_recent_contact where user_id=? and recent_email=lower(?)";

            pstmt = conn.prepareStatement(sql);

            i = 0;
            pstmt.setInt(++i, vo.getUserId());
            pstmt.setString(++i, vo.getEmail());

            rs = pstmt.executeQuery();
            rs.next();

            return (rs.getInt(1) != 0);
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    /**
     * The database lower-cases the email here, matching the lower(?) used by every lookup and
     * delete in this class.
     */
    private void insert(RecentContactVO vo, Connection conn) throws DAOException
    {
        PreparedStatement pstmt = null;
        String sql;
        int i;

        try
        {
            sql = "insert into dpa_wu_recent_contact(user_id, recent_email, last_used, recent_sms_country_name, recent_sms_phone) " +
                  " values(?, lower(?), current_timestamp, ?, ?)";

            i = 0;
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(++i, vo.getUserId());
            pstmt.setString(++i, vo.getEmail());
            pstmt.setString(++i, vo.getCountryName());
            pstmt.setString(++i, vo.getMobilePhone());
            pstmt.executeUpdate();
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    /**
     * @see RecentContactDAO#delete(RecentContactVO)
     */
    @Override
    public void delete(RecentContactVO vo) throws DAOException
    {
        // Removes one user/email row; deleting a pair that is absent changes nothing and raises no
        // error.
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sql;
        int i;

        try
        {
            conn = RDBMSDataSource.getConnection();

            sql = "delete from dpa_wu_recent_contact where user_id=? and recent_email=lower(?)";

            i = 0;
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(++i, vo.getUserId());
            pstmt.setString(++i, vo.getEmail());
            pstmt.executeUpdate();
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.close(conn, pstmt);
        }
    }

    /**
     * The sort column and direction are placed into the SQL text, so they
     * must be a plain column name and an optional asc/desc.
     */
    private static boolean isSafeOrderBy(String orderBy, String order)
    {
        // Example: orderBy 'last_used' with order ' DESC ' passes because order is trimmed;
        // 'last_used desc' as orderBy fails on the space, and an empty order passes and adds
        // nothing to the clause.
        return orderBy != null && orderBy.matches("[A-Za-z0-9_.]+")
               && (order == null || order.trim().matches("(?i)(asc|desc)?"));
    }

    /**
     * @see RecentContactDAO#getRecentlyUsed(int, String, String)
     */
    @Override
    public List<RecentContactVO> getRecentlyUsed(int userId, String orderBy, String order) throws DAOException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs;
        List<RecentContactVO> ret;
        RecentContactVO vo;
        int i;

        try
        {
            try
            {
                // The check runs before a connection is opened; its IllegalArgumentException is
                // caught below and reaches the caller wrapped in DAOException.
                if (!isSafeOrderBy(orderBy, order))
                {
                    throw new IllegalArgumentException("Invalid sort order");
                }

                conn = RDBMSDataSource.getConnection();
                // The sort values are concatenated into the SQL text because a placeholder cannot
                // stand for a column name or a direction; a null order leaves the database's
                // default direction.
                pstmt = conn.prepareStatement("select user_id, recent_email, last_used, recent_sms_country_name, " +
                                              "recent_sms_phone from dpa_wu_recent_contact where user_id=? order by " +
                                              orderBy + " " + (order == null ? "" : order));

                pstmt.setInt(1, userId);

                rs = pstmt.executeQuery();

                ret = new ArrayList<RecentContactVO>();

                while (rs.next())
                {
                    i = 0;

                    vo = new RecentContactVO();
                    vo.setUserId(rs.getInt(++i));
                    vo.setEmail(rs.getString(++i));
                    vo.setLastUsed(rs.getTimestamp(++i));
                    vo.setCountryName(rs.getString(++i));
                    vo.setMobilePhone(rs.getString(++i));
                    // Each row costs one more query on the same connection while this result set
                    // is still open; a null contact means no personal address book entry matched.
                    vo.setContact(getContact(vo, conn));
                    ret.add(vo);
                }

                return ret;
            }
            catch(Throwable e)
            {
                throw new DAOException( e );
            }
        }
        finally
        {
            RDBMSDataSource.close(conn, pstmt );
        }
    }

    /**
     * Finds the contact with this email in a personal book whose lower-cased name equals the user
     * id as text, for example user 42 matches book_name_lc '42'. Only the first matching row is
     * used and null is returned when none match; text columns other than the email pass through
     * getSpaceAsEmptyString.
     */
    private AddressBookContactVO getContact(RecentContactVO vo, Connection conn) throws DAOException
    {
        PreparedStatement pstmt = null;
        ResultSet rs;
        String sql;
        int i;
        AddressBookContactVO contact;

        try
        {
            sql = "select contact_id, contact_name, contact_email, contact_phone, " +
                                           "contact_desc, contact_org, contact_sms_country_name, contact_sms_phone " +
                                           "from dpa_addr_book_contact where contact_email_lc=lower(?) and " +
                                           "( book_id in (select book_id from dpa_addr_book where " +
                                           "book_name_lc=lower(?) and book_type=?)) ";

            pstmt = conn.prepareStatement(sql);

            pstmt.setString(1, vo.getEmail());
            pstmt.setString(2, String.valueOf(vo.getUserId()));
            pstmt.setString(3, BookType.PERSONAL.getCode());

            rs = pstmt.executeQuery();

            if (!rs.next())
            {
                return null;
            }
            else
            {
                i = 0;

                contact = new AddressBookContactVO();

                contact.setId(rs.getInt(++i));

                contact.setName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));

                contact.setEmail(rs.getString(++i));

                contact.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));

                contact.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));

                contact.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));

                contact.setCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));

                contact.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));

                return contact;
            }
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            // Only the statement is closed here, because the connection belongs to getRecentlyUsed
            // and is still needed for its remaining rows.
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    /**
     * @see RecentContactDAO#delete(List)
     */
    @Override
    public void delete(List<RecentContactVO> list) throws DAOException
    {
        // The delete is prepared once and rebound for each VO; an empty list runs no delete.
        Connection conn = null;
        PreparedStatement pstmt = null;
        Iterator<RecentContactVO> iterator;
        RecentContactVO vo;
        int i;

        try
        {
            conn = RDBMSDataSource.getConnection();

            pstmt = conn.prepareStatement("delete from dpa_wu_recent_contact where user_id=? and recent_email=lower(?)");

            iterator = list.iterator();

            while (iterator.hasNext())
            {
                vo = iterator.next();

                // i is reset so each VO binds parameters 1 and 2 again.
                i = 0;
                pstmt.setInt(++i, vo.getUserId());
                pstmt.setString(++i, vo.getEmail());
                pstmt.executeUpdate();
            }
        }
        catch (Throwable e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.close(conn, pstmt);
        }
    }

    /**
     * @see RecentContactDAO#updateMobilePhone(Connection, List)
     */
    @Override
    public void updateMobilePhone(Connection conn, List<RecentContactVO> list) throws DAOException
    {
        // Runs updateRecentContact for each VO on the caller's connection and never commits, so
        // commit or rollback is up to the caller; a failure stops the loop after the earlier
        // entries have already been executed on that connection.
        Iterator<RecentContactVO> it;
        RecentContactVO vo;

        try
        {
            it = list.iterator();

            while (it.hasNext())
            {
                vo = it.next();
                updateRecentContact(conn, vo);
            }
        }
        catch(Throwable e)
        {
            throw new DAOException(e);
        }
    }
}
