/*
 * Reads and writes the dpa_task table of task definitions and maps each row to a TaskVO. Every
 * method takes a Connection that the caller owns and runs one statement on it. Flag columns are
 * converted through RDBMSUtilities and task_type codes through TaskType. Each method closes its
 * statement in a finally block and leaves the connection open. SQL errors are wrapped with their
 * cause, and insert reports data-integrity violations as DataIntegrityException instead.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TaskDAOImpl
{
  /**
   * Loads every task, ordered by task_name. The method is synchronized on the class, so concurrent
   * calls to it run one at a time; the other methods here are not synchronized. Any failure,
   * including a row whose task_type TaskType.parse rejects, is rethrown as DAOException, and no
   * partial list is returned.
   */
  protected static synchronized List<TaskVO> getTasks(Connection aConnection) throws DAOException
  {
    Statement aStatement = null;
    try
    {
      int iColumn = 0;
      aStatement = aConnection.createStatement();
      // The select order must match the ++iColumn reads below, where deprecated and task_type are
      // read last. A new column has to go in at the same position in both places.
      ResultSet aResultSet = aStatement.executeQuery("select task_id, tag_name, task_name, task_desc, impl_class, " +
                                                     "version_no, vendor_name, created_by, created_on, " +
                                                     "modified_by, modified_on, deprecated, task_type from dpa_task order by task_name");

      // The capacity of 60 is only a sizing hint; the list grows past it as needed.
      List<TaskVO> aList = new ArrayList<>(60);
      while (aResultSet.next())
      {
        // Reset for each row so that the first ++iColumn reads JDBC column 1 again.
        iColumn = 0;
        TaskVO aTask = new TaskVO();
        aTask.setTaskId(aResultSet.getInt(++iColumn));
        aTask.setTagName(aResultSet.getString(++iColumn));
        aTask.setTaskName(aResultSet.getString(++iColumn));
        aTask.setDescription(aResultSet.getString(++iColumn));
        aTask.setImplClass(aResultSet.getString(++iColumn));
        aTask.setVersion(aResultSet.getString(++iColumn));
        aTask.setVendor(aResultSet.getString(++iColumn));
        aTask.setCreatedBy(aResultSet.getString(++iColumn));
        aTask.setCreatedOn(aResultSet.getTimestamp(++iColumn));
        aTask.setModifiedBy(aResultSet.getString(++iColumn));
        aTask.setModifiedOn(aResultSet.getTimestamp(++iColumn));
        aTask.setDeprecated(RDBMSUtilities.getStringAsBoolean(aResultSet.getString(++iColumn)));
        // TaskType.parse throws IllegalArgumentException for a null or unknown code, which aborts
        // the whole load.
        aTask.setType(TaskType.parse(aResultSet.getString(++iColumn)));
        aList.add(aTask);
      }

      return aList;
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      // Under JDBC, closing the statement also closes its open ResultSet.
      RDBMSDataSource.closeStatement(aStatement);
    }
  }

  /**
   * Gives the task a new id from a sequence and inserts it. The id is written back into vo before
   * the statement runs, so vo holds the new id even if the insert then fails. created_on and
   * modified_on come from the database clock.
   */
  protected static void insert(Connection aConnection, TaskVO vo) throws DAOException
  {
    PreparedStatement aStatement = null;

    try
    {
      int iColumn = 0;
      aStatement = aConnection.prepareStatement("insert into dpa_task(task_id, tag_name, task_name, task_desc, " +
                                                "impl_class, version_no, vendor_name, custom_task, created_by, " +
                                                "created_on, modified_by, modified_on, task_type) values " +
                                                "(?, ?, ?, ?, ?, ?, ?, ?, lower(?), current_timestamp, " +
                                                "lower(?), current_timestamp, ?)");

      // Custom tasks take ids from the custom_task sequence and all other tasks from the dpa_task
      // sequence, so the two kinds are numbered separately.
      vo.setTaskId(RDBMSDataSource.getNextIntForSequence(vo.isCustomTask() ? "custom_task" : "dpa_task"));
      aStatement.setInt(++iColumn, vo.getTaskId());
      aStatement.setString(++iColumn, vo.getTagName());
      aStatement.setString(++iColumn, vo.getTaskName());
      aStatement.setString(++iColumn, vo.getDescription());
      aStatement.setString(++iColumn, vo.getImplClass());
      aStatement.setString(++iColumn, vo.getVersion());
      aStatement.setString(++iColumn, vo.getVendor());
      // The eighth placeholder is custom_task. deprecated is not in the column list, so its value
      // on a new row is left to the database.
      aStatement.setString(++iColumn, RDBMSUtilities.getBooleanAsString(vo.isCustomTask()));
      aStatement.setString(++iColumn, vo.getCreatedBy());
      // The second binding of getCreatedBy fills modified_by, so a new row records its creator as
      // last modifier, lowercased by the SQL.
      aStatement.setString(++iColumn, vo.getCreatedBy());
      // A null type throws NullPointerException here, which the Throwable catch rethrows as
      // DAOException.
      aStatement.setString(++iColumn, vo.getType().getCode());

      aStatement.executeUpdate();
    }
    catch (SQLException e)
    {
      // SQL errors that RDBMSDataSource classifies as data-integrity violations become
      // DataIntegrityException; every other SQLException becomes DAOException.
      if (RDBMSDataSource.isDataIntegrityException(e))
    	  throw new DataIntegrityException(e.getMessage(), e);
      else
    	  throw new DAOException(e.getMessage(), e);
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }

  /**
   * Deletes the row with vo's task id. The update count is ignored, so an unknown id deletes
   * nothing and raises no error.
   */
  protected static void delete(Connection aConnection, TaskVO vo) throws DAOException
  {
    PreparedStatement aStatement = null;

    try
    {
      aStatement = aConnection.prepareStatement("delete from dpa_task where task_id=?");
      aStatement.setInt(1, vo.getTaskId());
      aStatement.executeUpdate();
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }

  /**
   * Rewrites the editable columns of the row with vo's task id. created_by, created_on and
   * custom_task stay unchanged, modified_on takes the database clock, and modified_by is
   * lowercased. If no row matches, nothing changes and no error is raised.
   */
  protected static void update(Connection aConnection, TaskVO vo) throws DAOException
  {
    PreparedStatement aStatement = null;

    try
    {
      int iColumn = 0;
      aStatement = aConnection.prepareStatement("update dpa_task set "
            + "tag_name=?, task_name=?, task_desc=?, impl_class=?, "
            + "version_no=?, vendor_name=?, deprecated=?, modified_by=lower(?), "
            + "modified_on=current_timestamp, task_type=? where task_id=?");

      aStatement.setString(++iColumn, vo.getTagName());
      aStatement.setString(++iColumn, vo.getTaskName());
      aStatement.setString(++iColumn, vo.getDescription());
      aStatement.setString(++iColumn, vo.getImplClass());
      aStatement.setString(++iColumn, vo.getVersion());
      aStatement.setString(++iColumn, vo.getVendor());
      aStatement.setString(++iColumn, RDBMSUtilities.getBooleanAsString(vo.isDeprecated()));
      aStatement.setString(++iColumn, vo.getModifiedBy());
      aStatement.setString(++iColumn, vo.getType().getCode());
      // The id is bound tenth because it fills the where clause, after the nine set placeholders.
      aStatement.setInt(++iColumn, vo.getTaskId());
      aStatement.executeUpdate();
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }

  /**
   * Loads only rows whose custom_task holds "1", ordered by task_name and then by version_no
   * descending. For tasks sharing a name, the highest version_no comes first.
   */
  protected static List<TaskVO> getCustomTasks(Connection aConnection) throws DAOException
  {
    int iColumn = 0;
    PreparedStatement aStatement = null;
    List<TaskVO> aList = null;
    TaskVO aTask = null;
    ResultSet aResultSet = null;

    try
    {
      // Unlike getTasks, this query puts deprecated in the eighth column, so the reads below
      // follow this query's order, not that of getTasks.
      aStatement = aConnection.prepareStatement("select task_id, tag_name, task_name, task_desc, " +
                                                "impl_class, version_no, vendor_name, deprecated, created_by, " +
                                                "created_on, modified_by, modified_on, task_type from dpa_task where custom_task=? " +
                                                "order by task_name, version_no desc");

      // getCustomTaskCount binds the same "1" literal, so the count and this list select the same
      // rows.
      aStatement.setString(1, "1");
      aResultSet = aStatement.executeQuery();
      aList = new ArrayList<>(3);
      while (aResultSet.next())
      {
        iColumn = 0;
        aTask = new TaskVO();
        aTask.setTaskId(aResultSet.getInt(++iColumn));
        aTask.setTagName(aResultSet.getString(++iColumn));
        aTask.setTaskName(aResultSet.getString(++iColumn));
        aTask.setDescription(aResultSet.getString(++iColumn));
        aTask.setImplClass(aResultSet.getString(++iColumn));
        aTask.setVersion(aResultSet.getString(++iColumn));
        aTask.setVendor(aResultSet.getString(++iColumn));
        aTask.setDeprecated(RDBMSUtilities.getStringAsBoolean(aResultSet.getString(++iColumn)));
        aTask.setCreatedBy(aResultSet.getString(++iColumn));
        aTask.setCreatedOn(aResultSet.getTimestamp(++iColumn));
        aTask.setModifiedBy(aResultSet.getString(++iColumn));
        aTask.setModifiedOn(aResultSet.getTimestamp(++iColumn));
        aTask.setType(TaskType.parse(aResultSet.getString(++iColumn)));
        aList.add(aTask);
      }

      return aList;
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }

  /**
   * Counts custom tasks with the same custom_task filter as getCustomTasks and returns 0 if the
   * query yields no row. Only SQLException is wrapped in DAOException here.
   */
  protected static int getCustomTaskCount(Connection aConnection) throws DAOException
  {
    PreparedStatement aStatement = null;
    int iCount = 0;

    try
    {
      aStatement = aConnection.prepareStatement("select count(*) from dpa_task where custom_task=?");
      aStatement.setString(1, "1");

      ResultSet aResultSet = aStatement.executeQuery();
      if (aResultSet.next())
        iCount = aResultSet.getInt(1);
    }
    catch (SQLException sql)
    {
      throw new DAOException(sql.getMessage(), sql);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }

    return iCount;
  }
  
  /**
   * Performs the same mapping as the unfiltered getTasks, limited to one type. The type's code, G
   * or R, is written into the SQL text rather than bound. A null type fails with
   * NullPointerException, rethrown as DAOException. This overload is not synchronized.
   */
  protected static List<TaskVO> getTasks(Connection aConnection, TaskType type) throws DAOException
  {
    Statement aStatement = null;
    try
    {
      int iColumn = 0;
      aStatement = aConnection.createStatement();
      ResultSet aResultSet = aStatement.executeQuery("select task_id, tag_name, task_name, task_desc, impl_class, " +
                                                     "version_no, vendor_name, created_by, created_on, " +
                                                     "modified_by, modified_on, deprecated, task_type from dpa_task where task_type='"+type.getCode()+"' order by task_name");

      List<TaskVO> aList = new ArrayList<>();
      while (aResultSet.next())
      {
        iColumn = 0;
        TaskVO aTask = new TaskVO();
        aTask.setTaskId(aResultSet.getInt(++iColumn));
        aTask.setTagName(aResultSet.getString(++iColumn));
        aTask.setTaskName(aResultSet.getString(++iColumn));
        aTask.setDescription(aResultSet.getString(++iColumn));
        aTask.setImplClass(aResultSet.getString(++iColumn));
        aTask.setVersion(aResultSet.getString(++iColumn));
        aTask.setVendor(aResultSet.getString(++iColumn));
        aTask.setCreatedBy(aResultSet.getString(++iColumn));
        aTask.setCreatedOn(aResultSet.getTimestamp(++iColumn));
        aTask.setModifiedBy(aResultSet.getString(++iColumn));
        aTask.setModifiedOn(aResultSet.getTimestamp(++iColumn));
        aTask.setDeprecated(RDBMSUtilities.getStringAsBoolean(aResultSet.getString(++iColumn)));
        aTask.setType(TaskType.parse(aResultSet.getString(++iColumn)));
        aList.add(aTask);
      }

      return aList;
    }
    catch (Throwable t)
    {
      throw new DAOException(t.getMessage(), t);
    }
    finally
    {
      RDBMSDataSource.closeStatement(aStatement);
    }
  }

}
