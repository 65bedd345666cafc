package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAOImpl for table: dpa_as4_mpc_names
 */
public class MessageChannelNameDAOImpl
{
    public static final String TABLE_NAME = "dpa_as4_mpc_names";

    /** columns used in every SELECT */
    private static final String ALL_COLUMNS = " channel_id, channel_name_lc, domain_id, channel_type ";

    /**
     * Executes a select and returns a list of ChannelNameVO
     *
     * @param connection Connection
     * @param channelName String
     * @return List of ChannelNameVO
     * @throws DAOException, only if an unexpected sql or resultset error occurs
     */
    protected static List<ChannelNameVO> findByName(Connection connection, String channelName) throws DAOException
    {
        PreparedStatement preparedStat = null;
        List<ChannelNameVO> vector = new ArrayList<ChannelNameVO>(10);

        ResultSet result = null;
        try
        {
            int i;
            // Both sides are lower-cased, so the lookup ignores case; the list is empty, never
            // null, when nothing matches.
            String preparedSql = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " where channel_name_lc=lower(?)";

            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setString(1, channelName);

            result = preparedStat.executeQuery();
            while (result.next())
            {
                ChannelNameVO vo = new ChannelNameVO();

                i = 0;
                vo.setChannelId(result.getInt(++i));
                vo.setChannelName(result.getString(++i));
                vo.setDomainId(result.getInt(++i));
                // Throws IllegalArgumentException if a stored type code is not a known
                // ChannelType.
                vo.setChannelType(ChannelType.parse(result.getString(++i)));

                vector.add(vo);
            }

        }
        catch(SQLException e)
        {
            throw new DAOException(e.getMessage(), e);
        }
        finally
        {
            // Closing the statement is relied on to release the result set too; the result
            // variable is never closed on its own.
            RDBMSDataSource.closeStatement(preparedStat);
        }

        return vector;

    }

    /**
     * Deletes a Name record by channel id and type
     *
     * @param connection Connection
     * @param id Integer
     * @throws DAOException
     */
    protected static void deleteById(Connection connection, int id, ChannelType channelType) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // The type is part of the key: a message channel and a subchannel may share a numeric
            // id, and only the row of the given type is deleted.
            String preparedSql = "delete from " + TABLE_NAME + " where channel_type=? and channel_id=?";

            int i = 0;
            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setString(++i, channelType.getCode());
            preparedStat.setInt(++i, id);
            preparedStat.executeUpdate();
        }
        catch(SQLException e)
        {
            throw new DAOException(e.getMessage(), e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Inserts a new name record; the domain suffix is appended to the channel name.
     *
     * Throws AS4MPCNameDataIntegrityException if the name is not unique.
     *
     * @param connection Connection
     * @param channelId int
     * @param channelName String
     * @param domainSuffix String
     * @param domainId int
     * @param channelType ChannelType
     * @throws DAOException
     */
    protected static void insertRecord(Connection connection, int channelId, String channelName, String domainSuffix, int domainId, ChannelType channelType) throws DAOException
    {
        try
        {
            // Plain concatenation: channel "orders" with suffix "@acme" is stored as
            // "orders@acme"; a null suffix would store "ordersnull".
            insert(connection, channelId, channelName + domainSuffix, domainId, channelType);
        }
        catch(SQLException e)
        {
            // A uniqueness clash becomes AS4MPCNameDataIntegrityException so callers can tell a
            // taken name from other database failures.
            if(RDBMSDataSource.isDataIntegrityException(e))
            {
                // The exception carries the suffix rather than the combined name.
                throw new AS4MPCNameDataIntegrityException(e, domainSuffix);
            }
            else
            {
                throw new DAOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Inserts a new name record.
     * Throws AS4MPCNameDataIntegrityException if the name is not unique.
     *
     * @param connection Connection
     * @param channelId int
     * @param channelName String
     * @param domainId int
     * @param channelType ChannelType
     * @throws DAOException
     */
    protected static void insertRecord(Connection connection, int channelId, String channelName, int domainId, ChannelType channelType) throws DAOException
    {
        try
        {
            insert(connection, channelId, channelName, domainId, channelType);
        }
        catch(SQLException e)
        {
            if(RDBMSDataSource.isDataIntegrityException(e))
            {
                throw new AS4MPCNameDataIntegrityException(e, channelName);
            }
            else
            {
                throw new DAOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Inserts a name record
     *
     * @param connection Connection
     * @param channelId int
     * @param channelName String
     * @param domainId int
     * @param channelType ChannelType
     * @throws SQLException
     */
    private static void insert(Connection connection, int channelId, String channelName, int domainId, ChannelType channelType) throws SQLException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // The name is lower-cased by the database on insert, matching the lower(?) lookups in
            // findByName.
            String preparedSql = "insert into " + TABLE_NAME + " ( channel_id, channel_name_lc, domain_id, "
                + "channel_type ) values (?, lower(?), ?, ?)";

            int i = 0;
            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setInt(++i, channelId);
            preparedStat.setString(++i, channelName);
            preparedStat.setInt(++i, domainId);
            preparedStat.setString(++i, channelType.getCode());
            preparedStat.executeUpdate();
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Deletes the name records of the given channel ids and type.
     *
     * @param connection Connection
     * @param channelIds List<Integer>
     * @param channelType ChannelType
     * @throws DAOException
     */
    protected static void deleteRecords(Connection connection, List<Integer> channelIds, ChannelType channelType) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // One prepared statement is reused for every id; an empty list deletes nothing, and a
            // failure part way leaves earlier deletes done unless the caller rolls back.
            String preparedSql = "delete from " + TABLE_NAME + " where channel_id=? and channel_type=?";
            preparedStat = connection.prepareStatement(preparedSql);
            for(Integer channelId : channelIds)
            {
                // A null element in the list throws NullPointerException on unboxing.
                preparedStat.setInt(1, channelId);
                preparedStat.setString(2, channelType.getCode());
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
     * Deletes the subchannel name records of a web user
     *
     * @param connection Connection
     * @param userId int
     * @throws DAOException
     */
    protected static void deleteByWebUserId(Connection connection, int userId) throws DAOException
    {
        PreparedStatement preparedStat = null;

        try
        {
            // The subquery needs the subchannel rows to still exist, so this must run before they
            // are deleted.
            String preparedSql = "delete from " + TABLE_NAME +
                " where channel_type=? and channel_id in (" +
                "select subc_id from "+ MessageSubchannelDAOImpl.TABLE_NAME +" where user_id=?)";

            int i = 0;
            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setString(++i, ChannelType.SUBCHANNEL.getCode());
            preparedStat.setInt(++i, userId);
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
     * Returns the stored name of a channel; throws NoDataFoundException if there is none.
     */
    protected static String getName(Connection connection, int channelId, ChannelType channelType) throws DAOException
    {
        PreparedStatement preparedStat = null;
        ResultSet resultSet = null;

        try
        {
            String preparedSql = "select channel_name_lc from " + TABLE_NAME + " where channel_id=? and channel_type=?";
            preparedStat = connection.prepareStatement(preparedSql);
            preparedStat.setInt(1, channelId);
            preparedStat.setString(2, channelType.getCode());
            resultSet = preparedStat.executeQuery();
            // No row raises NoDataFoundException; only the first row is read if several match.
            if(!resultSet.next())
            {
                throw new NoDataFoundException("No message channel name found");
            }

            // The returned name is the lower-cased stored form, not the original spelling.
            return resultSet.getString(1);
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


};
