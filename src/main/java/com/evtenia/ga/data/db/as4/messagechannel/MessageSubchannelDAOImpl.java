/*
 * Reads and writes subchannel rows, each holding an id, a display name, a lower-cased copy of that
 * name, the owning message-channel id and the owning user's id and name. Inserts take their id
 * from a database sequence named after the table. Inserts and updates both bind the name twice,
 * once as given and once through SQL lower(), so the two name columns stay in step. Reads map rows
 * through currentRowToVO, which depends on the column order of ALL_SELECT_COLUMNS. SQL errors
 * become DAOException, except integrity violations on insert and update, which get their own
 * exception types.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAOImpl for table: dpa_as4_subc
 */
public class MessageSubchannelDAOImpl
{
    /**
     * Public because MessageChannelNameDAOImpl uses this table in a subquery to find a user's
     * subchannel ids. getNextId also uses it as the sequence name.
     */
    public static final String TABLE_NAME = "dpa_as4_subc";

    /** columns used in every SELECT */
    private static final String ALL_SELECT_COLUMNS = " subc_id, subc_name, mpc_id, user_id, user_name ";

    /** Columns for inserting */
    private static final String ALL_INSERT_COLUMNS = " subc_id, subc_name, subc_name_lc, mpc_id, user_id, "
        + "user_name ";

    /**
     * Executes a select and returns a list of MessageSubchannelVO
     *
     * @param connection Connection
     * @param mpcId int
     * @return List of MessageSubchannelVO
     * @throws DAOException, only if an unexpected sql or resultset error occurs
     */
    protected static List<MessageSubchannelVO> getSubchannels(Connection connection, int mpcId) throws DAOException
    {
        PreparedStatement preparedStat = null;
        List<MessageSubchannelVO> vector = new ArrayList<MessageSubchannelVO>(10);

        ResultSet result = null;
        try
        {
            // A message channel with no subchannels yields an empty list.
            String preparedSql = "select " + ALL_SELECT_COLUMNS + " from " + TABLE_NAME + " where mpc_id=?";

            int i = 0;
            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setInt(++i, mpcId);

            result = preparedStat.executeQuery();
            while(result.next())
            {
                vector.add(currentRowToVO(result));
            }

        }
        catch(SQLException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }

        return vector;

    }

    /**
     * Inserts subchannel
     *
     * @param connection Connection
     * @param name String
     * @param mpcId int
     * @param userId int
     * @param userName String
     * @return int, subchannel id
     * @throws DAOException
     */
    protected static int insertSubchannel(Connection connection, String name, int mpcId, int userId, String userName) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // Six placeholders for six columns, where the third wraps lower() so that subc_name_lc
            // is filled from the same name.
            String preparedSql = "insert into " + TABLE_NAME + " (" + ALL_INSERT_COLUMNS + ") values (?, ?, lower(?), ?, ?, ?)";

            preparedStat = connection.prepareStatement(preparedSql);
            // The id is drawn after the statement is prepared and is returned only if
            // executeUpdate succeeds.
            int subchannelId = getNextId();
            int i = 0;
            preparedStat.setInt(++i, subchannelId);
            // The name is bound twice, for subc_name and for the lower() placeholder. For example,
            // "Orders" is stored as "Orders" and "orders".
            preparedStat.setString(++i, name);
            preparedStat.setString(++i, name);
            preparedStat.setInt(++i, mpcId);
            preparedStat.setInt(++i, userId);
            preparedStat.setString(++i, userName);
            preparedStat.executeUpdate();

            return subchannelId;
        }
        catch(SQLException e)
        {
            // An integrity violation is rethrown as AS4MPCNameDataIntegrityException carrying the
            // name, and any other SQL error becomes a plain DAOException.
            if(RDBMSDataSource.isDataIntegrityException(e))
            {
                throw new AS4MPCNameDataIntegrityException(e, name);
            }
            else
            {
                throw new DAOException(e.getMessage(), e);
            }
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Updates subchannel
     *
     * @param connection Connection
     * @param name String
     * @param id int
     * @throws DAOException
     */
    protected static void updateSubchannel(Connection connection, String name, int id) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // Both name columns are rewritten together so the lower-cased copy matches the display
            // name. An id with no row updates nothing and raises no error.
            String preparedSql = "update " + TABLE_NAME + " set subc_name=?, subc_name_lc=lower(?) where subc_id=?";

            int i = 0;
            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setString(++i, name);
            preparedStat.setString(++i, name);
            preparedStat.setInt(++i, id);
            preparedStat.executeUpdate();
        }
        catch(SQLException e)
        {
            // Unlike insert, an integrity violation here surfaces as the general
            // DataIntegrityException, with no name attached.
            if(RDBMSDataSource.isDataIntegrityException(e))
            {
                throw new DataIntegrityException(e);
            }
            else
            {
                throw new DAOException(e.getMessage(), e);
            }
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Deletes a subchannel record by its id
     *
     * @param connection Connection
     * @param id int
     * @throws DAOException
     */
    protected static void deleteByUserId(Connection connection, int id) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // The parameter is matched against subc_id, and user_id plays no part in this filter.
            String preparedSql = "delete from " + TABLE_NAME + " where subc_id=?";

            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setInt(1, id);
            preparedStat.executeUpdate();
        }
        catch(SQLException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Deletes subchannels by MPC id.
     *
     * @param connection Connection
     * @param mpcId int
     * @throws DAOException
     */
    protected static void deleteByMPCId(Connection connection, int mpcId) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // Removes all subchannels of one message channel at once, and a channel with none is
            // not an error.
            String preparedSql = "delete from " + TABLE_NAME + " where mpc_id=?";

            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setInt(1, mpcId);
            preparedStat.executeUpdate();
        }
        catch(SQLException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Deletes multiple subchannels.
     *
     * @param connection Connection
     * @param subchannelIds List<Integer>
     * @throws DAOException
     */
    protected static void deleteSubchannels(Connection connection, List<Integer> subchannelIds) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            String preparedSql = "delete from " + TABLE_NAME + " where subc_id=?";

            preparedStat = connection.prepareStatement(preparedSql);
            // Each id runs its own executeUpdate on one prepared statement, so an empty list
            // deletes nothing. A null element fails when it is unboxed for setInt.
            for(Integer id : subchannelIds)
            {
                preparedStat.setInt(1, id);
                preparedStat.executeUpdate();
            }
        }
        catch(SQLException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * returns MessageSubchannelVO from resultset
     *
     * @param rset ResultSet
     * @return MessageSubchannelVO
     * @throws SQLException
     */
    private static MessageSubchannelVO currentRowToVO(ResultSet rset) throws SQLException
    {
        // Columns are read by position in the order of ALL_SELECT_COLUMNS: id, name, channel id,
        // user id, user name. subc_name_lc is not selected, so the VO holds the name as typed.
        MessageSubchannelVO vo = new MessageSubchannelVO();

        int i = 0;
        vo.setId(rset.getInt(++i));
        vo.setName(rset.getString(++i));
        vo.setMpcId(rset.getInt(++i));
        vo.setUserId(rset.getInt(++i));
        vo.setUserName(rset.getString(++i));
        return vo;
    }

    /**
     * gets next id from sequence
     *
     * @return int
     * @throws DAOException
     */
    private static int getNextId() throws DAOException
    {
        // The table name serves as the sequence key, so every subchannel insert draws from the
        // same counter.
        return RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
    }

}
