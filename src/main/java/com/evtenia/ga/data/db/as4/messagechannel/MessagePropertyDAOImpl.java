/*
 * Stores and reads name, value and type property rows keyed by a message entry id. Inserts reuse
 * one prepared statement for every element, and reads build PropertyVO objects in the column order
 * of ALL_SELECT_COLUMNS. The type passes through getEmptyStringAsSpace on write and
 * getSpaceAsEmptyString on read, so changing only one side changes what a caller gets back.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.projects.tasks.as4.PropertyElement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAOImpl for table: dpa_as4_message_properties
 */
public class MessagePropertyDAOImpl
{
    public static final String TABLE_NAME = "dpa_as4_message_properties";

    /** columns used in every SELECT */
    private static final String ALL_SELECT_COLUMNS = "property_name, property_value, property_type";

    /** Columns for inserting */
    private static final String ALL_INSERT_COLUMNS = "entry_id, property_name, property_value, property_type";

    /**
     * Inserts properties for message entry.
     *
     * @param connection Connection
     * @param entryId int
     * @param properties List<PropertyElement>
     * @throws DAOException
     */
    protected static void insertProperties(Connection connection, int entryId, List<PropertyElement> properties) throws DAOException
    {
        PreparedStatement preparedStat = null;
        try
        {
            // The four setters below bind by position, so they must follow the order of
            // ALL_INSERT_COLUMNS.
            String preparedSql = "insert into " + TABLE_NAME + " (" + ALL_INSERT_COLUMNS + ") values (?, ?, ?, ?)";
            preparedStat = connection.prepareStatement(preparedSql);

            int i;
            // Each element runs its own executeUpdate, so an empty list inserts nothing. A failure
            // partway leaves the earlier rows in the connection's work unless the caller rolls
            // back.
            for(PropertyElement prop : properties)
            {
                // The index is reset on each pass because the same statement is rebound for every
                // element.
                i = 0;
                preparedStat.setInt(++i, entryId);
                preparedStat.setString(++i, prop.getName());
                preparedStat.setString(++i, prop.getValue());
                preparedStat.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(prop.getType()));
                preparedStat.executeUpdate();
            }

        }
        catch(SQLException e)
        {
            // Every SQL failure is rethrown as DAOException, keeping the driver message and the
            // cause.
            throw new DAOException(e.getMessage(), e);
        }
        finally
        {
            RDBMSDataSource.closeStatement(preparedStat);
        }
    }

    /**
     * Executes a select and returns a list of PropertyVO
     *
     * @param connection Connection
     * @param entryId int
     * @return List of PropertyVO
     * @throws DAOException
     */
    protected static List<PropertyVO> getProperties(Connection connection, int entryId) throws DAOException
    {
        PreparedStatement preparedStat = null;
        List<PropertyVO> vector = new ArrayList<PropertyVO>(10);

        ResultSet result = null;
        try
        {
            int i;
            // An entry with no properties yields an empty list, not null.
            String preparedSql = "select " + ALL_SELECT_COLUMNS + " from " + TABLE_NAME + " where entry_id=?";

            preparedStat = connection.prepareStatement(preparedSql);
            i = 0;
            preparedStat.setInt(++i, entryId);

            result = preparedStat.executeQuery();
            while(result.next())
            {
                PropertyVO vo = new PropertyVO();

                i = 0;
                vo.setName(result.getString(++i));
                vo.setValue(result.getString(++i));
                // The stored type is read back through the counterpart of the insert-side
                // conversion, so the caller sees the type in the form it was given.
                vo.setType(RDBMSUtilities.getSpaceAsEmptyString(result.getString(++i)));

                vector.add(vo);
            }

        }
        catch(SQLException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            // Under JDBC, closing a statement also closes its current ResultSet, which is why the
            // result is not closed on its own.
            RDBMSDataSource.closeStatement(preparedStat);
        }

        return vector;

    }

};
